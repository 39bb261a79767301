/*
 * Drives a reset-password screen: it fills in translated texts, rates the typed password through a
 * directory service endpoint, enables saving only when both fields match, and posts the new
 * password with the reset token. Password edits are debounced, then a background task fetches or
 * reuses a cached score and updates the view on the UI thread. Confirmation edits and each score
 * re-check whether the two fields match. A save click hides the button, posts the change, and ends
 * in either the login screen or an error dialog. `init` must run first so that the button starts
 * disabled.
 */
package com.prirero.android.activation.accountlogin.resetpassword

import com.fasterxml.jackson.annotation.JsonProperty
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.helpers.AppHelper
import com.prirero.android.utils.ObjectMapperFactory
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Collections
import java.util.concurrent.TimeUnit

class ActivationAccountResetPasswordPresenter(
        private val token: String,
        val view: ActivationAccountResetPasswordContract.View
) : ActivationPagePresenter(view), ActivationAccountResetPasswordContract.Presenter {

    /**
     * Scores keyed by the exact password text, so retyping a password already checked skips the
     * request; synchronized because several background checks can read and write it at once.
     */
    private val passwordStrengthCache = Collections.synchronizedMap(HashMap<String, Int>())

    /**
     * The pending debounced check; it stays null until the first password change.
     */
    private var passwordStrengthTimer: Disposable? = null

    override fun init() {
        view.displayTitleText(trHelper.findBundled("account.account_reset_password.title"))
        view.displayDescriptionText(trHelper.findBundled("account.account_reset_password.subtitle"))
        view.displayPasswordInputHint(trHelper.findBundled("account.account_reset_password.password"))
        view.displayPasswordConfirmationInputHint(trHelper.findBundled("account.account_reset_password.confirm_password"))
        view.displayPasswordConfirmNotMatch(trHelper.findBundled("account.account_reset_password.confirm_password_match"))
        view.displayButtonText(trHelper.findBundled("account.account_reset_password.save_password"))
        view.hideProgressBar()
        view.disableButton()
    }

    override fun passwordChanged(password: String) {
        // Each change schedules a check 500 ms later, with the password as it was at that change;
        // it cancels the check that the previous change scheduled.
        passwordStrengthTimer?.dispose()
        // Example: typing "ab" and then "abc" within 500 ms disposes the first timer, so only
        // "abc" is sent for checking.
        passwordStrengthTimer = Observable.timer(500, TimeUnit.MILLISECONDS)
                .map { checkPasswordStrength(password) }
                .subscribe()
    }

    /**
     * A thrown exception, such as a network failure or a null body at the `!!`, skips the
     * description update and goes to the handler, which only refreshes the button.
     */
    private fun checkPasswordStrength(password: String) {
        // Without a score, the button state still follows the fields.
        doAsync({ _ -> AppHelper.runOnUiThread(Runnable { enableOrDisableButton() }) }) {
            // The check and the read are not one step; two tasks for the same new password may
            // both post before either caches the score.
            val score = if (passwordStrengthCache.containsKey(password)) {
                passwordStrengthCache[password]
            } else {
                val remoteUrlLoader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/check")
                val postParameters = HashMap<String, String>()
                postParameters["password"] = password
                val responseFromServer = remoteUrlLoader.post(postParameters)
                val objectMapper = ObjectMapperFactory.getObjectMapper()
                val passwordScoreResponse = objectMapper.readValue<DsAccountLoginPasswordCheckResponse>(responseFromServer.body()!!.bytes(), DsAccountLoginPasswordCheckResponse::class.java)
                val fetchedPasswordScore = passwordScoreResponse.score
                passwordStrengthCache[password] = fetchedPasswordScore
                fetchedPasswordScore
            }
            uiThread {
                // Scores 0 to 2 map to their own labels; 3 or any higher value shows as very
                // strong.
                when (score) {
                    0 -> view.displayPasswordDescription(trHelper.findBundled("general.password_check.low"), R.color.password_strength_1)
                    1 -> view.displayPasswordDescription(trHelper.findBundled("general.password_check.medium"), R.color.password_strength_2)
                    2 -> view.displayPasswordDescription(trHelper.findBundled("general.password_check.strong"), R.color.password_strength_3)
                    else -> view.displayPasswordDescription(trHelper.findBundled("general.password_check.very_strong"), R.color.password_strength_4)
                }
                enableOrDisableButton()
            }
        }
    }

    override fun passwordConfirmChanged(passwordConfirmed: String) {
        enableOrDisableButton()
    }

    /**
     * Called after every score and every confirmation change, so the button follows both fields
     * whichever one changed last.
     */
    internal fun enableOrDisableButton() {
        if (checkPasswordsAreTheSame())
            view.enableButton()
        else
            view.disableButton()
    }

    /**
     * A blank confirmation always fails, even when the password is blank too; for example, "abc"
     * and "abc" pass, but "abc" and "abd" fail.
     */
    private fun checkPasswordsAreTheSame(): Boolean {
        val password = view.getPasswordInputValue()
        val passwordConfirmed = view.getPasswordConfirmationInputValue()

        if (passwordConfirmed.isNotBlank()) {
            if (passwordConfirmed.contentEquals(password)) {
                view.displayPasswordConfirmMatch("Match")
                return true
            }
        }
        view.displayPasswordConfirmNotMatch("Passwords must match")
        return false
    }

    /**
     * Hiding the button keeps a second request from starting while this one runs.
     */
    override fun buttonClicked() {
        view.hideButton()
        view.showProgressBar()
        resetPassword()
    }

    private fun resetPassword() {
        // Network or parse errors show the same dialog as a response whose ok field is false.
        doAsync({ _ -> AppHelper.runOnUiThread(Runnable { onResetPasswordFailed() }) }) {
            val remoteUrlLoader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/change")
            val postParameters = HashMap<String, String>()
            postParameters["token"] = token
            // The password sent is read from the field when the task runs, not when the button was
            // clicked.
            postParameters["newPassword"] = view.getPasswordInputValue()

            val responseFromServer = remoteUrlLoader.post(postParameters)
            val objectMapper = ObjectMapperFactory.getObjectMapper()
            val recoveryResponse = objectMapper.readValue<DsAccountLoginRecoveryResponse>(responseFromServer.body()!!.bytes(), DsAccountLoginRecoveryResponse::class.java)
            // A response without "ok" keeps the default false and counts as a failure.
            val success = recoveryResponse.ok

            uiThread {
                if (success) {
                    onResetPasswordSuccess()
                } else {
                    onResetPasswordFailed()
                }
            }
        }
    }

    /**
     * Restores the button and progress bar before leaving for the login screen.
     */
    internal fun onResetPasswordSuccess() {
        view.hideProgressBar()
        view.showButton()
        // Back to login
        view.showAccountLoginFragment()
    }

    internal fun onResetPasswordFailed() {
        view.hideProgressBar()
        view.showButton()
        view.showErrorDialog(trHelper.findBundled("account.recover_failed.title"),
                trHelper.findBundled("account.recover_failed.text"),
                trHelper.findBundled("account.recover_failed.button"))
    }

    /**
     * Body of the change endpoint's reply; only `ok` decides the outcome.
     */
    private class DsAccountLoginRecoveryResponse {
        @JsonProperty("error")
        var error: String? = null

        @JsonProperty("ok")
        var ok: Boolean = false
    }

    /**
     * A missing score stays 0 and is shown as low.
     */
    private class DsAccountLoginPasswordCheckResponse {
        @JsonProperty("score")
        var score: Int = 0
    }
}
