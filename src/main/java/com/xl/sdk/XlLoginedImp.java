/*
 * Builds and runs the post-login screen for either a fragment host or an activity host. onCreate
 * inflates the x_logined layout; onViewCreated then fills the greeting, sets button visibility and
 * wires the clicks, so onCreate must run first because both read m_View and m_MainAC. The flag
 * passed to onViewCreated is kept in m_bIsFragment and decides how finish closes the screen, how
 * the link and startup screens are opened, and whether lifecycle codes reach XlAccountAPI.m_Inst.
 * The start button sends a login request through XlWebDataAsynTask and stores the account data it
 * returns; logout clears account data and returns to the startup flow.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xl.sdk.ibridge.Firebase;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class XlLoginedImp {
    final String TAG = "XlLoginedImp";

    String RequirePermissionList[] = {};
    boolean bIsAccount = false;
    /**
     * Set once a startup activity has been launched from an activity host; after that, onStop
     * skips its notification.
     */
    boolean bIsToStarup = false;

    Button mLinkButton;
    Activity m_MainAC;

    View m_View;
    boolean m_bIsFragment;

    public View onCreate(Activity mainAc, Bundle saveInstanceState) {
        Log.i(TAG, "onCreate");
        m_MainAC = mainAc;
        // The flag is added to the host window, so it applies to the whole activity and not only
        // to this view.
        m_MainAC.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        XlUtil.DisableFontScale(m_MainAC);

        int id = XlUtil.GetResourseIdByName(m_MainAC, "layout", "x_logined");
        // Inflated with no parent; the fragment returns this view from onCreateView and the host
        // attaches it.
        m_View = m_MainAC.getLayoutInflater().inflate(id, null, false);
        return m_View;
    }
    public void onViewCreated(boolean bIsFragment) {
        m_bIsFragment = bIsFragment;
        // In a fragment, the root loses its background and becomes clickable, so touches are
        // consumed here instead of reaching views underneath the content area.
        if(bIsFragment){
            LinearLayout R_Content = (LinearLayout) m_View.findViewById(
                    m_MainAC.getResources().getIdentifier("xl_logined_rootlayout", "id", m_MainAC.getPackageName()));
            R_Content.setBackground(null);
            R_Content.setClickable(true);
        }

        int startButton_id = m_MainAC.getResources().getIdentifier("x_LinkBtn", "id", m_MainAC.getPackageName());
        mLinkButton = (Button) m_View.findViewById(startButton_id);

        TextView Txt= (TextView)m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_logined_id"));
        //設定文字顏色
        String colorString = XlUtil.GetStringResourceByName(m_MainAC, "xl_logined_id_color");
        // An empty resource keeps the layout's color, and a string that Color.parseColor rejects
        // is ignored by the empty catch. For example, "#FF0000" or "red" turns the text red, while
        // "xyz" keeps the default.
        if(!colorString.isEmpty()){
            try{
                Txt.setTextColor(Color.parseColor(colorString));
            }catch (Exception e){

            }
        }

        // Status 2 greets the user by user name and hides the link button; every other status
        // greets by user ID and shows the button.
        if (XlAccountAPI.GetLoginStatus() == 2) {
            // This looks up the same x_LinkBtn id as mLinkButton, so both refer to one view.
            Button LinkBtn = (Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_LinkBtn"));
            LinkBtn.setVisibility(View.GONE);
            int id = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_logined_msg");
            String f1 = XlAccountAPI.GetUserName();
            // getString fills the format resource with the name; for example, "Hi %1$s" with the
            // name abc gives "Hi abc".
            Txt.setText(m_MainAC.getString(id, f1));
            bIsAccount = true;

            mLinkButton.setVisibility(View.GONE);

            //改圖片佔用高度
            RelativeLayout R_Top_logo = (RelativeLayout)m_View.findViewById(
                    m_MainAC.getResources().getIdentifier("xl_logined_bgcover_layout", "id", m_MainAC.getPackageName()));
            if(R_Top_logo != null){
                ViewGroup.LayoutParams params = R_Top_logo.getLayoutParams();
                // 195 dp is converted to pixels using the screen density; for example, a density
                // of 3.0 gives 585 px.
                params.height = (int) (195 * XlUtil.getDensity(m_MainAC));
                Log.i(TAG, "bgcover h: "+params.height);
            }
        } else {
            int id = XlUtil.GetResourseIdByName(m_MainAC, "string", "x_guest_msg");
            String f1 = XlAccountAPI.GetUserID();
            Txt.setText(m_MainAC.getString(id, f1));

            mLinkButton.setVisibility(View.VISIBLE);
        }
        ClickListener();

        final ImageButton back = (ImageButton) m_View.findViewById(
                XlUtil.GetResourseIdByName(m_MainAC, "id", "x_back"));
        // The back button is optional in the layout; without it, only the hardware back key closes
        // the screen.
        if(back != null){
            back.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    onBackPressed();
                }
            });
            XlUtil.setBtnTouchEffect(back);
        }

        XlUtil.configRequestedOrientation(m_MainAC);
        Log.d(TAG, "create done");
    }

    public void onStart() {
    }

    /**
     * A fragment host closes through the static XlLoginedFragment instance and does nothing if
     * that instance is already gone; an activity host finishes the activity.
     */
    public void finish(){
        if (m_bIsFragment) {
            if(XlLoginedFragment.getInstance() != null){
                XlLoginedFragment.getInstance().finish();
            }
        }else{
            m_MainAC.finish();
        }
    }

    public void onBackPressed(){
        Log.i(TAG, "onBackPressed");
        // Listeners receive login_cancel before the screen closes; if there is no m_Inst, the
        // screen simply closes.
        if (XlAccountAPI.m_Inst != null) {
            XlAccountAPI.m_Inst.notifyOnEventListener("login_cancel");
        }
        finish();
    }


    public void onDestroy() {

    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        XlUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Any RESULT_OK from a launched activity, such as the link or startup screen, closes this
        // screen; any other result leaves it open.
        if (resultCode == Activity.RESULT_OK) {
            finish();
        }
    }

    public void onStop () {
        // Codes 4, 5 and 6 are sent only for an activity host, and code 6 is skipped once a
        // startup activity has been launched from here.
        if (!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null && !bIsToStarup) {
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(6);
            }
        }
    }

    public void onResume () {
        if (!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null)
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(4);
        }
    }

    public void onPause () {
        if (!m_bIsFragment) {
            if (XlAccountAPI.m_Inst != null)
                XlAccountAPI.m_Inst.notifyOnLifeCycleListener(5);
        }
    }

    void ClickListener() {
        Button startBtn = (Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_start_game"));
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Login();
            }
        });
        XlUtil.setBtnTouchEffect(startBtn);

        Button LinkBtn = (Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_LinkBtn"));
        LinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toLinkView();
            }
        });

        XlUtil.setBtnTouchEffect(LinkBtn);

        final Button x_logout = (Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_logout"));
        XlUtil.setBtnTouchEffect(x_logout);
        x_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The two dialogs differ only in their message: status 2 asks the user to confirm
                // logout, and other statuses show a note about the ID. In both, OK clears account
                // data, opens the startup flow and closes this screen, while Cancel does nothing.
                if (XlAccountAPI.GetLoginStatus() == 2) {
                    String logout = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_logout_confirm"));

                    AlertDialog.Builder dialog_ask = XlUtil.GetDialog(m_MainAC, "", logout);
                    dialog_ask.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            XlAccountAPI.ClearAccountData();
                            toStartUpView();
                            // In a fragment, toStartUpView has already called finish, so this call
                            // finds no instance and does nothing; in an activity, it closes the
                            // activity after the startup activity has been launched.
                            finish();
                        }});
                    dialog_ask.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) { }});
                    dialog_ask.show();
                    return;
                }

                String logout_note = m_MainAC.getResources().getString(XlUtil.GetResourseIdByName(m_MainAC, "string", "x_logout_id_note"));

                AlertDialog.Builder dialog_ask = XlUtil.GetDialog(m_MainAC, "", logout_note);
                dialog_ask.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        XlAccountAPI.ClearAccountData();
                        toStartUpView();
                        finish();
                    }});
                dialog_ask.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) { }
                });
                dialog_ask.show();
            }
        });

        final Button x_delete = (Button) m_View.findViewById(XlUtil.GetResourseIdByName(m_MainAC, "id", "x_delete"));
        XlUtil.setBtnTouchEffect(x_delete);
        x_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a web view at the redirect URL built for the req_removal key; nothing else
                // on this screen changes.
                String url = XlAccountAPI.getMobileRedirUrl("req_removal");
                XlAccountAPI.OpenWebView(url);
            }
        });

        // Only for status 1, a string resource xlhide_fast_logout equal to 1 hides logout but
        // keeps its space (INVISIBLE). A missing resource (id 0) leaves logout shown, and a
        // non-integer value makes parseInt throw.
        if (XlAccountAPI.GetLoginStatus() == 1) {
            int resId = XlUtil.GetResourseIdByName(m_MainAC, m_MainAC.getPackageName(), "string", "xlhide_fast_logout");
            if(resId != 0){
                int hideLogout = Integer.parseInt(m_MainAC.getResources().getString(resId));

                Log.d(TAG, "xlhide_fast_logout " + hideLogout);
                if(hideLogout == 1){
                    x_logout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    void Login() {
        HashMap<String, String> args = new HashMap<>();
        // Argument slot 1 carries the user name for status 2 and slot 0 carries the user ID
        // otherwise; slot 2 always carries the password, and MakeURL builds the request for method
        // 3.
        if (XlAccountAPI.GetLoginStatus() == 2) {
            XlAccountAPI.MakeArg(args, 1, XlAccountAPI.GetUserName()); // 如果有帳號的情況, 就用帳號登入
        } else {
            XlAccountAPI.MakeArg(args, 0, XlAccountAPI.GetUserID()); // 用ID登入
        }
        XlAccountAPI.MakeArg(args, 2, XlAccountAPI.GetUserPassword());
        String login = XlAccountAPI.MakeURL(3, args);
        // the request URL carries the password, so only a marker is logged
        if (XlUtil.DEBUG_LOG)
            Log.i(TAG, "login request");

        // The trace uses kMethod[3] as its key and is stopped with the same key when the task
        // completes.
        Firebase.performanceTraceStart(XlAccountAPI.kMethod[3], null);

        XlWebDataAsynTask task = new XlWebDataAsynTask(m_MainAC);
        task.setOnLoginTaskListener(new XlWebDataAsynTask.OnLoginTaskListener() {
            @Override
            public void onCompleted(String result) {
                Firebase.performanceTraceStop(XlAccountAPI.kMethod[3]);
                if (XlUtil.DEBUG_LOG)
                    Log.i(TAG, "Result: " + result);
                JSONObject json = null;
                // With these defaults, a null or empty result reaches the error dialog as status
                // -1 with no JSON.
                String resultVar = "-1";
                boolean bError = true;
                if(result != null && result.length() != 0){
                    try {
                        json = new JSONObject(result);
                        resultVar = json.getString("status");
                        // Only status "1" stores the data. A missing field in data throws into the
                        // catch and leaves bError true, while any fields saved before the failing
                        // one remain stored.
                        if (resultVar.equals("1")) {
                            //index data
                            JSONObject index = new JSONObject(json.getString("data"));
                            XlAccountAPI.SaveUserID(index.getString("id"));
                            XlAccountAPI.SaveUserName(index.getString("account_name"));
                            XlAccountAPI.SetToken(index.getString("token"));
                            XlAccountAPI.SetShowAgeList(index.getString("age_list"));
                            XlAccountAPI.SetDefaultServer(index.getString("default_server"));
                            XlAccountAPI.SetRetvarJSON(index.getString("retvar"));

                            JSONArray iap_array = index.getJSONArray("iap_list");
                            XlAccountAPI.setIAPStoreList(iap_array);

                            bError = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        bError = true;
                    }
                }

                // On success, the host gets RESULT_OK and the screen closes before listeners
                // receive code 0; if there is no m_Inst, nothing happens, not even closing.
                if (!bError) { //不報錯
                    if (XlAccountAPI.m_Inst != null){
                        m_MainAC.setResult(Activity.RESULT_OK);
                        finish();

                        XlAccountAPI.m_Inst.notifyOnLoginProcessListener(0);
                    }
                }else{ //報錯
                    XlAccountAPI.showAPIConnectionErrDialog(m_MainAC, resultVar, json, true);
                }
            }
        });
        task.execute(login);
    }

    /**
     * 切換到連結帳號畫面
     */
    void toLinkView() {
        // A fragment host swaps this screen for the link fragment; an activity host starts the
        // link activity for a result, which onActivityResult handles.
        if (m_bIsFragment) {
            finish();
            XlLinkFragment.instanceView(m_MainAC, "");

        }else{
            Intent link = new Intent(m_MainAC.getApplicationContext(), XlLinkActivity.class);
            m_MainAC.startActivityForResult(link, RequestCodes.LINK_REQUEST_CODE);
        }
    }

    void toStartUpView() {
        if (m_bIsFragment) {
            finish();

            // Login type 1 goes to browser login instead of showing the startup screen.
            if(XlAccountAPI.GetLoginType() == 1){
                XlAccountAPI.BrowserLogin();
                return;
            }
            XlStartupFragment.instanceView(m_MainAC, "");

        }else{
            if (XlAccountAPI.GetLoginType() == 1) {
                XlAccountAPI.BrowserLogin();
            } else {
                Intent start = new Intent(m_MainAC.getApplicationContext(), XlStartupActivity.class);

                m_MainAC.startActivityForResult(start, 6005);
                // Recorded so that onStop skips notification 6 once the startup activity covers
                // this one.
                bIsToStarup = true;
            }
        }
    }
}
