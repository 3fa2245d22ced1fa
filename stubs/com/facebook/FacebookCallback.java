// Stand-in for Facebook's FacebookCallback (facebook-core): the Facebook SDK doesn't resolve here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
