/*
 * Builds the SDK's form fields and elements over the engine's form manager. It caches them so that
 * repeated lookups return the same objects: fields are keyed by engine field, and elements by the
 * engine annotation's identifier. An element is made lazily from its widget annotation after its
 * field has been found or created, and listing the fields fills the same field cache. Both caching
 * methods are synchronized on this provider, which guards the two maps.
 */
package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.FormField
import com.pspdfkit.forms.FormProvider
import com.pspdfkit.forms.FormType
import com.pspdfkit.forms.ListBoxFormElement
import com.pspdfkit.forms.PushButtonFormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.SignatureFormElement
import com.pspdfkit.forms.SignatureFormField
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.internal.jni.NativeFormField
import com.pspdfkit.internal.jni.NativeFormManager
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * The form of a document, kept by the engine. Each engine field gets one Java field, and each widget
 * annotation one form element, made when first asked for.
 */
class FormProviderImpl(private val document: InternalPdfDocument) : FormProvider {

    private val formFields = HashMap<NativeFormField, FormField>()
    private val formElements = HashMap<Long, FormElement>()

    /**
     * Read from the document on each use rather than stored.
     */
    private val formManager: NativeFormManager
        get() = document.nativeDocument.formManager

    @Synchronized
    override fun getFormElementForAnnotation(annotation: WidgetAnnotation): FormElement? {
        // A widget that isn't attached to the engine has no native annotation, so it gets no
        // element and nothing is cached.
        val nativeAnnotation = annotation.internal.nativeAnnotation ?: return null
        formElements[nativeAnnotation.identifier]?.let { return it }
        val nativeFormField = formManager.getFormFieldForAnnotation(nativeAnnotation) ?: return null
        // Shares one FormField among all widgets that belong to the same engine field.
        val formField = formFields.getOrPut(nativeFormField) { FormField(InternalFormField(nativeFormField)) }
        val formElement = when (formField.type) {
            FormType.TEXT -> TextFormElement(formField, annotation)
            FormType.CHECKBOX -> CheckBoxFormElement(formField, annotation)
            FormType.RADIOBUTTON -> RadioButtonFormElement(formField, annotation)
            FormType.COMBOBOX -> ComboBoxFormElement(formField, annotation)
            FormType.LISTBOX -> ListBoxFormElement(formField, annotation)
            FormType.PUSHBUTTON -> PushButtonFormElement(formField, annotation)
            FormType.SIGNATURE -> SignatureFormElement(formField, annotation, SignatureFormField(document, nativeFormField))
        }
        formElements[nativeAnnotation.identifier] = formElement
        return formElement
    }

    @Synchronized
    override fun getFormFields(): List<FormField> =
        formManager.formFields.map { nativeFormField -> formFields.getOrPut(nativeFormField) { FormField(InternalFormField(nativeFormField)) } }

    override fun resetFormFields(formFields: List<FormField>, exclude: Boolean) {
        val listed = formFields.map { it.internal.nativeFormField }
        // With exclude, every field that isn't listed is reset. For fields A, B and C and the list
        // [A], B and C are reset; without exclude only A is reset.
        val fields = if (exclude) formManager.formFields.filter { it !in listed } else listed
        fields.forEach { it.formControl.reset() }
    }
}
