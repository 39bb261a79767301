/*
 * Shows the event's policies in an alert dialog, as a view built by PrireRoPolicyCreator, and
 * keeps the Accept button's enabled state in step with the requirements' isAccepted flags. The
 * creator gets this dialog as its checkbox listener, so each click reruns the check in
 * onPolicyCheckBoxClicked.
 */
package com.prirero.android.legalrequirements.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.prirero.android.PrireRoActivity;
import com.prirero.android.activation.PrireRoPolicyCreator;
import com.prirero.android.activation.activationpage.ActivationPageFragment;
import com.prirero.android.helpers.TrHelper;
import com.prirero.android.legalrequirements.data.LegalRequirement;

import java.util.ArrayList;

/**
 * The policies of an event (argument "legal_requirements"); Accept is enabled once all of them are
 * checked, then the listener goes on with the activation.
 */
public class EventPolicyDialog extends DialogFragment implements PrireRoPolicyCreator.PrireRoPolicyCheckBoxListener {

    public interface PolicyDialogListener {
        void onAccepted();
    }

    /**
     * Set by newInstance; the Accept button calls its onAccepted.
     */
    private PolicyDialogListener listener;
    private ArrayList<LegalRequirement> legalRequirements;

    public static EventPolicyDialog newInstance(PolicyDialogListener listener) {
        EventPolicyDialog dialog = new EventPolicyDialog();
        dialog.listener = listener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The caller must put a serializable list under "legal_requirements" in the arguments
        // before showing; the rows and the Accept check both read this same list.
        legalRequirements = (ArrayList<LegalRequirement>) getArguments().getSerializable("legal_requirements");
        PrireRoPolicyCreator policyCreator = new PrireRoPolicyCreator((PrireRoActivity) getActivity(), this);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(policyCreator.createPrireRoPolicyView(legalRequirements, ActivationPageFragment.Companion.getButtonBackgroundColor()))
                .setPositiveButton(TrHelper.getInstance().findBundled("general.accept"), (d, which) -> listener.onAccepted())
                .create();
        // The positive button exists only once the dialog is shown, so the first enable check runs
        // here; with two requirements and one unchecked, for example, Accept starts disabled.
        dialog.setOnShowListener(d -> onPolicyCheckBoxClicked());
        return dialog;
    }

    @Override
    public void onPolicyCheckBoxClicked() {
        // Starts true and ANDs in each flag, so an empty list leaves Accept enabled, and one false
        // among three makes it false.
        boolean allAccepted = true;
        for (LegalRequirement legalRequirement : legalRequirements) {
            allAccepted &= legalRequirement.isAccepted();
        }
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(allAccepted);
    }
}
