/*
 * Holds the URI string of a link-opening action. The string may be null and is fixed when the
 * action is created.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Objects;

/** Opens a URI. */
public class UriAction extends Action {
    @Nullable private final String uri;

    public UriAction(@Nullable String uri) {
        this(uri, null);
    }

    public UriAction(@Nullable String uri, @Nullable List<Action> subActions) {
        super(subActions);
        this.uri = uri;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.URI;
    }

    @Nullable
    public String getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object o) {
        // Equality compares only the URI and treats null safely: two actions with null URIs are
        // equal, and sub-actions are ignored.
        return o instanceof UriAction && Objects.equals(((UriAction) o).uri, uri);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null URI, which matches equals.
        return Objects.hashCode(uri);
    }
}
