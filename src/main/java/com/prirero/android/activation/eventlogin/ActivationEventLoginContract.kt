/*
 * Declares the event login activation page as a view and presenter pair. The view exposes the
 * typed email and password, shows hints and policies, and starts activation or a reopen dialog.
 * The presenter receives edits, policy checkbox clicks and the dialog's No answer.
 */
package com.prirero.android.activation.eventlogin

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationPlus

import java.util.ArrayList

interface ActivationEventLoginContract {

    interface View : ActivationPageContract.View {
        val emailInputValue: String
        val passwordInputValue: String
        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)
        fun displayEmailInputHint(emailInputHint: String)
        fun displayPasswordInputHint(passwordInputHint: String)
        fun activateWithActivationPlus(activationCode: String, activationPlus: ActivationPlus)
        /**
         * The code is passed along so that the dialog's Yes action can continue with it.
         */
        fun showReopenEventDialog(activationCode: String, title: String, message: String)
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun policyCheckBoxClicked()
        fun emailInputValueChanged(emailInputValue: String)
        fun passwordInputValueChanged(passwordInputValue: String)
        fun noButtonDialogPressed()
    }

}
