package com.prirero.android.activation.thirdpartylogin

import com.prirero.android.activation.activationpage.ActivationPageContract
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo

/**
 * Contract between the third party login activation view and its presenter
 */
interface ActivationThirdPartyLoginContract {

    /**
     * View side of the third party login form. Each field is added under an id, and its value and
     * errors are later reached through that same id.
     */
    interface View : ActivationPageContract.View {
        /**
         * Called by presenter to add the PrireRo policies to the view
         */
        fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>)
        /**
         * Called by presenter to add a text input field to the view
         */
        fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, placeholder: String)
        /**
         * Called by presenter to add a spinner to the view
         */
        fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>)
        /**
         * Called by presenter to show an error message on a text input field
         */
        fun showErrorOnTextInputFieldWithTag(id: String, errorMessage: String)
        /**
         * Called by presenter to clear error message on text input field
         */
        fun clearErrorOnTextInputFieldWithId(id: String)
        /**
         * Called by presenter to get a text from a field
         */
        fun getValueFromViewWithTag(id: String): String
        /**
         * Called by presenter to show an error dialog
         */
        fun showActivationError(errorCode: Int)
        /**
         * Called by presenter to install an event via act code
         */
        fun installEvent(activationCode: String)
        /**
         * Called by presenter to open the event list
         */
        fun openEventList(account: String?)
    }

    /**
     * Presenter side of the form. The view forwards button and policy checkbox events to it.
     */
    interface Presenter : ActivationPageContract.Presenter {

        /**
         * Called by the view whenever a PrireRo policy checkbox is toggled.
         */
        fun policyCheckBoxClicked()

        /**
         * Sends form information to the given endpoint
         */
        fun sendForm(endPoint: String?, params: Map<String, String>)
    }
}
