package com.pspdfkit.configuration.policy;

/** The policy used when an app sets none: nothing is restricted. */
public class DefaultApplicationPolicy extends ApplicationPolicy {
}
