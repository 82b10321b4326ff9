/*
 * Checks that turning off automatic initialisation in the manifest metadata makes
 * extractLicenseAndInitialize fail with an error that names the metadata key, instead of starting.
 * The metadata is changed through Robolectric's package manager shadow before either call.
 */
package com.pspdfkit.internal.utilities

import com.pspdfkit.exceptions.PSPDFKitNotInitializedException
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The happy start from the manifest is ExampleHostTest's. */
@RunWith(RobolectricTestRunner::class)
class PSPDFKitInitializationUtilsTest {
    @Test
    fun automaticInitialisationSwitchedOffWithoutALicenceKeyFails() {
        val context = RuntimeEnvironment.getApplication()
        // The flag is written into the application's own package info, which is where both calls
        // below read it.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo!!.metaData.putBoolean("pspdfkit_automatic_initialize", false)

        assertFalse(PSPDFKitInitializationUtils.isAutoInitializeEnabled(context))
        // test() subscribes and records the error. It must be a PSPDFKitNotInitializedException
        // whose message contains the metadata key.
        PSPDFKitInitializationUtils.extractLicenseAndInitialize(context).test()
            .assertError { it is PSPDFKitNotInitializedException && "pspdfkit_automatic_initialize" in it.message!! }
    }
}
