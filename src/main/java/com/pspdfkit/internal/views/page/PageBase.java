/*
 * Empty abstract base type with no members or behavior.
 */
package com.pspdfkit.internal.views.page;

public abstract class PageBase {
}
