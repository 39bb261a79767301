/*
 * Shows a text field for a brand code and, on continue, asks BrandingManagerImpl whether that
 * brand exists. If it does, the dialog stores it as the rebranding, closes itself and notifies the
 * listener. If it doesn't, a toast appears and the dialog stays open so the code can be corrected.
 */
package com.prirero.android.branding.set;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Toast;

import com.prirero.android.branding.manager.BrandingManager;
import com.prirero.android.branding.manager.BrandingManagerImpl;
import com.prirero.android.helpers.TrHelper;

/**
 * Asks for another brand's code; a known brand becomes the rebranding and the listener reloads.
 */
public class SetBrandingDialog extends DialogFragment {

    private SetBrandingContract.View.BrandingViewListener brandingViewListener;

    public static SetBrandingDialog newInstance() {
        return new SetBrandingDialog();
    }

    /**
     * Register the listener before a brand can be confirmed, because onSuccess calls it without a
     * null check.
     */
    public void registerBrandingViewListener(SetBrandingContract.View.BrandingViewListener brandingViewListener) {
        this.brandingViewListener = brandingViewListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        TrHelper trHelper = TrHelper.getInstance();
        EditText brandInput = new EditText(getContext());
        brandInput.setHint(trHelper.findBundled("rebranding.rebranding_labels.rebrand_placeholder"));
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setMessage(trHelper.findBundled("rebranding.rebranding_labels.rebrand_subtitle"))
                .setView(brandInput)
                .setPositiveButton(trHelper.findBundled("general.continue"), null)
                .create();
        // The builder gives the positive button a null listener, and the click handler is replaced
        // once the dialog is shown. A builder listener would close the dialog even when the brand
        // is unknown. Input is trimmed, so "  abc " is checked as "abc".
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v ->
                checkBranding(brandInput.getText().toString().trim())));
        return dialog;
    }

    private void checkBranding(String branding) {
        BrandingManagerImpl.getInstance().checkIfBrandingExist(branding, new BrandingManager.CheckBrandingCallback() {
            @Override
            public void onSuccess() {
                // The rebranding is stored before dismiss and before the listener runs, so the
                // listener already sees the new brand.
                BrandingManagerImpl.getInstance().setRebranding(branding);
                dismiss();
                brandingViewListener.onConfirmed();
            }

            @Override
            public void onFailure() {
                Toast.makeText(getContext(), TrHelper.getInstance().findBundled("rebranding.brand_error_text"), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
