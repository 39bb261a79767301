/*
 * Declares what the manual account-login fragment and its presenter offer each other. The view
 * exposes the typed email and routes to the password page, the creation page, the reopen dialog or
 * code activation. The presenter takes email edits and the dialog's No answer.
 */
package com.prirero.android.activation.accountlogin.login

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationAccountLoginContract {

  interface View : ActivationPageContract.View {

    val emailInputValue: String

    fun displayEmailInputHint(emailInputHint: String)

    fun showErrorOnEmailInputField(errorMessage: String)

    fun showExistingAccount(email: String)

    fun showNewAccount(email: String)

    fun showReopenEventDialog(activationCode: String, title: String, message: String)

    fun activateWithActivationCode(activationCode: String)

  }

  interface Presenter : ActivationPageContract.Presenter {

    fun emailInputValueChanged(emailInputValue: String)

    fun noButtonDialogClicked()

  }

}
