/*
 * Drives the account sign-up step of activation, using the single "account_login" page for its
 * texts. On init it fills the view's labels and shows the sign-up button disabled. As the user
 * types, it checks password strength against the directory service, debounced and cached, and
 * enables the button only when every policy is accepted and both password fields match. Clicking
 * the button swaps it for a progress bar and posts the sign-up in the background. The response's
 * ok flag leads to onActivationSuccess or onActivationError, and each of these shows the button
 * again and hides the progress bar.
 */
package com.prirero.android.activation.accountlogin.create

import android.os.Bundle
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.activation.activationpage.DsAccountLoginPasswordCheckResponse
import com.prirero.android.activation.activationpage.DsAccountLoginSignUpResponse
import com.prirero.android.api.DirectoryService
import com.prirero.android.api.RemoteUrlLoader
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.ObjectMapperFactory
import com.prirero.android.utils.analytics.properties.LoginProperty
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.Collections
import java.util.concurrent.TimeUnit

class ActivationAccountCreatePresenter(private val appSchemeId: String, private val email: String,
                                       val view: ActivationAccountCreateContract.View) : ActivationPagePresenter(view), ActivationAccountCreateContract.Presenter {
  /**
   * single throws unless exactly one page has type "account_login", so construction fails if there
   * are none or several.
   */
  private val page = activationInfo.pages.single { it.type == "account_login" }
  /**
   * Synchronized because doAsync background threads read and write it. Values are nullable, so a
   * null score is cached too, and a hit is decided by containsKey rather than by a null check.
   */
  private val passwordStrengthCache = Collections.synchronizedMap(hashMapOf<String, Int?>())

  /**
   * Holds the pending debounce timer so that the next keystroke can dispose of it before
   * scheduling a new one.
   */
  private var passwordStrengthTimer: Disposable? = null


  override fun init() {
    addPrireRoPolicies()
    view.displayPasswordInputHint(ActivationHelper.translateBranding(page.passwordLabel, "activation.account_login_screen.password_label"))
    view.displayPasswordConfirmationInputHint(ActivationHelper.translateBranding(page.confirmPasswordLabel, "activation.account_login_screen.confirm_password_label"))
    view.displayPasswordConfirmNotMatch(ActivationHelper.translateBranding(page.hintPasswordKey, "activation.account_login_screen.hint_password_match"))
    view.displayButtonText(ActivationHelper.translateBranding(page.signUpButtonTitle, "activation.account_login_screen.signup_button_title"))
    view.hideProgressBar()
    view.showButton()
    // The button starts disabled, and only enableOrDisableButton turns it on again.
    view.disableButton()
  }

  private fun addPrireRoPolicies() {
    if (legalRequirements.isNotEmpty()) view.addPrireRoPolicies(legalRequirements)
  }

  override fun policyCheckBoxClicked() {
    enableOrDisableButton()
  }

  override fun buttonClicked() {
    // The button is hidden while the request runs, so it cannot be tapped again until one of the
    // two result handlers shows it.
    view.hideButton()
    view.showProgressBar()
    signUp()
  }

  override fun passwordChanged(password: String) {

    // Blank input skips the remote check; the button state follows the cleared field.
    if (password.isBlank()) {
      view.displayPasswordDescription("The password must be at least 5 characters long")
      enableOrDisableButton()
    } else {
      // Each non-blank change schedules a 500 ms timer that cancels the previous one, so only the
      // last change leads to a strength check and a button update on the main thread.
      passwordStrengthTimer?.dispose()
      passwordStrengthTimer = Observable.timer(500, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).map {
        checkPasswordStrength(password)
        enableOrDisableButton()
      }.subscribe()
    }
  }

  override fun passwordConfirmChanged(passwordConfirmed: String) {
    enableOrDisableButton()
  }

  private fun enableOrDisableButton() {
    // The infix and does not short-circuit, so checkPasswordsAreTheSame always runs and updates
    // the match label even while a policy is unchecked.
    if (areAllPrireRoPolicesAccepted() and checkPasswordsAreTheSame()) {
      view.enableButton()
    } else {
      view.disableButton()
    }
  }

  private fun checkPasswordsAreTheSame(): Boolean {
    val password = view.getPasswordInputValue()
    val passwordConfirmed = view.getPasswordConfirmationInputValue()

    // A blank confirmation never counts as a match, so two empty fields give false and show the
    // mismatch text.
    if (!passwordConfirmed.isBlank() && passwordConfirmed.contentEquals(password)) {

      view.displayPasswordConfirmMatch("Match")
      return true
    }
    view.displayPasswordConfirmNotMatch("Passwords must match")
    return false
  }

  private fun checkPasswordStrength(password: String) {
    doAsync {
      // On a cache hit the network is skipped. For example, typing "abc12", deleting a character
      // and retyping it reuses the stored score.
      val score: Int? = if (passwordStrengthCache.containsKey(password)) {
        passwordStrengthCache[password]
      } else {
        val remoteUrlLoader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/password/check")
        val response = remoteUrlLoader.post(hashMapOf("password" to password))

        // The score from the JSON body is cached under the exact password string before the UI is
        // updated.
        ObjectMapperFactory.getObjectMapper().readValue(response.body()!!.bytes(), DsAccountLoginPasswordCheckResponse::class.java).score.apply {
          passwordStrengthCache.put(password, this)
        }
      }

      uiThread {
        // Scores 1 to 4 pick a strength label. Any other value, including 0 or a null score, falls
        // back to the length message.
        when (score) {
          1 -> view.displayPasswordDescription("The password is too weak")
          2 -> view.displayPasswordDescription("The password is weak")
          3 -> view.displayPasswordDescription("The password is good")
          4 -> view.displayPasswordDescription("The password is strong")
          else -> view.displayPasswordDescription("The password must contain at least 5 characters")
        }
      }
    }
  }

  private fun signUp() {
    // The first lambda is doAsync's exception handler. Any exception in the block, from the
    // request or from parsing, is sent to the UI thread as an activation error, so the button
    // comes back.
    doAsync({ _ -> AppHelper.runOnUiThread(Runnable { onActivationError() }) }) {
      val remoteUrlLoader = RemoteUrlLoader(DirectoryService.getDirectoryServiceUrl() + "/account/signup")
      val params = hashMapOf<String, String?>()
      params.put("email", email)
      // The password is read from the view when the request is built, not taken from the last
      // passwordChanged call.
      params.put("password", view.getPasswordInputValue())
      params.put("branding", getCurrentBrand())
      params.put("scheme", appSchemeId)
      val response = remoteUrlLoader.post(params)

      // Only the ok flag is used. When it is false, the same error path runs as for an exception.
      val accountCreated = ObjectMapperFactory.getObjectMapper().readValue(response.body()!!.bytes(), DsAccountLoginSignUpResponse::class.java).ok
      uiThread {
        if (accountCreated) onActivationSuccess()
        else onActivationError()
      }

    }
  }

  /**
   * Records an Ok login event, then hands the view a bundle for the confirmation screen. It holds
   * the translated page texts, each with its fallback key, plus the user's email and the
   * account-activation flag.
   */
  internal fun onActivationSuccess() {
    trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ok)
    val bundle = Bundle()
    bundle.putString("title", ActivationHelper.translateBranding(page.signUpConfirmationTitle, "activation.account_login_screen.sign_up_confirmation_title"))
    bundle.putString("message", ActivationHelper.translateBranding(page.signUpConfirmationText, "activation.account_login_screen.sign_up_confirmation_text"))
    bundle.putString("button_text", ActivationHelper.translateBranding(page.signUpConfirmationOpenEmailButton, "activation.account_login_screen.sign_up_confirmation_open_email_button"))
    bundle.putString("question_text", ActivationHelper.translateBranding(page.signUpConfirmationSecondaryText, "activation.account_login_screen.sign_up_confirmation_secondary_text"))
    bundle.putString("resend_text", ActivationHelper.translateBranding(page.signUpConfirmationSecondaryButtonTitle, "activation.account_login_screen.sign_up_confirmation_secondary_button_title"))
    bundle.putString("user_email", email)
    bundle.putBoolean("is_account_activation", true)

    view.showButton()
    view.hideProgressBar()
    view.showActivationSuccess(bundle)
  }

  /**
   * Records a Ko event and shows the bundled auth-failed dialog whatever the cause, whether a
   * refused sign-up or an exception.
   */
  internal fun onActivationError() {
    trackAnalyticLoginEvent(ActivationInfo.Type.AccountLogin, LoginProperty.State.Ko)
    view.showErrorDialog(
        trHelper.findBundled("account.auth_failed.title"),
        trHelper.findBundled("account.auth_failed.text"),
        trHelper.findBundled("account.auth_failed.button")
    )
    view.showButton()
    view.hideProgressBar()
  }
}
