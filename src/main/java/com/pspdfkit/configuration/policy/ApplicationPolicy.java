package com.pspdfkit.configuration.policy;

/** Lets an app restrict what the SDK offers to users. */
public abstract class ApplicationPolicy {
}
