/*
 * Declares an empty abstract class with no fields, methods or declared supertypes.
 */
package com.pspdfkit.internal.views.page.handler;

public abstract class BaseAnnotationPageModeHandler {
}
