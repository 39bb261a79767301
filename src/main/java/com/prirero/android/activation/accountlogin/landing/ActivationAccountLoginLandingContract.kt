package com.prirero.android.activation.accountlogin.landing

import android.os.Bundle

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationAccountLoginLandingContract {

    interface View : ActivationPageContract.View {

        fun displayLoginManuallyText(text: String)

        fun showActivationEmailFragment(bundle: Bundle)

        fun showActivationAccountLoginFragment()
    }

    interface Presenter : ActivationPageContract.Presenter {

        fun loginManuallyClicked()
    }
}
