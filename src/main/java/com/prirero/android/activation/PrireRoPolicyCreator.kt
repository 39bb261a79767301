/*
 * Builds a vertical list of consent rows, one row per legal requirement, each holding a tinted
 * checkbox and a text whose link label is made clickable. createPrireRoPolicyView drives the
 * build, and the private helpers create the outer layout, each row, its checkbox and its text.
 * Ticking a box writes the new state into that row's LegalRequirement object and then calls the
 * listener, so the caller reads acceptance from the same list it passed in. Tapping the link
 * either opens the requirement's URL in a custom tab or shows its text in a PolicyTextDialog
 * fragment.
 */
package com.prirero.android.activation

import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.support.customtabs.CustomTabsIntent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.prirero.android.R
import com.prirero.android.PrireRoActivity
import com.prirero.android.dialogs.PolicyTextDialog
import com.prirero.android.helpers.MustacheHelper
import com.prirero.android.legalrequirements.data.LegalRequirement
import com.prirero.android.utils.RenderValues
import com.prirero.android.utils.ScreenUtils

class PrireRoPolicyCreator(
        val prireRoActivity: PrireRoActivity,
        private val prireRoPolicyCheckBoxListener: PrireRoPolicyCheckBoxListener
) {

    /**
     * Called after every checked-state change of any policy checkbox, once the matching
     * requirement's isAccepted has already been updated.
     */
    interface PrireRoPolicyCheckBoxListener {

        fun onPolicyCheckBoxClicked()

    }

    /**
     * Colours are hex strings parsed with Color.parseColor at each use, and sizes are in dp,
     * converted to pixels through ScreenUtils.pxFromDp where they are applied.
     */
    private val PRIRERO_POLICY_TEXT_COLOR = "#FF4A4A4A"
    private val PRIRERO_POLICY_TEXT_SIZE_SP = 12f
    private val PRIRERO_POLICY_LINK_COLOR = "#000000"
    private val PRIRERO_POLICY_FILLED_CHECKBOX_COLOR = "#fb4f15"
    private val PRIRERO_POLICY_BORDER_CHECKBOX_COLOR = "#FF9B9B9B"
    /**
     * A negative margin of 5 dp pulls the checkbox up, so its box lines up with the first line of
     * the text beside it.
     */
    private val PRIRERO_POLICY_CHECKBOX_TOP_MARGIN_DP = -5
    private val PRIRERO_POLICY_CHECKBOX_HEIGHT_DP = 40
    private val PRIRERO_POLICY_TOOLBAR_COLOR = "#fb4f15"
    private val PRIRERO_POLICY_LEFT_MARGIN_DP = 30
    private val PRIRERO_POLICY_RIGHT_MARGIN_DP = 30
    private var PRIRERO_POLICY_TOP_MARGIN_DP: Int = 0
    private val PRIRERO_POLICY_ROW_TOP_MARGIN_DP = 5
    private val PRIRERO_POLICY_ROW_BOTTOM_MARGIN_DP = 5
    private var PRIRERO_POLICY_BOTTOM_MARGIN_DP: Int = 0

    /**
     * Rows are added in list order, so an empty list returns the bare outer layout with no rows;
     * checkBoxColor, when not null, overrides all three default checkbox tints.
     */
    fun createPrireRoPolicyView(legalRequirements: ArrayList<LegalRequirement>, checkBoxColor: Int?) : View {
        val prireRoPolicyLayout = createPolicyLayout()
        for (legalRequirement in legalRequirements) {
            val policyRow = createPolicyRowLayout()
            // The checkbox goes in first, so in the horizontal row it sits to the left of the
            // text.
            policyRow.addView(createPolicyCheckbox(legalRequirement, checkBoxColor))
            policyRow.addView(createPolicyText(legalRequirement))
            prireRoPolicyLayout.addView(policyRow)
        }

        return prireRoPolicyLayout
    }

    private fun createPolicyLayout(): LinearLayout {
        val prireRoPolicyLayout = LinearLayout(prireRoActivity)
        prireRoPolicyLayout.orientation = LinearLayout.VERTICAL
        // The outer layout carries the fixed resource id spp_main_layout, so it can be looked up
        // later through that id.
        prireRoPolicyLayout.id = R.id.spp_main_layout

        val prireRoPolicyLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The top and bottom margins come from mutable fields that are 0 unless changed before
        // this call.
        prireRoPolicyLayoutParams.setMargins(
            ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_LEFT_MARGIN_DP),
            ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_TOP_MARGIN_DP),
            ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_RIGHT_MARGIN_DP),
            ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_BOTTOM_MARGIN_DP)
        )

        prireRoPolicyLayout.layoutParams = prireRoPolicyLayoutParams

        return prireRoPolicyLayout
    }

    private fun createPolicyRowLayout(): LinearLayout {
        val rowLayout = LinearLayout(prireRoActivity)
        rowLayout.orientation = LinearLayout.HORIZONTAL
        val linearLayoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        linearLayoutParams.setMargins(
            0,
            ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_ROW_TOP_MARGIN_DP),
            0,
            ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_ROW_BOTTOM_MARGIN_DP)
        )
        rowLayout.layoutParams = linearLayoutParams
        return rowLayout
    }

    private fun createPolicyCheckbox(legalRequirement: LegalRequirement, checkBoxColor: Int?): CheckBox {
        val checkBox = CheckBox(prireRoActivity)
        // Each box has its own id, so a restored view state ticks only the box it was saved from.
        checkBox.id = View.generateViewId()
        checkBox.buttonTintList = privacyCheckboxColor(checkBoxColor)

        val checkBoxLayoutParams = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ScreenUtils.pxFromDp(prireRoActivity, PRIRERO_POLICY_CHECKBOX_HEIGHT_DP)
        )
        checkBoxLayoutParams.topMargin = ScreenUtils.pxFromDp(
            prireRoActivity,
            PRIRERO_POLICY_CHECKBOX_TOP_MARGIN_DP
        )
        checkBox.layoutParams = checkBoxLayoutParams
        checkBox.gravity = Gravity.TOP

        // isAccepted is set before the listener runs, so the callback sees the new value; the
        // listener also fires when the state changes from code or a state restore, not only from a
        // tap.
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            legalRequirement.isAccepted = isChecked
            prireRoPolicyCheckBoxListener.onPolicyCheckBoxClicked()
        }

        return checkBox
    }

    private fun privacyCheckboxColor(checkBoxColor: Int?): ColorStateList {

        // ColorStateList takes the first state set that matches: disabled, then enabled and
        // unchecked, then enabled and checked.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled, -android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_enabled, android.R.attr.state_checked)
        )

        val colors = if (checkBoxColor != null) {
            intArrayOf(
                checkBoxColor,
                checkBoxColor,
                checkBoxColor
            )
        } else {
            // With no custom colour, a disabled or unchecked box gets the grey border colour and
            // only a checked, enabled box gets the orange fill.
            intArrayOf(
                Color.parseColor(PRIRERO_POLICY_BORDER_CHECKBOX_COLOR),
                Color.parseColor(PRIRERO_POLICY_BORDER_CHECKBOX_COLOR),
                Color.parseColor(PRIRERO_POLICY_FILLED_CHECKBOX_COLOR)
            )
        }

        return ColorStateList(states, colors)
    }

    private fun createPolicyText(legalRequirement: LegalRequirement): TextView {
        val privacyText = TextView(prireRoActivity)

        privacyText.setPadding(
            ScreenUtils.pxFromDp(prireRoActivity, 5),
            ScreenUtils.pxFromDp(prireRoActivity, 0),
            ScreenUtils.pxFromDp(prireRoActivity, 5),
            ScreenUtils.pxFromDp(prireRoActivity, 0)
        )

        privacyText.setTextColor(Color.parseColor(PRIRERO_POLICY_TEXT_COLOR))
        privacyText.setLinkTextColor(Color.parseColor(PRIRERO_POLICY_LINK_COLOR))
        privacyText.textSize = PRIRERO_POLICY_TEXT_SIZE_SP

        val label = legalRequirement.label
        val linkLabel = legalRequirement.linkLabel

        // The label is the template, and the link label is supplied under the key "link" for
        // MustacheHelper to render.
        val formattedResult = fillTemplateWithLinkValue(label, linkLabel)

        privacyText.text = formattedResult
        val textLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        textLayoutParams.gravity = Gravity.FILL
        privacyText.layoutParams = textLayoutParams

        // This must run after the text is set, because makeLink reads the rendered text back from
        // the view to place the link span.
        makeTextClickable(
            privacyText,
            legalRequirement
        )

        return privacyText
    }

    /**
     * Puts the single value into a map under "link" and wraps it in RenderValues for
     * MustacheHelper.execute, whose result is returned unchanged.
     */
    private fun fillTemplateWithLinkValue(template: String, value: String): String {
        val formattingMap = HashMap<String, String?>()
        formattingMap["link"] = value

        val renderValues = RenderValues(formattingMap)

        return MustacheHelper.execute(template, renderValues)
    }

    private fun makeTextClickable(
        textView: TextView,
        legalRequirement: LegalRequirement
    ) {
        // The span captures this row's requirement, so each row's link opens its own URL or text.
        val clickableSpan: ClickableSpan = object : PolicyClickableSpan() {

            override fun onClick(widget: View?) {
                openPolicyLink(legalRequirement)
            }

        }

        val linkLabel = legalRequirement.linkLabel
        makeLink(textView, linkLabel, clickableSpan)
    }

    private fun makeLink(textView: TextView, link: String, clickableSpan: ClickableSpan) {
        var spannableString = SpannableString(textView.text)
        var startIndexOfLink = textView.text.toString().indexOf(link)
        // Append the link label when the rendered text does not contain it
        if (startIndexOfLink == -1) {
            val temp = textView.text.toString() + " " + link
            startIndexOfLink = temp.indexOf(link)
            spannableString = SpannableString(temp)
        }

        spannableString.setSpan(
            clickableSpan,
            startIndexOfLink,
            startIndexOfLink + link.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // Without LinkMovementMethod, touches on the TextView would not reach the ClickableSpan.
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }

    private fun openPolicyLink(legalRequirement: LegalRequirement) {
        // A non-empty link always wins. A requirement with neither link nor text goes to
        // openUrlWithChromeEngine, which then does nothing because the URL is empty.
        if (!legalRequirement.link.isEmpty() || legalRequirement.text.isEmpty()) {
            openUrlWithChromeEngine(legalRequirement.link)
        } else {
            openTextWithPolicyDialog(legalRequirement.linkLabel, legalRequirement.text)
        }
    }

    private fun openUrlWithChromeEngine(url: String) {
        // An empty URL is ignored, so no tab opens.
        if (url.isNotEmpty()) {
            val builder = CustomTabsIntent.Builder()

            // Toolbar colour of the custom tab
            builder.setToolbarColor(Color.parseColor(PRIRERO_POLICY_TOOLBAR_COLOR))
            val customTabsIntent = builder.build()
            customTabsIntent.launchUrl(prireRoActivity, Uri.parse(url))
        }
    }

    private fun openTextWithPolicyDialog(title: String, text: String) {
        val policyTextDialog = PolicyTextDialog()
        val bundle = Bundle()
        // The link label becomes the dialog title and the requirement text its body, both passed
        // as fragment arguments.
        bundle.putString(PolicyTextDialog.TITLE_POLICY_ARG, title)
        bundle.putString(PolicyTextDialog.TEXT_POLICY_ARG, text)
        policyTextDialog.arguments = bundle

        val transaction = prireRoActivity.supportFragmentManager.beginTransaction()
        // The slide-in animation plays on entering and the slide-out animation on popping; the
        // other two transitions are left without animation.
        transaction.setCustomAnimations(R.anim.slide_in_bottom, 0, 0, R.anim.slide_out_bottom)
        // The dialog is added over the activity's content view rather than replacing it, and the
        // back-stack entry lets the back button remove it.
        transaction.add(android.R.id.content, policyTextDialog).addToBackStack(null).commit()
    }

}
