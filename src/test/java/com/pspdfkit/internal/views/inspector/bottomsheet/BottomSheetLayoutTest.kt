/*
 * Drives a bottom sheet holding fixed-height content through a show, hide, show, hide cycle inside
 * a Robolectric activity, switching between animated and immediate transitions. After each step
 * the main looper is idled so that animations and the sheet behaviour settle. Only then are the
 * visibility, behaviour state, height and order of listener events asserted.
 */
package com.pspdfkit.internal.views.inspector.bottomsheet

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BottomSheetLayoutTest {
    class HostActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // The theme is set before super.onCreate, which a theme must be to reach the
            // activity's views, and the Material bottom-sheet behaviour needs a Material
            // Components theme.
            setTheme(com.google.android.material.R.style.Theme_MaterialComponents_Light_NoActionBar)
            super.onCreate(savedInstanceState)
        }
    }

    /** Content that can use at most 300 px. */
    private class Content(context: Context) : View(context), BottomSheetContentViewInterface {
        override fun getMaximumHeight() = 300
    }

    @Test
    fun showsAndHidesWithAndWithoutAnimationAndTellsTheListener() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val sheet = BottomSheetLayout(activity, Content(activity))
        // The sheet sits in a CoordinatorLayout, the parent its BottomSheetBehavior attaches
        // through.
        activity.setContentView(CoordinatorLayout(activity).apply { addView(sheet) })
        val events = mutableListOf<String>()
        sheet.callback = object : BottomSheetLayout.BottomSheetVisibilityListener {
            override fun onShow(layout: BottomSheetLayout<*>) { events += "show" }
            override fun onHide(layout: BottomSheetLayout<*>) { events += "hide" }
        }
        // Runs one second of main-looper time, which is enough for the animated transitions here
        // to finish.
        fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        sheet.show(false)
        settle()
        assertEquals(View.VISIBLE, sheet.visibility)
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet.behavior.state)
        // As high as its content can use, between the sheet's least and greatest height.
        assertEquals(300, sheet.height)
        sheet.hide(true)
        settle()
        assertEquals(View.GONE, sheet.visibility)
        sheet.show(true)
        settle()
        assertEquals(listOf("show", "hide", "show"), events)
        // An animated show ends with the sheet slid fully back into place.
        assertEquals(0f, sheet.translationY)
        // Without animation the view is gone before the looper runs. The behaviour's hidden state
        // and the fourth event are checked only after settling.
        sheet.hide(false)
        assertEquals(View.GONE, sheet.visibility)
        settle()
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet.behavior.state)
        assertEquals(listOf("show", "hide", "show", "hide"), events)
    }
}
