/*
 * Runs the email activation screen as a passive view. It finds its widgets and hands every
 * decision to ActivationEmailPresenter, which it creates in onCreate from the fragment arguments.
 * The presenter pushes hints, policy views, errors and button state back through the contract
 * methods, and reads the typed email through getEmailInputValue. Text edits, policy checkbox
 * clicks and continue taps go the other way, to the presenter. On success, the presenter's bundle
 * becomes the arguments of the success fragment.
 */
package com.prirero.android.activation.emaillogin.main

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment
import com.prirero.android.legalrequirements.data.LegalRequirement

class ActivationEmailFragment : ActivationPageFragment(), ActivationEmailContract.View {

    private lateinit var presenter: ActivationEmailContract.Presenter

    private lateinit var prireRoPolicyContainer: LinearLayout
    private lateinit var emailTextInput: TextInputLayout
    private lateinit var emailInputDescriptionTextView: TextView

    /**
     * The presenter is built here, before any view exists, so it is ready when onCreateView calls
     * init; it keeps this fragment as its view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = ActivationEmailPresenter(arguments, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_email_activation, null)
        // All widget fields must be assigned before presenter.init, because init at once calls
        // back into addPrireRoPolicies, displayEmailInputHint and the button methods that use
        // them; an unassigned lateinit field would throw.
        prireRoPolicyContainer = rootView.findViewById<LinearLayout>(R.id.prireRoPolicyContainer)
        emailTextInput = rootView.findViewById<TextInputLayout>(R.id.emailTextInput)
        emailInputDescriptionTextView = rootView.findViewById<TextView>(R.id.emailInputDescription)
        button = rootView.findViewById<Button>(R.id.continueButton)
        progressBar = rootView.findViewById<ProgressBar>(R.id.progressBar)
        presenter.init()
        // Listeners are attached once per view, after the presenter has set the initial button
        // state: a watcher added on each start would call the presenter again per edit.
        initListeners()
        return rootView
    }

    private fun initListeners() {
        button.setOnClickListener {
            // Taps reach the presenter only while the enabled flag is set, so a disabled button
            // does nothing.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }
        emailTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {}

            override fun beforeTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            // Each keystroke makes the presenter re-check the field and the policy checkboxes,
            // then enable or disable the button.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                presenter.emailInputValueChanged(s.toString())
            }
        })
    }

    /**
     * The presenter calls this only for a non-empty requirement list; the built view is appended
     * to the container.
     */
    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        val policyView = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(policyView)
    }

    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    override fun getEmailInputValue() = emailTextInput.editText?.text.toString()

    override fun showErrorOnTextInputField(errorMessage: String) {
        emailTextInput.isErrorEnabled = true
        emailTextInput.error = errorMessage
    }

    override fun showActivationSuccess(bundle: Bundle) {
        val activationEmailSuccessFragment = ActivationEmailSuccessFragment()
        activationEmailSuccessFragment.arguments = bundle
        showFragment(activationEmailSuccessFragment, "email_login_success_fragment", true)
    }

    override fun displayEmailInputHint(emailInputHint: String?) {
        emailTextInput.hint = emailInputHint
    }

    override fun displayEmailInputDescription(emailInputDescription: String?) {
        emailInputDescriptionTextView.text = emailInputDescription
    }
}
