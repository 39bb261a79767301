/*
 * Drives the activation welcome screen. init hides the button, shows a spinner and starts loading
 * the activation info, the button theme and the scan-icon preference. The inherited presenter
 * reports back through callbacks. On success the screen gets its translated texts, universal mode
 * and footers, and then the legal requirements are loaded. Each legal-requirements outcome ends by
 * swapping the spinner for the button. A button click branches on state shared with the
 * superclass: the retry flag, public-app activation, a page list or a single activation type.
 */
package com.prirero.android.activation.landingpage

import android.content.ActivityNotFoundException
import android.preference.PreferenceManager
import com.prirero.android.PrireRoApplication
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import timber.log.Timber

class LandingPagePresenter(val view: LandingPageContract.View) : ActivationPagePresenter(view), LandingPageContract.Presenter {

  /**
   * The button stays hidden until a load callback shows it, so it cannot be clicked before
   * activationInfo is loaded or the retry flag is decided.
   */
  override fun init() {
    view.hideButton()
    view.showProgressBar()
    loadActivationInfo()
    loadButtonActivationTheme()
    showOrHideScanIcon()
  }

  override fun onActivationInfoLoadSuccess() {
    // Clearing the flag makes buttonClicked take an activation branch instead of reloading.
    shouldRetryLoadActivationInfo = false
    initUi()
    initUniversalModeEventually()
    placeFooters()
    loadLegalRequirements()
  }

  private fun initUi() {
    view.displayTitleText(trHelper.findBundled("activation.welcome_screen.welcome_title"))
    view.displayDescriptionText(trHelper.findBundled("activation.welcome_screen.welcome_text"))
    view.displayButtonText(trHelper.findBundled("activation.welcome_screen.welcome_button_title"))
  }

  /**
   * The button is shown and enabled even though loading failed, so its next click retries
   * loadActivationInfo through the flag set here. errorMessage is not displayed.
   */
  override fun onActivationInfoLoadError(errorMessage: String?) {
    shouldRetryLoadActivationInfo = true
    view.hideProgressBar()
    view.showButton()
    view.enableButton()
  }

  override fun onLegalRequirementsDownloaded() {
    view.hideProgressBar()
    view.showButton()
    view.enableButton()
  }

  /**
   * Unlike the other legal-requirements callbacks, this one leaves the button disabled. A later
   * onButtonActivationThemeLoaded call would enable it again.
   */
  override fun onLegalRequirementsFailed(errorMessage: String?) {
    view.showToastMessage(errorMessage)
    view.hideProgressBar()
    view.showButton()
    view.disableButton()
  }

  override fun onLegalRequirementsMissing() {
    view.hideProgressBar()
    view.showButton()
    view.enableButton()
  }

  private fun placeFooters() {
    val leftFooter = activationInfo.leftFooter
    view.setLeftFooterLabel(ActivationHelper.translateBranding(leftFooter?.title))

    val rightFooter = activationInfo.rightFooter
    view.setRightFooterLabel(ActivationHelper.translateBranding(rightFooter?.title))
  }

  private fun initUniversalModeEventually() {
    // `or` is the non-short-circuit Boolean infix, so isRebrandingActivation() is called even when
    // universalAppMode is already true.
    if (activationInfo.universalAppMode or brandingManager.isRebrandingActivation()) {
      isUniversalMode = true
      view.showUniversalAppImage()
      view.showUniversalAppLabel()
      view.setUniversalAppLabel(trHelper.findBundled("rebranding.rebranding_labels.rebrand_button"))
    } else {
      isUniversalMode = false
      view.showDefaultAppImage()
      view.hideUniversalAppLabel()
    }
  }

  /**
   * Branch order matters: a pending retry wins over everything, because activationInfo may not
   * hold valid data after a failed load. With exactly one page, that page's type picks the
   * fragment directly. pages[0] throws if the page list is empty.
   */
  override fun buttonClicked() {
    if (shouldRetryLoadActivationInfo) {
      view.hideButton()
      view.showProgressBar()
      loadActivationInfo()

    } else if (canActivateWithPublicApp()) {
      view.hideButton()
      view.showProgressBar()
      activateWithPublicApp()

    } else if (activationInfo.pages.size > 1) {
      view.showActivationListPageFragment()

    } else {
      val type = activationInfo.pages[0].type
      showActivationTypeFragment(type)
    }
  }

  override fun universalAppLabelClicked() {
    view.showActivationUniversalLoginFragment()
  }

  override fun rightFooterClicked() {
    val rightFooter = activationInfo.rightFooter
    executeFooterAction(rightFooter)
  }

  override fun leftFooterClicked() {
    val leftFooter = activationInfo.leftFooter
    executeFooterAction(leftFooter)
  }

  /**
   * Footer types other than Email and Url do nothing. If starting the intent throws
   * ActivityNotFoundException, the exception is logged instead of propagating.
   */
  private fun executeFooterAction(footer: ActivationInfo.Footer) {
    try {
      if (footer.getType() == ActivationInfo.Footer.FooterType.Email) {
        view.createMailIntent(footer)

      } else if (footer.getType() == ActivationInfo.Footer.FooterType.Url) {
        view.createCustomTabsIntent(footer)
      }
    } catch (activityNotFoundException: ActivityNotFoundException) {
      Timber.e(activityNotFoundException.message)
    }
  }

  public override fun onButtonActivationThemeLoaded(buttonBackgroundColor: Int, buttonFontColor: Int) {
    super.onButtonActivationThemeLoaded(buttonBackgroundColor, buttonFontColor)
    view.enableButton()
    view.themeUniversalAppImageBackgroundColor()
  }

  // Reads the scan-button preference off the main thread, then updates the icon on the UI thread
  private fun showOrHideScanIcon() = doAsync {
    val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PrireRoApplication.getInstance())
    // The flag defaults to false, so the scan icon stays hidden until the preference is written.
    val showScanIcon = sharedPreferences.getBoolean("showScanButton", false)

    uiThread {
      if (showScanIcon) {
        view.showScanIcon()
      } else {
        view.hideScanIcon()
      }
    }
  }

  override fun scanIconClicked() {
    view.showActivationWithScanFragment()
  }
}
