// Stand-in for Facebook's FacebookException (facebook-core): the Facebook SDK doesn't resolve here.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
