/*
 * Yes/no confirmation whose buttons call the listener's confirm or cancel method; the message and
 * button labels come from bundled translation keys.
 */
package com.prirero.android.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.prirero.android.helpers.TrHelper;

/**
 * Asks whether an installed event is to be removed from the device.
 */
public class RemoveInstalledEventDialog extends DialogFragment {

    public interface RemoveInstalledEventListener {
        void onRemoveConfirmed();

        void onRemoveCanceled();
    }

    /**
     * Has to be set through setListener before a button is tapped, because both buttons call it
     * directly.
     */
    private RemoveInstalledEventListener listener;

    public void setListener(RemoveInstalledEventListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrHelper trHelper = TrHelper.getInstance();
        // Only the two buttons reach the listener; closing the dialog with Back or an outside tap
        // calls neither method.
        return new AlertDialog.Builder(getActivity())
                .setMessage(trHelper.findBundled("events.remove_event"))
                .setPositiveButton(trHelper.findBundled("general.yes"), (dialog, which) -> listener.onRemoveConfirmed())
                .setNegativeButton(trHelper.findBundled("general.no"), (dialog, which) -> listener.onRemoveCanceled())
                .create();
    }
}
