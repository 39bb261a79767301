/*
 * Renders the public activation form. The presenter is created in onCreate and, in onCreateView,
 * is asked to populate the inflated layout. It does this through the View callbacks, which add
 * text and spinner fields to one container and policy views to another. Every field is found again
 * by its tag, so one id string links field creation, value reading and error display. Text edits
 * and enabled button taps go to the presenter, and outcomes come back as an error dialog or a
 * switch to the success fragment. init is called only after all lateinit views are assigned, since
 * any callback it triggers needs them.
 */
package com.prirero.android.activation.activationpubliclogin

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.helpers.ErrorUiNotifier
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.models.ActivationInfo

class ActivationPublicLoginFragment : ActivationPageFragment(), ActivationPublicLoginContract.View {

    /**
     * Created in onCreate, so it already exists when onCreateView calls init on it.
     */
    private lateinit var presenter: ActivationPublicLoginContract.Presenter
    private lateinit var formContainer: LinearLayout
    private lateinit var prireRoPolicyContainer: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        presenter = ActivationPublicLoginPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated with a null parent, so inflate does not apply the root's layout parameters.
        val publicActivationView = inflater.inflate(R.layout.fragment_public_activation, null)

        formContainer = publicActivationView.findViewById<LinearLayout>(R.id.formContainer)
        prireRoPolicyContainer = publicActivationView.findViewById<LinearLayout>(R.id.prireRoPolicyContainer)

        // The button and both text views are inherited properties, assigned here before init so
        // they are ready for presenter callbacks.
        button = publicActivationView.findViewById<Button>(R.id.button)

        titleTextView = publicActivationView.findViewById<TextView>(R.id.titleTextView)

        descriptionTextView = publicActivationView.findViewById<TextView>(R.id.descriptionTextView)

        presenter.init()

        return publicActivationView
    }

    override fun onStart() {
        super.onStart()

        // Runs on every start; setOnClickListener replaces any earlier listener, so repeated
        // starts do not stack click handlers.
        initListeners()
    }

    private fun initListeners() {
        button.setOnClickListener { view: View? ->
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }
    }

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        val policyView = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(policyView)
    }

    /**
     * Overrides the base page's hook and relays it so the presenter can react to the checkbox.
     */
    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    override fun addTextInputField(fieldType: ActivationInfo.Field.FieldType, id: String, placeholder: String) {
        val textInput = createTextInputField(fieldType, id, placeholder)
        // The watcher is attached before the field is added, so every text field made here reports
        // each edit.
        addTextInputListener(textInput)
        formContainer.addView(textInput)
    }

    private fun addTextInputListener(textInput: TextInputLayout) {
        val editText = textInput.editText
        editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Fires on every character change; the presenter learns only that some field changed,
            // not which one.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.textInputValueChanged()
            }
        })
    }

    override fun addSpinnerInputField(id: String, values: List<ActivationInfo.Value>) {
        val spinnerInput = createSpinnerInputField(id, values)
        formContainer.addView(spinnerInput)
    }

    override fun getValueFromViewWithTag(id: String): String {
        // Stays empty when no view has this tag or the view is neither a text field nor a spinner.
        var value = ""
        val view = formContainer.findViewWithTag<View>(id)

        if (view is TextInputLayout) {
            value = view.editText?.text.toString()
        } else if (view is Spinner) {
            // Yields the identifier of this spinner's own selected item.
            value = (view.selectedItem as ActivationInfo.Value).identifier
        }

        return value
    }

    override fun showErrorOnTextInputFieldWithTag(id: String, errorMessage: String) {
        // A missing tag gives null, so both assignments below are skipped.
        val textInputLayout = formContainer.findViewWithTag<View>(id) as TextInputLayout?
        textInputLayout?.isErrorEnabled = true
        textInputLayout?.error = errorMessage
    }

    override fun clearErrorOnTextInputFieldWithId(id: String) {
        val textInputLayout = formContainer.findViewWithTag<View>(id) as TextInputLayout?
        textInputLayout?.isErrorEnabled = false
        // Disabling the error and emptying its text undoes both steps of
        // showErrorOnTextInputFieldWithTag.
        textInputLayout?.error = ""
    }

    override fun showActivationError() {
        // The dialog waits until AppHelper reports the activity visible; the fragment manager
        // passed back is not used.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                ErrorUiNotifier.showDialog(1601, "instantiation.activation_assistance")
            }

        })
    }

    override fun showActivationSuccess(bundle: Bundle) {
        val successFragment = ActivationEmailSuccessFragment()
        // The presenter's bundle becomes the success fragment's arguments as given.
        successFragment.arguments = bundle
        showFragment(successFragment, "email_login_success_fragment", true)
    }

}
