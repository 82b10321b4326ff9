package com.pspdfkit.internal.views.page.handler;

/**
 * Empty internal base class for page mode handlers.
 */
public abstract class PageModeHandlerBase {
}
