package com.pspdfkit.internal.annotations;

import android.annotation.SuppressLint;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.SparseArrayCompat;

import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException;
import com.pspdfkit.exceptions.PSPDFKitException;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.fbs.AnnotationProperties;
import com.pspdfkit.internal.jni.NativeAnnotation;
import com.pspdfkit.internal.jni.NativeAnnotationManager;
import com.pspdfkit.internal.utilities.OrderedSet;
import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Set;

/**
 * Map of native annotation properties keyed by property id.
 */
public final class AnnotationPropertyMap implements Cloneable {
    /**
     * Starting capacity of the dirty-field set, not a cap; it grows past this if more properties
     * change.
     */
    private static final int DIRTY_FIELDS_INITIAL_SIZE = 50;

    // Internal Map holding annotation properties.
    private final SparseArrayCompat<Object> propertiesMap;
    // Dirty fields are used to optimize native conversion - we only do it
    // if there is any change to the property map.
    @NonNull
    private final OrderedSet<Integer> dirtyFields;

    /**
     * Set by puts and dirty marks and cleared only by clearModified; synchronizeToNativeObject
     * empties the dirty set but leaves this flag set.
     */
    private boolean isModified;
    /**
     * True only while synchronizeFromNative runs; puts made then are neither marked dirty nor
     * reported to the listener.
     */
    private boolean isSyncingFromNative;

    private static boolean logPropertyNames = false;

    private OnPropertyChangeListener propertyChangeListener;

    public AnnotationPropertyMap() {
        propertiesMap = new SparseArrayCompat<>();
        dirtyFields = new OrderedSet<>(DIRTY_FIELDS_INITIAL_SIZE);
        isModified = false;
    }

    /**
     * Creates a new property map that will notify a listener of property changes.
     *
     * @see #setProperties(AnnotationPropertyMap)
     * @see #setPropertiesDirty(AnnotationPropertyMap)
     * @param listener The listener to notify of property changes.
     */
    public AnnotationPropertyMap(@Nullable final OnPropertyChangeListener listener) {
        this();
        this.propertyChangeListener = listener;
    }

    /**
     * Clones the property map into a newly allocated one.
     *
     * @param source The source property map.
     */
    public AnnotationPropertyMap(AnnotationPropertyMap source) {
        // Clone the properties into a new map.
        this.propertiesMap = source.propertiesMap.clone();
        // Initialize new dirty flags.
        this.dirtyFields = new OrderedSet<>(DIRTY_FIELDS_INITIAL_SIZE);
        this.isModified = false;
    }

    /**
     * Compares two maps for changed properties and notifies on-property-changed listener.
     */
    private void compareMapsForPropertyChanges(@NonNull AnnotationPropertyMap oldMap,
                                               @NonNull AnnotationPropertyMap otherMap) {

        // Changes read from native are not user edits, so no callbacks go out while syncing.
        if (propertyChangeListener == null || isSyncingFromNative) {
            return;
        }

        // Check for changes on keys from the other map.
        final int size = otherMap.propertiesMap.size();
        // Only keys of the incoming map are visited, so a key removed by the replacement produces
        // no callback.
        for (int i = 0; i < size; ++i) {
            final int key = otherMap.propertiesMap.keyAt(i);
            // Values are compared by reference, so an equal but distinct object still triggers a
            // callback.
            final Object oldValue = oldMap.propertiesMap.get(key);
            final Object newValue = otherMap.propertiesMap.get(key);
            // Check for references equality.
            if (oldValue != newValue) {
                // Only call listener on property value change.
                propertyChangeListener.onPropertyChanged(key, oldValue, newValue);
            }
        }

    }

    /**
     * @return A String representation of the properties.
     */
    private String propertiesToString() {
        final int size = propertiesMap.size();
        // Property ids are printed as plain ints unless the static logging switch is on; an empty
        // map always takes this path.
        if (!logPropertyNames || size <= 0) {
            // Use the built in string representation of the map.
            return propertiesMap.toString();
        }

        // Rough capacity of 28 characters per entry, so 10 entries reserve 280 characters.
        StringBuilder mapBuilder = new StringBuilder(size * 28);
        mapBuilder.append('{');
        for (int i = 0; i < size; ++i) {
            if (i > 0) {
                mapBuilder.append(", ");
            }
            mapBuilder.append(AnnotationPropertyConstants.friendlyName(propertiesMap.keyAt(i)));
            mapBuilder.append('=');
            mapBuilder.append(propertiesMap.valueAt(i));
        }
        mapBuilder.append('}');
        return mapBuilder.toString();
    }

    /**
     * Adds the property value to the map.
     * If value parameter is null, removes the entry with the given key from internal map.
     *
     * @param propertyId property key
     * @param value The value of that property. If it is null, it's treated as a remove operation
     */
    private synchronized void putValueOrRemoveIfNull(final int propertyId, @Nullable Object value) {
        // Get the old value first (will be null if it doesn't exist).
        final Object oldValue = propertiesMap.get(propertyId);
        // Removing an absent key is a no-op: nothing is marked dirty and no callback fires.
        if (oldValue == null && value == null) {
            // Do not make any changes if previous and new value are both null.
            return;
        }

        // If there's a new property value, make a put, otherwise remove it from the map.
        if (value == null) {
            propertiesMap.remove(propertyId);
        } else {
            propertiesMap.put(propertyId, value);
        }

        // If we are currently syncing from JNI, there is no need to
        // propagate changes made here to the native side.
        if (!isSyncingFromNative) {
            // Set dirty flag etc.
            dirtyFields.add(propertyId);
            // Set even when the new value equals the old one, because any put counts as a
            // modification.
            this.isModified = true;
            // Notify listener.
            final OnPropertyChangeListener listener = this.propertyChangeListener;
            // A reference check only; putting an equal but different object still notifies the
            // listener.
            if (listener != null && oldValue != value) {
                listener.onPropertyChanged(propertyId, oldValue, value);
            }
        }
    }

    /**
     * Resets the modification flag for this map that is returned by wasModified() method
     * and clears the dirty fields.
     */
    public synchronized void clearModified() {
        this.dirtyFields.clear();
        this.isModified = false;
    }

    /**
     * Absent keys and keys holding null are treated the same, since null values are never stored.
     */
    public synchronized boolean containsKey(int propertyId) {
        return propertiesMap.get(propertyId) != null;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return equals(other, null);
    }

    private AnnotationPropertyMap(@NonNull SparseArrayCompat<Object> properties,
                                  @NonNull OrderedSet<Integer> dirtyFields, boolean isModified) {
        this.propertiesMap = properties;
        this.dirtyFields = dirtyFields;
        this.isModified = isModified;
    }

    /**
     * Ignored keys still count toward the size check, so maps with different key counts never
     * compare equal.
     */
    public boolean equals(@Nullable Object other, @Nullable Set<Integer> ignoreFields) {
        if (this == other) {
            return true;
        } else if (!(other instanceof AnnotationPropertyMap)) {
            return false;
        }
        AnnotationPropertyMap o = (AnnotationPropertyMap) other;
        if (propertiesMap.size() != o.propertiesMap.size()) {
            return false;
        }
        for (int i = 0; i < propertiesMap.size(); i++) {
            int key = propertiesMap.keyAt(i);
            if (ignoreFields != null && ignoreFields.contains(key)) {
                continue;
            }
            // Also covers keys missing from both maps, since a missing key looks up as null.
            if (propertiesMap.get(key) == o.propertiesMap.get(key)) {
                continue;
            }
            if (propertiesMap.get(key) == null && o.propertiesMap.get(key) != null) {
                return false;
            }
            // A key present here but missing from the other map compares against null, and equals
            // then returns false.
            if (!propertiesMap.get(key).equals(o.propertiesMap.get(key))) {
                return false;
            }
        }
        return true;
    }

    /** The ids of the properties that hold a value. */
    @NonNull
    public synchronized Set<Integer> keys() {
        Set<Integer> keys = new java.util.TreeSet<>();
        for (int i = 0; i < propertiesMap.size(); i++) keys.add(propertiesMap.keyAt(i));
        return keys;
    }

    @Nullable
    public synchronized <T> T get(int propertyId, @NonNull Class<T> expectedType) {
        return get(propertyId, expectedType, null);
    }

    @Nullable
    public Boolean getBoolean(int propertyId) {
        return get(propertyId, Boolean.class);
    }

    /**
     * Returns the default only when the key is absent; a value of another type still throws.
     */
    public Boolean getBoolean(int propertyId, boolean defaultValue) {
        return get(propertyId, Boolean.class, defaultValue);
    }

    @Nullable
    public Date getDate(int propertyId) {
        return get(propertyId, Date.class);
    }

    public Date getDate(int propertyId, @NonNull Date defaultValue) {
        return get(propertyId, Date.class, defaultValue);
    }

    /**
     * Return whether a property is changed and unsynchronized with the native code.
     *
     * @return A set of unsynchronized properties or an empty set if
     *         it is not changed.
     */
    @NonNull
    OrderedSet<Integer> getDirtyFields() {
        // Returns the live set rather than a copy, so callers see later changes and can alter this
        // map's state.
        return dirtyFields;
    }

    @Nullable
    public Float getFloat(int propertyId) {
        return get(propertyId, Float.class);
    }

    public Float getFloat(int propertyId, float defaultValue) {
        return get(propertyId, Float.class, defaultValue);
    }

    @Nullable
    public Integer getInteger(int propertyId) {
        return get(propertyId, Integer.class);
    }

    public Integer getInteger(int propertyId, int defaultValue) {
        return get(propertyId, Integer.class, defaultValue);
    }

    @Nullable
    public String getString(int propertyId) {
        return get(propertyId, String.class);
    }

    public String getString(int propertyId, @NonNull String defaultValue) {
        return get(propertyId, String.class, defaultValue);
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (int i = 0; i < propertiesMap.size(); i++) {
            // Combines keys and values in map order, so maps that are equal under equals give the
            // same hash.
            result = result * 37 + propertiesMap.keyAt(i);
            result = result * 37 + (propertiesMap.valueAt(i) == null ? 0 : propertiesMap.valueAt(i).hashCode());
        }
        return result;
    }

    /**
     * @return if the property map was changed but not synchronized with the native layer yet.
     */
    public synchronized boolean isDirty() {
        return !dirtyFields.isEmpty();
    }

    /**
     * Adds the property value to the map or removes the entry in the map
     * if the property value is null.
     *
     * @param propertyId property key
     * @param value property value
     */
    public void put(int propertyId, @Nullable Integer value) {
        putValueOrRemoveIfNull(propertyId, value);
    }

    /**
     * Adds the property value to the map or removes the entry in the map
     * if the property value is null.
     *
     * @param propertyId property key
     * @param value property value
     */
    public void put(int propertyId, @Nullable Boolean value) {
        putValueOrRemoveIfNull(propertyId, value);
    }

    /**
     * Adds the property value to the map or removes the entry in the map
     * if the property value is null.
     *
     * @param propertyId property key
     * @param value property value
     */
    public void put(int propertyId, @Nullable RectF value) {
        putValueOrRemoveIfNull(propertyId, value);
    }

    /**
     * Adds the property value to the map or removes the entry in the map
     * if the property value is null.
     *
     * @param propertyId property key
     * @param value property value
     */
    public void put(int propertyId, @Nullable String value) {
        putValueOrRemoveIfNull(propertyId, value);
    }

    /**
     * Adds the property value to the map or removes the entry in the map
     * if the property value is null.
     *
     * @param propertyId property key
     * @param value property value
     */
    public void put(int propertyId, @Nullable Date value) {
        // The caller's Date is stored as an ImmutableDate, so later changes to the caller's object
        // do not reach the map.
        putValueOrRemoveIfNull(propertyId, value == null ? null : new ImmutableDate(value));
    }

    /**
     * Adds the property value to the map or removes the entry in the map
     * if the property value is null.
     *
     * @param propertyId property key
     * @param value property value
     */
    public void put(int propertyId, @Nullable Object value) {
        putValueOrRemoveIfNull(propertyId, value);
    }

    /**
     * Drops the pending dirty mark as well, so the removal itself is never synced to native,
     * isModified is untouched and the listener is not called.
     */
    public synchronized void removeKey(int propertyId) {
        propertiesMap.remove(propertyId);
        dirtyFields.remove(Integer.valueOf(propertyId));
    }

    /**
     * Sets a property change listener to call when a property of this annotation gets changed.
     * Note that when {@link #setProperties} or {@link #setPropertiesDirty} are called, the
     * listener will be called for every changed property. These calls will be issued before
     * the new properties are set, thus the listener still gets the old values.
     * Also there is no check if the old and new property map for equality done, so listener
     * might be called even if there are no changes in the properties.
     *
     * @see #setProperties
     * @see #setPropertiesDirty
     * @param listener The listener to be called on property changes.
     */
    public void setOnPropertyChangeListener(@Nullable OnPropertyChangeListener listener) {
        this.propertyChangeListener = listener;
    }

    /**
     * Sets the property map to the provided set.
     *
     * @param set The new properties.
     */
    public synchronized void setProperties(@NonNull AnnotationPropertyMap set) {
        // Notify listeners.
        compareMapsForPropertyChanges(this, set);
        // Reset map and init it.
        propertiesMap.clear();

        final int entries = set.propertiesMap.size();
        for (int i = 0; i < entries; ++i) {
            final int key = set.propertiesMap.keyAt(i);
            propertiesMap.put(key, set.propertiesMap.get(key));
        }
    }

    /**
     * Like setProperties, but every copied key is marked dirty so the whole set is pushed to
     * native on the next sync.
     */
    public synchronized void setPropertiesDirty(@NonNull AnnotationPropertyMap set) {
        compareMapsForPropertyChanges(this, set);
        // Reset map and init it.
        propertiesMap.clear();

        final int entries = set.propertiesMap.size();
        for (int i = 0; i < entries; ++i) {
            final int key = set.propertiesMap.keyAt(i);
            // Because the map is cleared first, keys only in the old map disappear without being
            // marked dirty.
            propertiesMap.put(key, set.propertiesMap.get(key));

            // Set dirty
            dirtyFields.add(key);
            // An empty source clears the map but leaves isModified and the dirty set unchanged.
            this.isModified = true;
        }
    }

    public synchronized void setPropertyDirty(int propertyId) {
        dirtyFields.add(propertyId);
        this.isModified = true;
    }

    public synchronized void synchronizeFromNative(@NonNull NativeAnnotationManager nm, @NonNull NativeAnnotation na) {
        // The flag is cleared again even if the fetch fails or the reader throws.
        this.isSyncingFromNative = true;
        try {
            // Load properties from native.
            byte[] nativeProperties = nm.getProperties(na);
            // A null result from native means the properties could not be read for this annotation.
            if (nativeProperties == null) {
                throw new PSPDFKitException(String.format("Couldn't fetch properties for annotation %s: %s", na, na.getAnnotationId()));
            }

            // Update our annotation properties.
            ByteBuffer buffer = ByteBuffer.wrap(nativeProperties);
            AnnotationProperties annotationProperties = AnnotationProperties.getRootAsAnnotationProperties(buffer);

            AnnotationFlatbufferReader reader = AnnotationFlatbufferReader.readFrom(annotationProperties);
            // The reader writes through put, so the syncing flag keeps these writes from being marked
            // dirty.
            reader.writeTo(this);
        } finally {
            this.isSyncingFromNative = false;
        }
    }

    @SuppressWarnings("SpellCheckingInspection")
    @SuppressLint("WrongThread")
    public boolean synchronizeToNativeObject(@NonNull AnnotationProviderImpl annotationProvider, @NonNull NativeAnnotation na) {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (annotationProvider) {
            //noinspection SynchronizationOnLocalVariableOrMethodParameter
            synchronized (this) {
                // Nothing changed since the last sync, so native is not called and no license
                // check is made.
                if (dirtyFields.isEmpty()) {
                    // No need for changes here at all.
                    return false;
                }

                // The license is checked only when there is something to write.
                if (!Modules.getFeatures().canEditAnnotationsOrSignaturesWithLicense()) {
                    throw new InvalidPSPDFKitLicenseException("Your license does not allow annotation editing.");
                }

                // Store the serialization into bytes.
                FlatBufferBuilder deletedFieldsBuilder = new FlatBufferBuilder();
                // Deleted and updated properties are serialized into two separate buffers and sent
                // together in one call.
                deletedFieldsBuilder.finish(AnnotationFlatbufferWriter.readFrom(this).writeDeletedPropertiesTo(deletedFieldsBuilder));

                FlatBufferBuilder updatedFieldsBuilder = new FlatBufferBuilder();
                updatedFieldsBuilder.finish(AnnotationFlatbufferWriter.readFrom(this).writeUpdatedPropertiesTo(updatedFieldsBuilder));
                // The provider lock is taken before this map's lock; using the same order
                // everywhere avoids deadlocks.
                RectF bbox = annotationProvider.setProperties(na, updatedFieldsBuilder.sizedByteArray(), deletedFieldsBuilder.sizedByteArray());

                if (bbox != null) {
                    // The new bbox received from native to the properties
                    propertiesMap.put(9, bbox);
                }
                // The property modificationDate is now current
                propertiesMap.put(8, new Date());
                // Clearing after the native call means that if the call throws, the fields stay
                // dirty and are retried on the next sync.
                dirtyFields.clear();
            }
            return true;
        }
    }

    @Override
    public String toString() {
        return "AnnotationPropertyMap{" + propertiesToString() + '}';
    }

    /**
     * The internal isModified property (internal isModified and isDirty are here because
     * we change dirty and modified flags for both the actual annotation and the
     * annotation properties, but we only need the isModified of the annotation.)
     *
     * @return the value of the internal isModified property.
     */
    public synchronized boolean wasModified() {
        return isModified;
    }

    /**
     * A stored value of another type throws instead of returning the default, and a null default
     * makes this return null for absent keys.
     */
    public synchronized <T> T get(int propertyId, Class<T> expectedType, T defaultValue) {
        final Object value = propertiesMap.get(propertyId);
        if (value == null) {
            return defaultValue;
        } else if (!expectedType.isInstance(value)) {
            throw new IllegalArgumentException("Property with key " + propertyId + " is not a " + expectedType.getName());
        }
        return expectedType.cast(value);
    }

    public interface OnPropertyChangeListener {
        /**
         * Called on change of a property inside an annotation.
         * These changes can be done:
         * - by calling {@link AnnotationPropertyMap#setProperties} or {@link AnnotationPropertyMap#setPropertiesDirty} on the annotation instance
         * - by using {@link AnnotationPropertyMap#put} family of methods
         *
         * @param property Property key.
         * @param oldValue Previous property value.
         * @param newValue New property value.
         */
        void onPropertyChanged(int property, @Nullable Object oldValue, @Nullable Object newValue);
    }
}
