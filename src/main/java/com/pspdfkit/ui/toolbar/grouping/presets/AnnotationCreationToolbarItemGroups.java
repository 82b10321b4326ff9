/*
 * Builds the toolbar groups that grouping presets are put together from. Each public constant is a
 * MenuItem with a group id and the ids of the tool items it holds. Private id arrays hold the
 * basic sets, and the larger groups join them with concat, so each set is written once and keeps
 * its order in every group that uses it. Everything is built during static initialisation, and the
 * class cannot be instantiated.
 */
package com.pspdfkit.ui.toolbar.grouping.presets;

import androidx.annotation.NonNull;

import com.pspdfkit.R;

/** The group items that the annotation creation toolbar's presets are made of. */
public final class AnnotationCreationToolbarItemGroups {

    /**
     * The private arrays come before the groups because static fields are initialised in text
     * order. A group placed above an array it uses would see null: concat would throw
     * NullPointerException while the class loads, and a plain MenuItem would get null and become a
     * single item. The single-set groups hold these arrays themselves, while concat gives each
     * joined group an array of its own.
     */
    private static final int[] MARKUP_ITEMS = {
        R.id.pspdf__annotation_creation_toolbar_item_highlight,
        R.id.pspdf__annotation_creation_toolbar_item_underline,
        R.id.pspdf__annotation_creation_toolbar_item_strikeout,
        R.id.pspdf__annotation_creation_toolbar_item_squiggly
    };
    private static final int[] WRITING_ITEMS = {
        R.id.pspdf__annotation_creation_toolbar_item_freetext,
        R.id.pspdf__annotation_creation_toolbar_item_note,
        R.id.pspdf__annotation_creation_toolbar_item_signature
    };
    private static final int[] MULTIMEDIA_ITEMS = {
        R.id.pspdf__annotation_creation_toolbar_item_image,
        R.id.pspdf__annotation_creation_toolbar_item_stamp
    };
    /**
     * Kept apart from the eraser so the drawing tools can be offered with or without it.
     */
    private static final int[] DRAWING_ITEMS_NO_ERASER = {
        R.id.pspdf__annotation_creation_toolbar_item_ink,
        R.id.pspdf__annotation_creation_toolbar_item_line,
        R.id.pspdf__annotation_creation_toolbar_item_square,
        R.id.pspdf__annotation_creation_toolbar_item_circle,
        R.id.pspdf__annotation_creation_toolbar_item_polygon,
        R.id.pspdf__annotation_creation_toolbar_item_polyline
    };
    private static final int[] ERASER_ITEMS = {R.id.pspdf__annotation_creation_toolbar_item_eraser};
    private static final int[] MEASUREMENT_ITEMS = {
        R.id.pspdf__annotation_creation_toolbar_item_measurement_distance,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_perimeter,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_rect,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_ellipse,
        R.id.pspdf__annotation_creation_toolbar_item_measurement_area_polygon
    };

    /** Highlight, underline, strikeout and squiggly. */
    public static final MenuItem MARKUP_GROUP = new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_markup, MARKUP_ITEMS);
    /** The markup tools together with the writing and multimedia tools. */
    public static final MenuItem MARKUP_GROUP_EXTRA =
        new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_markup_extra, concat(MARKUP_ITEMS, WRITING_ITEMS, MULTIMEDIA_ITEMS));
    /** Free text, note and signature. */
    public static final MenuItem WRITING_GROUP = new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_writing, WRITING_ITEMS);
    /** Image and stamp. */
    public static final MenuItem MULTIMEDIA_GROUP = new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_multimedia, MULTIMEDIA_ITEMS);
    /**
     * Joins writing then multimedia: free text, note, signature, image and stamp, five ids in all.
     */
    public static final MenuItem WRITING_AND_MULTIMEDIA_GROUP =
        new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_writing_and_multimedia, concat(WRITING_ITEMS, MULTIMEDIA_ITEMS));
    /** Ink, shapes and lines, and the eraser. */
    public static final MenuItem DRAWING_GROUP = new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_drawing, concat(DRAWING_ITEMS_NO_ERASER, ERASER_ITEMS));
    /** Ink, shapes and lines, without the eraser. */
    public static final MenuItem DRAWING_GROUP_NO_ERASER =
        new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_drawing_no_eraser, DRAWING_ITEMS_NO_ERASER);
    /** Distance, perimeter and area measurements. */
    public static final MenuItem MEASUREMENTS_GROUP = new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_measurement, MEASUREMENT_ITEMS);
    /**
     * Joins 6 drawing ids, 1 eraser id and 5 measurement ids into 12, with drawing first and
     * measurements last.
     */
    public static final MenuItem DRAWING_GROUP_PLUS_MEASUREMENTS =
        new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_drawing_plus_measurements, concat(DRAWING_ITEMS_NO_ERASER, ERASER_ITEMS, MEASUREMENT_ITEMS));
    /**
     * Undo and redo are built inline because they appear in no other group.
     */
    public static final MenuItem UNDO_REDO_GROUP = new MenuItem(R.id.pspdf__annotation_creation_toolbar_group_undo_redo, new int[] {
        R.id.pspdf__annotation_creation_toolbar_item_undo, R.id.pspdf__annotation_creation_toolbar_item_redo
    });

    /**
     * Private, so the class only holds the constants.
     */
    private AnnotationCreationToolbarItemGroups() {
    }

    /**
     * Joins the arrays in argument order into one new array; for MARKUP_ITEMS, WRITING_ITEMS and
     * MULTIMEDIA_ITEMS, lengths 4, 3 and 2 give 9. With no arguments it returns an empty array.
     */
    @NonNull
    private static int[] concat(@NonNull int[]... arrays) {
        int length = 0;
        // The first pass adds up the lengths so the result is allocated once, at its final size.
        for (int[] array : arrays) length += array.length;
        final int[] result = new int[length];
        int position = 0;
        for (int[] array : arrays) {
            // position is where the current array starts in the result: 0, then 4, then 7 in the
            // example above.
            System.arraycopy(array, 0, result, position, array.length);
            position += array.length;
        }
        return result;
    }
}
