/*
 * Declares the two sides of the account password page on top of the base activation page contract.
 * The view shows the password hint, field errors and the forgot-password link, and opens the
 * recovery page for an email. The presenter is told about password edits and link clicks.
 */
package com.prirero.android.activation.accountlogin.password

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationAccountPasswordContract {

    interface View : ActivationPageContract.View {
        fun displayPasswordInputHint(passwordInputHint: String)
        fun displayForgotPasswordText(forgotPasswordText: String)

        fun showErrorOnPasswordInputField(errorMessage: String)

        fun hideForgotPasswordText()
        fun showForgotPasswordText()

        fun getPasswordInputValue(): String

        /**
         * The email is passed on so the recovery page can start from the account already entered.
         */
        fun showRecoverPasswordFragment(email: String)
    }

    interface Presenter : ActivationPageContract.Presenter {

        fun passwordInputValueChanged(passwordInputValue: String)
        fun forgotPasswordClicked()

    }
}
