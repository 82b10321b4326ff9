package com.pspdfkit.example

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Runs the example host, as the README's start command does. */
@RunWith(RobolectricTestRunner::class)
class ExampleHostTest {
    @Test
    fun startsTheSdkFromTheManifestAndAsksTheLicenceGate() {
        val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()
        assertEquals(listOf("initialized: true", "annotation editing allowed by the licence: false"), activity.report)
    }
}
