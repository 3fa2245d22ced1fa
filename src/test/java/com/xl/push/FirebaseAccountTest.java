/*
 * Drives the Firebase account and its per-account database node through JXLSDKMgr.GetQueryData
 * codes, and checks the JSON events the SDK posts back. Each test starts from setUp, which
 * launches the app, signs out, drops any database listener, idles, and then clears the recorded
 * events. The event and database helpers wait for a matching entry in TestApp.events, remove it,
 * and parse the text after the prefix. Tests chain calls in order: sign in, then link or sign out,
 * or sign in and then write, read and watch the node.
 */
package com.xl.push;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Firebase account (GetQueryData 1100-1103, 1199) and the account's database node (1200-1205). */
@RunWith(RobolectricTestRunner.class)
public class FirebaseAccountTest {
    @Before
    public void setUp() throws Exception {
        TestApp.launch();
        JXLSDKMgr.GetQueryData(1100, "");   // signed out of Firebase
        JXLSDKMgr.GetQueryData(1205, "");   // no database listener
        // Idling lets the sign-out and unlisten replies land before the list is cleared, so they
        // cannot satisfy the first wait in a test.
        TestApp.idle();
        TestApp.events.list.clear();
    }

    /** The next event of that name, as JSON ("" payload → null). */
    static JSONObject event(String name) throws Exception {
        // Waiting first means find has an entry to return. The colon after the name keeps
        // "firebase_signin" from matching some longer event name that only starts with it.
        TestApp.waitForEvent(name + ":");
        String e = TestApp.events.find(name + ":");
        // Removing the consumed entry lets repeated calls in one test read successive events of
        // the same name, as the sign-in, link and sign-out steps do.
        TestApp.events.list.remove(e);
        // For "firebase_signin:{...}" the slice starts after the name and colon, leaving "{...}".
        // An empty payload returns null instead of failing the JSON parse.
        String data = e.substring(name.length() + 1);
        return data.isEmpty() ? null : new JSONObject(data);
    }

    /** The next database event of that mode (a value listener may answer before the write's own reply). */
    static JSONObject database(String mode) throws Exception {
        // Matching on the leading mode field, not just the next database event, lets a write's
        // reply be found even when a listener reply was posted first. The mode must be the first
        // key in the posted JSON for the prefix to match.
        TestApp.waitFor("firebase_database " + mode, () -> TestApp.events.list.stream()
                .anyMatch(e -> e.startsWith("firebase_database:{\"mode\":\"" + mode + "\"")));
        String e = TestApp.events.find("firebase_database:{\"mode\":\"" + mode + "\"");
        TestApp.events.list.remove(e);
        // Unlike event, the payload is always parsed, so a database event with an empty body would
        // throw here.
        return new JSONObject(e.substring("firebase_database:".length()));
    }

    @Test
    public void anonymousSignInLinkGoogleAndSignOut() throws Exception {
        // Anonymous sign-in must answer with mode "fast", a non-empty id token, and a uid. That
        // uid also becomes the SDK's user id and the account query's uid.
        JXLSDKMgr.GetQueryData(1101, "");
        JSONObject fast = event("firebase_signin");
        assertEquals("fast", fast.getString("mode"));
        assertTrue(fast.getBoolean("isAnonymous"));
        assertFalse(fast.getString("idtoken").isEmpty());
        String uid = fast.getString("uid");
        assertEquals(uid, JXLSDKMgr.GetUserID());
        // 1199 returns the current account as JSON directly, with no event to wait for; after
        // sign-out it returns an empty string.
        JSONObject account = new JSONObject(JXLSDKMgr.GetQueryData(1199, ""));
        assertEquals(uid, account.getString("uid"));
        assertEquals("firebase", account.getString("mode"));

        // Linking Google keeps the anonymous uid, so the same account turns non-anonymous.
        // googleScreen(true) plays the person accepting the Google screen.
        JXLSDKMgr.GetQueryData(1103, "");
        TestApp.googleScreen(true);
        JSONObject linked = event("firebase_signin");
        assertEquals("link_google", linked.getString("mode"));
        assertEquals(uid, linked.getString("uid"));
        assertFalse(linked.getBoolean("isAnonymous"));

        JXLSDKMgr.GetQueryData(1100, "");
        JSONObject out = event("firebase_signin");
        assertEquals("signout", out.getString("mode"));
        // Sign-out still reports the uid that was signed in.
        assertEquals(uid, out.getString("uid"));
        assertEquals("", JXLSDKMgr.GetQueryData(1199, ""));
    }

    @Test
    public void googleSignInIsOneAccountEachTime() throws Exception {
        // Two Google sign-ins with a sign-out between them must give the same uid, which the
        // second event is compared against.
        JXLSDKMgr.GetQueryData(1102, "");
        TestApp.googleScreen(true);
        JSONObject first = event("firebase_signin");
        assertEquals("google", first.getString("mode"));
        assertFalse(first.getBoolean("isAnonymous"));
        assertFalse(first.getString("idtoken").isEmpty());

        JXLSDKMgr.GetQueryData(1100, "");
        // The sign-out event is consumed only so the next event call reads the following sign-in.
        event("firebase_signin");
        JXLSDKMgr.GetQueryData(1102, "");
        TestApp.googleScreen(true);
        assertEquals(first.getString("uid"), event("firebase_signin").getString("uid"));

        // the person backs out of the Google screen: no sign-in event
        JXLSDKMgr.GetQueryData(1100, "");
        event("firebase_signin");
        JXLSDKMgr.GetQueryData(1102, "");
        // has is checked at once, so the test expects no sign-in event to have been posted by the
        // time googleScreen(false) returns.
        TestApp.googleScreen(false);
        assertFalse(TestApp.events.has("firebase_signin:"));
    }

    @Test
    public void accountNodeIsSetReadUpdatedAndWatched() throws Exception {
        JXLSDKMgr.GetQueryData(1101, "");
        String uid = event("firebase_signin").getString("uid");

        // The node is written whole with a JSON object, then "key:value" changes one child and a
        // bare key removes one. Each reply carries result "1" or echoes the argument in data.
        JXLSDKMgr.GetQueryData(1201, "{\"name\":\"ann\",\"lv\":3}");
        assertEquals("1", database("set_user").getString("result"));
        JXLSDKMgr.GetQueryData(1202, "lv:4");
        assertEquals("lv:4", database("update_user").getString("data"));
        JXLSDKMgr.GetQueryData(1203, "name");
        assertEquals("name", database("remove_user").getString("data"));

        // The read reflects set, then update, then remove: key is the signed-in uid, lv reads "4",
        // and name is gone.
        JXLSDKMgr.GetQueryData(1200, "");
        JSONObject get = database("get_user");
        JSONObject node = new JSONObject(get.getString("data"));
        assertEquals(uid, node.getString("key"));
        assertEquals("4", node.getJSONObject("data").getString("lv"));
        assertFalse(node.getJSONObject("data").has("name"));

        // Starting the listener posts the current node at once in the form "{lv=4}". Each later
        // update posts again, so the 1202 below yields "{lv=5}" without another read.
        JXLSDKMgr.GetQueryData(1204, "");
        assertEquals("{lv=4}", database("listener_user").getString("data"));
        JXLSDKMgr.GetQueryData(1202, "lv:5");
        assertEquals("{lv=5}", database("listener_user").getString("data"));
        JXLSDKMgr.GetQueryData(1205, "");
        assertEquals("1", database("unlistener_user").getString("result"));
    }

    @Test
    public void databaseCallsTheCodeRefuses() throws Exception {
        JXLSDKMgr.GetQueryData(1101, "");
        event("firebase_signin");
        // Text that is not JSON gets result "0" from set.
        JXLSDKMgr.GetQueryData(1201, "not json");
        assertEquals("0", database("set_user").getString("result"));
        JXLSDKMgr.GetQueryData(1202, "a:b:c");   // not "key:value": nothing sent
        JXLSDKMgr.GetQueryData(1204, "");
        database("listener_user");
        // A second start or stop in the same state is refused with a message in data, not a second
        // listener.
        JXLSDKMgr.GetQueryData(1204, "");
        assertEquals("listener already exist", database("listener_user").getString("data"));
        JXLSDKMgr.GetQueryData(1205, "");
        database("unlistener_user");
        JXLSDKMgr.GetQueryData(1205, "");
        assertEquals("listener already disable", database("unlistener_user").getString("data"));
        // This check, made after the later replies were consumed, confirms the malformed update
        // never posted an event.
        assertFalse(TestApp.events.has("firebase_database:{\"mode\":\"update_user\""));

        // logged out: no account id, no node
        TestApp.login();
        JXLSDKMgr.OnLogout(1);
        JXLSDKMgr.GetQueryData(1200, "");
        JSONObject none = database("get_user");
        assertEquals("0", none.getString("result"));
        assertEquals("db connect error, check login first.", none.getString("data"));
    }
}
