/*
 * Carries single text values between the SDK's PdfValue and the engine's PDF objects or XMP
 * records; a null passes through as null.
 */
package com.pspdfkit.internal.document

import com.pspdfkit.document.PdfValue
import com.pspdfkit.internal.jni.NativePdfObject
import com.pspdfkit.internal.jni.NativeXMPMetadataRecord

/** Converts metadata values between the SDK and the engine. Only text values are carried. */
internal object MetadataConverters {

    /**
     * An engine object without a string gives null, so entries that aren't text are dropped.
     */
    fun nativePdfObjectToPdfValue(nativeObject: NativePdfObject?): PdfValue? = nativeObject?.string?.let { PdfValue(it) }

    fun pdfValueToNativePdfObject(value: PdfValue?): NativePdfObject? = value?.let { NativePdfObject.createString(it.string) }

    fun nativeXmpObjectToPdfValue(record: NativeXMPMetadataRecord?): PdfValue? = record?.value?.let { PdfValue(it) }
}
