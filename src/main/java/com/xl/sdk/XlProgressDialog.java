/*
 * Shows a blocking "loading" dialog: a horizontal row holding an indeterminate spinner and a text
 * label, with the whole window drawn slightly translucent. The constructor reads the default
 * fields once to build the widgets, the builder and the dialog. Changing those fields afterwards
 * has no effect. The public setters restyle the widgets that already exist. show, dismiss and
 * isShowing pass straight through to the created dialog.
 */
package com.xl.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XlProgressDialog
{
    private static final String TAG = "XlProgressDialog";

    Activity m_Activity;
    ProgressBar m_ProgressBar = null;
    TextView m_TextView = null;
    AlertDialog.Builder m_DialogBulder = null;
    AlertDialog m_Dialog = null;
    /**
     * Pixel padding around the whole row, also reused as the gap to the right of the spinner.
     */
    int m_nPadding = 30;
    /**
     * Width and height in pixels of the square slot the spinner is laid out in.
     */
    int m_nCircleSize = 200;
    /**
     * Passed to TextView.setTextSize, so it is read as scaled pixels (sp), not raw pixels.
     */
    int m_nMessageSize = 20;
    /**
     * Must be a string Color.parseColor accepts, such as "#RRGGBB", or the constructor throws
     * IllegalArgumentException.
     */
    String m_kMessageColor = "#FAFAFA";
    String m_kBarColor = "#FAFAFA";
    /**
     * Window alpha of 0.95 lets about five percent of what is behind the dialog show through.
     */
    float m_fAlpha = 0.95f;

    public XlProgressDialog(Activity activity, int nStyleRes)
    {
        m_Activity = activity;
        LinearLayout ll = new LinearLayout(activity);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setPadding(m_nPadding, m_nPadding, m_nPadding, m_nPadding);
        ll.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(m_nCircleSize, m_nCircleSize);
        llParam.gravity = Gravity.CENTER;

        m_ProgressBar = new ProgressBar(activity);
        m_ProgressBar.setIndeterminate(true);
        m_ProgressBar.setPadding(0,0,m_nPadding,0);
        // MULTIPLY scales each colour channel of the spinner drawable by the filter colour, so a
        // near-white value like #FAFAFA leaves the spinner almost unchanged.
        m_ProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(m_kBarColor), PorterDuff.Mode.MULTIPLY);
        m_ProgressBar.setLayoutParams(llParam);

        // A fresh params object is needed for the label because the first one is now attached to
        // the spinner.
        llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llParam.gravity = Gravity.CENTER;

        m_TextView = new TextView(activity);
        m_TextView.setText("Loading ...");
        m_TextView.setTextColor(Color.parseColor(m_kMessageColor));
        m_TextView.setTextSize(m_nMessageSize);
        m_TextView.setLayoutParams(llParam);

        ll.addView(m_ProgressBar);
        ll.addView(m_TextView);

        // A zero style resource means no theme was given, so the default-themed builder is used.
        if(nStyleRes != 0)
            m_DialogBulder = new AlertDialog.Builder(activity, nStyleRes);
        else
            m_DialogBulder = new AlertDialog.Builder(activity);
        // With cancelable false, the back key and outside taps cannot close the dialog; only
        // dismiss() does.
        m_DialogBulder.setCancelable(false);
        m_DialogBulder.setView(ll);
        m_Dialog = m_DialogBulder.create();
        // The alpha goes on the created dialog's own window, so it must run after create().
        Window window = m_Dialog.getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        windowParams.alpha = m_fAlpha;
        window.setAttributes(windowParams);

        Log.d(TAG, "XlProgressDialog create");
    }

    public void show()
    {
        if(m_Dialog != null && m_Activity != null)
        {
            m_Dialog.show();
        }
    }

    public void dismiss()
    {
        if(m_Dialog != null && m_Activity != null)
        {
            m_Dialog.dismiss();
        }
    }

    public boolean isShowing()
    {
        return (m_Dialog == null) ? false : m_Dialog.isShowing();
    }


    /**
     * Updates both the builder and the live dialog; the builder value matters only if another
     * dialog were created from it.
     */
    public void setCancelable(boolean bFlag)
    {
        if(m_DialogBulder == null) {
            return;
        }
        m_DialogBulder.setCancelable(bFlag);
        if(m_Dialog != null) m_Dialog.setCancelable(bFlag);
    }

    public void setMessage(String strMessage)
    {
        if(m_TextView == null) {
            return;
        }

        m_TextView.setText(strMessage);
    }

    public void setMessageColor(String strHexColor)
    {
        // Malformed colour strings are swallowed here, whereas setBarColor lets the parse
        // exception reach the caller.
        if(m_TextView != null)
        {
            try {
                int selectionColor = Color.parseColor(strHexColor);
                m_TextView.setTextColor(selectionColor);
            } catch (Exception e) {
                // invalid color strings are ignored
            }
        }
    }

    public void setMessageSize(int size)
    {
        if(m_TextView == null) {
            return;
        }

        m_TextView.setTextSize(size);
    }

    public void setBarColor(String strHexColor)
    {
        if(m_ProgressBar == null) return;
        m_ProgressBar.getIndeterminateDrawable().setColorFilter(Color.parseColor(strHexColor), PorterDuff.Mode.MULTIPLY);
    }
}
