/*
 * Gives each standard stamp a fixed display title, which fromPredefinedType copies into a
 * StampPickerItem builder.
 */
package com.pspdfkit.annotations.stamps;

import androidx.annotation.NonNull;

/** The standard stamps, each with the title it shows, and {@link #CUSTOM} for a stamp with a title of its own. */
public enum PredefinedStampType {
    APPROVED("Approved"),
    NOT_APPROVED("Not Approved"),
    DRAFT("Draft"),
    FINAL("Final"),
    COMPLETED("Completed"),
    CONFIDENTIAL("Confidential"),
    FOR_PUBLIC_RELEASE("For Public Release"),
    NOT_FOR_PUBLIC_RELEASE("Not For Public Release"),
    FOR_COMMENT("For Comment"),
    VOID("Void"),
    PRELIMINARY_RESULTS("Preliminary Results"),
    INFORMATION_ONLY("Information Only"),
    REJECTED("Rejected"),
    ACCEPTED("Accepted"),
    INITIAL_HERE("Initial Here"),
    SIGN_HERE("Sign Here"),
    WITNESS("Witness"),
    /**
     * Skipped by StampPickerItem.getDefaultStampPickerItems; a custom stamp's title comes through
     * StampPickerItem.Builder.withTitle.
     */
    CUSTOM("");

    @NonNull private final String title;

    PredefinedStampType(@NonNull String title) {
        this.title = title;
    }

    @NonNull
    public String getTitle() {
        return title;
    }
}
