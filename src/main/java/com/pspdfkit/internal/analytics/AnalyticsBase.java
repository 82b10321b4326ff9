/*
 * Empty abstract base for analytics types, which @Keep protects from being removed by code
 * shrinking.
 */
package com.pspdfkit.internal.analytics;

import androidx.annotation.Keep;

@Keep
public abstract class AnalyticsBase {
}
