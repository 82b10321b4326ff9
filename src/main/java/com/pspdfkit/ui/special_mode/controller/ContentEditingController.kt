package com.pspdfkit.ui.special_mode.controller

import com.pspdfkit.ui.special_mode.controller.base.FragmentSpecialModeController

/** Edits the text of the pages of a fragment's document (content editing mode). */
interface ContentEditingController : FragmentSpecialModeController
