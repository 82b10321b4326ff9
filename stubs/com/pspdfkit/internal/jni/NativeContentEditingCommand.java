// Stand-in for the native PDF engine, which can't be had: the commands of its content editor.
package com.pspdfkit.internal.jni;

public enum NativeContentEditingCommand {
    GET_TEXT_BLOCKS,
    DETECT_PARAGRAPHS,
    LAYOUT,
    INSERT_CONTENT_REF,
    INSERT_TEXT,
    DELETE_RANGE,
    APPLY_FORMAT,
    CREATE_TEXT_BLOCK,
    SAVE,
    RENDER_TEXT_BLOCK,
}
