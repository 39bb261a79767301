/*
 * Splits the public activation login screen into a presenter role and a view role, each extending
 * the general activation page contract. The presenter receives user events: policy checkbox taps,
 * text edits and form submission to an endpoint with string parameters. The view builds form
 * fields keyed by string ids. It then uses those same ids to read values, show or clear errors,
 * and report the final outcome.
 */
package com.prirero.android.activation.activationpubliclogin

import android.os.Bundle

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo

interface ActivationPublicLoginContract {

    interface Presenter : ActivationPageContract.Presenter {
        fun policyCheckBoxClicked()

        fun sendForm(endPoint: String?, params: Map<String, String>)
        fun textInputValueChanged()
    }

    interface View : ActivationPageContract.View {
        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)

        fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, placeholder: String)

        fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>)

        fun getValueFromViewWithTag(id: String): String

        fun showErrorOnTextInputFieldWithTag(id: String, errorMessage: String)

        fun clearErrorOnTextInputFieldWithId(id: String)

        fun showActivationError()

        fun showActivationSuccess(bundle: Bundle)
    }
}
