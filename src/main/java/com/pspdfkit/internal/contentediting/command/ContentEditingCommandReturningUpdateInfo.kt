package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.ContentEditingCommand
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo
import com.pspdfkit.internal.jni.NativeContentEditingResult
import com.pspdfkit.utils.Size
import kotlinx.serialization.KSerializer

/**
 * Implements behavior for content editing commands that return updated info about the text block
 * in which the commands work.
 */
internal abstract class ContentEditingCommandReturningUpdateInfo<InputType : Any>(val textBlock: TextBlock, val pageSize: Size?) :
    ContentEditingCommand<InputType, UpdateInfo>() {
    /**
     * Runs after the native result has been deserialized, so the text block holds the update info
     * returned by the command that just ran.
     */
    override fun onResultConverted(
        result: UpdateInfo,
        nativeResult: NativeContentEditingResult
    ) {
        textBlock.setNewUpdateInfo(result, pageSize)
    }

    /**
     * Every subclass decodes its native result as UpdateInfo, whatever its input type.
     */
    override val resultDeserializer: KSerializer<out UpdateInfo> = UpdateInfo.serializer()
}
