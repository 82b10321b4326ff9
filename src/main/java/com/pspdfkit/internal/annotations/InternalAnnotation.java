/*
 * Keeps an annotation's property map together with, once it is attached to a page, a holder for
 * its engine annotation taken from the shared cache, plus the listeners that hear of its changes.
 * Every change in the property map arrives in onPropertyChanged, which tells the annotation's own
 * listeners and then the attached provider. Changed properties reach the engine only through the
 * synchronize methods, and these do nothing until onAttached has set the provider and holder;
 * onDetached clears both again. SDK-side state such as the tool variant, the comment-thread flag
 * and a content resource is kept here, outside the property map.
 */
package com.pspdfkit.internal.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;
import com.pspdfkit.annotations.measurements.MeasurementMode;
import com.pspdfkit.annotations.measurements.MeasurementPrecision;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.annotations.actions.AdditionalActions;
import com.pspdfkit.internal.annotations.resources.AnnotationResource;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.measurements.MeasurementHelpersKt;
import com.pspdfkit.internal.utilities.measurements.MeasurementLabelValue;
import com.pspdfkit.internal.utilities.measurements.MeasurementProperties;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's side of an annotation: its property map, its engine annotation once it is attached to a
 * page, and the listeners told of its changes.
 */
public final class InternalAnnotation implements AnnotationPropertyMap.OnPropertyChangeListener {
    @NonNull private final Annotation annotation;
    @NonNull private final AnnotationPropertyMap properties;
    /**
     * Copy-on-write lets a listener add or remove listeners while onPropertyChanged is looping
     * over this list, without a concurrent modification error.
     */
    private final List<AnnotationProvider.OnAnnotationUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable private InternalPdfDocument document;
    @Nullable private AnnotationProviderImpl provider;
    @Nullable private NativeAnnotationHolder nativeAnnotationHolder;
    @NonNull private AnnotationToolVariant variant = AnnotationToolVariant.defaultVariant();
    private boolean instantCommentRoot;
    @Nullable private AnnotationResource annotationResource;

    public InternalAnnotation(@NonNull Annotation annotation, @NonNull AnnotationPropertyMap properties) {
        this.annotation = annotation;
        this.properties = properties;
        // From here on, changes in the map reach onPropertyChanged.
        properties.setOnPropertyChangeListener(this);
    }

    @NonNull
    public AnnotationPropertyMap getProperties() {
        return properties;
    }

    /** An id that stays the same for the annotation's life, also across saving. */
    @NonNull
    public String getUuid() {
        // Once an id is stored, every later call returns that same string; only the first call on
        // an annotation without one generates it.
        String uuid = properties.getString(UUID);
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString();
            // Taken in without marking it dirty: looking an annotation up is no edit to write (which the licence may refuse).
            final AnnotationPropertyMap withUuid = new AnnotationPropertyMap(properties);
            withUuid.put(UUID, uuid);
            properties.setProperties(withUuid);
        }
        return uuid;
    }

    @Nullable
    public InternalPdfDocument getInternalDocument() {
        return document;
    }

    @Nullable
    public NativeAnnotation getNativeAnnotation() {
        // The field is read once into a local, so the null check and the call use the same holder
        // even if onDetached runs in between.
        NativeAnnotationHolder holder = nativeAnnotationHolder;
        return holder == null ? null : holder.getNativeAnnotation();
    }

    /** Joins the annotation to its engine annotation on a page of the document. */
    void onAttached(@NonNull InternalPdfDocument document, @NonNull AnnotationProviderImpl provider, @NonNull NativeAnnotation nativeAnnotation) {
        this.document = document;
        this.provider = provider;
        // The engine annotation is registered in the shared cache with the provider's manager, so
        // the holder can find it again by identifier after the cache lets it go; this object keeps
        // the holder, not the engine annotation.
        this.nativeAnnotationHolder = Modules.getNativeAnnotationCache().putNativeAnnotation(nativeAnnotation, provider.getNativeAnnotationManager());
        // Also links the public annotation object to the same engine annotation.
        PlatformAnnotationHolder.setPlatformAnnotation(annotation, nativeAnnotation);
    }

    void onDetached() {
        NativeAnnotationHolder holder = nativeAnnotationHolder;
        // The cache entry is released before the references are cleared; afterwards
        // getNativeAnnotation returns null and both synchronize methods return false until the
        // next onAttached.
        if (holder != null) Modules.getNativeAnnotationCache().removeNativeAnnotation(holder);
        nativeAnnotationHolder = null;
        provider = null;
        document = null;
    }

    /** Writes the changed properties to the engine when the annotation is attached; true when something was written. */
    public boolean synchronizeToNativeObjectIfAttached() {
        NativeAnnotation nativeAnnotation = getNativeAnnotation();
        AnnotationProviderImpl annotationProvider = provider;
        // A detached annotation is left untouched and false is returned.
        if (nativeAnnotation == null || annotationProvider == null) return false;
        return properties.synchronizeToNativeObject(annotationProvider, nativeAnnotation);
    }

    /** Writes the changed properties like {@link #synchronizeToNativeObjectIfAttached()}; with notifyUpdate the annotation's listeners hear of a change. */
    public boolean synchronizeToNativeObjectIfAttached(boolean notifyUpdate) {
        // The provider is read before synchronizing, so the provider that gets notified is the one
        // that was attached when the write happened.
        final AnnotationProviderImpl annotationProvider = provider;
        final boolean written = synchronizeToNativeObjectIfAttached();
        // Notifies only when something was actually written, so a synchronization with nothing
        // changed raises no update event.
        if (written && notifyUpdate && annotationProvider != null) {
            annotationProvider.notifyAnnotationUpdated(annotation);
        }
        return written;
    }

    /** Sets the points of a line, polyline or polygon; they reach the engine with the next synchronization. */
    public void setPointsWithoutCoreSync(@NonNull List<PointF> points) {
        // The list itself is copied, so later changes to the caller's list don't alter the stored
        // points; the PointF objects are shared.
        properties.put(POINTS, new ArrayList<>(points));
    }

    /**
     * Sets the contents to the measurement label computed from the annotation's points (or box) and
     * scale, with the document's secondary unit; true when the contents changed.
     */
    public boolean updateMeasurementContentsString() {
        Scale scale = properties.get(MEASUREMENT_SCALE, Scale.class);
        MeasurementMode mode = MeasurementHelpersKt.getMeasurementModeFromAnnotationType(annotation.getType());
        // Without a stored scale, or for a type that has no measurement mode, the contents stay as
        // they are and false is returned.
        if (scale == null || mode == null) return false;
        // The precision is stored as its ordinal; when none is stored, TWO_DP is used.
        MeasurementPrecision precision = MeasurementPrecision.values()[properties.getInteger(MEASUREMENT_PRECISION, MeasurementPrecision.TWO_DP.ordinal())];
        // The secondary unit comes from the document only while the annotation is attached; a
        // detached annotation passes null.
        InternalPdfDocument internalDocument = document;
        MeasurementProperties measurementProperties = new MeasurementProperties(scale, precision, mode,
            internalDocument == null ? null : internalDocument.getSecondaryMeasurementUnit());
        RectF box = annotation.getBoundingBox();
        MeasurementLabelValue label;
        if (annotation.getType() == AnnotationType.CIRCLE) {
            // Passes the box's width and, as height, top minus bottom, which is positive in PDF
            // coordinates because top lies above bottom: a box with left 0, top 80, right 40,
            // bottom 0 passes 40 and 80.
            label = MeasurementHelpersKt.circleSizeToAreaLabelValue(measurementProperties, box.width(), box.top - box.bottom);
        } else if (annotation.getType() == AnnotationType.SQUARE) {
            // A square is measured as the polygon of its four corners, clockwise from the top
            // left: the box left 0, top 100, right 50, bottom 0 gives (0,100), (50,100), (50,0),
            // (0,0).
            label = MeasurementHelpersKt.pdfPointsToMeasurementLabelValue(measurementProperties, Arrays.asList(new PointF(box.left, box.top),
                new PointF(box.right, box.top), new PointF(box.right, box.bottom), new PointF(box.left, box.bottom)));
        } else {
            // Other measurement types use their stored points; with none stored, no label is made
            // and false is returned.
            @SuppressWarnings("unchecked") List<PointF> points = properties.get(POINTS, List.class);
            label = points == null ? null : MeasurementHelpersKt.pdfPointsToMeasurementLabelValue(measurementProperties, points);
        }
        // Contents that already equal the label are not set again, so an unchanged result causes
        // no property change and no listener calls.
        if (label == null || label.getLabel().equals(annotation.getContents())) return false;
        annotation.setContents(label.getLabel());
        return true;
    }

    /** The action run on the event (for a widget also one of its form field's), or null. */
    @Nullable
    public Action getAdditionalAction(@NonNull AnnotationTriggerEvent event) {
        AdditionalActions actions = properties.get(ADDITIONAL_ACTIONS, AdditionalActions.class);
        // Null when the annotation has no additional actions, or has none for this event.
        return actions == null ? null : actions.getAction(event);
    }

    @NonNull
    public AnnotationToolVariant getVariant() {
        return variant;
    }

    public void setVariant(@NonNull AnnotationToolVariant variant) {
        this.variant = variant;
    }

    /** Whether the annotation starts a thread of comments. */
    public boolean hasInstantComments() {
        return instantCommentRoot;
    }

    public void markAsInstantCommentRoot() {
        instantCommentRoot = true;
    }

    /** Where the annotation's content (such as a stamp's image) comes from when not from its document; null for the document. */
    @Nullable
    public AnnotationResource getAnnotationResource() {
        return annotationResource;
    }

    public void setAnnotationResource(@Nullable AnnotationResource annotationResource) {
        this.annotationResource = annotationResource;
    }

    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        // A listener that is already registered is not added again, so it is called once per
        // change.
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Tells the annotation's listeners, and those of its document, that it changed. */
    @Override
    public void onPropertyChanged(int property, @Nullable Object oldValue, @Nullable Object newValue) {
        // The annotation's own listeners are told first and the provider after them, and only
        // while the annotation is attached; a detached annotation reaches only its own listeners.
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : listeners) listener.onAnnotationUpdated(annotation);
        AnnotationProviderImpl annotationProvider = provider;
        if (annotationProvider != null) annotationProvider.notifyAnnotationUpdated(annotation);
    }
}
