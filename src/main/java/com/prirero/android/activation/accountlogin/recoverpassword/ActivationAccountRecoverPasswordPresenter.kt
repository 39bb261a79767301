/*
 * Drives the recover-password screen: it fills the view with the given email and translated texts,
 * and keeps the button enabled only while the input is not blank. On click it checks the address
 * before asking for a reset email, and swaps the button for a progress bar while the request runs.
 * The success and failure callbacks swap them back. On success it packs the account_login page's
 * confirmation texts into a Bundle for showRecoverSuccess, and on failure it shows a toast.
 */
package com.prirero.android.activation.accountlogin.recoverpassword

import android.os.Bundle
import android.util.Patterns

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo

class ActivationAccountRecoverPasswordPresenter(
        private val email: String,
        private val appSchemeId: String,
        val view: ActivationAccountRecoverPasswordContract.View) :
        ActivationPagePresenter(view),
        ActivationAccountRecoverPasswordContract.Presenter {


    /**
     * Evaluated at construction: single throws unless exactly one inherited activationInfo page
     * has type account_login, so zero or duplicate such pages stop the presenter from being built.
     */
    private val page: ActivationInfo.ActivationType = activationInfo.pages.single { it.type == "account_login" }

    override fun init() {
        view.hideProgressBar()
        view.showButton()
        view.enableButton()
        view.setEmailInputValue(email)
        view.displayTitleText(trHelper.findBundled("account.account_reset_password.title"))
        view.displayDescriptionText(trHelper.findBundled("account.account_reset_password.subtitle"))
        view.displayEmailInputHint(trHelper.findBundled("activation.account_login_screen.email_placeholder"))
        view.displayButtonText(trHelper.find("general.continue"))
    }

    override fun emailInputValueChanged(email: String) {
        // isBlank treats whitespace-only text as empty, so typing three spaces disables the
        // button; the address format is checked only on click.
        if (!email.isBlank()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    override fun buttonClicked() {
        // Validates the field's current text, not the constructor email, which the user may have
        // edited since init.
        if (validateEmailField(view.emailInputValue)) {
            view.hideButton()
            view.showProgressBar()
            requestResetPasswordEmail(view.emailInputValue, appSchemeId)
        }
    }

    private fun validateEmailField(email: String): Boolean {
        if (!isEmailValid(email)) {
            view.showErrorOnEmailInputField(trHelper.findBundled("account.email.invalid"))
            return false
        }
        return true
    }

    private fun isEmailValid(email: CharSequence): Boolean {
        // matches() needs the whole input to fit the pattern, so a trailing space or an extra word
        // makes the address invalid.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    override fun onRequestResetPasswordEmailSuccess() {
        view.hideProgressBar()
        view.showButton()
        val args = Bundle()
        // Each text comes from translateBranding, given the page's configured value and a
        // translation key; these Bundle keys are what showRecoverSuccess receives.
        args.putString("title", ActivationHelper.translateBranding(
                page.passwordResetConfirmationTitle,
                "activation.account_login_screen.password_reset.confirmation_title"))
        args.putString("message", ActivationHelper.translateBranding(
                page.passwordResetConfirmationText,
                "activation.account_login_screen.password_reset.confirmation_text"))
        args.putString("user_email", view.emailInputValue)
        args.putString("button_text", ActivationHelper.translateBranding(
                page.passwordResetConfirmationOpenEmailButton,
                "activation.account_login_screen.password_reset.confirmation_open_email_button"))
        args.putString("question_text", ActivationHelper.translateBranding(
                page.passwordResetConfirmationSecondaryText,
                "activation.account_login_screen.password_reset.confirmation_secondary_text"))
        args.putString("resend_text", ActivationHelper.translateBranding(
                page.passwordResetConfirmationSecondaryButtonTitle,
                "activation.account_login_screen.password_reset.confirmation_secondary_button_title"))
        args.putBoolean("is_recover_password", true)
        view.showRecoverSuccess(args)
    }


    override fun onRequestResetPasswordEmailFailed() {
        view.hideProgressBar()
        view.showButton()
        view.showToastMessage("Error, check your email and try again :(")
    }
}
