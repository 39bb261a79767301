/*
 * Shows the screen that follows a sent activation or password-reset email. It binds its views into
 * fields inherited from ActivationPageFragment and forwards taps to an
 * ActivationEmailSuccessPresenter. The presenter is built in onCreate, its init runs in
 * onCreateView once every view is bound, and click listeners are attached in onStart, so the text
 * is filled before any tap can reach the presenter.
 */
package com.prirero.android.activation.emaillogin.success

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import timber.log.Timber

class ActivationEmailSuccessFragment : ActivationPageFragment(), ActivationEmailSuccessContract.View {

    private lateinit var presenter: ActivationEmailSuccessContract.Presenter

    private lateinit var questionTextView: TextView
    private lateinit var resendMailTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter's init dereferences these arguments with !!, so this fragment must be
        // created with an arguments bundle.
        presenter = ActivationEmailSuccessPresenter(mApp.appSchemeId, arguments, this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        @SuppressLint("InflateParams")
        val view = inflater.inflate(R.layout.fragment_email_activation_success, null)
        titleTextView = view.findViewById(R.id.title)
        descriptionTextView = view.findViewById(R.id.description)
        button = view.findViewById(R.id.openEmailButton)
        questionTextView = view.findViewById(R.id.question)
        resendMailTextView = view.findViewById(R.id.resendMail)
        progressBar = view.findViewById(R.id.progressBar)

        // Must come after the findViewById calls, because init immediately writes text and state
        // into these views.
        presenter.init()

        return view
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, and setOnClickListener replaces the previous listener, so
        // repeated starts do not stack handlers.
        initListeners()
    }

    private fun initListeners() {
        button.setOnClickListener { presenter.buttonClicked() }
        resendMailTextView.setOnClickListener { presenter.resendEmailClicked() }
    }

    override fun displayQuestionText(question: String) {
        questionTextView.text = question
    }

    override fun displayResendText(resend: String) {
        resendMailTextView.text = resend
        // Gives the resend text the base fragment's buttonBackgroundColor.
        resendMailTextView.setTextColor(buttonBackgroundColor)
    }

    override fun showResendText() {
        resendMailTextView.visibility = View.VISIBLE
    }

    override fun hideResendText() {
        resendMailTextView.visibility = View.GONE
    }

    override fun openEmailApp() {
        // ACTION_MAIN with CATEGORY_APP_EMAIL opens the mail app's main screen rather than a
        // compose form, so the user can find the sent message. Without a mail app, nothing opens.
        Intent(Intent.ACTION_MAIN).apply {
            addCategory(Intent.CATEGORY_APP_EMAIL)
            try {
                startActivity(this)
            } catch (activityNotFoundException: ActivityNotFoundException) {
                Timber.e(activityNotFoundException.message)
            }
        }
    }
}
