package com.prirero.android.activation.emaillogin.main

import android.os.Bundle

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement

import java.util.ArrayList

interface ActivationEmailContract {

    interface View : ActivationPageContract.View {

        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)

        fun getEmailInputValue(): String

        fun showErrorOnTextInputField(errorMessage: String)

        fun showActivationSuccess(bundle: Bundle)

        fun displayEmailInputHint(emailInputHint: String?)

        fun displayEmailInputDescription(emailInputDescription: String?)
    }

    interface Presenter : ActivationPageContract.Presenter {

        fun policyCheckBoxClicked()

        fun emailInputValueChanged(emailInputValue: String)
    }
}
