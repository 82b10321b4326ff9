package com.pspdfkit.internal.contentediting.command

import com.pspdfkit.internal.contentediting.customserializer.UUIDSerializer
import com.pspdfkit.internal.contentediting.models.ClusterRange
import com.pspdfkit.internal.contentediting.models.ContentRef
import com.pspdfkit.internal.contentediting.models.ExternalControlState
import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.jni.NativeContentEditingCommand
import com.pspdfkit.utils.Size
import java.util.UUID
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Inserts a reference to some internal content extracted from a different text block.
 * The reference is a pointer to a range in the text block, so it does not store any content.
 * The [ClusterRange] allows to specify a range of clusters in the text block to be referenced.
 * If it is null, the whole content of the source text block will be referenced.
 */
internal class InsertContentRef(
  destTextBlock: TextBlock,
  size: Size,
  cursor: Int? = null,
  srcTextBlockId: UUID,
  srcTextBlockIndex: Int,
  range: ClusterRange? = null,
) : ContentEditingCommandReturningUpdateInfo<InsertContentRef.Input>(destTextBlock, size) {

  /**
   * Selects which native content-editing operation runs; the serialized Input below must match
   * what INSERT_CONTENT_REF expects.
   */
  override val nativeCommand: NativeContentEditingCommand
    get() = NativeContentEditingCommand.INSERT_CONTENT_REF

  override val inputSerializer: KSerializer<Input> = Input.serializer()

  /**
   * cursor defaults to null and is omitted from the serialized payload under the default kotlinx
   * settings.
   */
  @Serializable
  class Input(
    @Serializable(with = UUIDSerializer::class)
    val textBlockId: UUID,
    val externalControlState: ExternalControlState,
    val contentRef: ContentRef,
    val cursor: Int? = null,
  )

  /**
   * Built once at construction, so later changes to destTextBlock are not reflected. Only a
   * ContentRef pointer to the source block is sent, never its text; a null range references the
   * whole source block.
   */
  override val inputParameters: Input = Input(
    textBlockId = destTextBlock.id,
    externalControlState = destTextBlock.externalControlState,
    contentRef = ContentRef(srcTextBlockId, srcTextBlockIndex, range),
    cursor = cursor,
  )
}
