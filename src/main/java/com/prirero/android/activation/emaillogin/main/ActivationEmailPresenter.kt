/*
 * Drives the email activation screen. init picks the page config, fills in the hint, description
 * and button text, and leaves the button disabled. While the user types or toggles policies, the
 * button is enabled only for non-blank input with all policies accepted. A tap sends input without
 * an at sign to code activation and anything else, once validated, to ActivateByEmailTask. The
 * task callbacks restore the button and log analytics, and on success they pack translated
 * confirmation texts for the success screen.
 */
package com.prirero.android.activation.emaillogin.main

import android.os.Bundle
import android.util.Patterns
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.tasks.ActivateByEmailTask
import com.prirero.android.utils.analytics.properties.LoginProperty

class ActivationEmailPresenter(val bundle: Bundle?,
                               val view: ActivationEmailContract.View)
    : ActivationPagePresenter(view), ActivationEmailContract.Presenter {

    /**
     * Read from the arguments in init; it is false when the bundle is null or lacks the flag. It
     * decides which page config, translation keys and analytics type are used.
     */
    private var isAccountActivation = false

    /**
     * Assigned only in init, so buttonClicked and the success builders must not run before init,
     * or reading it throws.
     */
    private lateinit var activationType: ActivationInfo.ActivationType

    companion object {
        /**
         * Input without this character is treated as a code, not an email address.
         */
        const val AT_SYMBOL = "@"
        const val IS_ACCOUNT_ACTIVATION_ARG = "is_account_activation"
        const val EMAIL_HINT_ARG = "email_hint"
        const val EMAIL_DESCRIPTION_ARG = "email_description"
    }

    override fun init() {
        addPrireRoPolicies()

        isAccountActivation = bundle?.getBoolean(IS_ACCOUNT_ACTIVATION_ARG) ?: false

        if (isAccountActivation) {
            // single throws if activationInfo.pages holds no entry of this type or more than one,
            // so the config must hold exactly one.
            activationType = activationInfo.pages.single { it.type == "account_login" }

            view.displayEmailInputHint(bundle?.getString(EMAIL_HINT_ARG))
            view.displayEmailInputDescription(bundle?.getString(EMAIL_DESCRIPTION_ARG))

        } else {
            activationType = activationInfo.pages.single { it.type == "standard" }

            val emailHint = activationType.placeholder
            val emailHintKey = "activation.email_login_screen.placeholder"
            view.displayEmailInputHint(ActivationHelper.translateBranding(emailHint, emailHintKey))

            val emailDescription = activationType.hint
            val emailDescriptionKey = "activation.email_login_screen.hint"
            view.displayEmailInputDescription(ActivationHelper.translateBranding(emailDescription, emailDescriptionKey))
        }

        val continueBtnText = trHelper.find("general.continue")
        view.displayButtonText(continueBtnText)

        // The button starts visible but disabled, since the field starts empty.
        view.hideProgressBar()
        view.showButton()
        view.disableButton()
    }

    private fun addPrireRoPolicies() {
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
        }
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    override fun buttonClicked() {
        val emailInputValue = view.getEmailInputValue()
        // Example: 'AB12' has no at sign and goes to code activation with no email validation;
        // 'a@b' has one, fails the address pattern and shows the invalid message.
        val isBarcode = !emailInputValue.contains(AT_SYMBOL)
        if (isBarcode) {
            activateByCodeOrShowEventPolicies(emailInputValue)

        } else {
            // The button is swapped for the progress bar only after validation passes; each task
            // callback swaps them back.
            if (validateEmailField()) {
                view.hideButton()
                view.showProgressBar()
                activateByEmail(emailInputValue, activationType.legacyMode)
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which is shown on the input field; the
     * blank message is a fixed English string, while the invalid-address message comes from
     * trHelper.
     */
    private fun validateEmailField(): Boolean {
        val emailInputValue = view.getEmailInputValue()

        return when {
            emailInputValue.isBlank() -> {
                view.showErrorOnTextInputField("This field cannot be empty")
                false
            }

            !isEmailValid(emailInputValue) -> {
                val enterValidEmailError = trHelper.findBundled("account.email.invalid")
                view.showErrorOnTextInputField(enterValidEmailError)
                false
            }

            else -> true
        }
    }

    private fun isEmailValid(email: CharSequence) = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    private fun activateByEmail(input: String, isLegacyMode: Boolean) {
        object : ActivateByEmailTask() {
            override fun onSuccess(result: Void?) {
                onActivationSuccess()
            }

            /**
             * super.onError runs first; then the button and progress bar are restored and a
             * failure is logged for the current activation type.
             */
            override fun onError(t: Throwable) {
                super.onError(t)
                onActivationError()
            }
        }.execute(input, isLegacyMode)
    }

    private fun onActivationSuccess() {
        if (isAccountActivation) {
            accountLoginActivationSuccess()
        } else {
            emailLoginActivationSuccess()
        }
    }

    /**
     * Each text comes from the page config and is passed to translateBranding with a key under
     * activation.email_login_screen. The bundle keys title, message, user_email, button_text,
     * question_text and resend_text are what the success fragment receives. The email is read
     * again from the view at this point.
     */
    private fun emailLoginActivationSuccess() {
        trackAnalyticLoginEvent(ActivationInfo.Type.Standard, LoginProperty.State.Ok)
        val bundle = Bundle()

        var title = activationType.confirmationTitle
        var titleKey = "activation.email_login_screen.confirmation_title"
        title = ActivationHelper.translateBranding(title, titleKey)
        bundle.putString("title", title)

        var message = activationType.confirmationText
        var messageKey = "activation.email_login_screen.confirmation_text"
        message = ActivationHelper.translateBranding(message, messageKey)
        bundle.putString("message", message)

        bundle.putString("user_email", view.getEmailInputValue())

        var openButtonText = activationType.confirmationOpenEmailButton
        var openButtonTextKey = "activation.email_login_screen.confirmation_open_email_button"
        openButtonText = ActivationHelper.translateBranding(openButtonText, openButtonTextKey)
        bundle.putString("button_text", openButtonText)

        var questionText = activationType.confirmationSecondaryText
        var questionTextKey = "activation.email_login_screen.confirmation_secondary_text"
        questionText = ActivationHelper.translateBranding(questionText, questionTextKey)
        bundle.putString("question_text", questionText)

        var resendText = activationType.confirmationSecondaryButtonTitle
        var resendTextKey = "activation.email_login_screen.confirmation_secondary_button_title"
        resendText = ActivationHelper.translateBranding(resendText, resendTextKey)
        bundle.putString("resend_text", resendText)

        bundle.putBoolean(IS_ACCOUNT_ACTIVATION_ARG, false)
        view.showButton()
        view.hideProgressBar()
        view.showActivationSuccess(bundle)
    }

    /**
     * Mirrors emailLoginActivationSuccess, but with keys under activation.account_login_screen,
     * the AccountLogin analytics type and the flag set to true.
     */
    private fun accountLoginActivationSuccess() {
        trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ok)
        val bundle = Bundle()

        var title = activationType.confirmationTitle
        var titleKey = "activation.account_login_screen.confirmation_title"
        title = ActivationHelper.translateBranding(title, titleKey)
        bundle.putString("title", title)

        var message = activationType.confirmationText
        var messageKey = "activation.account_login_screen.confirmation_text"
        message = ActivationHelper.translateBranding(message, messageKey)
        bundle.putString("message", message)

        bundle.putString("user_email", view.getEmailInputValue())

        var openButtonText = activationType.confirmationOpenEmailButton
        var openButtonTextKey = "activation.account_login_screen.confirmation_open_email_button"
        openButtonText = ActivationHelper.translateBranding(openButtonText, openButtonTextKey)
        bundle.putString("button_text", openButtonText)

        var questionText = activationType.confirmationSecondaryText
        var questionTextKey = "activation.account_login_screen.confirmation_secondary_text"
        questionText = ActivationHelper.translateBranding(questionText, questionTextKey)
        bundle.putString("question_text", questionText)

        var resendText = activationType.confirmationSecondaryButtonTitle
        var resendTextKey = "activation.account_login_screen.confirmation_secondary_button_title"
        resendText = ActivationHelper.translateBranding(resendText, resendTextKey)
        bundle.putString("resend_text", resendText)

        bundle.putBoolean(IS_ACCOUNT_ACTIVATION_ARG, true)
        view.showButton()
        view.hideProgressBar()
        view.showActivationSuccess(bundle)
    }

    private fun onActivationError() {
        if (isAccountActivation) {
            trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ko)
        } else {
            trackAnalyticLoginEvent(ActivationInfo.Type.Standard, LoginProperty.State.Ko)
        }
        view.showButton()
        view.hideProgressBar()
    }

    /**
     * The passed text is ignored; the state is recomputed from the view, so typing and checkbox
     * clicks share one rule.
     */
    override fun emailInputValueChanged(emailInputValue: String) {
        enableOrDisableButton()
    }

    private fun enableOrDisableButton() {
        // Example: '  ' is blank and keeps the button disabled; 'x' with all policies accepted
        // enables it, though it is not a valid address, because validation waits for the tap.
        if (view.getEmailInputValue().isNotBlank() && areAllPrireRoPolicesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }
}
