package com.prirero.android.activation

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.prirero.android.helpers.ActivationHelper
import com.prirero.android.models.ActivationInfo

/**
 * The values of a form's spinner, each shown with its translated text.
 */
class ActivationSpinnerAdapterNew(context: Context, values: List<ActivationInfo.Value>) :
        ArrayAdapter<ActivationInfo.Value>(context, android.R.layout.simple_spinner_item, values) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            translate(super.getView(position, convertView, parent), position)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
            translate(super.getDropDownView(position, convertView, parent), position)

    private fun translate(view: View, position: Int): View {
        (view as TextView).text = ActivationHelper.translateBranding(getItem(position)!!.text)
        return view
    }
}
