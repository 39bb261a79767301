/*
 * Runs the password step of account creation during activation. onCreate reads the user's email
 * from the arguments and builds a presenter with it and the app scheme id. onCreateView binds the
 * input views and the parent's button and progress bar, then calls presenter.init() and adds the
 * listeners, so any callback the presenter makes from init finds the lateinit views set.
 * Keystrokes in both password fields and button taps go to the presenter, which answers through
 * the View methods below: hints, password description, match status, policies, errors or success.
 */
package com.prirero.android.activation.accountlogin.create

import android.app.AlertDialog
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.emaillogin.success.ActivationEmailSuccessFragment
import com.prirero.android.helpers.AppHelper
import com.prirero.android.legalrequirements.data.LegalRequirement

import java.util.ArrayList

class ActivationAccountCreateFragment : ActivationPageFragment(), ActivationAccountCreateContract.View {

    /**
     * Created in onCreate, which runs before onCreateView, so it exists by the time init() and the
     * listeners use it.
     */
    private lateinit var presenter: ActivationAccountCreateContract.Presenter

    private lateinit var prireRoPolicyContainer: LinearLayout
    private lateinit var passwordTextInput: TextInputLayout
    private lateinit var passwordDescriptionTextView: TextView
    private lateinit var passwordConfirmTextInput: TextInputLayout
    private lateinit var passwordConfirmDescriptionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no arguments or no value under USER_EMAIL_ARG, the presenter gets an empty email
        // instead of null.
        val userEmail = arguments?.getString(USER_EMAIL_ARG) ?: ""
        val appSchemeId = mApp.appSchemeId
        presenter = ActivationAccountCreatePresenter(appSchemeId, userEmail, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_account_login_creation, null)

        prireRoPolicyContainer = view.findViewById(R.id.prireRoPolicyContainer)
        passwordTextInput = view.findViewById(R.id.passwordTextInput)
        passwordDescriptionTextView = view.findViewById(R.id.passwordDescriptionTextView)
        passwordConfirmTextInput = view.findViewById(R.id.passwordConfirmTextInput)
        passwordConfirmDescriptionTextView = view.findViewById(R.id.passwordConfirmDescriptionTextView)

        // These fields belong to the parent page fragment and are set here before the listeners
        // that use button are added.
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)

        presenter.init()
        // Once per view, after the views are bound: a watcher added on each start would call the
        // presenter again per edit.
        initListeners()

        return view
    }

    private fun initListeners() {

        button.setOnClickListener {
            // Taps are dropped while isButtonEnabled is false, so the presenter only sees clicks
            // the parent page has enabled.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }

        passwordTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every change to the field and passes its whole current text, not just
                // the edited range.
                presenter.passwordChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                //NO-OP
            }
        })

        passwordConfirmTextInput.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                presenter.passwordConfirmChanged(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {
                //NO-OP
            }
        })
    }

    override fun addPrireRoPolicies(legalRequirements: ArrayList<LegalRequirement>) {
        // Appends to the container without clearing it, so each call adds another set of policy
        // views.
        val prireRoPoliciesViews = createPrireRoPolicyView(legalRequirements)
        prireRoPolicyContainer.addView(prireRoPoliciesViews)
    }

    /**
     * Clicks on the policy check boxes come in here and are passed straight to the presenter,
     * which keeps the checked state.
     */
    override fun onPolicyCheckBoxClicked() {
        presenter.policyCheckBoxClicked()
    }

    override fun displayPasswordInputHint(passwordInputHint: String) {
        passwordTextInput.hint = passwordInputHint
    }

    override fun displayPasswordConfirmationInputHint(passwordConfirmationInputHint: String) {
        passwordConfirmTextInput.hint = passwordConfirmationInputHint
    }

    override fun showActivationSuccess(bundle: Bundle) {
        val fragment = ActivationEmailSuccessFragment()

        // The bundle built by the presenter is handed on unchanged as the success screen's
        // arguments.
        fragment.arguments = bundle
        showFragment(fragment, "email_login_success_fragment", false)
    }

    /**
     * Read on demand by the presenter, independent of the text watchers.
     */
    override fun getPasswordInputValue() = passwordTextInput.editText?.text.toString()

    override fun getPasswordConfirmationInputValue() = passwordConfirmTextInput.editText?.text.toString()

    override fun displayPasswordConfirmMatch(message: String) {
        passwordConfirmDescriptionTextView.setTextColor(Color.GREEN)
        passwordConfirmDescriptionTextView.text = message
    }

    override fun displayPasswordConfirmNotMatch(message: String) {
        // A fixed parsed color, not green, so the non-match state looks different from
        // displayPasswordConfirmMatch.
        passwordConfirmDescriptionTextView.setTextColor(Color.parseColor("#FF9B9B9B"))
        passwordConfirmDescriptionTextView.text = message
    }

    override fun displayPasswordDescription(description: String, colorCode: Int) {
        passwordDescriptionTextView.text = description
        // colorCode is a color resource id resolved through resources, unlike the raw Color values
        // used for the match text.
        passwordDescriptionTextView.setTextColor(resources.getColor(colorCode))
    }

    override fun showErrorDialog(title: String, message: String, labelPositiveButton: String) {
        // The dialog is built only once AppHelper reports the activity visible; the given fragment
        // manager goes unused, and the dialog is tied to this fragment's activity.
        AppHelper.onActivityVisible(object : AppHelper.OnAppVisibleCallBack {
            override fun onAppVisible(currentFragmentManager: FragmentManager?) {
                AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(labelPositiveButton) { _, _ ->  }
                    .show()
            }
        })
    }

    companion object {
        /**
         * Key under which callers put the user's email in this fragment's arguments, read back in
         * onCreate.
         */
        const val USER_EMAIL_ARG = "user_email"
    }
}
