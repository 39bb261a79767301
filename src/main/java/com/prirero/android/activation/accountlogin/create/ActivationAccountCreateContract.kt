package com.prirero.android.activation.accountlogin.create

import android.os.Bundle

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement

import java.util.ArrayList

interface ActivationAccountCreateContract {

    interface View : ActivationPageContract.View {

        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)

        fun displayPasswordInputHint(passwordInputHint: String)

        fun displayPasswordConfirmationInputHint(passwordConfirmationInputHint: String)

        fun showActivationSuccess(bundle: Bundle)

        fun getPasswordInputValue(): String

        fun getPasswordConfirmationInputValue(): String

        fun displayPasswordConfirmMatch(text: String)

        fun displayPasswordConfirmNotMatch(text: String)

        /**
         * @param colorCode a colour resource id
         */
        fun displayPasswordDescription(description: String, colorCode: Int = R.color.inputTextDescription)

        fun showErrorDialog(title: String, message: String, labelPositiveButton: String)
    }

    interface Presenter : ActivationPageContract.Presenter {

        fun policyCheckBoxClicked()

        fun passwordChanged(password: String)

        fun passwordConfirmChanged(passwordConfirm: String)
    }
}
