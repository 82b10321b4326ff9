/*
 * Translates between the SDK's action objects and the engine's FlatBuffers action tables in both
 * directions, including nested sub-actions. Reading walks the sub-actions recursively and builds
 * one action class per type tag. Writing first serializes every nested item, and only then creates
 * the action table from their offsets. On both sides the type tag is the ActionType ordinal, so
 * the order of the enum must match the engine's numbering.
 */
package com.pspdfkit.internal.annotations.actions.flatbuffers

import com.google.flatbuffers.FlatBufferBuilder
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.ActionType
import com.pspdfkit.annotations.actions.GoToAction
import com.pspdfkit.annotations.actions.GoToEmbeddedAction
import com.pspdfkit.annotations.actions.HideAction
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.annotations.actions.RenditionAction
import com.pspdfkit.annotations.actions.ResetFormAction
import com.pspdfkit.annotations.actions.RichMediaExecuteAction
import com.pspdfkit.annotations.actions.UriAction
import com.pspdfkit.internal.fbs.Action as FbsAction
import com.pspdfkit.internal.fbs.AnnotationReference as FbsAnnotationReference

/** Converts actions to and from the engine's form. */
internal object ActionFlatbufferConverters {

    /** The action, or null for a kind of action that the SDK doesn't run. */
    @JvmStatic
    fun toAction(action: FbsAction): Action? {
        // Sub-actions are converted first, depth-first; any that convert to null are dropped
        // instead of failing the parent action.
        val subActions = (0 until action.subActionsLength()).mapNotNull { toAction(action.subActions(it)) }
        // getOrNull turns an unknown type number into null instead of throwing.
        return when (ActionType.entries.getOrNull(action.type().toInt())) {
            ActionType.GOTO -> GoToAction(action.pageIndex(), subActions)
            ActionType.URI -> UriAction(action.uri(), subActions)
            // A kind whose required string or reference is missing from the table also gives null.
            ActionType.GOTO_EMBEDDED -> action.pdfPath()?.let { GoToEmbeddedAction(it, action.pageIndex(), subActions) }
            ActionType.JAVASCRIPT -> action.script()?.let { JavaScriptAction(it, subActions) }
            ActionType.HIDE -> action.hideAction()?.toAction(subActions)
            ActionType.RENDITION -> action.targetAnnotation()?.let {
                // The operation byte indexes the enum's entries, so the enum's order must match
                // the numbers that toFbsAction writes from its ordinal.
                RenditionAction(RenditionAction.RenditionActionType.entries[action.operation().toInt()], it.objectNumber(), subActions)
            }
            ActionType.RICH_MEDIA_EXECUTE -> action.targetAnnotation()?.let {
                RichMediaExecuteAction(RichMediaExecuteAction.RichMediaExecuteActionType.entries[action.operation().toInt()], it.objectNumber(), subActions)
            }
            ActionType.RESET_FORM -> ResetFormAction((0 until action.fieldNamesLength()).map { action.fieldNames(it) }, action.excludeFields(), subActions)
            else -> null
        }
    }

    /** Writes the action; returns its offset in the builder. */
    @JvmStatic
    fun toFbsAction(builder: FlatBufferBuilder, action: Action): Int {
        // Sub-actions are written before this action, because FlatBuffers needs every string,
        // vector and nested table finished before the table that points at them is started.
        val subActions = action.subActions.map { toFbsAction(builder, it) }.toIntArray()
        // An offset of 0 leaves a field absent, so an empty sub-action list writes no vector at
        // all.
        val subActionsOffset = if (subActions.isEmpty()) 0 else FbsAction.createSubActionsVector(builder, subActions)
        val uri = (action as? UriAction)?.uri?.let { builder.createString(it) } ?: 0
        val pdfPath = (action as? GoToEmbeddedAction)?.pdfPath?.let { builder.createString(it) } ?: 0
        val script = (action as? JavaScriptAction)?.script?.let { builder.createString(it) } ?: 0
        val hide = (action as? HideAction)?.toFbsActionOffset(builder) ?: 0
        val targetObjectNumber = when (action) {
            is RenditionAction -> action.screenAnnotationObjectNumber
            is RichMediaExecuteAction -> action.richMediaAnnotationObjectNumber
            else -> null
        }
        // Only the object number of the reference is set; its other fields are written as 0.
        val targetAnnotation = targetObjectNumber?.let { FbsAnnotationReference.createAnnotationReference(builder, 0, it, 0, 0) } ?: 0
        val operation = when (action) {
            is RenditionAction -> action.renditionActionType.ordinal
            is RichMediaExecuteAction -> action.richMediaExecuteActionType.ordinal
            else -> 0
        }
        val fieldNames = (action as? ResetFormAction)?.fieldNames?.map { builder.createString(it) }?.toIntArray()
            ?.let { FbsAction.createFieldNamesVector(builder, it) } ?: 0
        // -1 marks "no page" for actions that have no page index.
        val pageIndex = when (action) {
            is GoToAction -> action.pageIndex
            is GoToEmbeddedAction -> action.pageIndex
            else -> -1
        }
        // For a GoToAction to page 3 with no sub-actions, every offset is 0, the page index is 3,
        // the operation is 0 and the exclude flag is false.
        return FbsAction.createAction(builder, action.type.ordinal.toByte(), pageIndex, uri, pdfPath, script, hide, subActionsOffset,
            targetAnnotation, operation.toByte(), fieldNames, (action as? ResetFormAction)?.shouldExcludeFormFields() ?: false)
    }
}
