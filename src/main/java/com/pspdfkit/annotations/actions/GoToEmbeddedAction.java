/*
 * Holds an embedded file's name and the page to open it at, both fixed when the action is created,
 * along with its sub-actions. Without an equals override, instances compare by identity.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Opens a PDF file embedded in the document, at a page. */
public class GoToEmbeddedAction extends Action {
    @NonNull private final String pdfPath;
    private final int pageIndex;

    public GoToEmbeddedAction(@NonNull String pdfPath, int pageIndex, @Nullable List<Action> subActions) {
        super(subActions);
        this.pdfPath = pdfPath;
        this.pageIndex = pageIndex;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.GOTO_EMBEDDED;
    }

    /** The name of the embedded file. */
    @NonNull
    public String getPdfPath() {
        return pdfPath;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
