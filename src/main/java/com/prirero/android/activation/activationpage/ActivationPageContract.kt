/*
 * Defines the shared view/presenter contract for activation pages. The view side covers navigation
 * to each login screen, progress and toast feedback, and the title, description and single action
 * button. The presenter side receives lifecycle and asynchronous result callbacks, such as theme
 * loading, legal requirement downloads and activation info loading.
 */
package com.prirero.android.activation.activationpage

import android.support.v4.app.Fragment

import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo
import com.prirero.android.utils.analytics.properties.LoginProperty

import java.util.ArrayList

interface ActivationPageContract {
    interface View {

        fun showActivationListPageFragment()

        fun showActivationEmailLoginFragment()

        fun showActivationThirdPartyLoginFragment()

        fun showActivationEventLoginFragment()

        fun showActivationAccountLoginLandingFragment()

        fun showActivationSsoFragment()

        fun showActivationPublicLoginFragment()

        fun showActivationUniversalLoginFragment()

        fun showActivationWithScanFragment()

        fun disableLockScreenInPortrait()

        fun enableLockScreenInPortrait()

        fun showToastMessage(message: String?)

        fun showProgressBar()

        fun hideProgressBar()

        fun setButtonColor(buttonColor: Int)

        fun setButtonFontColor(buttonFontColor: Int)

        fun displayTitleText(title: String)

        fun displayDescriptionText(description: String)

        fun displayButtonText(text: String)

        fun hideButton()

        fun showButton()

        fun enableButton()

        fun disableButton()

        fun showEventPolicyDialog(activationCode: String, legalRequirements: ArrayList<LegalRequirement>)

        fun showEventInvitationsPagerFragment(email: String)

        fun showFragment(fragment: Fragment, fragmentTag: String, addToBackStack: Boolean)
    }

    interface Presenter {
        fun init()

        /**
         * This no-argument buttonClicked serves a page's single action button.
         * ActivationListPageContract adds an overload that takes the activation type for list
         * buttons.
         */
        fun buttonClicked()

        fun trackAnalyticLoginEvent(activationType: ActivationInfo.Type, state: LoginProperty.State)

        fun onRequestResetPasswordEmailSuccess()

        fun onRequestResetPasswordEmailFailed()

        fun onButtonActivationThemeLoaded(buttonBackgroundColor: Int, buttonFontColor: Int)

        fun eventPoliciesAccepted(activationCode: String)

        /**
         * These three callbacks are the outcomes of the legal requirements request: downloaded,
         * failed with an optional message, or missing.
         */
        fun onLegalRequirementsDownloaded()

        fun onLegalRequirementsFailed(errorMessage: String?)

        fun onLegalRequirementsMissing()

        /**
         * These are the success and error outcomes of loading activation info; the error message
         * may be null.
         */
        fun onActivationInfoLoadSuccess()

        fun onActivationInfoLoadError(errorMessage: String?)
    }
}
