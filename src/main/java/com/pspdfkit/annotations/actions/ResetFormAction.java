/*
 * Holds the names of the fields to reset and a flag that says whether those names are the fields
 * to reset or the fields to keep. getTargetFormFieldsAsync matches the document's fields against
 * the names by their dotted hierarchy and returns the matches.
 */
package com.pspdfkit.annotations.actions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.forms.FormField;

import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Sets form fields back to their default values: the named fields, or all others. */
public class ResetFormAction extends Action {
    @NonNull private final List<String> fieldNames;
    private final boolean excludeFormFields;

    /**
     * A reset of the fields of the names (a name stands for the field and the fields below it), or
     * with excludeFormFields of all other fields.
     */
    public ResetFormAction(@NonNull List<String> fieldNames, boolean excludeFormFields, @Nullable List<Action> subActions) {
        super(subActions);
        // The caller's list is copied before it is wrapped, so later changes to that list don't
        // change the action.
        this.fieldNames = Collections.unmodifiableList(new ArrayList<>(fieldNames));
        this.excludeFormFields = excludeFormFields;
    }

    @NonNull
    @Override
    public ActionType getType() {
        return ActionType.RESET_FORM;
    }

    @NonNull
    public List<String> getFieldNames() {
        return fieldNames;
    }

    /** True when the fields of the action are kept and all others are reset. */
    public boolean shouldExcludeFormFields() {
        return excludeFormFields;
    }

    /** The fields of the document that the action names. */
    @NonNull
    public Single<List<FormField>> getTargetFormFieldsAsync(@NonNull PdfDocument document) {
        // The form provider is read only when the Single is subscribed. An error during the scan
        // reaches the subscriber.
        return Single.fromCallable(() -> {
            final List<FormField> targets = new ArrayList<>();
            for (FormField formField : document.getFormProvider().getFormFields()) {
                for (String fieldName : fieldNames) {
                    // A name matches its own field and every field below it by dotted name. For
                    // example, "address" matches "address" and "address.city" but not
                    // "addressLine". The result is the named fields whether or not
                    // excludeFormFields is set.
                    if (formField.getName().equals(fieldName) || formField.getName().startsWith(fieldName + ".")) {
                        targets.add(formField);
                        // Stops at the first matching name, so a field covered by several names is
                        // added only once.
                        break;
                    }
                }
            }
            return targets;
        });
    }
}
