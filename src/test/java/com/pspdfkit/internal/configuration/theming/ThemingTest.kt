/*
 * Resolves the SDK's theming objects against ContextThemeWrapper contexts built on AppCompat and
 * platform themes. Each colour or style is compared with what the theme or the SDK's resources
 * hold. themed wraps the application in a theme, and color reads a colour resource through
 * ContextCompat, so expected values come from the same resources the styles use. The tests cover
 * toolbars following the app's primary colours, SDK fallbacks when a theme lacks AppCompat's
 * attributes, and the TypedArray getColor extension treating a non-colour value as absent.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import android.graphics.Color
import android.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.appcompat.R as AppCompatR

@RunWith(RobolectricTestRunner::class)
class ThemingTest {
    private fun themed(theme: Int) = ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme)

    private fun Context.color(id: Int) = ContextCompat.getColor(this, id)

    @Test
    fun toolbarsTakeTheSdkStylesAndTheAppThemesPrimaryColours() {
        val light = themed(AppCompatR.style.Theme_AppCompat_Light)
        // The main toolbar's background follows the theme's primary colour, here AppCompat's light
        // primary.
        val main = ActivityTheme(light).mainToolbarStyle
        assertEquals(light.color(AppCompatR.color.primary_material_light), main.backgroundColor)
        assertEquals(Color.WHITE, main.textColor)
        assertEquals(AppCompatR.style.ThemeOverlay_AppCompat_Light, main.popupTheme)
        assertEquals(AppCompatR.style.ThemeOverlay_AppCompat_Dark_ActionBar, getToolbarTheme(light))
        val contextual = ActivityTheme(light).contextualToolbarTheme
        // The contextual toolbar uses the dark primary as background and the primary as submenu
        // border.
        assertEquals(light.color(AppCompatR.color.primary_dark_material_light), contextual.backgroundColor)
        assertEquals(light.color(AppCompatR.color.primary_material_light), contextual.submenuBorderColor)
        assertEquals(light.color(R.color.pspdf__gray_10), contextual.alternateBackgroundColor)

        // An app theme with other primary colours gives them to the toolbars.
        val dark = themed(AppCompatR.style.Theme_AppCompat)
        assertEquals(dark.color(AppCompatR.color.primary_material_dark), ActivityTheme(dark).mainToolbarStyle.backgroundColor)
    }

    @Test
    fun withoutTheThemesColoursTheSdkStylesAndColoursApply() {
        // A platform theme has none of AppCompat's colour attributes.
        val platform = themed(android.R.style.Theme_Material_Light)
        // Without colorPrimary in the theme, the main toolbar falls back to pspdf__color.
        assertEquals(platform.color(R.color.pspdf__color), MainToolbarStyle(platform).backgroundColor)
        assertEquals(platform.color(R.color.pspdf__color_dark), ContextualToolbarStyle(platform).borderColor)
        assertEquals(Color.WHITE, ActivityOverlayStyle(platform).activityTitleTextColor)
        val contentEditing = ContentEditingThemingConfiguration(platform)
        assertEquals(platform.color(R.color.pspdf__color_dark), contentEditing.editedBlockFrameColor)
        // This inverted-mode frame colour is a fixed value, not one read from a resource.
        assertEquals(0xFFD4934F.toInt(), contentEditing.blockFrameColorInvertedMode)
        assertEquals(
            platform.color(R.color.pspdf__measurement_popup_value_background),
            MeasurementToolsThemeConfiguration(platform).measurementValuePopupBackgroundColor,
        )
    }

    @Test
    fun aValueThatIsNoColourCountsAsMissing() {
        val light = themed(AppCompatR.style.Theme_AppCompat_Light)
        // actionBarSize holds a dimension, so index 0 is a value that is no colour.
        val size = light.theme.obtainStyledAttributes(intArrayOf(AppCompatR.attr.actionBarSize))
        // The three-argument form falls back to the given colour resource when the attribute is no
        // colour.
        assertEquals(Color.WHITE, size.getColor(light, 0, R.color.pspdf__color_white))
        // The four-argument form tries colorPrimary before the resource, so the theme's primary
        // wins.
        assertEquals(light.color(AppCompatR.color.primary_material_light), size.getColor(light, 0, AppCompatR.attr.colorPrimary, R.color.pspdf__color_white))
        // Each TypedArray is recycled once read.
        size.recycle()
        val accent = light.theme.obtainStyledAttributes(intArrayOf(AppCompatR.attr.colorAccent))
        // colorAccent is a real colour, so the theme's accent is returned and the fallback
        // ignored.
        assertEquals(light.color(AppCompatR.color.accent_material_light), accent.getColor(light, 0, R.color.pspdf__color_white))
        accent.recycle()
    }
}
