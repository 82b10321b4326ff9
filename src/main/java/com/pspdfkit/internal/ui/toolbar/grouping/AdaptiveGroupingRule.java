package com.pspdfkit.internal.ui.toolbar.grouping;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Each constant names a rule for merging related toolbar tools into one grouping item.
 */
public enum AdaptiveGroupingRule {
    /**
     * Rule for grouping measurement tools into a grouping item.
     */
    MEASUREMENT_TOOLS;

    /**
     * Built once from values() so getEntries returns the same list instance on every call.
     */
    private static final EnumEntries<AdaptiveGroupingRule> ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<AdaptiveGroupingRule> getEntries() {
        return ENTRIES;
    }
}
