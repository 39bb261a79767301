/*
 * Supplies the landing page's texts and answers its two clicks. Every text comes from the single
 * "account_login" entry of the inherited activationInfo and is passed with its translation key
 * through ActivationHelper.translateBranding. The main button opens the email screen with a
 * prepared bundle, and the manual link opens the account login screen.
 */
package com.prirero.android.activation.accountlogin.landing

import android.os.Bundle

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo

class ActivationAccountLoginLandingPresenter(val view: ActivationAccountLoginLandingContract.View) : ActivationPagePresenter(view), ActivationAccountLoginLandingContract.Presenter {

  /**
   * Resolved when the presenter is constructed: single throws if activationInfo holds no page, or
   * more than one page, of type "account_login".
   */
  private val page: ActivationInfo.ActivationType = activationInfo.pages.single { it.type == "account_login" }

  override
  fun init() {
    view.displayTitleText(ActivationHelper.translateBranding(page.title, "activation.account_login_screen.title"))
    view.displayDescriptionText(ActivationHelper.translateBranding(page.emailDescription, "activation.account_login_screen.email_description"))
    view.displayButtonText(ActivationHelper.translateBranding(page.magicLinkTitle, "activation.account_login_screen.magic_link_title"))
    view.displayLoginManuallyText(ActivationHelper.translateBranding(page.manualLogin, "activation.account_login_screen.manual_login"))

    view.enableButton()
  }

  override
  fun buttonClicked() {
    val bundle = Bundle()
    bundle.putBoolean("is_account_activation", true)
    bundle.putString("email_hint", ActivationHelper.translateBranding(page.emailPlaceholder, "activation.account_login_screen.email_placeholder"))
    // The email screen's description takes page.hint under the magic-link hint key, not the
    // page.emailDescription shown on this page.
    bundle.putString("email_description", ActivationHelper.translateBranding(page.hint, "activation.account_login_screen.magic_link_hint"))

    view.showActivationEmailFragment(bundle)
  }

  override
  fun loginManuallyClicked() {
    view.showActivationAccountLoginFragment()
  }

}
