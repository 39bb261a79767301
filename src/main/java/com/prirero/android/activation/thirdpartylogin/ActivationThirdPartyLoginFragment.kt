/*
 * Shows a third-party-login activation form whose fields and policy views are chosen by its
 * presenter, and sends button and checkbox events back to it. The presenter is created in
 * onCreate; onCreateView binds the views and then calls presenter.init, which fills formContainer
 * and prireRoPolicyContainer through the add* methods. Field values and error messages are later
 * found by looking up each field's tag inside formContainer. The presenter's outcome leads to one
 * of three ends: an error dialog, installing an event by activation code, or opening the event
 * list.
 */
package com.prirero.android.activation.thirdpartylogin

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Spinner

import com.prirero.android.R
import com.prirero.android.PrireRoApplication
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.fragments.EventListFragment
import com.prirero.android.fragments.SyncFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.helpers.FragmentHelper
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo

class ActivationThirdPartyLoginFragment : ActivationPageFragment(), ActivationThirdPartyLoginContract.View {

    private lateinit var presenter: ActivationThirdPartyLoginContract.Presenter

    private lateinit var formContainer: LinearLayout
    private lateinit var prireRoPolicyContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Built once per fragment instance, so it already exists when onCreateView calls init and
        // again if the view is recreated.
        presenter = ActivationThirdPartyLoginPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view: View = inflater.inflate(R.layout.fragment_third_party_login_activation, null)

        formContainer = view.findViewById(R.id.formContainer)
        prireRoPolicyContainer = view.findViewById(R.id.prireRoPolicyContainer)

        button = view.findViewById(R.id.continueButton)
        titleTextView = view.findViewById(R.id.title)
        descriptionTextView = view.findViewById(R.id.description)
        progressBar = view.findViewById(R.id.progressBar)

        // Must run after the containers and views above are bound, because any add* call it makes
        // writes into formContainer or prireRoPolicyContainer.
        presenter.init()

        return view
    }

    override fun onStart() {
        super.onStart()

        initListeners()
    }

    private fun initListeners() {
        // The listener is set in onStart, so it is set again on each start; while isButtonEnabled
        // is false, clicks are ignored and never reach the presenter.
        button.setOnClickListener {
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }
    }

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        val view = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(view)
    }

    /**
     * Only forwards the toggle; the presenter decides what a changed policy state means.
     */
    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    override fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, placeholder: String) {
        val textInputField = createTextInputField(fieldType, id, placeholder)
        formContainer.addView(textInputField)
    }

    override fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>) {
        val spinnerInputField = createSpinnerInputField(id, values)
        formContainer.addView(spinnerInputField)
    }

    /**
     * The id is used as the view tag. A TextInputLayout yields its typed text and a Spinner yields
     * the identifier of its selected ActivationInfo.Value. An unknown tag or any other view type
     * yields "".
     */
    override fun getValueFromViewWithTag(id: String): String {
        val view = formContainer.findViewWithTag<View>(id)

        return if (view is TextInputLayout) {
            view.editText?.text.toString()
        } else if (view is Spinner) {
            (view.selectedItem as ActivationInfo.Value).identifier
        } else {
            ""
        }
    }

    /**
     * Null-safe, so an id with no matching TextInputLayout is silently ignored.
     */
    override fun showErrorOnTextInputFieldWithTag(id: String, errorMessage: String) {
        val view = formContainer.findViewWithTag<TextInputLayout>(id)
        view?.isErrorEnabled = true
        view?.error = errorMessage
    }

    /**
     * Disabling the error and blanking its text undoes both steps of
     * showErrorOnTextInputFieldWithTag.
     */
    override fun clearErrorOnTextInputFieldWithId(id: String) {
        val view = formContainer.findViewWithTag<TextInputLayout>(id)
        view?.isErrorEnabled = false
        view?.error = ""
    }

    override fun showActivationError(errorCode: Int) {
        // The dialog waits until an activity is visible. Code 401 picks the unauthorized dialog;
        // every other code, including other HTTP errors, picks the generic activation one.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                when(errorCode) {
                    401 -> ErrorUiNotifier.showDialogBundled(1704, "account.tpl.unauthorized")
                    else -> ErrorUiNotifier.showDialog(1601, "instantiation.activation_assistance")
                }
            }
        })
    }

    override fun installEvent(activationCode: String) {
        // The back stack is cleared and the active event reset to null before the sync starts, so
        // the synced event replaces any earlier screens.
        FragmentHelper.clearFragmentsBackStack(prireRoActivity.supportFragmentManager)
        PrireRoApplication.getInstance().setActiveEvent(null)
        SyncFragment.startSyncFragmentWithActCode(activationCode, true)
    }

    override fun openEventList(account: String?) {
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                // A null account does nothing. Otherwise the back stack is cleared and
                // EventListFragment is added with the account under "new_account" and the tag
                // "events".
                if (account != null) {
                    FragmentHelper.clearFragmentsBackStack(currentFragmentManager)
                    val eventsInvitationsPagerFragment = EventListFragment()

                    val args = Bundle()
                    args.putString("new_account", account)
                    eventsInvitationsPagerFragment.arguments = args

                    val transaction = currentFragmentManager!!.beginTransaction()
                    transaction.add(R.id.fullscreen_container, eventsInvitationsPagerFragment, "events")
                    transaction.commit()
                }
            }
        })
    }
}
