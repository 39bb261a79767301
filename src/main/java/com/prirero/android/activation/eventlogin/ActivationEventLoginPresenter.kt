/*
 * Runs the event login page. It fills the texts from the single "standard_plus" activation page
 * and enables the button only when the email, the password and every policy are accepted. On a
 * click, the password field is treated as the activation code. The code is checked against the
 * user's existing events. If no event matches, activation starts with an ActivationPlus. If one
 * matches, the view is asked to offer reopening the event.
 */
package com.prirero.android.activation.eventlogin

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.ActivationPlus
import com.prirero.android.models.MeDoc

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import java.util.Locale

import timber.log.Timber

class ActivationEventLoginPresenter(val view: ActivationEventLoginContract.View)
    : ActivationPagePresenter(view), ActivationEventLoginContract.Presenter {

    /**
     * single() throws unless exactly one page has type "standard_plus", so constructing the
     * presenter fails if there is none or more than one.
     */
    private val activationType: ActivationInfo.ActivationType = activationInfo.pages.single { page ->
        page.type == "standard_plus"
    }

    /**
     * init only fills in texts and sets the starting state. It ends with the progress bar hidden
     * and the button disabled, and input events then bring the button back.
     */
    override fun init() {
        addPrireRoPolicies()
        val title = ActivationHelper.translateBranding(activationType.title, "activation.event_login_screen.title")
        view.displayTitleText(title)
        val description = ActivationHelper.translateBranding(activationType.text, "activation.event_login_screen.text")
        view.displayDescriptionText(description)
        val emailInputHint = ActivationHelper.translateBranding(activationType.emailPlaceholder, "activation.event_login_screen.email_placeholder")
        view.displayEmailInputHint(emailInputHint)
        val passwordInputHint = ActivationHelper.translateBranding(activationType.passwordPlaceholder, "activation.event_login_screen.password_placeholder")
        view.displayPasswordInputHint(passwordInputHint)
        val buttonTitle = ActivationHelper.translateBranding(activationType.loginButtonTitle, "activation.event_login_screen.login_button_title")
        view.displayButtonText(buttonTitle)
        view.hideProgressBar()
        view.disableButton()
    }

    private fun addPrireRoPolicies() {
        // The policy list is shared through ActivationPagePresenter. An empty list adds nothing,
        // so no empty policy block appears.
        if (ActivationPagePresenter.legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(ActivationPagePresenter.legalRequirements)
        }
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    override fun buttonClicked() {
        // The button stays hidden during the lookup. It comes back only on an error or when No is
        // pressed, because the other paths leave the page.
        view.hideButton()
        view.showProgressBar()
        processActivationCode(view.passwordInputValue)
    }

    private fun processActivationCode(activationCode: String) {
        // The upper-cased code is used only for the match. For example, "ab12" is compared as
        // "AB12", while the code as typed goes on to activation or the dialog. Locale.ENGLISH
        // keeps the case mapping from changing with the device language.
        hasEvent(activationCode.toUpperCase(locale = Locale.ENGLISH))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer<Boolean> { alreadyActive ->
                    when (alreadyActive) {
                        // No event matches, so activation goes ahead. The page's paxField and the
                        // typed email go into the ActivationPlus.
                        false -> {
                            val email = view.emailInputValue
                            val activationPlus = ActivationPlus(activationType.paxField, email)
                            view.activateWithActivationPlus(activationCode, activationPlus)
                        }
                        true -> {
                            // Both strings come from trHelper's bundled translations by key. They
                            // are not taken from the activation page.
                            val title = trHelper.findBundled("instantiation.already_activated")
                            val message = trHelper.findBundled("instantiation.reopen_activated_event")
                            view.showReopenEventDialog(activationCode, title, message)
                        }
                    }
                }, Consumer<Throwable> { error ->
                    // The user's events could not be read: the button comes back.
                    Timber.w(error)
                    view.hideProgressBar()
                    view.showButton()
                })
    }

    // Emits true if one of the user's events already uses this activation code
    private fun hasEvent(activationCode: String): Single<Boolean> {
        // any() emits false when the user has no events, so an empty MeDoc lets the activation go
        // ahead. It emits true at the first match. The caller's observeOn moves the result to the
        // main thread before any view call.
        return MeDoc.get()
                .flatMapObservable { meDoc -> Observable.fromIterable(meDoc.events.values) }
                .map { event -> event.info }
                .any { activation -> activation.actCode == activationCode }
    }

    /**
     * Hides the progress bar and shows the button again. The button's enabled state is left as it
     * was last computed.
     */
    override fun noButtonDialogPressed() {
        view.hideProgressBar()
        view.showButton()
    }

    private fun enableOrDisableButton() {
        // All three conditions must hold. isNotBlank treats input made only of whitespace as
        // empty, so an email of "  " keeps the button disabled.
        if (view.emailInputValue.isNotBlank() && view.passwordInputValue.isNotBlank() && areAllPrireRoPolicesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    /**
     * The argument is ignored. enableOrDisableButton reads both fields from the view, so the check
     * always sees the latest email and password together.
     */
    override fun emailInputValueChanged(emailInputValue: String) {
        enableOrDisableButton()
    }

    override fun passwordInputValueChanged(passwordInputValue: String) {
        enableOrDisableButton()
    }

}
