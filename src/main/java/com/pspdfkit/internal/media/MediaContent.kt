/*
 * Describes media that an annotation can play. Only fromAnnotation builds it, and it decides the
 * kind: an embedded file from a screen or rich media annotation, or a video URI from a link.
 * Exactly one of mediaFile and uri is set. Autoplay and cover mode are fixed at creation, and
 * isPlaying is the only state that changes afterwards.
 */
package com.pspdfkit.internal.media

import android.net.Uri
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.LinkAnnotation
import com.pspdfkit.annotations.RichMediaAnnotation
import com.pspdfkit.annotations.ScreenAnnotation
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.media.MediaUri

/**
 * The media that an annotation plays over its page: the file that a screen or rich media
 * annotation embeds in the PDF, or the video that a link points at.
 */
class MediaContent private constructor(
    private val annotation: Annotation,
    /** The media file in the PDF; null for a link's video. */
    val mediaFile: EmbeddedFile?,
    /** The video that a link points at; null for media in the PDF. */
    val uri: Uri?,
    private val autoplay: Boolean,
    private val coverMode: CoverMode,
) {
    /** What shows the media before it plays. */
    enum class CoverMode {
        /** Nothing but the page: the annotation's own appearance. */
        NONE,

        /** The media's first frame, in its view over the page. */
        PREVIEW,
    }

    /** Whether the media is playing, as its view last told. */
    var isPlaying: Boolean = false

    /** The annotation that the media belongs to. */
    fun getAnnotation(): Annotation = annotation

    /** The annotation over which the media plays: the annotation itself. */
    fun getMediaAnnotation(): Annotation = annotation

    /** Whether the media starts by itself when its page is shown. */
    fun autoplayEnabled(): Boolean = autoplay

    /**
     * NONE for embedded media, PREVIEW for linked videos.
     */
    fun coverMode(): CoverMode = coverMode

    /**
     * A link qualifies only when its action is a URI action whose URI MediaUri reports as a video.
     * Autoplay is always off for such links.
     */
    companion object {
        /**
         * The media of a screen or rich media annotation that embeds a media file, or of a link to
         * a video; null for any other annotation.
         */
        @JvmStatic
        fun fromAnnotation(annotation: Annotation): MediaContent? = when (annotation) {
            is ScreenAnnotation, is RichMediaAnnotation -> annotation.internal.nativeAnnotation?.let { nativeAnnotation ->
                nativeAnnotation.mediaFile?.let {
                    // Autoplay follows the engine's flag for media activated with the page, and
                    // the file's name and size come from the engine's media file. An annotation
                    // that isn't attached to the engine, or has no media file, gives null.
                    MediaContent(annotation, EmbeddedFile(it.fileName, it.fileSize, it), null, nativeAnnotation.isMediaActivatedWithPage, CoverMode.NONE)
                }
            }
            is LinkAnnotation -> (annotation.action as? UriAction)?.uri?.takeIf { MediaUri.parse(it).isVideoUri }?.let {
                // Nothing on the page shows a linked video, so its view shows the first frame.
                MediaContent(annotation, null, Uri.parse(it), false, CoverMode.PREVIEW)
            }
            else -> null
        }
    }
}
