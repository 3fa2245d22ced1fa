/*
 * Toggles a CheckedTextView on each click and copies its new checked state into the owning
 * XlStartupImp's m_bisChecked, the flag that gates login actions.
 */
package com.xl.sdk;

import android.view.View;
import android.widget.CheckedTextView;

class AgreeCheckClickListener implements View.OnClickListener {
    final XlStartupImp owner;
    final CheckedTextView checkedTextView;

    AgreeCheckClickListener(final XlStartupImp owner, final CheckedTextView checkedTextView){
        this.owner = owner;
        this.checkedTextView = checkedTextView;
    }

    @Override
    public void onClick(View v) {
        checkedTextView.toggle();
        owner.m_bisChecked = checkedTextView.isChecked();
    }
}
