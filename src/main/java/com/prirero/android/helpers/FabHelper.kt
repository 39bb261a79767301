package com.prirero.android.helpers

import android.content.res.ColorStateList
import android.support.design.widget.FloatingActionButton
import android.support.v4.app.Fragment
import android.view.View
import com.prirero.android.api.PrireRoUri
import com.prirero.android.models.NavEvent
import com.prirero.android.models.navdoc.NavDoc
import com.prirero.android.utils.RenderValues
import timber.log.Timber

/**
 * This class provides helper methods for setting up a FAB based on the corresponding app scripts defined for a nav.
 */

object FabHelper {
    /**
     * Check if a fab is defined for this navdoc
     */
    @JvmStatic
    fun setupFab(navDoc: NavDoc,
                 renderValues: RenderValues,
                 fab: FloatingActionButton,
                 fragment: Fragment) {

        // With no toolbar items, no click listener is set.
        if (navDoc.getToolbar() != null) {
            for (item in navDoc.getToolbar()!!) {
                val tapEvents = ToolbarHelper.getEventTargets(item.getEvents(), NavEvent.NavEventType.Tap, renderValues)

                // Each iteration replaces the previous listener, so only the last item's tap
                // events stay attached.
                fab.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        for (event in tapEvents) {
                            // Each event is parsed separately. A failure is logged and the
                            // remaining events still run; a null function is skipped.
                            try {
                                val uri = PrireRoUri.parse(event)
                                val function = uri.getFunction()
                                function?.execute(fragment)
                            } catch (e: Exception) {
                                Timber.w("FAB: Unable to execute event string: $event", e)
                            }

                        }
                    }
                })
            }

        }
    }

    /**
     * Themes the FAB with the navigation bar background color configured for the nav.
     */
    @JvmStatic
    fun themeFab(fab: FloatingActionButton?,
                 navId: String,
                 defaultColor: Int) {
        // A null fab leaves nothing themed.
        if (fab != null) {

            // TODO what about for scrolls?

            val themeHelper = ThemeHelper.getInstance()
            val buttonColorAsString = themeHelper.eventTheme.getNav(navId).path("navigation_bar").path("background_color").asText()
            // defaultColor is passed to parseColor alongside the configured string.
            val buttonColor = themeHelper.parseColor(buttonColorAsString, defaultColor)
            // A single-color ColorStateList applies the tint in every state.
            fab.setBackgroundTintList(ColorStateList.valueOf(buttonColor))
        }
    }
}
