/*
 * Declares an empty abstract base type with no members or behavior.
 */
package com.pspdfkit.internal.views.page.subview;

public abstract class PageSubviewBase {}
