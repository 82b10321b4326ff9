package com.pspdfkit.internal.views.inspector.bottomsheet;

/** The view shown in a {@link BottomSheetLayout}; its minimum height is the view's own. */
interface BottomSheetContentViewInterface {
    /** The greatest height, in pixels, that the content can use. */
    int getMaximumHeight();
}
