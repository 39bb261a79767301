/*
 * Drives the account-login password page. init fills the password hint, the button title and the
 * forgot-password label through translateBranding, each from the page's branded value and a
 * translation key. Typing enables the button only for non-blank input. A click hides the button
 * and the link, shows progress, and posts email, password, brand and scheme to the directory
 * service signin endpoint. The parsed response then either shows a wrong-password error or stores
 * the email and token on MeDoc before opening the invitations pager, and each outcome is tracked
 * as a login event.
 */
package com.prirero.android.activation.accountlogin.password

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.activationpage.DsAccountLoginSignInResponse
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.MeDoc
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.properties.LoginProperty
import io.reactivex.android.schedulers.AndroidSchedulers
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ActivationAccountPasswordPresenter(private val appSchemeId: String, private val email: String, val view: ActivationAccountPasswordContract.View) : ActivationPagePresenter(view), ActivationAccountPasswordContract.Presenter {

    /**
     * single throws unless exactly one page has type "account_login", so a missing or duplicated
     * page makes the constructor fail.
     */
    private val page: ActivationInfo.ActivationType = activationInfo.pages.single { it.type == "account_login" }

    override fun init() {
        // The button starts disabled and is enabled only by passwordInputValueChanged.
        view.disableButton()
        view.hideProgressBar()

        val passwordPlaceholder = ActivationHelper.translateBranding(page.passwordPlaceholder, "activation.account_login_screen.password_placeholder")
        view.displayPasswordInputHint(passwordPlaceholder)

        val loginButtonTitle = ActivationHelper.translateBranding(page.loginButtonTitle, "activation.account_login_screen.login_button_title")
        view.displayButtonText(loginButtonTitle)

        val forgotPasswordLabel = ActivationHelper.translateBranding(page.forgottenPasswordLabel, "activation.account_login_screen.forgotten_password_label")
        view.displayForgotPasswordText(forgotPasswordLabel)
    }

    override fun forgotPasswordClicked() {
        view.showRecoverPasswordFragment(email)
    }

    override fun passwordInputValueChanged(passwordInputValue: String) {
        // isBlank counts whitespace-only input as empty, so "   " keeps the button disabled.
        if (!passwordInputValue.isBlank()) {
            view.enableButton()
        } else {
            view.disableButton()
        }
    }

    override fun buttonClicked() {
        // The button is hidden for the whole request, so it can't be clicked again to start a
        // second sign-in.
        view.hideButton()
        view.hideForgotPasswordText()
        view.showProgressBar()
        signIn()
    }

    private fun signIn() {
        // The sign-in request and the parsing run off the main thread, and uiThread moves the view
        // updates back to it. A network or parse error gives the button and the link back.
        doAsync({ _ -> AppHelper.runOnUiThread(Runnable { view.hideProgressBar(); view.showButton(); view.showForgotPasswordText() }) }) {
            val remoteUrlLoader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/signin")
            val queryParams = HashMap<String, String?>()
            queryParams["email"] = email
            queryParams["password"] = view.getPasswordInputValue()
            // getCurrentBrand comes from ActivationPagePresenter, and its value is sent as the
            // branding field.
            queryParams["branding"] = getCurrentBrand()
            queryParams["scheme"] = appSchemeId
            val response = remoteUrlLoader.post(queryParams)
            val dsAccountLoginSignInResponse = ObjectMapperFactory
                    .getObjectMapper()
                    .readValue(response.body()?.bytes(), DsAccountLoginSignInResponse::class.java)
            // Only whether the error field is non-null matters. Any error value shows the same
            // wrong-password message, whatever it contains.
            val error = dsAccountLoginSignInResponse.error != null
            uiThread {
                if (error) {
                    trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ko)
                    view.hideProgressBar()
                    view.showButton()
                    view.showForgotPasswordText()
                    val wrongPassword = ActivationHelper.translateBranding(page.accountLoginWrongPassword, "activation.account_login_screen.wrong_password")
                    view.showErrorOnPasswordInputField(wrongPassword)
                } else {
                    trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ok)
                    // The token is passed on as parsed and may be null.
                    storeEmailAccountAndShowInvitations(dsAccountLoginSignInResponse.token)
                }
            }
        }
    }

    /**
     * The email is stored first, and the invitations pager opens only after the storeEmailAccount
     * Completable finishes, on the main thread.
     */
    fun storeEmailAccountAndShowInvitations(token : String?) {
        MeDoc.get()
                .flatMapCompletable { it.storeEmailAccount(email, token) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { view.showEventInvitationsPagerFragment(email) }
    }

}
