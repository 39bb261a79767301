/*
 * Dialog fragment with a title, a message and an OK button, all looked up by bundled translation
 * keys; it reports nothing back to its caller.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.prirero.android.helpers.TrHelper;

/**
 * Tells the user that the action needs a network connection.
 */
public class NoInternetDialog extends DialogFragment {

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrHelper trHelper = TrHelper.getInstance();
        // A null listener on the positive button means tapping OK only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(trHelper.findBundled("general.no_internet_title"))
                .setMessage(trHelper.findBundled("general.no_internet_text"))
                .setPositiveButton(trHelper.findBundled("general.ok"), null)
                .create();
    }
}
