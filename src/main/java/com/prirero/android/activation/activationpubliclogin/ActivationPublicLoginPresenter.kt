/*
 * Runs a public-login activation screen. init fills the view with translated title, description
 * and button text, one input per form field and any legal policies, and starts with the button
 * disabled. Each text change or policy click re-checks mandatory fields and policy acceptance to
 * toggle the button. A click posts the entered values, keyed by field tag, to the page's endpoint
 * through an ActivationFormTask. The outcome is handed to AppHelper.onActivityVisible, which
 * tracks a login analytics event and shows either a confirmation bundle or an error; formHashMap,
 * filled in init, is the shared record of the field tags.
 */
package com.prirero.android.activation.activationpubliclogin

import android.os.Bundle
import android.support.v4.app.FragmentManager
import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.tasks.ActivationFormTask
import com.prirero.android.utils.analytics.properties.LoginProperty
import okhttp3.Response

class ActivationPublicLoginPresenter(val view: ActivationPublicLoginContract.View) :
    ActivationPagePresenter(view),
    ActivationPublicLoginContract.Presenter {

    /**
     * single throws unless exactly one page has type "public_login", so the presenter cannot be
     * built otherwise.
     */
    private val page = activationInfo.pages.single { it.type == "public_login" }
    /**
     * Filled only by addInputFields, and both validation and submission read their tags from it,
     * so init must run before either means anything.
     */
    private val formHashMap = HashMap<String, ActivationInfo.Field>()

    override fun init() {
        val title = ActivationHelper
            .translateBranding(page.title, "activation.public_login_screen.title")

        view.displayTitleText(title)

        val text = ActivationHelper
            .translateBranding(page.text, "activation.public_login_screen.text")
        view.displayDescriptionText(text)

        val buttonText = trHelper.find("general.continue")
        view.displayButtonText(buttonText)

        addInputFields(page)

        addPrireRoPolicies()

        view.disableButton()
    }

    private fun addInputFields(page: ActivationInfo.ActivationType) {

        val form = page.form
        // Fields are ordered by their own natural ordering
        val orderedForm = form.toList().sortedBy { (_, value) -> value }.toMap()

        orderedForm.entries.forEach {

            val tag = it.key
            val field = it.value
            formHashMap[tag] = field

            // Select fields become spinners offering their listed values; every other type, as
            // parsed by fromString, becomes a text input of that type.
            if (ActivationInfo.Field.FieldType.fromString(field.type) ==
                ActivationInfo.Field.FieldType.Select) {
                view.addSpinnerInputField(tag, field.values)
            } else
                run {

                    val type = ActivationInfo.Field.FieldType.fromString(field.type)
                    view.addTextInputField(type, tag, field.placeholder)
                }
        }
    }

    private fun addPrireRoPolicies() {
        // With no legal requirements, no policy checkboxes are added.
        if (legalRequirements.isNotEmpty())
            view.addPrireRoPolicies(legalRequirements)
    }

    override fun buttonClicked() {

        // Only the mandatory fields are re-checked at click time; the form is sent only when they
        // all pass.
        if (validateMandatoryInputFields(true)) {
            val params = getTagValueMap()

            sendForm(page.endpoint, params)
        }
    }

    override fun textInputValueChanged() {
        enableOrDisableButton()
    }

    private fun enableOrDisableButton() {
        if (validateMandatoryInputFields() &&
            areAllPrireRoPolicesAccepted())
            view.enableButton()
        else
            view.disableButton()
    }

    /**
     * Returns false at the first non-optional field whose view value is blank, meaning empty or
     * whitespace only, and true when every mandatory field is filled or the form has no fields.
     */
    private fun validateMandatoryInputFields(doOthersCheck: Boolean = false): Boolean {

        formHashMap.entries.forEach {

            val tag = it.key
            val field = it.value

            val value = view.getValueFromViewWithTag(tag)

            if (!field.optional && value.isBlank())
                return false
        }

        return true
    }

    /**
     * Every tag is included, optional ones too, even when their value is blank.
     */
    private fun getTagValueMap(): Map<String, String> {

        val tagValueMap = HashMap<String, String>()

        formHashMap.keys.forEach {

            val tag = it
            val value = view.getValueFromViewWithTag(tag)

            tagValueMap.put(tag, value)
        }

        return tagValueMap
    }

    override fun sendForm(endPoint: String?, params: Map<String, String>) {
        // A null endpoint sends nothing and leaves the view unchanged.
        if (endPoint != null)
            newActivationPublicLoginTask(endPoint, params)
                .execute()
    }

    override fun policyCheckBoxClicked() {
        enableOrDisableButton()
    }

    private fun newActivationPublicLoginTask(
        endpoint: String,
        params: Map<String, String>
    ): ActivationFormTask {
        return object : ActivationFormTask(endpoint, params) {

            /**
             * A thrown failure is tracked as a Ko login before the error is shown.
             */
            override fun onError(t: Throwable) {

                AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                    override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                        this@ActivationPublicLoginPresenter
                            .trackAnalyticLoginEvent(
                                ActivationInfo.Type.PublicLogin,
                                LoginProperty.State.Ko
                            )
                        view.showActivationError()
                    }
                })
            }

            override fun onSuccess(response: Response) {

                AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                    override fun onAppVisible(currentFragmentManager: FragmentManager?) {

                        // isSuccessful covers HTTP codes 200 to 299, so a 404 still arrives in
                        // onSuccess but takes the Ko branch.
                        if (response.isSuccessful) {
                            trackAnalyticLoginEvent(
                                ActivationInfo.Type.PublicLogin,
                                LoginProperty.State.Ok
                            )

                            // The email falls back to "" when no field is tagged "email". The cast
                            // holds because getTagValueMap builds a HashMap.
                            onActivationSuccess(
                                params["email"] ?: "",
                                params as HashMap<String, String>
                            )
                        } else {
                            trackAnalyticLoginEvent(
                                ActivationInfo.Type.PublicLogin,
                                LoginProperty.State.Ko
                            )
                            onActivationError()
                        }
                    }
                })
            }
        }
    }

    /**
     * Packs the translated confirmation texts, the user's email and the submitted params into one
     * bundle for the success screen.
     */
    internal fun onActivationSuccess(email: String, params: HashMap<String, String>) {
        val bundle = Bundle()

        bundle.putString("title",
            trHelper.findBundled("activation.public_login_screen.confirmation_title"))
        bundle.putString("message",
            trHelper.findBundled("activation.public_login_screen.confirmation_text"))
        bundle.putString("user_email", email)
        bundle.putString("button_text", trHelper
            .findBundled("activation.public_login_screen.confirmation_open_email_button"))
        bundle.putString("question_text", trHelper
            .findBundled("activation.public_login_screen.confirmation_secondary_text"))
        bundle.putString("resend_text", trHelper
            .findBundled("activation.public_login_screen.confirmation_secondary_button_title"))
        bundle.putBoolean("is_public_activation", true)
        // The params are stored whole, which keeps the submitted values available to the success
        // screen.
        bundle.putSerializable("public_login_params", params)

        view.showActivationSuccess(bundle)
    }

    internal fun onActivationError() {
        view.showActivationError()
    }
}
