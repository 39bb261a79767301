/*
 * Extends the activation page contract: the view adds one button per activation type, and the
 * presenter handles a click by type.
 */
package com.prirero.android.activation.activationlistpage

import com.prirero.android.activation.activationpage.ActivationPageContract

interface ActivationListPageContract {
    interface View: ActivationPageContract.View {
        fun addButton(label: String?, activationType: String)
    }

    interface Presenter: ActivationPageContract.Presenter {
        fun buttonClicked(activationType: String)
    }

}
