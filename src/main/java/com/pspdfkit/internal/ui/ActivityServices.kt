package com.pspdfkit.internal.ui

/** Process-wide services of the SDK's activities. */
internal class ActivityServices
