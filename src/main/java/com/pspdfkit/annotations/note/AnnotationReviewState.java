/*
 * Lists the states a reviewer can give an annotation, with NONE for no decision.
 */
package com.pspdfkit.annotations.note;

/** Where the review of an annotation stands. */
public enum AnnotationReviewState {
    NONE,
    ACCEPTED,
    REJECTED,
    CANCELLED,
    COMPLETED
}
