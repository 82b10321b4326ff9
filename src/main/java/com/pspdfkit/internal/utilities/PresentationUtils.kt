/*
 * Collects the presentation rules the annotation UI applies: default colors, thickness, alpha and
 * text-size limits, picker palettes, icon and title resource lookups, localized descriptions, and
 * getters and setters for properties that only some annotation types carry. Most functions branch
 * on annotation.type and then cast to the matching concrete class, so an annotation whose type
 * does not match its class fails with a ClassCastException. Getters return a fallback for types
 * without the property, such as -1, Color.TRANSPARENT, null, false or an empty list. Setters
 * return false when they change nothing. When a size and a configuration registry are both
 * supplied, font, text-size and border changes on free text also re-run the annotation's size
 * update. The fields are constants and read-only tables, so the functions can be called in any
 * order.
 */
package com.pspdfkit.internal.utilities

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.PointF
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.Nullable
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.BaseLineAnnotation
import com.pspdfkit.annotations.FileAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.LineAnnotation
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.NoteAnnotation
import com.pspdfkit.annotations.PolygonAnnotation
import com.pspdfkit.annotations.PolylineAnnotation
import com.pspdfkit.annotations.RedactionAnnotation
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.TextMarkupAnnotation
import com.pspdfkit.annotations.configuration.AnnotationConfigurationRegistry
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.defaults.AnnotationPreferencesManager
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.annotations.drawing.StampDrawableUtils
import com.pspdfkit.internal.model.DocumentSourceUtils
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.ui.fonts.Font
import com.pspdfkit.ui.overlay.OverlayLayoutParams
import com.pspdfkit.ui.special_mode.controller.AnnotationTool
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant
import com.pspdfkit.ui.special_mode.controller.ContentEditingStylingBarItem
import com.pspdfkit.utils.Size
import java.util.Collections

@Suppress("TooManyFunctions", "LargeClass")
internal object PresentationUtils {
    /**
     * Returned by getAnnotationThickness and getAnnotationTextSize when the annotation type has no
     * thickness or text size, so callers must check for -1 before treating the result as a size.
     */
    private const val INVALID_THICKNESS = -1

    /**
     * Alpha levels come in pairs: the Int form is on the 0 to 255 scale and the Float form is the
     * same level on the 0 to 1 scale, so 255 and 1f mean fully opaque and 128 and 0.5f mean about
     * half opacity.
     */
    const val ENABLED_ITEM_ALPHA = 255
    const val ENABLED_ITEM_ALPHA_FLOAT = 1f

    const val DISABLED_ITEM_ALPHA = 128
    const val DISABLED_ITEM_ALPHA_FLOAT = 0.5f

    /**
     * Thickness values are in PDF points; the general range runs from DEFAULT_MIN_THICKNESS_PT to
     * this maximum, while the eraser has its own minimum and default below.
     */
    const val DEFAULT_MAX_THICKNESS_PT = 40f

    const val DEFAULT_MIN_THICKNESS_ERASER_PT = 1f

    const val DEFAULT_THICKNESS_PT = 5f
    const val DEFAULT_HIGHLIGHTER_THICKNESS_PT = 30f
    const val DEFAULT_MIN_THICKNESS_PT = 1f
    /**
     * Annotation alpha uses the 0 to 1 float scale bounded by the two constants that follow; the
     * highlighter default of 0.35 sits inside that range.
     */
    const val DEFAULT_ANNOTATION_ALPHA = 1f

    const val DEFAULT_MIN_ANNOTATION_ALPHA = 0f
    const val DEFAULT_MAX_ANNOTATION_ALPHA = 1f

    const val DEFAULT_HIGHLIGHTER_ALPHA = 0.35f
    const val DEFAULT_TEXT_SIZE_PT = 18f
    const val DEFAULT_THICKNESS_ERASER_PT = 13f

    /**
     * The text-size bounds are the smallest and largest entries of
     * TextDrawingUtils.FONT_SIZE_STEPS, so editing that step table moves these limits; min() and
     * max() throw on an empty collection, which would make initialization of this object fail.
     */
    val DEFAULT_MIN_TEXT_SIZE_PT: Float = TextDrawingUtils.FONT_SIZE_STEPS.min()
    val DEFAULT_MAX_TEXT_SIZE_PT: Float = TextDrawingUtils.FONT_SIZE_STEPS.max()

    /**
     * Default stroke color for measurement annotations; it is the same value as the seventh entry
     * of ANNOTATION_PICKER_DEFAULT_COLORS.
     */
    @JvmField
    val DEFAULT_MEASUREMENT_COLOR = Color.rgb(192, 39, 76)
    const val DEFAULT_THICKNESS_MEASUREMENTS_PT = 2f
    const val DEFAULT_MAX_THICKNESS_MEASUREMENTS_PT = 20f

    /**
     * This name is a key of noteAnnotationIconResources, and its drawable is also the fallback
     * used for unknown icon names.
     */
    const val DEFAULT_NOTE_ANNOTATION_ICON_NAME: String = "Note"
    const val NOTE_ANNOTATION_PDF_SIZE = 32f

    /**
     * Stroke palette of 18 opaque colors, ordered from white through grays to black and then the
     * hues; it is wrapped as an unmodifiable list so callers cannot change the shared instance.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_COLORS: List<Int> = Collections.unmodifiableList(
            listOf(
                    Color.rgb(255, 255, 255),
                    Color.rgb(188, 198, 203), Color.rgb(130, 141, 147), Color.rgb(85, 93, 97), Color.rgb(0, 0, 0),
                    Color.rgb(109, 80, 52), Color.rgb(192, 39, 76), Color.rgb(223, 71, 79), Color.rgb(245, 164, 42),
                    Color.rgb(254, 232, 49), Color.rgb(158, 214, 0), Color.rgb(63, 179, 60), Color.rgb(8, 204, 180),
                    Color.rgb(34, 147, 251), Color.rgb(75, 100, 227), Color.rgb(143, 91, 255), Color.rgb(226, 67, 252),
                    Color.rgb(253, 99, 145),
            )
    )
    /**
     * Fill palette that starts with 0, the value of Color.TRANSPARENT, giving a no-fill choice
     * before the opaque colors; unlike the stroke palette it has no rgb(109, 80, 52) entry, so it
     * also holds 18 values.
     */
    val ANNOTATION_PICKER_DEFAULT_FILL_COLORS: List<Int> =
            Collections.unmodifiableList(
                    listOf(
                            0,
                            Color.rgb(255, 255, 255), Color.rgb(188, 198, 203), Color.rgb(130, 141, 147),
                            Color.rgb(85, 93, 97), Color.rgb(0, 0, 0), Color.rgb(192, 39, 76), Color.rgb(223, 71, 79),
                            Color.rgb(245, 164, 42), Color.rgb(254, 232, 49), Color.rgb(158, 214, 0),
                            Color.rgb(63, 179, 60), Color.rgb(8, 204, 180), Color.rgb(34, 147, 251),
                            Color.rgb(75, 100, 227), Color.rgb(143, 91, 255), Color.rgb(226, 67, 252),
                            Color.rgb(253, 99, 145),
                    )
            )
    /**
     * Content editing reuses the annotation fill palette object itself, so both pickers always
     * offer the same colors in the same order.
     */
    val CONTENT_EDITING_PICKER_DEFAULT_FILL_COLORS: List<Int> = ANNOTATION_PICKER_DEFAULT_FILL_COLORS

    /**
     * Six colors for note annotations, a smaller set than the general stroke palette.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_NOTE_COLORS: List<Int> =
            Collections.unmodifiableList(
                    listOf(
                            Color.rgb(255, 238, 88), Color.rgb(255, 167, 38), Color.rgb(239, 83, 80),
                            Color.rgb(236, 64, 122), Color.rgb(66, 165, 245), Color.rgb(102, 187, 106),
                    )
            )
    /**
     * Ten colors for highlights: five hues followed by five shades from near white to near black.
     */
    val ANNOTATION_PICKER_DEFAULT_HIGHLIGHT_COLORS: List<Int> =
            Collections.unmodifiableList(
                    listOf(
                            Color.rgb(244, 67, 54), Color.rgb(139, 195, 74), Color.rgb(33, 150, 243),
                            Color.rgb(252, 237, 140), Color.rgb(233, 30, 99), Color.rgb(250, 250, 250),
                            Color.rgb(224, 224, 224), Color.rgb(158, 158, 158), Color.rgb(66, 66, 66), Color.rgb(33, 33, 33),
                    )
            )

    /**
     * Fifteen colors for custom stamps; some entries are written as raw packed ARGB Int values and
     * others through Color.rgb, and both forms yield ordinary color ints.
     */
    @JvmField
    val ANNOTATION_PICKER_DEFAULT_CUSTOM_STAMP_COLORS: List<Int> =
            Collections.unmodifiableList(
                    listOf(
                            -8781810, -13281254, -15459505, -13491091, -3563453, Color.rgb(244, 67, 54),
                            Color.rgb(139, 195, 74), Color.rgb(33, 150, 243), Color.rgb(252, 237, 140),
                            Color.rgb(233, 30, 99), -11010038, Color.rgb(224, 224, 224), Color.rgb(158, 158, 158),
                            Color.rgb(66, 66, 66), Color.rgb(0, 0, 0),
                    )
            )

    /**
     * Twelve icon names, in display order. The icon map below also contains "Key", which this list
     * leaves out, so a note whose icon is "Key" still resolves to its own drawable.
     */
    val DEFAULT_NOTE_ANNOTATION_ICON_NAMES: List<String> =
            Collections.unmodifiableList(
                    listOf(
                            "Comment", "RightPointer", "RightArrow", "Check", "Circle", "Cross",
                            "Insert", "NewParagraph", "Note", "Paragraph", "Help", "Star",
                    )
            )

    /**
     * Maps a note icon name to its drawable. Lookups match exact, case-sensitive keys, and
     * getNoteAnnotationIconRes substitutes the default drawable for any name not found here.
     */
    private val noteAnnotationIconResources: Map<String, Int> =
            Utilities.unmodifiableMap(
                    Utilities.MapEntry.put("Comment", R.drawable.pspdf__note_icon_comment),
                    Utilities.MapEntry.put("RightPointer", R.drawable.pspdf__note_icon_right_pointer),
                    Utilities.MapEntry.put("RightArrow", R.drawable.pspdf__note_icon_right_arrow),
                    Utilities.MapEntry.put("Check", R.drawable.pspdf__note_icon_check),
                    Utilities.MapEntry.put("Circle", R.drawable.pspdf__note_icon_circle),
                    Utilities.MapEntry.put("Cross", R.drawable.pspdf__note_icon_cross),
                    Utilities.MapEntry.put("Insert", R.drawable.pspdf__note_icon_insert),
                    Utilities.MapEntry.put("NewParagraph", R.drawable.pspdf__note_icon_new_paragraph),
                    Utilities.MapEntry.put("Note", R.drawable.pspdf__note_icon_note),
                    Utilities.MapEntry.put("Paragraph", R.drawable.pspdf__note_icon_paragraph),
                    Utilities.MapEntry.put("Help", R.drawable.pspdf__note_icon_help),
                    Utilities.MapEntry.put("Star", R.drawable.pspdf__note_icon_star),
                    Utilities.MapEntry.put("Key", R.drawable.pspdf__note_icon_key),
            )
    /**
     * Fallback for unknown note icon names; it is the same drawable as the "Note" entry, which
     * matches DEFAULT_NOTE_ANNOTATION_ICON_NAME.
     */
    private val defaultNoteAnnotationIconResource = R.drawable.pspdf__note_icon_note
    /**
     * Shown in place of the note's own icon whenever the note has instant comments; see
     * getAnnotationIconRes.
     */
    private val instantCommentIconResource = R.drawable.pspdf__note_icon_instant_comment

    /**
     * Four file-attachment icons keyed by icon name. Unknown names fall back to the paperclip,
     * which is also the "Paperclip" entry.
     */
    private val fileAnnotationIconResources: Map<String, Int> =
            Utilities.unmodifiableMap(
                    Utilities.MapEntry.put("Graph", R.drawable.pspdf__file_icon_graph),
                    Utilities.MapEntry.put("Paperclip", R.drawable.pspdf__file_icon_paperclip),
                    Utilities.MapEntry.put("PushPin", R.drawable.pspdf__file_icon_push_pin),
                    Utilities.MapEntry.put("Tag", R.drawable.pspdf__file_icon_tag),
            )
    private val defaultFileAnnotationIconResource = R.drawable.pspdf__file_icon_paperclip

    /**
     * Copies the creator from preferences only when the annotation has none. An existing creator,
     * even an empty string, is never overwritten, and a null preference leaves the annotation
     * unchanged.
     */
    @JvmStatic
    fun applyAnnotationCreator(annotationPreferences: AnnotationPreferencesManager, annotation: Annotation) {
        if (annotation.creator == null) {
            val creator: String? = annotationPreferences.annotationCreator
            if (creator != null) {
                annotation.setCreator(creator)
            }
        }
    }

    /**
     * Stamps take their color from StampDrawableUtils.getStampColor instead of the annotation's
     * color property. The choice is made by type, so a STAMP-typed annotation that is not a
     * StampAnnotation would throw on the cast.
     */
    @JvmStatic
    fun getAnnotationColor(annotation: Annotation): Int {
        return if (annotation.type === AnnotationType.STAMP) {
            StampDrawableUtils.getStampColor(annotation as StampAnnotation)
        } else {
            annotation.color
        }
    }

    /**
     * Resolves the icon drawn for notes, file attachments and sounds; any other annotation class
     * throws IllegalArgumentException, so callers must filter first.
     */
    @JvmStatic
    @DrawableRes
    fun getAnnotationIconRes(annotation: Annotation): Int {
        return when (annotation) {
            is NoteAnnotation -> {
                // A note with instant comments always gets the instant-comment icon, whatever its
                // iconName is.
                if (annotation.internal.hasInstantComments()) {
                    instantCommentIconResource
                } else {
                    getNoteAnnotationIconRes(annotation.iconName)
                }
            }
            is FileAnnotation -> getFileAnnotationIconRes(annotation.iconName)
            is SoundAnnotation -> getSoundAnnotationIconRes()
            else -> {
                throw IllegalArgumentException("Only note and file annotations are supported.")
            }
        }
    }

    /**
     * Maps an existing annotation back to the tool and variant that would create it. Shape types
     * split on isMeasurement into a plain tool or a measurement tool. Every other type takes the
     * first tool, in enum declaration order, whose toAnnotationType matches. A type with no
     * matching tool stays NONE.
     */
    @JvmStatic
    fun getAnnotationToolForAnnotation(annotation: Annotation): Pair<AnnotationTool, AnnotationToolVariant> {
        var tool = AnnotationTool.NONE
        when (annotation.type) {
            AnnotationType.FREETEXT -> {
                // A FREETEXT-typed annotation that is not a FreeTextAnnotation keeps NONE. For
                // real free text the callout decision uses the callout point list, not the intent
                // that getLineEnds and isAnnotationStyleCallout check.
                if (annotation is FreeTextAnnotation) {
                    tool = if (annotation.callOutPoints.isNotEmpty()) AnnotationTool.FREETEXT_CALLOUT else AnnotationTool.FREETEXT
                }
            }
            AnnotationType.CIRCLE -> {
                if (annotation.isMeasurement) {
                    tool = AnnotationTool.MEASUREMENT_AREA_ELLIPSE
                } else {
                    tool = AnnotationTool.CIRCLE
                }
            }
            AnnotationType.LINE -> {
                if (annotation.isMeasurement) {
                    // The safe cast means a measured line that is not a LineAnnotation is treated
                    // as a distance measurement rather than failing.
                    val lineAnnotation = annotation as? LineAnnotation
                    if (lineAnnotation != null && lineAnnotation.isCalibration) {
                        tool = AnnotationTool.MEASUREMENT_SCALE_CALIBRATION
                    } else {
                        tool = AnnotationTool.MEASUREMENT_DISTANCE
                    }
                } else {
                    tool = AnnotationTool.LINE
                }
            }
            AnnotationType.SQUARE -> {
                if (annotation.isMeasurement) {
                    tool = AnnotationTool.MEASUREMENT_AREA_RECT
                } else {
                    tool = AnnotationTool.SQUARE
                }
            }
            AnnotationType.POLYGON -> {
                if (annotation.isMeasurement) {
                    tool = AnnotationTool.MEASUREMENT_AREA_POLYGON
                } else {
                    tool = AnnotationTool.POLYGON
                }
            }
            AnnotationType.POLYLINE -> {
                if (annotation.isMeasurement) {
                    tool = AnnotationTool.MEASUREMENT_PERIMETER
                } else {
                    tool = AnnotationTool.POLYLINE
                }
            }
            else -> {
                // Because the loop breaks on the first match, tools declared earlier in
                // AnnotationTool win when several tools map to the same annotation type.
                for (type in AnnotationTool.values()) {
                    if (annotation.type == type.toAnnotationType()) {
                        tool = type
                        break
                    }
                }
            }
        }
        // The variant always comes from the annotation's stored value and is returned even when no
        // tool matched.
        val variant: AnnotationToolVariant = annotation.internal.variant

        return Pair(tool, variant)
    }

    /**
     * Delegates with AnnotationToolVariant.defaultVariant(), so the INK branch compares that
     * default variant against the highlighter preset.
     */
    @ColorInt
    @JvmStatic
    fun getDefaultAnnotationColorSetting(context: Context, annotationTool: AnnotationTool): Int {
        return getDefaultAnnotationColorSetting(context, annotationTool, AnnotationToolVariant.defaultVariant())
    }

    @JvmStatic
    @ColorInt
    fun getDefaultAnnotationColorSetting(
        context: Context,
        annotationTool: AnnotationTool,
        annotationToolVariant: AnnotationToolVariant,
    ): Int {
        // Colors are read from theme-independent color resources through ContextCompat. ERASER
        // returns Color.TRANSPARENT without any resource lookup.
        return when (annotationTool) {
            // Any tool not listed falls back to the highlight color.
            AnnotationTool.HIGHLIGHT -> ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
            AnnotationTool.STRIKEOUT -> ContextCompat.getColor(context, R.color.pspdf__color_default_strikeout)
            AnnotationTool.UNDERLINE -> ContextCompat.getColor(context, R.color.pspdf__color_default_underline)
            AnnotationTool.SQUIGGLY -> ContextCompat.getColor(context, R.color.pspdf__color_default_squiggle)
            AnnotationTool.FREETEXT, AnnotationTool.FREETEXT_CALLOUT -> ContextCompat.getColor(context, R.color.pspdf__color_default_freetext)
            // For the ink tool the variant decides the color: only the highlighter preset gets the
            // highlight color, every other variant gets the ink color.
            AnnotationTool.INK -> {
                // The variant is compared by equality with a preset variant built on each call, so
                // a custom variant that merely behaves like a highlighter still gets the ink
                // color.
                if (annotationToolVariant == AnnotationToolVariant.fromPreset(AnnotationToolVariant.Preset.HIGHLIGHTER)) {
                    ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
                } else {
                    ContextCompat.getColor(context, R.color.pspdf__color_default_ink)
                }
            }
            // Shape and magic-ink tools share the ink color instead of having resources of their
            // own.
            AnnotationTool.MAGIC_INK, AnnotationTool.LINE, AnnotationTool.SQUARE, AnnotationTool.CIRCLE, AnnotationTool.POLYGON, AnnotationTool.POLYLINE ->
                ContextCompat.getColor(context, R.color.pspdf__color_default_ink)
            AnnotationTool.ERASER -> Color.TRANSPARENT
            AnnotationTool.REDACTION -> ContextCompat.getColor(context, R.color.pspdf__color_default_redaction)
            else ->
                ContextCompat.getColor(context, R.color.pspdf__color_default_highlight)
        }
    }

    /**
     * Only the redaction tool gets a default fill, black; every other tool defaults to
     * transparent, meaning no fill.
     */
    @JvmStatic
    @ColorInt
    fun getDefaultAnnotationFillColorSetting(annotationTool: AnnotationTool): Int {
        return when (annotationTool) {
            AnnotationTool.REDACTION -> Color.BLACK
            else -> Color.TRANSPARENT
        }
    }

    /**
     * Prefers the annotation's name, not its contents; a null or empty name yields the supplied
     * default.
     */
    private fun getDefaultDescription(annotation: Annotation, defaultDescription: String): String {
        return annotation.name.nullIfEmpty() ?: defaultDescription
    }

    /**
     * The instant-comment label takes priority over every type label. Types not listed below get
     * an empty string, which callers may replace or show as is.
     */
    private fun getDefaultStringForAnnotation(context: Context, type: AnnotationType, hasInstantComment: Boolean): String {
        if (hasInstantComment) {
            return LocalizationUtils.getString(context, R.string.pspdf__annotation_type_instantComments)
        }

        return when (type) {
            AnnotationType.HIGHLIGHT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_highlight)
            AnnotationType.STRIKEOUT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_strikeout)
            AnnotationType.UNDERLINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_underline)
            AnnotationType.FREETEXT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_freetext)
            AnnotationType.SQUIGGLY -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_squiggly)
            AnnotationType.NOTE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_note)
            AnnotationType.CIRCLE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_circle)
            AnnotationType.LINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_line)
            AnnotationType.INK -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_ink)
            AnnotationType.STAMP -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_stamp)

            AnnotationType.LINK -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_link)
            AnnotationType.RICHMEDIA -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_rich_media)
            AnnotationType.SCREEN -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_screen)
            AnnotationType.FILE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_file)
            AnnotationType.SQUARE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_square)
            AnnotationType.SOUND -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_sound)
            AnnotationType.POLYGON -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polygon)
            AnnotationType.POLYLINE -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_polyline)
            AnnotationType.REDACT -> LocalizationUtils.getString(context, R.string.pspdf__annotation_type_redaction)

            else ->
                ""
        }
    }

    /**
     * Expects an InternalPdfDocument; any other PdfDocument implementation throws
     * ClassCastException at the cast below. Image documents are titled from their source and never
     * from document.title.
     */
    @JvmStatic
    fun getDocumentTitle(context: Context, document: PdfDocument): String {
        // Handle the case where we can have an image document.
        document as InternalPdfDocument
        if (document.imageDocumentSource != null) {
            // If the image source yields no title, the unnamed-image string is used rather than
            // falling through to the document title.
            return document.imageDocumentSource?.let { DocumentSourceUtils.getTitle(it) }
                ?: LocalizationUtils.getString(context, R.string.pspdf__unnamed_image_document)
        }
        // A null or empty title becomes the localized unnamed-document string, so the result is
        // never empty unless that resource is.
        return document.title.nullIfEmpty()
            ?: LocalizationUtils.getString(context, R.string.pspdf__activity_title_unnamed_document)
    }

    /**
     * Retrieves the expected rendering size of this view, in bytes, assuming the backing bitmap is
     * drawn in ARGB_8888 format.
     */
    @JvmStatic
    fun getExpectedRenderingSize(layoutParams: ViewGroup.LayoutParams): Int {
        // Only overlay layout params carry a page rect; other params report 0 bytes. The screen
        // width and height are clamped to the DrawingUtils maximums before multiplying, so a 100
        // by 50 rect within the limits gives 100 × 50 × 4 = 20000 bytes.
        if (layoutParams is OverlayLayoutParams) {
            val screenRect = layoutParams.pageRect.screenRect
            // Bitmap is rendered in ARGB_8888 format, so 4 bytes per pixel.
            return DrawingUtils.clampImageWidthToMaximum(screenRect.width().toInt(), -1, null) *
                DrawingUtils.clampImageHeightToMaximum(screenRect.height().toInt(), -1, null) * 4
        }
        return 0
    }

    /**
     * Unknown icon names, including differently cased ones, get the paperclip drawable.
     */
    @DrawableRes
    private fun getFileAnnotationIconRes(iconName: String): Int {
        return fileAnnotationIconResources[iconName] ?: defaultFileAnnotationIconResource
    }

    /**
     * Non-empty contents replace the whole description. Otherwise the description is the default
     * label, a comma and space, then the pluralized line count. An ink annotation with three lines
     * gets the default label followed by the plural string for three.
     */
    private fun getInkDescription(context: Context, annotation: Annotation, defaultDescription: String): String {
        val sb: java.lang.StringBuilder = java.lang.StringBuilder()
        val contents: String? = annotation.contents
        if (contents != null && contents.isNotEmpty()) {
            return sb.append(contents).toString()
        }
        sb.append(defaultDescription)
        // The line count is added only for real InkAnnotation instances; another INK-typed object
        // just keeps the default label.
        if (annotation is InkAnnotation) {
            val lineCount: Int = annotation.lines.size
            sb.append(", ")
            sb.append(
                LocalizationUtils.getQuantityString(
                    context, R.plurals.pspdf__lines_number, null, lineCount, lineCount
                )
            )
        }
        return sb.toString()
    }

    /**
     * Returns the start and end line ends for lines and polylines. A callout free text returns its
     * single lineEnd paired with NONE, because callouts carry only one end. Non-callout free text
     * and all other types return null.
     */
    @JvmStatic
    fun getLineEnds(annotation: Annotation): Pair<LineEndType, LineEndType>? {
        var lineEnds: Pair<LineEndType, LineEndType>? = null
        when (annotation.type) {
            AnnotationType.LINE -> {
                val lineAnnotation = annotation as LineAnnotation
                lineEnds = lineAnnotation.lineEnds
            }
            AnnotationType.POLYLINE -> {
                val polylineAnnotation = annotation as PolylineAnnotation
                lineEnds = polylineAnnotation.lineEnds
            }
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                if (freeTextAnnotation.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    return Pair(freeTextAnnotation.lineEnd, LineEndType.NONE)
                }
            }
            else -> {
                // Do nothing, this annotation doesn't have line ends.
            }
        }
        return lineEnds
    }

    /**
     * Starts from the localized type label, or the instant-comment label, and then lets each type
     * refine it from the annotation's own data. RICHMEDIA and SCREEN keep the label unchanged.
     */
    @JvmStatic
    fun getLocalizedDescriptionForAnnotation(context: Context, annotation: Annotation): String {
        val annotationType: AnnotationType = annotation.type
        var description: String = getDefaultStringForAnnotation(context, annotationType, annotation.internal.hasInstantComments())
        when (annotationType) {
            AnnotationType.HIGHLIGHT, AnnotationType.STRIKEOUT, AnnotationType.UNDERLINE, AnnotationType.SQUIGGLY -> {
                description = getMarkupTextDescription(annotation, description)
            }
            AnnotationType.NOTE,
            AnnotationType.FREETEXT,
            AnnotationType.CIRCLE,
            AnnotationType.LINE,
            AnnotationType.FILE,
            AnnotationType.SQUARE,
            AnnotationType.SOUND,
            AnnotationType.POLYGON,
            AnnotationType.POLYLINE,
            AnnotationType.REDACT,
            -> {
                // For these types any non-empty contents replace the label entirely; empty or null
                // contents keep it.
                val contentsText: String? = annotation.contents
                if (!contentsText.isNullOrEmpty()) {
                    description = contentsText
                }
            }
            AnnotationType.LINK -> {
                // Links use their name when set and otherwise keep the type label.
                description = getDefaultDescription(annotation, description)
            }
            AnnotationType.INK -> {
                description = getInkDescription(context, annotation, description)
            }
            AnnotationType.CARET,
            AnnotationType.WIDGET,
            AnnotationType.POPUP,
            AnnotationType.WATERMARK,
            AnnotationType.TRAPNET,
            AnnotationType.TYPE3D,
            -> {
                // For these types the label is dropped and the name or an empty string is used, so
                // an instant-comment label set above is discarded too.
                description = getDefaultDescription(annotation, "")
            }
            AnnotationType.STAMP -> {
                description = getStampDescription(annotation, description)
            }
            AnnotationType.RICHMEDIA,
            AnnotationType.SCREEN,
            -> {}
            else -> {
                // Types outside the listed groups also use the name or an empty string, never the
                // type label.
                description = getDefaultDescription(annotation, "")
            }
        }
        return description
    }

    /**
     * Contents win only when the annotation has no instant comments; otherwise the marked-up text
     * is used if it is non-empty. With instant comments present, contents are skipped even when
     * set, and the result falls back to the highlighted text or the default.
     */
    private fun getMarkupTextDescription(annotation: Annotation, defaultDescription: String): String {
        val contents: String? = annotation.contents
        if (!annotation.internal.hasInstantComments() && !contents.isNullOrEmpty()) {
            return contents
        } else if (annotation is TextMarkupAnnotation) {
            val highlightedText = annotation.highlightedText
            if (highlightedText.isNotEmpty()) {
                return highlightedText
            }
        }

        return defaultDescription
    }

    /**
     * Returns the string resource naming a note icon. It covers "Key" as well as the twelve
     * default names, and returns 0 for unknown names, which is not a valid resource ID and must be
     * checked before use.
     */
    @JvmStatic
    fun getNoteAnnotationIconDisplayNameRes(iconName: String): Int {
        return when (iconName) {
            "Insert" -> R.string.pspdf__note_icon_insert_text
            "NewParagraph" -> R.string.pspdf__note_icon_new_paragraph
            "Comment" -> R.string.pspdf__note_icon_comment
            "Paragraph" -> R.string.pspdf__note_icon_paragraph
            "Key" -> R.string.pspdf__note_icon_key
            "Help" -> R.string.pspdf__note_icon_help
            "Note" -> R.string.pspdf__note_icon_text_note
            "Star" -> R.string.pspdf__note_icon_star
            "Check" -> R.string.pspdf__note_icon_checkmark
            "Cross" -> R.string.pspdf__note_icon_cross
            "RightArrow" -> R.string.pspdf__note_icon_right_arrow
            "RightPointer" -> R.string.pspdf__note_icon_right_pointer
            "Circle" -> R.string.pspdf__note_icon_circle
            else -> 0
        }
    }

    /**
     * Unknown or differently cased icon names resolve to the default note drawable rather than
     * failing.
     */
    @DrawableRes
    @JvmStatic
    fun getNoteAnnotationIconRes(iconName: String): Int {
        return noteAnnotationIconResources[iconName] ?: defaultNoteAnnotationIconResource
    }

    /**
     * Returns a line's two endpoints as a two-element list, polygon and polyline vertices, or free
     * text callout points. Every other type returns an empty list, which callers can treat as
     * having no points to edit.
     */
    @JvmStatic
    fun getPoints(annotation: Annotation): List<PointF> {
        return when (annotation.type) {
            AnnotationType.LINE -> {
                val lineAnnotation = annotation as LineAnnotation
                val line = lineAnnotation.points
                listOf(line.first, line.second)
            }
            AnnotationType.POLYGON -> {
                val polygonAnnotation = annotation as PolygonAnnotation
                polygonAnnotation.points
            }
            AnnotationType.POLYLINE -> {
                val polygonAnnotation = annotation as PolylineAnnotation
                polygonAnnotation.points
            }
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                freeTextAnnotation.callOutPoints
            }
            else -> emptyList()
        }
    }

    /**
     * A single fixed drawable, because sound annotations have no icon-name property in this
     * mapping.
     */
    @DrawableRes
    private fun getSoundAnnotationIconRes(): Int {
        return R.drawable.pspdf__ic_sound
    }

    /**
     * Builds "title: contents" when both are set, either part alone when only one is set, and the
     * default when both are missing. A title of "Approved" with contents "ok" gives "Approved:
     * ok".
     */
    private fun getStampDescription(annotation: Annotation, defaultDescription: String): String {
        val sb: java.lang.StringBuilder = java.lang.StringBuilder()
        var didSetTitle = false
        if (annotation is StampAnnotation) {
            // Use the title, if it is set.
            val title: String? = annotation.title
            if (!title.isNullOrEmpty()) {
                sb.append(title)
                didSetTitle = true
            }
        }
        // Use the contents, if it is set.
        val contents: String? = annotation.contents
        if (!contents.isNullOrEmpty()) {
            if (didSetTitle) {
                sb.append(": ")
            }
            sb.append(contents)
        }
        // An empty builder becomes null through nullIfEmpty, so the default is used only when
        // neither the title nor the contents contributed anything.
        return sb.toString().nullIfEmpty() ?: defaultDescription
    }

    /**
     * Measurement, eraser and instant-comment tools have their own titles because they share
     * annotation types with other tools. Every other tool takes the title of the annotation type
     * it creates.
     */
    @JvmStatic
    @StringRes
    fun getTitleForAnnotationTool(annotationTool: AnnotationTool): Int {
        return when (annotationTool) {
            AnnotationTool.MEASUREMENT_DISTANCE -> R.string.pspdf__annotation_type_measure_distance
            AnnotationTool.MEASUREMENT_PERIMETER -> R.string.pspdf__annotation_type_measure_perimeter
            AnnotationTool.MEASUREMENT_AREA_ELLIPSE -> R.string.pspdf__annotation_type_measure_elliptical_area
            AnnotationTool.MEASUREMENT_AREA_POLYGON -> R.string.pspdf__annotation_type_measure_polygonal_area
            AnnotationTool.MEASUREMENT_AREA_RECT -> R.string.pspdf__annotation_type_measure_rectangular_area
            AnnotationTool.MEASUREMENT_SCALE_CALIBRATION -> R.string.pspdf__calibrate_scale
            AnnotationTool.ERASER -> R.string.pspdf__annotation_type_eraser
            AnnotationTool.INSTANT_COMMENT_MARKER, AnnotationTool.INSTANT_HIGHLIGHT_COMMENT ->
                R.string.pspdf__annotation_type_instantComments
            else -> getTitleForAnnotationType(annotationTool.toAnnotationType())
        }
    }

    /**
     * Types without a dedicated title fall back to the generic annotations string, so the result
     * is always a usable resource.
     */
    @JvmStatic
    @StringRes
    fun getTitleForAnnotationType(annotationType: AnnotationType): Int {
        return when (annotationType) {
            AnnotationType.HIGHLIGHT -> R.string.pspdf__edit_menu_highlight
            AnnotationType.STRIKEOUT -> R.string.pspdf__edit_menu_strikeout
            AnnotationType.UNDERLINE -> R.string.pspdf__edit_menu_underline
            AnnotationType.FREETEXT -> R.string.pspdf__edit_menu_freetext
            AnnotationType.SQUIGGLY -> R.string.pspdf__edit_menu_squiggly
            AnnotationType.INK -> R.string.pspdf__edit_menu_ink
            AnnotationType.CIRCLE -> R.string.pspdf__annotation_type_circle
            AnnotationType.LINE -> R.string.pspdf__annotation_type_line
            AnnotationType.STAMP -> R.string.pspdf__annotation_type_stamp
            AnnotationType.SQUARE -> R.string.pspdf__annotation_type_square
            AnnotationType.POLYGON -> R.string.pspdf__annotation_type_polygon
            AnnotationType.POLYLINE -> R.string.pspdf__annotation_type_polyline
            AnnotationType.REDACT -> R.string.pspdf__annotation_type_redaction
            else -> R.string.pspdf__annotations
        }
    }

    /**
     * The when is exhaustive over the enum, so adding a styling bar item fails compilation until a
     * title is given here.
     */
    @JvmStatic
    fun getTitleForContentEditingStylingSheet(context: Context, activeContentEditingStylingItem: ContentEditingStylingBarItem): String {
        return when (activeContentEditingStylingItem) {
            ContentEditingStylingBarItem.FONT_NAME -> context.getString(R.string.pspdf__picker_font)
            ContentEditingStylingBarItem.FONT_SIZE -> context.getString(R.string.pspdf__size)
            ContentEditingStylingBarItem.FONT_COLOR -> context.getString(R.string.pspdf__edit_menu_text_color)
            ContentEditingStylingBarItem.LINE_SPACING -> context.getString(R.string.pspdf__content_editing_line_spacing)
        }
    }

    /**
     * Null, hidden, no-view and reply annotations are never editable, and neither is a rendered
     * annotation with the read-only flag.
     */
    @JvmStatic
    fun isAnnotationEditable(annotation: Annotation?): Boolean {
        return annotation != null && isAnnotationRendered(annotation) && !annotation.hasFlag(AnnotationFlags.READONLY)
    }

    /**
     * The checks run in order: note and free text are refused first. Instant comments then grant
     * support even to non-editable or SHX-text annotations. Read-only annotations without contents
     * are refused, and finally SHX-text annotations.
     */
    @JvmStatic
    fun isAnnotationNoteSupported(annotation: Annotation): Boolean {
        // Note and free text annotations never get an annotation note.
        val isNoteOrFreeText = annotation.type === AnnotationType.NOTE || annotation.type === AnnotationType.FREETEXT
        if (isNoteOrFreeText) {
            return false
        }
        if (annotation.internal.hasInstantComments()) {
            return true
        }

        // A non-editable annotation without contents has no note to show.
        if (!isAnnotationEditable(annotation) && annotation.contents.isNullOrEmpty()) {
            return false
        }

        // Our editor do not support adding notes for the AutoCAD SHX text annotations.
        if (isAutoCadShxText(annotation)) {
            return false
        }

        return true
    }

    @JvmStatic
    fun isAnnotationRendered(annotation: Annotation?): Boolean {
        // Replies count as not rendered even when visible, and a null annotation is never
        // rendered.
        return (
            annotation != null &&
                !annotation.hasFlag(AnnotationFlags.HIDDEN) &&
                !annotation.hasFlag(AnnotationFlags.NOVIEW) &&
                !annotation.isReply
            )
    }

    @JvmStatic
    fun isAutoCadShxText(annotation: Annotation): Boolean {
        // Matches the creator against a fixed creator string, ignoring case; a null creator never
        // matches.
        return "AutoCAD SHX Text".equals(annotation.creator, ignoreCase = true)
    }

    @JvmStatic
    fun isFormElementFillable(element: FormElement?): Boolean {
        // A form element is fillable only when it exists, is not read-only, and its widget
        // annotation's contents are not locked.
        return (
            element != null &&
                !element.isReadOnly &&
                !element.annotation.hasLockedContents()
            )
    }

    /**
     * Writes a default font name, text size and justification into the annotation's internal
     * property map under numeric keys. blockingGet waits on the calling thread until the font
     * manager supplies its default font, so this should not run where blocking is a problem.
     */
    @JvmStatic
    fun setDefaultMeasurementTextProperties(annotation: Annotation) {
        // Font name.
        annotation.internal.properties.put(
            1001,
            Modules.getSystemFontManager().defaultAnnotationFont.blockingGet().name
        )
        // Text size.
        annotation.internal.properties.put(1002, DEFAULT_TEXT_SIZE_PT)
        // Text justification.
        annotation.internal.properties.put(
            1005,
            FreeTextAnnotation.FreeTextTextJustification.CENTER.ordinal.toByte()
        )
    }

    /**
     * Returns true only when line ends were actually applied. Lines and polylines take both
     * values, while other types, including non-callout free text, return false and are left
     * untouched.
     */
    @JvmStatic
    @SuppressLint("SwitchIntDef")
    fun setLineEnds(annotation: Annotation, lineEndType1: LineEndType, lineEndType2: LineEndType): Boolean {
        when (annotation.type) {
            AnnotationType.LINE -> {
                val line = annotation as LineAnnotation
                line.setLineEnds(lineEndType1, lineEndType2)
            }
            AnnotationType.POLYLINE -> {
                val polyline = annotation as PolylineAnnotation
                polyline.setLineEnds(lineEndType1, lineEndType2)
            }
            AnnotationType.FREETEXT -> {
                val freeText = annotation as FreeTextAnnotation
                // Only callouts accept a line end, and only the first value is used for them.
                if (freeText.intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    freeText.lineEnd = lineEndType1
                } else {
                    return false
                }
            }

            else -> return false
        }
        return true
    }

    /**
     * Lets the free text annotation recompute its size for the given page size using the
     * configuration registry's settings.
     */
    private fun updateFreeTextSize(annotation: FreeTextAnnotation, configurationRegistry: AnnotationConfigurationRegistry, size: Size) {
        annotation.updateFollowingConfiguration(configurationRegistry, size, null)
    }

    /** Returns Font object from annotation or null if this is not a free text annotation. */
    @Nullable
    fun getAnnotationFont(annotation: Annotation): Font? {
        return when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val freeText = annotation as FreeTextAnnotation
                val fontName = freeText.fontName
                var font = Modules.getSystemFontManager().getFontByName(fontName)
                if (font == null && !fontName.isNullOrEmpty()) {
                    font = Font(fontName)
                }
                font
            }
            else -> null
        }
    }

    /**
     * Only redactions have an outline color; other types report transparent.
     */
    @ColorInt
    fun getAnnotationOutlineColor(annotation: Annotation): Int {
        return when (annotation.type) {
            AnnotationType.REDACT -> (annotation as RedactionAnnotation).getOutlineColor()
            else -> Color.TRANSPARENT
        }
    }

    /**
     * Overlay text exists only on redactions; other types return null, which callers cannot tell
     * apart from a redaction without overlay text.
     */
    fun getAnnotationOverlayText(annotation: Annotation): String? {
        return when (annotation.type) {
            AnnotationType.REDACT -> (annotation as RedactionAnnotation).getOverlayText()
            else -> null
        }
    }

    /**
     * Other types report false, the same value a redaction with repeating turned off gives.
     */
    fun getAnnotationRepeatOverlayText(annotation: Annotation): Boolean {
        return when (annotation.type) {
            AnnotationType.REDACT -> (annotation as RedactionAnnotation).shouldRepeatOverlayText()
            else -> false
        }
    }

    /**
     * Free text sizes are truncated toward zero, so 12.7 points reports as 12; other types return
     * -1.
     */
    fun getAnnotationTextSize(annotation: Annotation): Int {
        if (annotation.type === AnnotationType.FREETEXT) {
            return (annotation as FreeTextAnnotation).getTextSize().toInt()
        }
        return INVALID_THICKNESS
    }

    /**
     * Free text, squares and circles report their border width; ink and the line family report
     * their line width. The Float is truncated, so 2.9 becomes 2, and other types report -1.
     */
    fun getAnnotationThickness(annotation: Annotation): Int {
        var annotationThickness = INVALID_THICKNESS
        when (annotation.type) {
            AnnotationType.FREETEXT, AnnotationType.SQUARE, AnnotationType.CIRCLE ->
                // Free text, square and circle annotations get information about thickness
                // from the border width.
                annotationThickness = annotation.getBorderWidth().toInt()

            AnnotationType.INK -> {
                val inkAnnotation = annotation as InkAnnotation
                annotationThickness = inkAnnotation.lineWidth.toInt()
            }
            AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE -> {
                // Lines, polygons and polylines share BaseLineAnnotation, so one cast covers all
                // three.
                val lineAnnotation = annotation as BaseLineAnnotation
                annotationThickness = lineAnnotation.lineWidth.toInt()
            }
            else -> {
                // Other annotation types have no thickness.
            }
        }
        return annotationThickness
    }

    /**
     * Instant comments override the type icon. Types without a listed icon return null, so callers
     * must handle a missing icon.
     */
    @DrawableRes
    fun getAnnotationTypeIcon(annotation: Annotation): Int? {
        if (annotation.internal.hasInstantComments()) {
            return R.drawable.pspdf__ic_instant_comment
        }
        return when (annotation.type) {
            AnnotationType.LINK -> R.drawable.pspdf__ic_link
            AnnotationType.HIGHLIGHT -> R.drawable.pspdf__ic_highlight
            AnnotationType.STRIKEOUT -> R.drawable.pspdf__ic_strikeout
            AnnotationType.UNDERLINE -> R.drawable.pspdf__ic_underline
            AnnotationType.SQUIGGLY -> R.drawable.pspdf__ic_squiggly
            // Notes show their own icon through the same name lookup used elsewhere, with the
            // default drawable for unknown names.
            AnnotationType.NOTE -> getNoteAnnotationIconRes((annotation as NoteAnnotation).iconName)
            AnnotationType.INK -> R.drawable.pspdf__ic_stylus
            AnnotationType.LINE -> R.drawable.pspdf__ic_line
            AnnotationType.CIRCLE -> R.drawable.pspdf__ic_circle
            AnnotationType.SQUARE -> R.drawable.pspdf__ic_square
            AnnotationType.SOUND -> R.drawable.pspdf__ic_sound
            AnnotationType.FREETEXT -> {
                // The icon follows the intent, not the callout point list that
                // getAnnotationToolForAnnotation uses.
                val intent = (annotation as FreeTextAnnotation).intent
                if (intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT) {
                    R.drawable.pspdf__ic_freetext_callout
                } else {
                    R.drawable.pspdf__ic_freetext
                }
            }
            AnnotationType.FILE -> R.drawable.pspdf__ic_file
            AnnotationType.WIDGET -> R.drawable.pspdf__ic_widget
            AnnotationType.POLYGON -> R.drawable.pspdf__ic_polygon
            AnnotationType.POLYLINE -> R.drawable.pspdf__ic_polyline
            AnnotationType.REDACT -> R.drawable.pspdf__ic_redaction
            AnnotationType.STAMP -> R.drawable.pspdf__ic_stamp
            AnnotationType.CARET -> R.drawable.pspdf__ic_caret
            AnnotationType.RICHMEDIA, AnnotationType.SCREEN -> R.drawable.pspdf__ic_richmedia
            else -> null
        }
    }

    /**
     * Checks whether a selection bounding box is shown around the given annotation.
     *
     * @param annotation The annotation to check if it should have a selection bounding box.
     * @return
     *  True if we can show a selection bounding box around the given annotation, false otherwise.
     */
    fun hasSelectionBoundingBox(annotation: Annotation): Boolean {
        return when (annotation.type) {
            // Every unlisted type gets a bounding box.
            AnnotationType.LINE -> false
            AnnotationType.CARET -> false
            // These two types show a bounding box only when the annotation is not a
            // measurement.
            AnnotationType.POLYGON, AnnotationType.POLYLINE ->
                !annotation.isMeasurement
            else -> true
        }
    }

    /**
     * Text markup and redaction annotations cannot be dragged; every other type can.
     */
    fun isAnnotationDraggable(annotation: Annotation): Boolean {
        return when (annotation.type) {
            AnnotationType.HIGHLIGHT,
            AnnotationType.STRIKEOUT,
            AnnotationType.UNDERLINE,
            AnnotationType.SQUIGGLY,
            AnnotationType.REDACT,
            -> false
            else -> true
        }
    }

    /**
     * Decides callout style from the intent only; the check is made on the type first, so the cast
     * cannot fail for matching free text.
     */
    fun isAnnotationStyleCallout(annotation: Annotation): Boolean {
        return (
            annotation.type === AnnotationType.FREETEXT &&
                (annotation as FreeTextAnnotation).intent == FreeTextAnnotation.FreeTextAnnotationIntent.FREE_TEXT_CALLOUT
            )
    }

    /**
     * Every property except the annotation note is shown in the inspector.
     */
    fun isSupportedByAnnotationInspector(property: AnnotationProperty): Boolean {
        return when (property) {
            AnnotationProperty.ANNOTATION_NOTE -> false
            else -> true
        }
    }

    /**
     * Sets the font name on free text and returns true whether or not the size was refreshed. The
     * size update runs only when both a size and a registry are given; other types return false.
     */
    fun setAnnotationFont(
        annotation: Annotation,
        font: Font,
        size: Size?,
        configurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        return when (annotation.type) {
            AnnotationType.FREETEXT -> {
                val freeTextAnnotation = annotation as FreeTextAnnotation
                freeTextAnnotation.fontName = font.name
                if (size != null && configurationRegistry != null) {
                    updateFreeTextSize(freeTextAnnotation, configurationRegistry, size)
                }
                true
            }
            else -> false
        }
    }

    /**
     * Applies the outline color only to redactions and reports false for other types without
     * changing them.
     */
    fun setAnnotationOutlineColor(annotation: Annotation, outlineColor: Int): Boolean {
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                val redactionAnnotation = annotation as RedactionAnnotation
                redactionAnnotation.outlineColor = outlineColor
                true
            }
            else -> false
        }
    }

    /**
     * A null overlay text is passed through to the redaction unchanged.
     */
    fun setAnnotationOverlayText(annotation: Annotation, overlayText: String?): Boolean {
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                val redactionAnnotation = annotation as RedactionAnnotation
                redactionAnnotation.overlayText = overlayText
                true
            }
            else -> false
        }
    }

    /**
     * Returns true only for redactions, whose repeat flag it sets.
     */
    fun setAnnotationRepeatOverlayText(annotation: Annotation, repeatOverlayText: Boolean): Boolean {
        return when (annotation.type) {
            AnnotationType.REDACT -> {
                val redactionAnnotation = annotation as RedactionAnnotation
                redactionAnnotation.setRepeatOverlayText(repeatOverlayText)
                true
            }
            else -> false
        }
    }

    /**
     * The Int size is widened to Float. As with the font, the annotation's size update runs only
     * when both a size and a registry are present.
     */
    fun setAnnotationTextSize(
        annotation: Annotation,
        textSize: Int,
        size: Size?,
        configurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        if (annotation.type === AnnotationType.FREETEXT) {
            val freeTextAnnotation = annotation as FreeTextAnnotation
            freeTextAnnotation.setTextSize(textSize.toFloat())
            if (size != null && configurationRegistry != null) {
                updateFreeTextSize(freeTextAnnotation, configurationRegistry, size)
            }
            return true
        }
        return false
    }

    /**
     * Uses the same type grouping as getAnnotationThickness. Only free text gets the follow-up
     * size update, because squares and circles do not reflow text when the border changes.
     */
    fun setAnnotationThickness(
        annotation: Annotation,
        thickness: Int,
        size: Size?,
        configurationRegistry: AnnotationConfigurationRegistry?,
    ): Boolean {
        when (annotation.type) {
            AnnotationType.FREETEXT, AnnotationType.SQUARE, AnnotationType.CIRCLE -> {
                annotation.setBorderWidth(thickness.toFloat())
                if (annotation is FreeTextAnnotation && size != null && configurationRegistry != null) {
                    updateFreeTextSize(annotation, configurationRegistry, size)
                }
                return true
            }
            AnnotationType.INK -> {
                val inkAnnotation = annotation as InkAnnotation
                inkAnnotation.lineWidth = thickness.toFloat()
                return true
            }
            AnnotationType.LINE, AnnotationType.POLYGON, AnnotationType.POLYLINE -> {
                val lineAnnotation = annotation as BaseLineAnnotation
                lineAnnotation.lineWidth = thickness.toFloat()
                return true
            }
            else -> return false
        }
    }

    /**
     * Line points need at least two entries; with more, a non-interactive update keeps only the
     * first two. Interactive updates go through internal.setPointsWithoutCoreSync with the full
     * list instead of the public setters.
     */
    @SuppressLint("SwitchIntDef")
    fun setPoints(
        annotation: Annotation,
        points: List<PointF>,
        isInteractive: Boolean,
    ): Boolean {
        when (annotation.type) {
            AnnotationType.LINE -> {
                if (points.size < 2) {
                    return false
                }
                if (!isInteractive) {
                    (annotation as LineAnnotation).setPoints(points[0], points[1])
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
            }
            AnnotationType.POLYGON -> {
                // Polygons and polylines accept any list size here, including an empty one.
                if (!isInteractive) {
                    (annotation as PolygonAnnotation).setPoints(points)
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
            }
            AnnotationType.POLYLINE -> {
                if (!isInteractive) {
                    (annotation as PolylineAnnotation).setPoints(points)
                } else {
                    annotation.internal.setPointsWithoutCoreSync(points)
                }
            }
            // Free text always sets its callout points through the public setter, whatever
            // isInteractive is, and with no size check.
            AnnotationType.FREETEXT -> (annotation as FreeTextAnnotation).setCallOutPoints(points)

            else -> return false
        }
        return true
    }

    /**
     * Only stamps keep their aspect ratio while resizing.
     */
    fun shouldMaintainAnnotationAspectRatio(annotation: Annotation): Boolean {
        return annotation.type === AnnotationType.STAMP
    }

    fun shouldSnapToResizeGuides(annotation: Annotation): Boolean {
        // Snapping applies only to resizable annotations that are neither measurements nor lines.
        return annotation.isResizable && !annotation.isMeasurement && annotation.type !== AnnotationType.LINE
    }
}
