/*
 * Lists the access rights a PDF can grant, one constant for each permission checked.
 */
package com.pspdfkit.document;

/** Permissions that a PDF document grants (the PDF's user access permissions). */
public enum DocumentPermissions {
    PRINTING,
    MODIFICATION,
    EXTRACT,
    ANNOTATIONS_AND_FORMS,
    FILL_FORMS,
    EXTRACT_ACCESSIBILITY,
    ASSEMBLE,
    PRINT_HIGH_QUALITY
}
