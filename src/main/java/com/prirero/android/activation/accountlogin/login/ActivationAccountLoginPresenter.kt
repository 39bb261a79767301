/*
 * Runs the account-login page of activation. It reads the "account_login" page settings and sets
 * up the view with the button shown but disabled. Each edit re-enables the button only while the
 * email field is non-blank, and the email format is only checked on click. A valid email is sent,
 * with the brand and scheme, to the directory service's account/exists endpoint on a background
 * thread. The reply decides whether the view opens the existing-account or the new-account path.
 */
package com.prirero.android.activation.accountlogin.login

import android.util.Patterns
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.activationpage.DsPrireRoAccountExistsResponse
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.ObjectMapperFactory
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ActivationAccountLoginPresenter(val appSchemeId: String, val view: ActivationAccountLoginContract.View) :
    ActivationPagePresenter(view), ActivationAccountLoginContract.Presenter {

    /**
     * Computed at construction: single throws unless exactly one page has type "account_login", so
     * a missing or duplicated page fails creation of the presenter.
     */
    private val page: ActivationInfo.ActivationType = activationInfo.pages.single { it.type == "account_login" }

    override fun init() {
        view.hideProgressBar()
        view.showButton()
        // The button stays disabled until emailInputValueChanged sees non-blank text.
        view.disableButton()
        view.displayEmailInputHint(ActivationHelper.translateBranding(page.emailPlaceholder, "activation.account_login_screen.email_placeholder"))
        view.displayButtonText(trHelper.find("general.continue"))
    }

    override fun buttonClicked() {
        val email = view.emailInputValue

        // On an invalid email the button and progress bar are left untouched, so the user can
        // correct the field and click again.
        if (validateEmailField(email)) {
            view.hideButton()
            view.showProgressBar()

            checkAccountExists(email)
        }
    }

    override fun noButtonDialogClicked() {
        view.hideProgressBar()
        view.showButton()
    }

    /**
     * The passed value is ignored; enableOrDisableButton re-reads view.emailInputValue.
     */
    override fun emailInputValueChanged(emailInputValue: String) {
        enableOrDisableButton()
    }

    private fun enableOrDisableButton() {
        // Only blankness is tested here: "   " disables the button, while "abc" enables it and is
        // rejected later by validateEmailField.
        if (view.emailInputValue.isNotBlank()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    private fun validateEmailField(email: String): Boolean =
        if (!isEmailValid(email)) {
            val invalidEmailAddressMsg = trHelper.findBundled("account.email.invalid")
            view.showErrorOnEmailInputField(invalidEmailAddressMsg)

            false
        } else {
            true
        }

    // Asks the directory service whether an account exists for the email, then updates the view on the UI thread
    private fun checkAccountExists(email: String) {
        // A network or parse error gives the button back.
        doAsync({ _ -> AppHelper.runOnUiThread(Runnable { view.hideProgressBar(); view.showButton() }) }) {
            val directoryServiceUrl = DirectoryService.getDirectoryServiceUrl()
            // The email, the current brand and appSchemeId go out as the query parameters.
            val response = RemoteUrlLoader("$directoryServiceUrl/account/exists").get(hashMapOf(
                "email" to email,
                "branding" to getCurrentBrand(),
                "scheme" to appSchemeId
            ))

            // This runs on a background thread; a response without a body throws at the !! before
            // uiThread runs, and goes to the error handler above.
            val accountExistsResponse: DsPrireRoAccountExistsResponse = ObjectMapperFactory.getObjectMapper().readValue(response.body()!!.bytes(), DsPrireRoAccountExistsResponse::class.java)

            uiThread {
                view.hideProgressBar()
                view.showButton()

                if (accountExistsResponse.exists) {
                    view.showExistingAccount(email)
                } else {
                    view.showNewAccount(email)
                }
            }
        }
    }

    private fun isEmailValid(email: CharSequence): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
