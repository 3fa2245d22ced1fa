// Stand-in for Facebook's GraphResponse (facebook-core): the Graph API isn't reachable here. Only
// passed to callbacks; the app reads nothing from it.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
