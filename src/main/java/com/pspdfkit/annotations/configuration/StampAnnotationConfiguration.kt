/*
 * Lists the stamps that the stamp tool's picker offers; they are set through the builder.
 */
package com.pspdfkit.annotations.configuration

import com.pspdfkit.annotations.stamps.StampPickerItem

/** The configuration of the stamp tool: the stamps its picker offers. */
interface StampAnnotationConfiguration : AnnotationConfiguration {
    val availableStampPickerItems: List<StampPickerItem>

    interface Builder : AnnotationConfiguration.Builder {
        // Sets the offered stamps as one list; StampPickerItem.getDefaultStampPickerItems supplies
        // the 17 standard ones.
        fun setAvailableStampPickerItems(stampPickerItems: List<StampPickerItem>): Builder

        override fun build(): StampAnnotationConfiguration
    }
}
