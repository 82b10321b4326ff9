package com.pspdfkit.internal.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.pspdfkit.utils.PdfLog

/**
 * Clipboard utilities
 */
object ClipboardUtils {

    /**
     * Sets the current clipboard ClipData
     *
     * @param data The clipboard data
     * @param context optional context
     * @param successStringRes string for success, if provided (and [context] is provided) a Toast
     * will be shown upon success
     * @param failureStringRes string of failure, see successStringRes
     * @param toastDuration toast duration. See [Toast.LENGTH_SHORT]
     *
     * @return true on success
     */
    @JvmStatic
    @JvmOverloads
    fun setClipboardData(
        data: ClipData,
        context: Context? = null,
        successStringRes: Int = 0,
        failureStringRes: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT,
    ): Boolean {
        // Without a context this falls back to the provider, which throws if it was never set; a
        // missing clipboard service returns false.
        val clipboard = ContextCompat.getSystemService(
            context ?: ApplicationContextProvider.applicationContext,
            ClipboardManager::class.java,
        ) ?: return false
        var success = false
        // Any Throwable from the clipboard is logged and reported as false, so callers never see
        // the exception.
        try {
            clipboard.setPrimaryClip(data)
            success = true
        } catch (t: Throwable) {
            PdfLog.w("PSPDFKit.Text", t, "Error on setPrimaryClip")
        }
        // Toasts are shown only on the main thread and only with a passed context; the fallback
        // context never shows one.
        if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
            // Show toast if required
            val message = when {
                // Zero means no resource was given, so no toast is shown for that outcome.
                success && successStringRes > 0 -> context.getString(successStringRes)
                !success && failureStringRes > 0 -> context.getString(failureStringRes)
                else -> null
            }
            message?.let { Toast.makeText(context, it, toastDuration).show() }
        }
        return success
    }

    /**
     * Sets the current clipboard text data
     *
     * @param text the text
     * @param label optional label
     * @param context optional context
     * @param successStringRes string for success, if provided (and [context] is provided) a Toast
     * will be shown upon success
     * @param failureStringRes string of failure, see successStringRes
     * @param toastDuration toast duration. See [Toast.LENGTH_SHORT]
     *
     * @return true on success and non empty [text]
     */
    @JvmStatic
    @JvmOverloads
    fun setClipboardText(
        text: CharSequence?,
        label: CharSequence? = "",
        context: Context? = null,
        successStringRes: Int = 0,
        failureStringRes: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT,
    ): Boolean {
        // Null or empty text returns false without touching the clipboard, so nothing is cleared
        // and no toast appears.
        val newText = if (text.isNullOrEmpty()) null else text
        return (newText != null) && setClipboardData(
            data = ClipData.newPlainText(label, newText),
            context = context,
            successStringRes = successStringRes,
            failureStringRes = failureStringRes,
            toastDuration = toastDuration,
        )
    }
}
