package com.pspdfkit.jetpack.compose.interactors

/** The listeners that a DocumentView attaches to the document it shows. */
public class DocumentManager(
    public val documentListener: DocumentListener,
    public val annotationListener: AnnotationListener,
    public val uiListener: UiListener
)

/** A [DocumentManager] whose listeners do nothing. */
public fun getDefaultDocumentManager(): DocumentManager = DocumentManager(DocumentListener(), AnnotationListener(), UiListener())
