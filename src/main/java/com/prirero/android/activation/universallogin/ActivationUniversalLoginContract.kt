package com.prirero.android.activation.universallogin

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationUniversalLoginContract {

    interface View : ActivationPageContract.View {

        fun displayImage()

        fun displayBrandingInputHint(brandingInputHint: String)

        fun displayBrandingDescription(brandingDescription: String)

        fun getBrandingInputValue(): String

        fun reloadLandingFragment()
    }

    interface Presenter : ActivationPageContract.Presenter {

        fun brandingValueChanged(branding: String)

        fun backPressed()
    }
}
