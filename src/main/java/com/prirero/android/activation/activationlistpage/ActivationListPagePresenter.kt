/*
 * Drives the activation list page from the shared ActivationPagePresenter.activationInfo. init
 * adds one button per entry in its pages list. It then shows a title and description taken from
 * the first page, each passed through ActivationHelper.translateBranding. A click returns the
 * entry's type string, which is forwarded to showActivationTypeFragment.
 */
package com.prirero.android.activation.activationlistpage

import android.support.annotation.VisibleForTesting

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo

class ActivationListPagePresenter(val view: ActivationListPageContract.View): ActivationPagePresenter(view), ActivationListPageContract.Presenter {

    override fun init() {
        createAndAddLoginButtons()

        // The title and description both come from pages[0], so init needs at least one page or
        // the indexing throws.
        val title = ActivationHelper.translateBranding(ActivationPagePresenter.activationInfo.pages[0].activationListTitle, "activation.activation_list_screen.activation_list_title")
        view.displayTitleText(title)

        val description = ActivationHelper.translateBranding(ActivationPagePresenter.activationInfo.pages[0].text)
        view.displayDescriptionText(description)
    }

    @VisibleForTesting
    fun createAndAddLoginButtons() {
        // Adds one button per page entry in list order, so the on-screen order follows pages.
        for (activationType in ActivationPagePresenter.activationInfo.pages) {
            val buttonTitle = getButtonTitle(activationType)
            view.addButton(buttonTitle, activationType.type)
        }
    }

    override fun buttonClicked(activationType: String) {
        showActivationTypeFragment(activationType)
    }

    @VisibleForTesting
    fun getButtonTitle(activationType: ActivationInfo.ActivationType): String {
        // A non-blank activationButtonTitle takes priority and is translated. Otherwise the type
        // selects a bundled translation key. For example, type "sso" with a blank custom title
        // yields findBundled of the sso login key. Unknown or null types get a fixed placeholder
        // label.
        val label = when {
            activationType.activationButtonTitle != null && !activationType.activationButtonTitle.isBlank() -> {
                ActivationHelper.translateBranding(activationType.activationButtonTitle)
            }
            activationType.type != null -> {
                when (activationType.type) {
                    "standard_plus" -> {
                        // Key names do not always match type names: standard_plus uses the event
                        // login key, and standard uses the email login key.
                        trHelper.findBundled("activation.event_login_screen.activation_button_title")
                    }
                    "account_login" -> {
                        trHelper.findBundled("activation.account_login_screen.activation_button_title")
                    }
                    "sso" -> {
                        trHelper.findBundled("activation.sso_login_screen.activation_button_title")
                    }
                    "third_party_login" -> {
                        trHelper.findBundled("activation.tpl_login_screen.activation_button_title")
                    }
                    "public_login" -> {
                        trHelper.findBundled("activation.public_login_screen.activation_button_title")
                    }
                    "standard" -> {
                        trHelper.findBundled("activation.email_login_screen.activation_button_title")
                    }
                    else -> {
                        "NO SUCH ACTIVATION LABEL"
                    }
                }
            }
            else -> {
                "NO SUCH ACTIVATION LABEL"
            }
        }

        return label
    }
}
