/*
 * Shows the universal login activation page: a text field for a branding value, an image, a
 * description and a continue button, all filled in and toggled by the presenter. The presenter is
 * built in onCreate, and onCreateView calls it only after the views are looked up. Text edits and
 * enabled button clicks are passed to the presenter, which calls back through the View contract
 * methods here. The back-press listener is registered on start and removed on stop, so back
 * presses reach this fragment only while it is started.
 */
package com.prirero.android.activation.universallogin

import android.os.Bundle
import android.support.design.widget.TextInputLayout
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.activation.landingpage.LandingPageFragment

class ActivationUniversalLoginFragment : ActivationPageFragment(), ActivationUniversalLoginContract.View {

    private lateinit var presenter: ActivationUniversalLoginContract.Presenter

    private lateinit var imageView: ImageView
    private lateinit var brandingTextInput: TextInputLayout
    private lateinit var brandingDescriptionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built here because onCreateView later calls presenter.init(), and reading the lateinit
        // presenter before it is assigned throws UninitializedPropertyAccessException.
        presenter = ActivationUniversalLoginPresenter(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_universal_activation, null)
        // All views are bound before presenter.init(), since init calls display and button methods
        // that touch these lateinit fields.
        imageView = view.findViewById(R.id.image)
        brandingTextInput = view.findViewById(R.id.brandingTextInput)
        brandingDescriptionTextView = view.findViewById(R.id.brandingDescriptionTextView)
        button = view.findViewById(R.id.button)
        progressBar = view.findViewById(R.id.progressBar)

        presenter.init()
        // Once per view: a watcher added on each start would call the presenter again per edit.
        initListeners()

        return view
    }

    override fun onStart() {
        super.onStart()
        registerBackPressedListener()
    }

    private fun initListeners() {
        button.setOnClickListener {
            // Clicks are ignored while the inherited isButtonEnabled flag is false, which follows
            // the presenter's enableButton and disableButton calls.
            if (isButtonEnabled) {
                presenter.buttonClicked()
            }
        }
        brandingTextInput.editText?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Every change, deletions included, sends the whole current text, so the presenter
                // can decide on the full value.
                presenter.brandingValueChanged(charSequence.toString())
            }

            override fun afterTextChanged(editable: Editable) {}
        })
    }

    override fun onStop() {
        super.onStop()
        unregisterBackPressListener()
    }


    private fun unregisterBackPressListener() {
        prireRoActivity.removeBackPressedListener(this)
    }

    override fun displayImage() {
        imageView.setImageDrawable(resources.getDrawable(R.drawable.ic_activation_image, null))
        themeHelper.setBackgroundImageFromAsset("splash", imageView)
    }

    override fun displayBrandingInputHint(brandingHint: String) {
        brandingTextInput.hint = brandingHint
    }

    override fun displayBrandingDescription(description: String) {
        brandingDescriptionTextView.text = description
    }

    override fun getBrandingInputValue(): String {
        return brandingTextInput.editText?.text.toString()
    }

    override fun onBackPressed(): Boolean {
        // The presenter clears the branding and asks for a landing reload before the base class
        // result is returned.
        presenter.backPressed()
        return super.onBackPressed()
    }

    override fun reloadLandingFragment() {
        // The landing fragment is reloaded only when exactly one back stack entry exists; it is
        // found by the tag "landing_fragment" and cast to LandingPageFragment.
        if (fragmentManager?.backStackEntryCount == 1) {
            fragmentManager?.getBackStackEntryAt(0)
                    ?.also {
                        val fragment = fragmentManager?.findFragmentByTag("landing_fragment") as LandingPageFragment
                        fragment.reload()
                    }
        }
    }
}
