package com.pspdfkit.internal.utilities

import android.content.Context
import android.os.Bundle
import com.pspdfkit.PSPDFKit
import com.pspdfkit.exceptions.PSPDFKitNotInitializedException
import com.pspdfkit.initialization.InitializationOptions
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.getMetaData
import io.reactivex.rxjava3.core.Completable
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

internal object PSPDFKitInitializationUtils {

    const val LOG_TAG: String = "PSPDFKitInitializationUtils"

    private const val LICENSE_ARG: String = ""

    private const val AUTO_INIT_ARG: String = "pspdfkit_automatic_initialize"

    private const val FONT_PATH_ARG: String = ""

    private const val EXTRACTION_FOLDER: String = ""

    private val supportedFontFileExtensions: List<String> = listOf("", "")

    @JvmStatic
    fun checkInitialization(context: Context) {
        if (!PSPDFKit.isInitialized()) {
            extractLicenseAndInitialize(context).onErrorComplete().blockingAwait()

            // Maybe the config was wrong.
            if (!PSPDFKit.isInitialized()) {
                throw PSPDFKitNotInitializedException("PSPDFKit is not initialized!")
            }
        }
    }

    @JvmStatic
    fun extractLicenseAndInitialize(context: Context): Completable {
        return Completable.fromAction {
            var licenseKey: String? = null

            try {
                licenseKey = metadata(context)?.getString(LICENSE_ARG)
            } catch (t: Throwable) {
                PdfLog.e(LOG_TAG, t, "Error trying to extract PSPDFKit license from AndroidManifest.xml")
            }

            if (licenseKey.isNullOrEmpty()) {
                val metaData = metadata(context)
                if (metaData?.containsKey(AUTO_INIT_ARG) == true && metadata(context)?.getBoolean(AUTO_INIT_ARG) == false) {
                    // If the licenseKey is null and the flag for automatic initialization is set to false, the initialization will fail.
                    // Checking for this beforehand will produce better error outputs, since both values are used to initialize.
                    val errorMsg =
                        "Error: `pspdfkit_automatic_initialize` set to `false` in `AndroidManifest.xml`, " +
                                "but we are trying to auto-initialize without a license key. " +
                                "Please call `PSPDFKit.initialize` explicitely, or use auto-initialization."
                    PdfLog.e(LOG_TAG, errorMsg)
                    throw PSPDFKitNotInitializedException(errorMsg)
                }
            }

            val customFontPaths = getCustomFontsPaths(context)

            val processedCustomFontPaths = processFontPaths(context, customFontPaths)

            PSPDFKit.initialize(context, InitializationOptions(
                licenseKey,
                processedCustomFontPaths
            ))

        }
    }

    /**
     * Reads the custom font path value from the manifest meta-data.
     *
     * @return the configured font paths, or null if none are set.
     */
    @JvmStatic
    fun getCustomFontsPaths(context: Context): String? {
        return try {
            metadata(context)?.getString(FONT_PATH_ARG)
        } catch (t: Throwable) {
            // It is fine to do nothing. We just use a null property.
            null
        }
    }

    /**
     * Reads the value of 'pspdfkit_automatic_initialize' from Android Manifest's root.
     *
     * @return if pspdfkit_automatic_initialize specifies auto initialize state, they will be returned. Otherwise, true will return.
     */
    @JvmStatic
    fun isAutoInitializeEnabled(context: Context): Boolean {
        return try {
            metadata(context)?.getBoolean(
                AUTO_INIT_ARG,
                true
            ) ?: true
        } catch (t: Throwable) {
            // It is fine to do nothing. We just use a true property.
            true
        }
    }

    private fun metadata(context: Context): Bundle? {
        return context.packageManager.getMetaData(context.packageName)
    }

    /**
     * @param context       the context using this manager
     * @param unprocessedPrivatePaths the paths to be processed
     * @return the fully qualified paths after searching the app storage and the assets folder
     */
    private fun processFontPaths(context: Context, unprocessedPrivatePaths: String?): List<String> {
        if (!unprocessedPrivatePaths.isNullOrEmpty()) {
            val paths = unprocessedPrivatePaths.split(*charArrayOf(), ignoreCase = true)

            val pathsToReturn = paths.mapNotNull { currentPath ->
                // a custom assets path means the fonts get copied
                // from the assets folder to app storage
                val sanitizedPathsArray = currentPath.trim().split(*charArrayOf())

                val mutableSanitizedPathsArray = sanitizedPathsArray.toMutableList()

                val firstPart = mutableSanitizedPathsArray.firstOrNull()
                if (firstPart.isNullOrEmpty()) {
                    null
                } else if (firstPart == "assets") {
                    // we expect the remaining items to be the custom assets folder
                    mutableSanitizedPathsArray.removeFirst()

                    // we move any custom assets fonts to app storage
                    // in order to pass their path to the library
                    extractAssetFontsToAppStorage(
                        context,
                        mutableSanitizedPathsArray.joinToString("/")
                    )
                } else {
                    currentPath
                }
            }

            return pathsToReturn.toList()
        }
        return emptyList()
    }

    @JvmStatic
    fun useCustomFonts(context: Context): Boolean = !getCustomFontsPaths(context).isNullOrEmpty()

    /**
     * Extracts supported file types from custom assets folder
     * and copies them into internal app storage.
     *
     * @param customAssetsPath the assets folder path
     * @return the fully qualified path for the assets path in app storage
     */
    private fun extractAssetFontsToAppStorage(context: Context, customAssetsPath: String): String? {
        val dir =
            context.getDir(EXTRACTION_FOLDER, Context.MODE_PRIVATE)

        // copy asset fonts to internal app storage
        val files: Array<out String>? = context.resources.assets.list(customAssetsPath)
        val customAssetsFonts = ArrayList<String>()

        if (files != null) {
            // filter by supported font file extensions
            customAssetsFonts += files.filter { file -> supportedFontFileExtensions.contains(File(file).extension) }

            for (file in customAssetsFonts) {
                val copySuccessFile =
                    dir.resolve(file)

                // only try to copy if the file is not already in app storage
                // it's important to note that this does not update the
                // fonts' contents. this has to be done manually (clear app data)
                if (!copySuccessFile.exists() || copySuccessFile.length() == 0L) {
                    val assetFilePath = customAssetsPath + File.separator + file // ex: /fonts/myfont.ttf
                    try {
                        FileOutputStream(copySuccessFile).use { output ->
                            context.resources.assets.open(assetFilePath).use { input ->
                                input.copyTo(output)
                            }
                        }
                    } catch (exception: FileNotFoundException) {
                        PdfLog.e(
                            LOG_TAG,
                            exception,
                            "Error copying custom font from assets '$assetFilePath' to app storage '$copySuccessFile'."
                        )
                    }
                }
            }
        }

        val privateDir = dir.absolutePath
        val dirFiles = dir.list()
        return if (dirFiles != null && dirFiles.isNotEmpty()) {
            privateDir
        } else {
            null
        }
    }
}
