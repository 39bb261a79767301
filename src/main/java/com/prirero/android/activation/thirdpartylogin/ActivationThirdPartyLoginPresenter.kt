/*
 * Runs the third-party login activation page. It shows the page's form fields and policy
 * checkboxes, and it keeps the continue button disabled until every policy is accepted. On
 * continue it checks the required fields and posts every field value to the page's endpoint in a
 * background task. init must run first, because it fills formHashMap, which validation and
 * submission read. The task's callbacks wait until the app is visible, then log the outcome and
 * restore the button. On success they either install the single invitation's event or open the
 * event list.
 */
package com.prirero.android.activation.thirdpartylogin

import android.support.annotation.VisibleForTesting
import android.support.v4.app.FragmentManager

import com.prirero.android.activation.activationpage.ActivationPagePresenter
import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.helpers.AppHelper
import com.prirero.android.models.ActivationInfo
import com.prirero.android.models.InvitationResponse
import com.prirero.android.models.MeDoc
import com.prirero.android.tasks.ActivationFormTask
import com.prirero.android.tasks.LoadInvitationsFromThirdPartyLoginTask
import com.prirero.android.utils.analytics.properties.LoginProperty

class ActivationThirdPartyLoginPresenter(val view: ActivationThirdPartyLoginContract.View) : ActivationPagePresenter(view), ActivationThirdPartyLoginContract.Presenter {

    /**
     * single throws unless exactly one page has type "third_party_login", so construction fails on
     * zero or duplicate pages.
     */
    private val page = activationInfo.pages.single { it.type == "third_party_login" }
    /**
     * Keyed by the tag each field's view was added under. addInputFields fills it, and validation
     * and getTagValueMap read it.
     */
    private val formHashMap = HashMap<String, ActivationInfo.Field>()

    override fun init() {
        addInputFields(page)
        addPrireRoPolicies()
        view.hideProgressBar()
        view.displayTitleText(ActivationHelper.translateBranding(page.title, "activation.tpl_login_screen.title"))
        view.displayDescriptionText(ActivationHelper.translateBranding(page.text, "activation.tpl_login_screen.text"))
        view.displayButtonText(trHelper.find("general.continue"))
    }

    private fun addInputFields(page: ActivationInfo.ActivationType) {
        val form = page.form
        // Sorts entries by the Field values' natural order, and toMap keeps that order, so views
        // are added in that order. formHashMap is a plain HashMap and does not keep it.
        val orderedForm = form.toList().sortedBy { (_, value) -> value }.toMap()

        orderedForm.forEach { (key, value) ->
            formHashMap.put(key, value)
            // Select fields become spinners with their option values, and every other type becomes
            // a text input of that type.
            if (ActivationInfo.Field.FieldType.fromString(value.type) == ActivationInfo.Field.FieldType.Select) {
                view.addSpinnerInputField(key, value.values)
            } else {
                view.addTextInputField(ActivationInfo.Field.FieldType.fromString(value.type), key, value.placeholder)
            }
        }
    }

    @VisibleForTesting
    fun addPrireRoPolicies() {
        // With policies present, the button starts disabled, and only policyCheckBoxClicked can
        // enable it once all are accepted.
        if (legalRequirements.isNotEmpty()) {
            view.addPrireRoPolicies(legalRequirements)
            view.disableButton()
        } else {
            view.enableButton()
        }
    }

    override fun buttonClicked() {
        if (validateTextInputFields()) {
            val params = getTagValueMap()
            sendForm(page.endpoint, params)
        }
    }

    /**
     * Stops at the first mandatory field that is empty or whitespace-only and flags only that one.
     * HashMap order decides which field that is, not display order.
     */
    private fun validateTextInputFields(): Boolean {
        formHashMap
                .forEach { (key, value) ->
                    val text = view.getValueFromViewWithTag(key)
                    if (value.optional.not() && text.isBlank()) {
                        view.showErrorOnTextInputFieldWithTag(key, trHelper.findBundled("activation.mandatory_field_error"))
                        return false
                    }
                }
        return true
    }

    /**
     * Collects every field, including optional ones left blank, under its tag.
     */
    private fun getTagValueMap(): Map<String, String> {
        val tagValueMap = hashMapOf<String, String>()
        formHashMap.keys
                .forEach {
                    val value = view.getValueFromViewWithTag(it)
                    tagValueMap.put(it, value)
                }
        return tagValueMap
    }


    override fun sendForm(endPoint: String?, params: Map<String, String>) {
        // A null endpoint sends nothing and leaves the button visible with no message.
        endPoint?.let {
            view.hideButton()
            view.showProgressBar()
            newActivationThirdPartyLoginTask(it, params).execute()
        }
    }

    override fun policyCheckBoxClicked(){
        if (areAllPrireRoPolicesAccepted()) {
            view.enableButton()
        } else {
            view.disableButton()
        }

    }


    private fun newActivationThirdPartyLoginTask(endpoint: String, params: Map<String, String>): ActivationFormTask {
        return object : LoadInvitationsFromThirdPartyLoginTask(endpoint, params) {
            override fun failed(errorCode: Int) {
                // UI work is deferred until an activity is visible, so the view is not touched
                // while the app is in the background.
                AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                    override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                        trackAnalyticLoginEvent(ActivationInfo.Type.ThirdPartyLogin, LoginProperty.State.Ko)
                        view.showButton()
                        view.hideProgressBar()
                        view.showActivationError(errorCode)
                    }
                })
            }

            override fun success(invitationResponse: InvitationResponse?) {
                // A reply naming its account stores it, so the event list loads its invitations.
                invitationResponse?.account?.let { MeDoc.get().blockingGet().storeThirdPartyAccount(it, endpoint, params) }
                AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
                    override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                        trackAnalyticLoginEvent(ActivationInfo.Type.ThirdPartyLogin, LoginProperty.State.Ok)
                        view.showButton()
                        view.hideProgressBar()
                        // Exactly one invitation installs its event directly. A null list, an
                        // empty one or several open the event list with the account, which may be
                        // null.
                        if (invitationResponse?.invitations != null && invitationResponse.invitations.size == 1) {
                            view.installEvent(invitationResponse.invitations[0].actcode)
                        } else {
                            view.openEventList(invitationResponse?.account)
                        }
                    }
                })
            }
        }
    }
}
