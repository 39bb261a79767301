/*
 * showSelf stores the texts and click handlers in fields, then asks AppHelper to show the dialog
 * once an activity is visible. onCreateDialog later builds the dialog from those fields, with
 * button labels taken from bundled translation keys.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.prirero.android.helpers.AppHelper;
import com.prirero.android.helpers.TrHelper;

/**
 * A question with yes and no buttons, shown on the visible activity.
 */
public class YesNoDialog extends DialogFragment {

    private String title;
    private String message;
    private DialogInterface.OnClickListener onYes;
    private DialogInterface.OnClickListener onNo;

    /**
     * Passes no No handler, so No only dismisses the dialog.
     */
    public void showSelf(String title, String message, DialogInterface.OnClickListener onYes) {
        showSelf(title, message, onYes, null);
    }

    public void showSelf(String title, String message, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
        this.title = title;
        this.message = message;
        this.onYes = onYes;
        this.onNo = onNo;
        // Showing is deferred to AppHelper, which supplies a fragment manager when an activity is
        // visible; every instance uses the same tag, "yes_no_dialog".
        AppHelper.INSTANCE.onActivityVisible(fragmentManager -> show(fragmentManager, "yes_no_dialog"));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrHelper trHelper = TrHelper.getInstance();
        // Title and message are shown as passed; a null onYes or onNo leaves that button only
        // dismissing the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(trHelper.findBundled("general.yes"), onYes)
                .setNegativeButton(trHelper.findBundled("general.no"), onNo)
                .create();
    }
}
