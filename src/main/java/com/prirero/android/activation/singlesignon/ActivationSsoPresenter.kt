/*
 * Presents the single sign-on page. It reads the one "sso" page from the shared activation info
 * and shows that page's branded texts, passing a translation key with each. It keeps the button
 * disabled until all policies are accepted, and on click it opens the page's endpoint.
 */
package com.prirero.android.activation.singlesignon

import android.support.annotation.VisibleForTesting
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.analytics.properties.LoginProperty

class ActivationSsoPresenter(val view: ActivationSsoContract.View) : ActivationPagePresenter(view), ActivationSsoContract.Presenter {

  /**
   * single throws unless exactly one page has type "sso", so this presenter can only be built once
   * activation info with one such page is loaded.
   */
  private val activationType = ActivationPagePresenter.activationInfo.pages.single { it.type == "sso" }

  override fun init() {
    addPrireRoPolicies()
    val title = ActivationHelper.translateBranding(activationType.title, "activation.sso_login_screen.title")
    view.displayTitleText(title)
    val description = ActivationHelper.translateBranding(activationType.text, "activation.sso_login_screen.text")
    view.displayDescriptionText(description)
    val activationButtonTitle = ActivationHelper.translateBranding(activationType.activationButtonTitle, "activation.sso_login_screen.activation_button_title")
    view.displayButtonText(activationButtonTitle)
  }

  @VisibleForTesting
  fun addPrireRoPolicies() {
    // When requirements exist, the button starts disabled until policyCheckBoxClicked finds all of
    // them accepted. When there are none, the button is enabled at once.
    if (legalRequirements.isNotEmpty()) {
      view.addPrireRoPolicies(legalRequirements)
      view.disableButton()
    } else {
      view.enableButton()
    }
  }

  override fun policyCheckBoxClicked() {
    if (areAllPrireRoPolicesAccepted()) {
      view.enableButton()
    } else {
      view.disableButton()
    }
  }

  override fun buttonClicked() {
    trackAnalyticLoginEvent(ActivationInfo.Type.Sso, LoginProperty.State.Unknown)
    val endpoint = activationType.endpoint
    view.openActivationUrl(endpoint)
  }
}
