/*
 * Drives the email-sent screen. init reads flags and texts from the fragment's argument bundle,
 * picks the matching entry in activationInfo.pages, and fills the view. A resend tap hides the
 * resend text, shows progress, and sends one of three requests chosen by the flags. Each
 * completion path hides progress and shows the resend text again, and adds a toast on failure.
 * init must run before any resend, because resendEmailClicked reads userEmail and activationType,
 * which only init sets.
 */
package com.prirero.android.activation.emaillogin.success

import android.os.Bundle
import android.support.v4.app.FragmentManager

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.tasks.ActivateByEmailTask
import com.prirero.android.tasks.ActivationFormTask

import java.io.IOException

import okhttp3.Response

class ActivationEmailSuccessPresenter(
        val appSchemeId: String,
        val bundle: Bundle?,
        val view: ActivationEmailSuccessContract.View
) : ActivationPagePresenter(view), ActivationEmailSuccessContract.Presenter {

    /**
     * When true, a resend asks for a password-reset email instead of an activation email.
     */
    private var isRecoverPassword: Boolean = false

    companion object {

        const val IS_ACCOUNT_ACTIVATION_ARG = "is_account_activation"
        const val IS_PUBLIC_LOGIN_ACTIVATION_ARG = "is_public_activation"
        const val IS_RECOVER_PASSWORD = "is_recover_password"
        const val PUBLIC_LOGIN_PARAMS_ARG = "public_login_params"

        const val USER_EMAIL_ARG = "user_email"
        const val TITLE_ARG = "title"
        const val DESCRIPTION_ARG = "message"
        const val BUTTON_TEXT_ARG = "button_text"
        const val QUESTION_TEXT_ARG = "question_text"
        const val RESEND_TEXT_ARG = "resend_text"

        const val EMAIL_PLACEHOLDER = "{0}"
    }

    private lateinit var userEmail: String
    private var isAccountActivation: Boolean = false
    private var isPublicActivation: Boolean = false
    private lateinit var activationType: ActivationInfo.ActivationType

    override fun init() {
        bundle!!.run {

            isRecoverPassword = getBoolean(IS_RECOVER_PASSWORD, false)
            isAccountActivation = getBoolean(IS_ACCOUNT_ACTIVATION_ARG)
            isPublicActivation = getBoolean(IS_PUBLIC_LOGIN_ACTIVATION_ARG)
            activationType = when {
                // A recover-password flow reuses the account_login page. The account/recover case
                // is tested first, so it wins over the public flag. single throws if the list
                // holds zero pages of the chosen type, or more than one.
                isAccountActivation or isRecoverPassword -> activationInfo.pages.single { it.type == "account_login" }
                isPublicActivation -> activationInfo.pages.single { it.type == "public_login" }
                else -> activationInfo.pages.single { it.type == "standard" }
            }

            // This must be set before the description is built on the next lines, since the email
            // is substituted into that text.
            userEmail = getString(USER_EMAIL_ARG)

            view.hideProgressBar()
            view.displayTitleText(getString(TITLE_ARG))
            view.displayDescriptionText(placeUserEmailInDescription())
            view.displayButtonText(getString(BUTTON_TEXT_ARG))
            view.displayQuestionText(getString(QUESTION_TEXT_ARG))
            view.displayResendText(getString(RESEND_TEXT_ARG))
            view.enableButton()
        }
    }

    @Throws(IOException::class)
    private fun placeUserEmailInDescription(): String = bundle!!.getString(DESCRIPTION_ARG).replace(EMAIL_PLACEHOLDER, userEmail)

    override fun resendEmailClicked() {

        view.hideResendText()
        view.showProgressBar()

        // The branches are checked in order, so recover-password takes precedence if several flags
        // are set. The account and standard cases both fall through to activateByEmail, using the
        // chosen page's legacyMode.
        when {
            // The result comes back through the onRequestResetPasswordEmailSuccess and
            // onRequestResetPasswordEmailFailed overrides below.
            isRecoverPassword -> requestResetPasswordEmail(userEmail, appSchemeId)
            isPublicActivation -> resendPublicActivationForm()
            else -> activateByEmail(activationType.legacyMode)
        }
    }

    override fun buttonClicked() {
        view.openEmailApp()
    }

    private fun activateByEmail(isLegacyMode: Boolean) {
        // Both task callbacks restore the resend text so that the user can try again.
        object : ActivateByEmailTask() {
            override fun onSuccess(aVoid: Void?) {
                onActivationSuccess()
            }

            override fun onError(throwable: Throwable) {
                onActivationError(throwable.message)
            }
        }.execute(userEmail, isLegacyMode)
    }

    private fun onActivationSuccess() {
        view.hideProgressBar()
        view.showResendText()
    }

    private fun onActivationError(error: String?) {
        view.hideProgressBar()
        view.showResendText()
        // A null message shows no toast. This is also the path taken when the public_login page
        // has no endpoint.
        error?.let { view.showToastMessage(it) }
    }

    override fun onRequestResetPasswordEmailSuccess() {
        view.hideProgressBar()
        view.showResendText()
    }

    override fun onRequestResetPasswordEmailFailed() {
        view.hideProgressBar()
        view.showResendText()
        view.showToastMessage("Error, check your email and try again :(")
    }

    private fun resendPublicActivationForm() {
        // If the page has no endpoint, no request is sent, and the view is reset as on an error
        // but without a toast.
        activationType.endpoint?.let { endpoint ->
            val params = bundle!!.getSerializable(PUBLIC_LOGIN_PARAMS_ARG) as HashMap<String, String>
            activationPublicLoginTask(endpoint, params).execute()
        } ?: onActivationError(null)
    }

    private fun activationPublicLoginTask(endpoint: String, params: Map<String, String>): ActivationFormTask =
            object : ActivationFormTask(endpoint, params) {
                override fun onSuccess(response: Response) {
                    // Unlike the other result paths, these view updates run inside an
                    // AppHelper.onActivityVisible callback rather than directly. The callback does
                    // not use the fragmentManager argument.
                    AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                        override fun onAppVisible(fragmentManager: FragmentManager?) {
                            view.hideProgressBar()
                            view.showResendText()
                        }
                    })
                }

                override fun onError(throwable: Throwable) {
                    AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                        override fun onAppVisible(fragmentManager: FragmentManager?) {
                            view.hideProgressBar()
                            view.showResendText()
                            view.showToastMessage(throwable.message)
                        }
                    })
                }
            }
}
