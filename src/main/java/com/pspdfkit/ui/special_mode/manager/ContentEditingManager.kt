/*
 * Pairs add and remove for the listeners of content editing mode; the nested interface has one
 * call for the start of the mode and one for its end.
 */
package com.pspdfkit.ui.special_mode.manager

import com.pspdfkit.ui.special_mode.controller.ContentEditingController

/** Tells of the content-editing mode starting and ending. */
interface ContentEditingManager {
    fun addOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)

    fun removeOnContentEditingModeChangeListener(listener: OnContentEditingModeChangeListener)

    /** Hears of the content-editing mode starting and ending, with the controller of the mode. */
    interface OnContentEditingModeChangeListener {
        fun onEnterContentEditingMode(controller: ContentEditingController)

        fun onExitContentEditingMode(controller: ContentEditingController)
    }
}
