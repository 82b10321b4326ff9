package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** Runs a JavaScript script. */
public class JavaScriptAction extends Action {
    @NonNull private final String script;

    public JavaScriptAction(@NonNull String script, @Nullable List<Action> subActions) {
        super(subActions);
        this.script = script;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.JAVASCRIPT;
    }

    @NonNull
    public String getScript() {
        return script;
    }
}
