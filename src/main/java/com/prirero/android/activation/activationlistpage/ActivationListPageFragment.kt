/*
 * Shows a list of activation choices as buttons that are built at runtime. onCreate creates the
 * presenter. onCreateView then binds the button container and the title and description views
 * before it calls presenter.init(). init calls back into addButton once for each choice. Each
 * button keeps its activation type string in a click listener, which hands that string back to the
 * presenter.
 */
package com.prirero.android.activation.activationlistpage

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.prirero.android.R
import com.prirero.android.activation.activationpage.ActivationPageFragment
import com.prirero.android.utils.ScreenUtils

class ActivationListPageFragment: ActivationPageFragment(), ActivationListPageContract.View {
    private lateinit var presenter: ActivationListPageContract.Presenter
    private lateinit var activationListButton: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before onCreateView, because onCreateView calls init() on it.
        presenter = ActivationListPagePresenter(this)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): android.view.View? {
        val view = inflater.inflate(R.layout.fragment_activation_list_page, null)
        activationListButton = view.findViewById(R.id.activationListButton)
        titleTextView = view.findViewById<TextView>(R.id.titleTextView)
        descriptionTextView = view.findViewById<TextView>(R.id.descriptionTextView)

        // This runs only after the container and text views are assigned, because init()
        // immediately adds buttons and sets the title and description through them.
        presenter.init()

        return view
    }

    override fun addButton(label: String?, activationType: String) {
        val button = Button(activity as Context)
        // Each button is full width and 50 dp tall, with a 30 dp bottom margin between stacked
        // buttons.
        val buttonLayoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                ScreenUtils.pxFromDp(activity as Context, 50))
        buttonLayoutParams.setMargins(0, 0, 0, ScreenUtils.pxFromDp(activity as Context, 30))
        button.layoutParams = buttonLayoutParams

        button.background = resources.getDrawable(R.drawable.button_enabled, null)
        button.setTextColor(Color.WHITE)
        button.textSize = 16f
        button.setAllCaps(false)
        button.text = label ?: "NULL TITLE!"
        button.setSingleLine(true)
        button.setPadding(16, 0, 16, 0)
        button.background.setColorFilter(ActivationPageFragment.buttonBackgroundColor, PorterDuff.Mode.SRC_ATOP)

        addButtonListener(button, activationType)

        activationListButton.addView(button)

    }


    private fun addButtonListener(button: Button, activationType: String) {
        button.setOnClickListener {
            presenter.buttonClicked(activationType)
        }
    }


}
