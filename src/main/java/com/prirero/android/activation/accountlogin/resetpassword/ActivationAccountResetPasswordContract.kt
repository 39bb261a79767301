/*
 * Declares both sides of the reset-password screen: the presenter is told of each change to the
 * password and confirmation fields, while the view exposes both field values and shows hints,
 * match feedback, a description, an error dialog and the switch to account login.
 */
package com.prirero.android.activation.accountlogin.resetpassword

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationAccountResetPasswordContract {

    interface Presenter : ActivationPageContract.Presenter {
        fun passwordChanged(password: String)
        fun passwordConfirmChanged(passwordConfirmed: String)
    }

    interface View : ActivationPageContract.View {
        fun showErrorDialog(title: String, message: String, positiveButtonLabel: String)
        fun displayPasswordInputHint(passwordInputHint: String)
        fun displayPasswordConfirmationInputHint(passwordConfirmationInputHint: String)
        fun getPasswordInputValue(): String
        fun getPasswordConfirmationInputValue(): String
        fun displayPasswordConfirmMatch(message: String)
        fun displayPasswordConfirmNotMatch(message: String)
        /**
         * colorCode is a color resource id; Kotlin overrides inherit this default, so callers may
         * leave it out.
         */
        fun displayPasswordDescription(description: String, colorCode: Int = R.color.inputTextDescription)
        fun showAccountLoginFragment()
    }

}
