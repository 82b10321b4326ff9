/*
 * Describes one stamp offered by the picker and turns it into a StampAnnotation on a page. Items
 * are immutable and come from Builder, either through fromPredefinedType or in bulk through
 * getDefaultStampPickerItems; each builder starts at 200 by 70 PDF points until withSize changes
 * that. The item is Parcelable, so writeToParcel and CREATOR must keep one field order: title,
 * subtitle, boxed colour, width, height. mutate hands out an equal, independent copy, and
 * createStampAnnotation copies the title, the subtitle and any colour onto a new annotation.
 */
package com.pspdfkit.annotations.stamps;

import android.content.Context;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.StampAnnotation;

import java.util.ArrayList;
import java.util.List;

/** A stamp that the stamp picker offers: its title, subtitle, text colour and size on the page. */
public final class StampPickerItem implements Parcelable {

    /** Size in PDF points of a stamp that was given none. */
    private static final float DEFAULT_PDF_WIDTH = 200f;
    private static final float DEFAULT_PDF_HEIGHT = 70f;

    /**
     * Rebuilds an item from a parcel through the private constructor, bypassing Builder.
     */
    public static final Creator<StampPickerItem> CREATOR = new Creator<StampPickerItem>() {
        @Override
        public StampPickerItem createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in exactly the order
            // writeToParcel writes; readValue lets a missing colour come back as null rather than
            // 0.
            return new StampPickerItem(in.readString(), in.readString(), (Integer) in.readValue(Integer.class.getClassLoader()), in.readFloat(), in.readFloat());
        }

        @Override
        public StampPickerItem[] newArray(int size) {
            return new StampPickerItem[size];
        }
    };

    @NonNull private final String title;
    @Nullable private final String subtitle;
    /**
     * Boxed so that null can mean no colour was set, apart from any packed colour int.
     */
    @Nullable private final Integer textColor;
    /**
     * Box size in PDF points that createStampAnnotation gives the annotation.
     */
    private final float defaultPdfWidth;
    private final float defaultPdfHeight;

    /**
     * Private: items come only from Builder, CREATOR and mutate.
     */
    private StampPickerItem(@NonNull String title, @Nullable String subtitle, @Nullable Integer textColor, float defaultPdfWidth, float defaultPdfHeight) {
        this.title = title;
        this.subtitle = subtitle;
        this.textColor = textColor;
        this.defaultPdfWidth = defaultPdfWidth;
        this.defaultPdfHeight = defaultPdfHeight;
    }

    /** One item for each standard stamp, in the order of {@link PredefinedStampType}. */
    @NonNull
    public static List<StampPickerItem> getDefaultStampPickerItems(@NonNull Context context) {
        final List<StampPickerItem> items = new ArrayList<>();
        for (PredefinedStampType type : PredefinedStampType.values()) {
            // CUSTOM is left out; every other type gives one item with the default size and no
            // subtitle or colour.
            if (type != PredefinedStampType.CUSTOM) {
                items.add(fromPredefinedType(context, type).build());
            }
        }
        // A new list on each call, so callers may change it freely; with 18 types minus CUSTOM it
        // holds 17 items.
        return items;
    }

    /** A builder that starts from the type's title, no subtitle, no text colour and the default size. */
    @NonNull
    public static Builder fromPredefinedType(@NonNull Context context, @NonNull PredefinedStampType type) {
        // For CUSTOM, calling withTitle on the returned builder supplies the title the stamp
        // shows.
        return new Builder(type.getTitle());
    }

    @NonNull
    public String getTitle() {
        return title;
    }

    @Nullable
    public String getSubtitle() {
        return subtitle;
    }

    /** The colour of the stamp's text, or null for the stamp annotation's own. */
    @Nullable
    public Integer getTextColor() {
        return textColor;
    }

    /**
     * Used by createStampAnnotation as the right edge of the annotation's box.
     */
    public float getDefaultPdfWidth() {
        return defaultPdfWidth;
    }

    /**
     * Used by createStampAnnotation as the top edge of the annotation's box.
     */
    public float getDefaultPdfHeight() {
        return defaultPdfHeight;
    }

    /** A copy of this item, to be handed out while this one stays with its picker. */
    @NonNull
    public StampPickerItem mutate() {
        // All fields are immutable values, so a field-by-field copy gives an equal, independent
        // item.
        return new StampPickerItem(title, subtitle, textColor, defaultPdfWidth, defaultPdfHeight);
    }

    /** A stamp annotation with this item's texts and colour, its box at the page's origin in this item's size. */
    @NonNull
    public StampAnnotation createStampAnnotation(int pageIndex) {
        // RectF takes left, top, right and bottom; putting top at the height and bottom at 0 gives
        // a box that rises from y 0 in a y-up page space, e.g. the default item spans x 0 to 200
        // and y 0 to 70.
        final StampAnnotation annotation = new StampAnnotation(pageIndex, new RectF(0, defaultPdfHeight, defaultPdfWidth, 0), title);
        annotation.setSubtitle(subtitle);
        // Without a colour, the annotation keeps the colour StampAnnotation starts with.
        if (textColor != null) {
            annotation.setColor(textColor);
        }
        return annotation;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // This order must match CREATOR's reads exactly; adding a field means changing both
        // places.
        dest.writeString(title);
        dest.writeString(subtitle);
        // writeValue tags the boxed Integer, so a null colour survives the round trip through
        // readValue.
        dest.writeValue(textColor);
        dest.writeFloat(defaultPdfWidth);
        dest.writeFloat(defaultPdfHeight);
    }

    /** Builds a {@link StampPickerItem}. */
    public static final class Builder {
        @NonNull private String title;
        @Nullable private String subtitle;
        @Nullable private Integer textColor;
        /**
         * New items are 200 by 70 PDF points unless withSize overrides both values.
         */
        private float pdfWidth = DEFAULT_PDF_WIDTH;
        private float pdfHeight = DEFAULT_PDF_HEIGHT;

        /**
         * Private: a builder starts only from fromPredefinedType.
         */
        private Builder(@NonNull String title) {
            this.title = title;
        }

        @NonNull
        public Builder withTitle(@NonNull String title) {
            this.title = title;
            return this;
        }

        @NonNull
        public Builder withSubtitle(@Nullable String subtitle) {
            this.subtitle = subtitle;
            return this;
        }

        /** The size in PDF points. */
        @NonNull
        public Builder withSize(float pdfWidth, float pdfHeight) {
            // Both sides are set together, without checks, so zero or negative sizes pass into the
            // item and its annotation box.
            this.pdfWidth = pdfWidth;
            this.pdfHeight = pdfHeight;
            return this;
        }

        @NonNull
        public Builder withTextColor(@ColorInt int textColor) {
            // Stored boxed; once set, it can't be cleared back to null through this builder.
            this.textColor = textColor;
            return this;
        }

        @NonNull
        public StampPickerItem build() {
            // Each call makes a new item from the current values, so one builder can yield several
            // items that differ by later calls.
            return new StampPickerItem(title, subtitle, textColor, pdfWidth, pdfHeight);
        }
    }
}
