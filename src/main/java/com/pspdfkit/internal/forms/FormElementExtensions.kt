/*
 * Reads a form element's input format and format string from the JavaScript in its form-changed
 * action. It wraps value changes in RxJava Completable or Single sources that run on the owning
 * document's metadata scheduler and fail at once when the element has no document. Choice-field
 * updates pass the current contents through the native keystroke event, then write the returned
 * value back as selected options or combo box custom text. getContents and setContents convert
 * between selected options and a comma-joined label string. With JavaScript disabled or no
 * document, keystroke events accept the contents unchanged, and text fields get the change applied
 * to the range directly.
 */
package com.pspdfkit.internal.forms

import androidx.annotation.NonNull
import androidx.annotation.Nullable
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.jni.NativeTextRange
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

@Nullable
internal fun FormElement.getFormatString(): String? {
    val actionJS = getJavaScriptActionString() ?: return null
    // Captures the quoted argument of a keystroke call, e.g. AFDate_Keystroke("dd/mm/yyyy") gives
    // dd/mm/yyyy, and yields null when nothing matches.
    return Regex("AF\\w+_Keystroke.*\\(\"(.*)\"\\)").find(actionJS)?.groupValues?.get(1)
}

@NonNull
internal fun FormElement.getInputFormat(): TextInputFormat {
    val actionJS = getJavaScriptActionString() ?: return TextInputFormat.NORMAL

    // Checked in this order, so a script containing both number and date keystroke calls is
    // reported as NUMBER.
    return when {
        actionJS.contains("AFNumber_Keystroke") -> TextInputFormat.NUMBER
        actionJS.contains("AFDate_Keystroke") -> TextInputFormat.DATE
        actionJS.contains("AFTime_Keystroke") -> TextInputFormat.TIME
        else -> TextInputFormat.NORMAL
    }
}

@Nullable
internal fun FormElement.getJavaScriptActionString(): String? {
    // Only the FORM_CHANGED additional action is read, and any action that isn't JavaScript yields
    // null.
    val action = getAnnotation().getInternal().getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED)
    return (action as? JavaScriptAction)?.script
}

internal fun FormElement.executeAsync(block: FormElement.() -> Unit): Completable {
    val document = getAnnotation().getInternal().getInternalDocument()
    // The document is checked at call time, so a detached element gets an already-failed source
    // rather than an error on subscription.
    if (document == null) {
        return Completable.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))
    }
    // The block runs only on subscription, on the scheduler from getMetadataScheduler(5), not on
    // the caller's thread.
    return Completable.fromAction { block() }.subscribeOn(
            document.getMetadataScheduler(5))
}

@JvmName("executeAsync")
internal fun <R : Any> FormElement.executeAsyncWithResult(callback: FormElement.() -> R): Single<R> {
    val document = getAnnotation().getInternal().getInternalDocument()
    if (document == null) {
        return Single.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))
    }
    return Single.fromCallable { callback() }.subscribeOn(
            document.getMetadataScheduler(5))
}

internal fun CheckBoxFormElement.toggleSelectionAsync(): Single<Boolean> = executeAsyncWithResult {
    toggleSelection()
}

internal fun RadioButtonFormElement.selectAsync(): Single<Boolean> = executeAsyncWithResult {
    select()
}

internal fun TextFormElement.setTextAsync(text: String): Single<Boolean> = executeAsyncWithResult {
    setText(text)
}

internal fun ComboBoxFormElement.setCustomValueAsync(customValue: String?): Single<Boolean> =
        executeAsyncWithResult {
            // The keystroke event and content update run only when setCustomText accepted the
            // value, and the Single emits that flag.
            val canSet = setCustomText(customValue)
            if (canSet) {
                executeKeystrokeEventAndUpdateContents()
            }
            return@executeAsyncWithResult canSet
        }

internal fun ChoiceFormElement.setSelectedIndexesAsync(selectedIndexes: List<Int>): Completable {
    return executeAsync {
        // The qualified receiver is needed because the lambda's receiver is the FormElement, which
        // has no selectedIndexes.
        this@setSelectedIndexesAsync.selectedIndexes = selectedIndexes
        executeKeystrokeEventAndUpdateContents()
    }
}

internal fun ChoiceFormElement.executeKeystrokeEventAndUpdateContents() {
    // Reads the contents just set and feeds them to the keystroke event, so a script may replace
    // the value before it is written back.
    val result = executeKeystrokeEvent(getContents())
    val (newValue, error) = result
    // A script error or a rejected change (no value) leaves the current contents untouched.
    if (error != null || newValue == null) {
        return
    }
    setContents(newValue)
}

// Combo boxes report their custom text when set, otherwise the labels of the selected options.
internal fun ChoiceFormElement.getContents(): String =
    (this as? ComboBoxFormElement)?.customText ?: selectedIndexes.joinToString(",") { options[it].label }

// A value that isn't a single option is split at commas; if any part isn't an option,
// the whole value is kept as combo box custom text instead.
internal fun ChoiceFormElement.setContents(value: String?) {
    if (value == null) {
        if (this is ComboBoxFormElement) {
            setCustomText(null)
        }
        selectedIndexes = emptyList()
    } else {
        // An exact single-label match wins before any splitting, so a label containing a comma
        // such as "a,b" is selected as one option.
        val optionIndex = getOptionIndex(value)
        if (optionIndex >= 0) {
            selectedIndexes = listOf(optionIndex)
        } else {
            val values = value.split(",")
            // With options A and B, "A,B" selects [0, 1], while "A,C" leaves the selection alone
            // and, for a combo box, stores "A,C" as custom text.
            if (values.any { !isOption(it) }) {
                if (this is ComboBoxFormElement) {
                    setCustomText(value)
                }
                return
            }
            selectedIndexes = values.map { getOptionIndex(it) }
        }
    }
}

private fun ChoiceFormElement.isOption(value: String) = getOptionIndex(value) >= 0

private fun ChoiceFormElement.getOptionIndex(value: String) =
    options.indexOfFirst { it.label == value }

internal fun ChoiceFormElement.executeKeystrokeEvent(contents: String): KeystrokeEventResult {
    val document = getAnnotation().getInternal().getInternalDocument()
    if (document == null || !document.javaScriptProvider.isJavaScriptEnabled) {
        return KeystrokeEventResult(contents, null)
    }
    val result = formField.internal.nativeFormControl.executeKeystrokeEventForComboOrListFields(contents)
    // A result is accepted when there is no error and the event's rc isn't false, and a missing
    // event also counts as accepted. Otherwise the value is null and the error message, which may
    // itself be null, is returned.
    return if (result.getError() == null && (result.getEvent()?.rc ?: true)) KeystrokeEventResult(result.getValue()?.stringValue, null) else KeystrokeEventResult(null, result.getError()?.message)
}

internal fun TextFormElement.executeKeystrokeEvent(contents: String, change: String, range: Range, willCommit: Boolean): KeystrokeEventResult {
    val document = annotation.internal.internalDocument
    if (document == null || !document.javaScriptProvider.isJavaScriptEnabled) {
        // For example, contents "abc" with startPosition 1, endPosition 2 and change "X" gives
        // "aXc".
        return KeystrokeEventResult(contents.replaceRange(
            range.startPosition, range.endPosition, change).toString(), null)
    }
    // The native selection is given as a start position plus a length, not an end position.
    val selection = NativeTextRange(range.startPosition, range.length, ArrayList(), ArrayList())
    val result = formField.internal.nativeFormControl.executeKeystrokeEventForTextSelection(contents, change, selection, willCommit)
    // Uses the same acceptance rule as the choice-field variant above.
    return if (result.getError() == null && (result.getEvent()?.rc ?: true)) KeystrokeEventResult(result.getValue()?.stringValue, null) else KeystrokeEventResult(null, result.getError()?.message)
}
