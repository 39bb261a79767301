/*
 * Declares the single sign-on activation contract: the view can show policy checkboxes and open an
 * endpoint, and the presenter reacts to checkbox clicks.
 */
package com.prirero.android.activation.singlesignon

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement
import java.util.ArrayList

interface ActivationSsoContract {
  interface View : ActivationPageContract.View {
    fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)

    fun openActivationUrl(endPoint: String)
  }

  interface Presenter : ActivationPageContract.Presenter {
    fun policyCheckBoxClicked()
  }
}
