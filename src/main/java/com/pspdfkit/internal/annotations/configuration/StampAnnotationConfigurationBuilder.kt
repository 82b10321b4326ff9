/*
 * Builds a StampAnnotationConfiguration by extending the plain AnnotationConfigurationBuilder with
 * only ANNOTATION_NOTE and keeping the context itself. The picker-item list is the one setting
 * handled here. setAvailableStampPickerItems writes it into the properties map, and build() falls
 * back to default items loaded with that context when none was set.
 */
package com.pspdfkit.internal.annotations.configuration

import android.content.Context
import com.pspdfkit.annotations.configuration.AnnotationProperty
import com.pspdfkit.annotations.configuration.StampAnnotationConfiguration
import com.pspdfkit.annotations.stamps.StampPickerItem

internal class StampAnnotationConfigurationBuilder(private val context: Context) : AnnotationConfigurationBuilder<StampAnnotationConfiguration.Builder>(AnnotationProperty.ANNOTATION_NOTE), StampAnnotationConfiguration.Builder {

    override fun setAvailableStampPickerItems(stampPickerItems: List<StampPickerItem>): StampAnnotationConfiguration.Builder {
        // Stores a fresh ArrayList copy, so later changes to the caller's list do not alter the
        // configuration.
        properties.put(AnnotationConfigurationKey.STAMP_PICKER_ITEMS, ArrayList(stampPickerItems))
        return getThis() as StampAnnotationConfiguration.Builder
    }

    /**
     * Builds the [com.pspdfkit.annotations.configuration.StampAnnotationConfiguration].
     * @return A new configuration with settings currently active on this builder.
     */
    override fun build(): StampAnnotationConfiguration {
        // An explicitly set empty list is not null, so it stays empty rather than being replaced
        // by the defaults.
        if (properties.get<MutableList<StampPickerItem?>?>(AnnotationConfigurationKey.STAMP_PICKER_ITEMS) == null) {
            properties.put(
                AnnotationConfigurationKey.STAMP_PICKER_ITEMS, StampPickerItem.getDefaultStampPickerItems(
                    context
                )
            )
        }
        return StampAnnotationConfigurationImpl(properties)
    }
}
