/*
 * Holds process-wide shared services in static fields. Nearly every getter creates its instance
 * lazily on first use, under the class lock. Setters let callers swap in their own application
 * policy, bitmap cache, threading or native annotation cache. release() clears and drops the
 * caches, policies, clipboard, features, signature storage and font manager, and resets the
 * config-change flag, so the next get builds fresh defaults. Threading, UUID generator, intent
 * creator, metadata, analytics dispatcher, activity services, shape detector, performance
 * monitoring and the document lock store all survive release. Fields left package-visible can also
 * be set directly by same-package code.
 */
package com.pspdfkit.internal;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.configuration.policy.ApplicationPolicy;
import com.pspdfkit.configuration.policy.DefaultApplicationPolicy;
import com.pspdfkit.internal.analytics.AnalyticsDispatcher;
import com.pspdfkit.internal.annotations.NativeAnnotationCache;
import com.pspdfkit.internal.annotations.NativeAnnotationCacheFactory;
import com.pspdfkit.internal.annotations.clipboard.AnnotationClipboard;
import com.pspdfkit.internal.annotations.shapedetector.ShapeDetector;
import com.pspdfkit.internal.bitmaps.BitmapPool;
import com.pspdfkit.internal.bitmaps.PageBitmapCache;
import com.pspdfkit.internal.jni.NativePageCache;
import com.pspdfkit.internal.performanceMonitoring.PerformanceMonitoringDispatcher;
import com.pspdfkit.internal.ui.ActivityServices;
import com.pspdfkit.internal.ui.fonts.SystemFontManager;
import com.pspdfkit.internal.utilities.AndroidIntentCreator;
import com.pspdfkit.internal.utilities.AndroidThreading;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;
import com.pspdfkit.internal.utilities.Features;
import com.pspdfkit.internal.utilities.IntentCreator;
import com.pspdfkit.internal.utilities.MetaData;
import com.pspdfkit.internal.utilities.Preconditions;
import com.pspdfkit.internal.utilities.RandomUuidGenerator;
import com.pspdfkit.internal.utilities.ScopedReadWriteLockStore;
import com.pspdfkit.internal.utilities.Threading;
import com.pspdfkit.internal.utilities.UuidGenerator;
import com.pspdfkit.internal.views.utils.RenderingPolicy;
import com.pspdfkit.signatures.SignatureBitmapStorage;

import java.util.Collections;
import java.util.List;

public class Modules {

    /**
     * Capacity handed to the native annotation cache factory when that cache is first built.
     */
    private static final int NATIVE_ANNOTATION_CACHE_SIZE = 20000;

    @Nullable
    private static SystemFontManager systemFontManager;
    @Nullable
    private static SignatureBitmapStorage signatureBitmapStorage;
    @Nullable
    static PageBitmapCache pageBitmapCache;
    @Nullable
    private static BitmapPool bitmapPool;
    @Nullable
    private static NativeAnnotationCache nativeAnnotationCache;
    @Nullable
    private static ApplicationPolicy applicationPolicy;
    @Nullable
    static UuidGenerator uuidGenerator;
    @Nullable
    private static PerformanceMonitoringDispatcher performanceMonitoringDispatcher;
    @Nullable
    private static AnalyticsDispatcher analyticsDispatcher;

    /**
     * The lint warning is suppressed because the creator stored here is built from the application
     * context, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    @Nullable
    static IntentCreator intentCreator;

    @Nullable
    static MetaData metaData;

    @Nullable
    static RenderingPolicy renderingPolicy;

    @Nullable
    static Threading threading;

    /**
     * Stays false until a caller sets it around a configuration change; release() resets it to
     * false.
     */
    private static boolean fragmentSavedOnConfigChange;

    @Nullable
    static Features features;

    @Nullable
    private static ActivityServices activityServices;

    @Nullable
    private static ShapeDetector shapeDetector;

    @Nullable
    private static ScopedReadWriteLockStore documentSourceLockStore;

    @NonNull
    public static synchronized ActivityServices getActivityServices() {
        // Lazy creation under the class monitor: concurrent first calls build only one instance,
        // and later calls return that same one.
        if (activityServices == null) {
            activityServices = new ActivityServices();
        }
        return activityServices;
    }

    public static synchronized AnalyticsDispatcher getAnalytics() {
        if (analyticsDispatcher == null) {
            analyticsDispatcher = new AnalyticsDispatcher();
        }
        return analyticsDispatcher;
    }

    @Nullable
    private static AnnotationClipboard annotationClipboard;

    public static synchronized AnnotationClipboard getAnnotationClipboard() {
        if (annotationClipboard == null) {
            annotationClipboard = new AnnotationClipboard();
        }
        return annotationClipboard;
    }

    @NonNull
    public static synchronized ApplicationPolicy getApplicationPolicy() {
        if (applicationPolicy == null) {
            applicationPolicy = new DefaultApplicationPolicy();
        }
        return applicationPolicy;
    }

    @NonNull
    public static synchronized PageBitmapCache getBitmapCache() {
        if (pageBitmapCache == null) {
            // The native page cache is sized 15 * 1024 * 1024 = 15,728,640 on first creation. A
            // cache passed to setBitmapCache replaces it and is returned instead.
            pageBitmapCache = new PageBitmapCache(NativePageCache.create(15 * 1024 * 1024));
        }
        return pageBitmapCache;
    }

    @NonNull
    public static synchronized BitmapPool getBitmapPool() {
        if (bitmapPool == null) {
            bitmapPool = new BitmapPool();
        }
        return bitmapPool;
    }

    @NonNull
    public static synchronized ScopedReadWriteLockStore getDocumentLockStore() {
        if (documentSourceLockStore == null) {
            documentSourceLockStore = new ScopedReadWriteLockStore();
        }
        return documentSourceLockStore;
    }

    @NonNull
    public static synchronized Features getFeatures() {
        if (features == null) {
            features = new Features();
        }
        return features;
    }

    @NonNull
    public static synchronized IntentCreator getIntentCreator() {
        if (intentCreator == null) {
            // Uses the application context rather than an activity one, matching the
            // StaticFieldLeak suppression on the field.
            intentCreator = new AndroidIntentCreator(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return intentCreator;
    }

    @NonNull
    public static synchronized MetaData getMetaData() {
        if (metaData == null) {
            metaData = new MetaData();
        }
        return metaData;
    }

    @NonNull
    public static NativeAnnotationCache getNativeAnnotationCache() {
        if (nativeAnnotationCache == null) {
            // Capacity comes from NATIVE_ANNOTATION_CACHE_SIZE, that is 20000. An instance passed
            // to setNativeAnnotationCache takes the place of this default.
            nativeAnnotationCache = NativeAnnotationCacheFactory.createCache(NATIVE_ANNOTATION_CACHE_SIZE);
        }
        return nativeAnnotationCache;
    }

    public static synchronized boolean getPdfFragmentSavedOnConfigChange() {
        // Reads the flag under the same lock as its setter, so a value set on one thread is seen
        // on another.
        return fragmentSavedOnConfigChange;
    }

    @NonNull
    public static synchronized PerformanceMonitoringDispatcher getPerformanceMonitoring() {
        if (performanceMonitoringDispatcher == null) {
            performanceMonitoringDispatcher = new PerformanceMonitoringDispatcher();
        }
        return performanceMonitoringDispatcher;
    }

    @NonNull
    public static synchronized RenderingPolicy getRenderingPolicy() {
        if (renderingPolicy == null) {
            renderingPolicy = new RenderingPolicy();
        }
        return renderingPolicy;
    }

    @NonNull
    public static synchronized ShapeDetector getShapeDetector() {
        if (shapeDetector == null) {
            shapeDetector = new ShapeDetector(ApplicationContextProvider.INSTANCE.getApplicationContext());
        }
        return shapeDetector;
    }

    @NonNull
    public static synchronized SignatureBitmapStorage getSignatureBitmapStorage() {
        if (signatureBitmapStorage == null) {
            signatureBitmapStorage = new SignatureBitmapStorage();
        }
        return signatureBitmapStorage;
    }

    @NonNull
    public static synchronized SystemFontManager getSystemFontManager() {
        if (systemFontManager == null) {
            // Until initializeSystemFontManager supplies a list, this default manager is built
            // with no system fonts.
            systemFontManager = new SystemFontManager(Collections.emptyList());
        }
        return systemFontManager;
    }

    @NonNull
    public static synchronized Threading getThreading() {
        if (threading == null) {
            threading = new AndroidThreading();
        }
        return threading;
    }

    @NonNull
    public static synchronized UuidGenerator getUuidGenerator() {
        if (uuidGenerator == null) {
            uuidGenerator = new RandomUuidGenerator();
        }
        return uuidGenerator;
    }

    public static synchronized void initializeMetadata(@NonNull Context context) {
        // Goes through getMetaData, so the instance exists before its legacy-signatures flag is
        // read from the context.
        getMetaData().initializeForceLegacySignaturesFlag(context);
    }

    public static synchronized void initializeSystemFontManager(@NonNull List<String> systemFontsWithoutSymlinks) {
        // Replaces any current manager unconditionally, including one built lazily with an empty
        // list.
        systemFontManager = new SystemFontManager(systemFontsWithoutSymlinks);
    }

    public static synchronized void release() {
        // Only the analytics clients are removed; the dispatcher itself stays for later calls.
        if (analyticsDispatcher != null) {
            analyticsDispatcher.removeAllAnalyticsClients();
        }
        // Java monitors are reentrant, so this nested synchronized call on the same class lock
        // does not block.
        releaseFeatures();

        // Each cache is cleared before its reference is dropped, so the next getter builds a new,
        // empty one.
        if (pageBitmapCache != null) {
            pageBitmapCache.clear();
            pageBitmapCache = null;
        }
        if (bitmapPool != null) {
            bitmapPool.clear();
            bitmapPool = null;
        }
        if (nativeAnnotationCache != null) {
            nativeAnnotationCache.clear();
            nativeAnnotationCache = null;
        }
        if (signatureBitmapStorage != null) {
            signatureBitmapStorage.release();
            signatureBitmapStorage = null;
        }

        // Both policies are simply dropped. The next getter returns a fresh default, discarding
        // any policy set through setApplicationPolicy.
        applicationPolicy = null;
        renderingPolicy = null;

        // Current clipboard annotations are reset before the clipboard is dropped.
        if (annotationClipboard != null) {
            annotationClipboard.resetCurrentAnnotations();
            annotationClipboard = null;
        }

        // Later calls get an empty-list font manager until initializeSystemFontManager runs again.
        systemFontManager = null;
        fragmentSavedOnConfigChange = false;
    }

    /**
     * Releases the feature module.
     */
    public static synchronized void releaseFeatures() {
        // The null check makes repeated calls harmless; the next getFeatures creates a new
        // instance.
        if (features != null) {
            features.release();
            features = null;
        }
    }

    /**
     * Sets a new application policy.
     */
    public static synchronized void setApplicationPolicy(@NonNull ApplicationPolicy applicationPolicy) {
        // Checks for null before storing, because @NonNull alone is not enforced at runtime.
        Preconditions.requireArgumentNotNull(applicationPolicy, "applicationPolicy");
        Modules.applicationPolicy = applicationPolicy;
    }

    /**
     * Overrides the default  {@link PageBitmapCache}.
     *
     * @param bitmapCache {@link PageBitmapCache} to override the default one.
     */
    public static synchronized void setBitmapCache(@Nullable PageBitmapCache bitmapCache) {
        // Null is accepted and clears the override, so the next getBitmapCache builds the
        // 15,728,640-sized default again.
        pageBitmapCache = bitmapCache;
    }

    /**
     * Replace the current native annotation cache instance.
     */
    public static void setNativeAnnotationCache(@NonNull NativeAnnotationCache nativeAnnotationCache) {
        Modules.nativeAnnotationCache = nativeAnnotationCache;
    }

    public static synchronized void setPdfFragmentSavedOnConfigChange(boolean isSaved) {
        fragmentSavedOnConfigChange = isSaved;
    }

    public static synchronized void setThreading(@Nullable Threading threading) {
        // Passing null restores the default, since getThreading then creates a new
        // AndroidThreading.
        Modules.threading = threading;
    }
}
