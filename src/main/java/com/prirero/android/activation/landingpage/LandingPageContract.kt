/*
 * Defines the landing page's view–presenter contract on top of the activation page contract. The
 * View adds footer labels, a universal-app label and image, a scan icon, a reload hook and mail or
 * browser launches for a footer. The Presenter adds one click handler for each of these controls.
 */
package com.prirero.android.activation.landingpage

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.models.ActivationInfo

interface LandingPageContract {

    interface View: ActivationPageContract.View {

        fun setLeftFooterLabel(text: String?)

        fun setRightFooterLabel(text: String?)

        fun placeFooterInCenter()

        fun showUniversalAppLabel()

        fun hideUniversalAppLabel()

        fun setUniversalAppLabel(label: String)

        fun showUniversalAppImage()

        fun themeUniversalAppImageBackgroundColor()

        fun showDefaultAppImage()

        fun showScanIcon()

        fun hideScanIcon()

        /**
         * Asks the view to have its presenter build the page state again.
         */
        fun reload()

        /**
         * Both launchers take the footer whose target the presenter picked: an email address for
         * mail, or a URL for a custom tab.
         */
        fun createMailIntent(footer: ActivationInfo.Footer)

        fun createCustomTabsIntent(footer: ActivationInfo.Footer)

    }

    interface Presenter: ActivationPageContract.Presenter {

        fun leftFooterClicked()

        fun rightFooterClicked()

        fun universalAppLabelClicked()

        fun scanIconClicked()

    }

}
