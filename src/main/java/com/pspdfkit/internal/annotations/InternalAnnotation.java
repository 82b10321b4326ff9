package com.pspdfkit.internal.annotations;

import static com.pspdfkit.internal.annotations.AnnotationPropertyConstants.*;

import android.graphics.PointF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.ui.special_mode.controller.AnnotationToolVariant;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The SDK's side of an annotation: its property map, its engine annotation once it is attached to a
 * page, and the listeners told of its changes.
 */
public final class InternalAnnotation implements AnnotationPropertyMap.OnPropertyChangeListener {
    @NonNull private final Annotation annotation;
    @NonNull private final AnnotationPropertyMap properties;
    private final List<AnnotationProvider.OnAnnotationUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    @Nullable private InternalPdfDocument document;
    @Nullable private AnnotationProviderImpl provider;
    @Nullable private NativeAnnotationHolder nativeAnnotationHolder;
    @NonNull private AnnotationToolVariant variant = AnnotationToolVariant.defaultVariant();
    private boolean instantCommentRoot;

    public InternalAnnotation(@NonNull Annotation annotation, @NonNull AnnotationPropertyMap properties) {
        this.annotation = annotation;
        this.properties = properties;
        properties.setOnPropertyChangeListener(this);
    }

    @NonNull
    public AnnotationPropertyMap getProperties() {
        return properties;
    }

    /** An id that stays the same for the annotation's life, also across saving. */
    @NonNull
    public String getUuid() {
        String uuid = properties.getString(UUID);
        if (uuid == null) {
            uuid = java.util.UUID.randomUUID().toString();
            properties.put(UUID, uuid);
        }
        return uuid;
    }

    @Nullable
    public InternalPdfDocument getInternalDocument() {
        return document;
    }

    @Nullable
    public NativeAnnotation getNativeAnnotation() {
        NativeAnnotationHolder holder = nativeAnnotationHolder;
        return holder == null ? null : holder.getNativeAnnotation();
    }

    /** Joins the annotation to its engine annotation on a page of the document. */
    void onAttached(@NonNull InternalPdfDocument document, @NonNull AnnotationProviderImpl provider, @NonNull NativeAnnotation nativeAnnotation) {
        this.document = document;
        this.provider = provider;
        this.nativeAnnotationHolder = Modules.getNativeAnnotationCache().putNativeAnnotation(nativeAnnotation, provider.getNativeAnnotationManager());
        PlatformAnnotationHolder.setPlatformAnnotation(annotation, nativeAnnotation);
    }

    void onDetached() {
        NativeAnnotationHolder holder = nativeAnnotationHolder;
        if (holder != null) Modules.getNativeAnnotationCache().removeNativeAnnotation(holder);
        nativeAnnotationHolder = null;
        provider = null;
        document = null;
    }

    /** Writes the changed properties to the engine when the annotation is attached; true when something was written. */
    public boolean synchronizeToNativeObjectIfAttached() {
        NativeAnnotation nativeAnnotation = getNativeAnnotation();
        AnnotationProviderImpl annotationProvider = provider;
        if (nativeAnnotation == null || annotationProvider == null) return false;
        return properties.synchronizeToNativeObject(annotationProvider, nativeAnnotation);
    }

    /** Sets the points of a line, polyline or polygon; they reach the engine with the next synchronization. */
    public void setPointsWithoutCoreSync(@NonNull List<PointF> points) {
        properties.put(POINTS, new ArrayList<>(points));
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

    public void addOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnAnnotationUpdatedListener(@NonNull AnnotationProvider.OnAnnotationUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** Tells the annotation's listeners, and those of its document, that it changed. */
    @Override
    public void onPropertyChanged(int property, @Nullable Object oldValue, @Nullable Object newValue) {
        for (AnnotationProvider.OnAnnotationUpdatedListener listener : listeners) listener.onAnnotationUpdated(annotation);
        AnnotationProviderImpl annotationProvider = provider;
        if (annotationProvider != null) annotationProvider.notifyAnnotationUpdated(annotation);
    }
}
