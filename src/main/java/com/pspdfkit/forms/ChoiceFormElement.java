/*
 * Gives a combo box or list box widget access to its field's options and selected indexes, all
 * read and written through the field's native control. The indexes that both selection methods use
 * are positions in the list that getOptions returns.
 */
package com.pspdfkit.forms;

import androidx.annotation.NonNull;

import com.pspdfkit.annotations.WidgetAnnotation;

import java.util.ArrayList;
import java.util.List;

/** The widget of a field whose value is chosen from options: a combo box or a list box. */
public abstract class ChoiceFormElement extends FormElement {

    protected ChoiceFormElement(@NonNull FormField formField, @NonNull WidgetAnnotation annotation) {
        super(formField, annotation);
    }

    @NonNull
    public List<FormOption> getOptions() {
        List<FormOption> options = new ArrayList<>();
        // Builds a new list on every call, so changing the list has no effect on the field. Each
        // option carries only its label.
        for (String label : getNativeFormControl().getOptionLabels()) options.add(new FormOption(label));
        return options;
    }

    /** The indexes (into the options) of the options selected. */
    @NonNull
    public List<Integer> getSelectedIndexes() {
        return getNativeFormControl().getSelectedIndexes();
    }

    /** Selects the options of the indexes; several only where the field allows it. */
    public void setSelectedIndexes(@NonNull List<Integer> selectedIndexes) {
        getNativeFormControl().setSelectedIndexes(selectedIndexes);
    }
}
