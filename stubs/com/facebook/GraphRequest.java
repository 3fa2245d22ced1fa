// Stand-in for Facebook's GraphRequest (facebook-core): the Graph API isn't reachable here. A /me
// request answers the asked fields for the token's person, on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken m_Token;
    private final GraphJSONObjectCallback m_Callback;
    private Bundle m_Parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        m_Token = token;
        m_Callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        m_Parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                JSONObject me = null;
                // A null token gives the callback a null object and a response with no error,
                // where the Graph API would answer with an error.
                if (m_Token != null) {
                    me = new JSONObject();
                    Profile profile = Profile.forUser(m_Token.getUserId());
                    String fields = m_Parameters.getString("fields", "id,name");
                    try {
                        for (String f : fields.split(",")) {
                            f = f.trim();
                            // Fields other than id, name and link are left out of the answer,
                            // where the Graph API would return them or report an error.
                            if (f.equals("id")) {
                                me.put("id", profile.getId());
                            } else if (f.equals("name")) {
                                me.put("name", profile.getName());
                            } else if (f.equals("link")) {
                                me.put("link", "https://www.facebook.com/" + profile.getId());
                            }
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                if (m_Callback != null) {
                    m_Callback.onCompleted(me, new GraphResponse());
                }
            }
        });
    }
}
