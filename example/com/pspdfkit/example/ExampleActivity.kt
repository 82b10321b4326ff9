package com.pspdfkit.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pspdfkit.PSPDFKit
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.PSPDFKitInitializationUtils

/**
 * The example host: starts the SDK the way an app does, from the manifest's meta-data, and prints
 * what it did. The README's start command runs it under Robolectric.
 */
class ExampleActivity : AppCompatActivity() {

    /** The lines printed so far. */
    val report = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        PSPDFKitInitializationUtils.checkInitialization(this)
        print("initialized: ${PSPDFKit.isInitialized()}")
        val configuration = PdfConfiguration.Builder().build()
        print("annotation editing allowed by the licence: ${Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)}")
    }

    private fun print(line: String) {
        report += line
        println(line)
    }
}
