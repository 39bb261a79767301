/*
 * Declares the view and presenter pair for the email-sent screen: the view can open a mail app and
 * show or hide resend text, and the presenter handles resend taps.
 */
package com.prirero.android.activation.emaillogin.success

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationEmailSuccessContract {
    interface View : ActivationPageContract.View {
        fun openEmailApp()

        fun displayQuestionText(question: String)
        fun displayResendText(resend: String)

        fun showResendText()
        fun hideResendText()
    }

    interface Presenter : ActivationPageContract.Presenter {
        fun resendEmailClicked()
    }
}
