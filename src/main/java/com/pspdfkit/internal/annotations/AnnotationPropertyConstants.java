/*
 * Holds the integer ids under which annotation properties are stored in property maps and sent to
 * the engine, plus a reflective lookup from an id back to the name of its constant. The ids come
 * in numbered blocks with gaps between them. Since the engine uses the same numbers, an existing
 * id must not change and a new one must not reuse a number already taken.
 */
package com.pspdfkit.internal.annotations;

import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** The ids of annotation properties, shared with the engine. */
public final class AnnotationPropertyConstants {
    public static final int TYPE = 1;
    public static final int PAGE_INDEX = 2;
    public static final int NAME = 3;
    public static final int CONTENTS = 4;
    public static final int CREATOR = 5;
    public static final int FLAGS = 6;
    public static final int CREATION_DATE = 7;
    public static final int MODIFICATION_DATE = 8;
    public static final int BOUNDING_BOX = 9;
    public static final int COLOR = 10;
    public static final int FILL_COLOR = 11;
    public static final int ALPHA = 12;
    public static final int BORDER_WIDTH = 13;
    public static final int BORDER_STYLE = 14;
    public static final int BORDER_DASH_ARRAY = 15;
    public static final int BORDER_EFFECT = 16;
    public static final int BORDER_EFFECT_INTENSITY = 17;
    public static final int BLEND_MODE = 18;
    public static final int ROTATION = 19;
    public static final int GROUP = 20;
    public static final int OBJECT_NUMBER = 21;
    public static final int UUID = 22;
    public static final int IS_SIGNATURE = 23;
    public static final int ACTION = 24;
    public static final int IN_REPLY_TO = 25;
    public static final int ADDITIONAL_ACTIONS = 26;
    /**
     * Ids 27 to 29 are unused; the next block starts at 30.
     */
    public static final int INK_LINES = 30;
    public static final int POINTS = 31;
    public static final int LINE_END_START = 32;
    public static final int LINE_END_END = 33;
    public static final int RECTS = 34;
    public static final int ICON_NAME = 35;
    public static final int HIGHLIGHTED_TEXT = 36;
    public static final int CALLOUT_POINTS = 40;
    public static final int FREETEXT_INTENT = 41;
    public static final int TEXT_INSETS = 42;
    public static final int VERTICAL_TEXT_ALIGNMENT = 43;
    public static final int CONTENT_SIZE = 44;
    public static final int OVERLAY_TEXT = 50;
    public static final int REPEAT_OVERLAY_TEXT = 51;
    public static final int OUTLINE_COLOR = 52;
    public static final int STAMP_TITLE = 60;
    public static final int STAMP_SUBTITLE = 61;
    /** An image stamp's image, PNG bytes. */
    public static final int STAMP_IMAGE = 62;
    public static final int MEASUREMENT_SCALE = 70;
    public static final int MEASUREMENT_PRECISION = 71;
    /** A sound annotation's samples as its sound stream holds them (bytes), their rate, channels, bits and encoding. */
    public static final int SOUND_SAMPLES = 80;
    public static final int SOUND_SAMPLE_RATE = 81;
    public static final int SOUND_CHANNELS = 82;
    public static final int SOUND_BITS = 83;
    public static final int SOUND_ENCODING = 84;
    /**
     * The font ids start at 1001 and skip 1003 and 1004.
     */
    public static final int FONT_NAME = 1001;
    public static final int FONT_SIZE = 1002;
    public static final int TEXT_JUSTIFICATION = 1005;

    private AnnotationPropertyConstants() {
    }

    /** The name of the constant with the given id, or the id itself. */
    @NonNull
    public static String friendlyName(int propertyId) {
        // getFields lists only public fields, which covers every constant here; the ids are
        // unique, so at most one field matches, and friendlyName(9) returns "BOUNDING_BOX".
        for (Field field : AnnotationPropertyConstants.class.getFields()) {
            try {
                // The isStatic check guards getInt(null), which reads only a static field.
                if (Modifier.isStatic(field.getModifiers()) && field.getInt(null) == propertyId) return field.getName();
            } catch (IllegalAccessException ignored) {
                // All constants are public.
            }
        }
        // An id with no constant, such as 999, comes back as its decimal text "999".
        return String.valueOf(propertyId);
    }
}
