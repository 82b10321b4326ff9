package com.pspdfkit.internal.utilities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.exceptions.InvalidThemeException;
import com.pspdfkit.utils.PdfLog;

import java.util.Objects;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.RandomAccess;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Class with generic utilities that can be used everywhere in the SDK.
 */
public class Utilities {

    // Name used to identify this class in logcat.
    private static final String LOG_TAG = "PSPDFKit.Internal.Utilities";

    // Lazily computed result of isRunningTest().
    private static AtomicBoolean isRunningTest;

    /**
     * Checks if the given context uses a theme that meets the required standards for the SDK.
     * If the theme does not meet the standards an {@link InvalidThemeException} is thrown.
     *
     * @param context The context to check.
     */
    @SuppressLint("PrivateResource")
    public static void checkForValidTheme(Context context) {
        TypedArray attributes = context.obtainStyledAttributes(androidx.appcompat.R.styleable.AppCompatTheme);
        boolean decorWindowActionBarEnabled = attributes.getBoolean(androidx.appcompat.R.styleable.AppCompatTheme_windowActionBar, true);
        boolean windowNoTitleEnabled = attributes.getBoolean(androidx.appcompat.R.styleable.AppCompatTheme_windowNoTitle, false);

        // The check passes only when the action bar is explicitly disabled and no-title is
        // explicitly enabled. The defaults used for missing attributes make an unset theme fail.
        if (decorWindowActionBarEnabled || !windowNoTitleEnabled) {
            throw new InvalidThemeException("The theme used by the provided context does not disable the decor window action bar. " +
                    "Please use a theme that sets 'windowActionBar' to false and 'windowNoTitle' to true (e.g. Theme.AppCompat.NoActionBar) " +
                    "or define those values in your custom theme and apply it to the context.");
        }

        // Each of the three color attributes must be present; otherwise the theme is rejected.
        if (!attributes.hasValue(androidx.appcompat.R.styleable.AppCompatTheme_colorPrimary) || !attributes.hasValue(androidx.appcompat.R.styleable.AppCompatTheme_colorPrimaryDark) || !attributes.hasValue(androidx.appcompat.R.styleable.AppCompatTheme_colorAccent)) {
            throw new InvalidThemeException("The theme used by the provided context does not specify values for theme color attributes. " +
                    "Please use a Theme.AppCompat.NoActionBar theme and define your colors for the colorPrimary, colorPrimaryDark, and colorAccent attributes.");
        }

        // This is reached only when both checks pass. A thrown InvalidThemeException leaves the
        // TypedArray unrecycled.
        attributes.recycle();
    }

    /**
     * Checks if the given rotation is one of the allowed values: 0, 90, 180 or 270.
     * Throws an exception if the rotation is not allowed.
     *
     * @param rotation The rotation to check, in degrees.
     */
    public static void checkPageRotationIsAllowed(int rotation) {
        if (rotation != 0 && rotation != 90 && rotation != 180 && rotation != 270) {
            throw new IllegalArgumentException(String.format("Illegal page rotation: %d. Page rotation may be one the following: %d, %d, %d, %d",
                    rotation, 0, 90, 180, 270));
        }
    }

    @Nullable
    public static <T> List<T> copyOrNull(@Nullable List<T> original) {
        return original == null ? null : new ArrayList<>(original);
    }

    public static boolean equals(Object original, Object duplicate) {
        return original == duplicate || (original != null && original.equals(duplicate));
    }

    /**
     * Returns first element of the list or null.
     * It is not recommended to use it for lists items of which are primitive objects (ie. char).
     * In such a case implicit cast of return value may cause NullPointerException - you should wrap the value
     * in it's primitive object counterpart ((Character) whole object in example above) or compare it with null value directly,
     * without the cast.
     */
    @Nullable
    public static <T> T firstOrNull(@Nullable List<T> items) {
        if (items == null) {
            return null;
        }
        if (items.size() < 1) {
            return null;
        }
        return items.get(0);
    }

    /**
     * @return Last element of the set or provided default value if the set is empty.
     */
    public static <T> T getLastElementOrDefault(@NonNull Set<T> set, @NonNull T defaultValue) {
        if (set.isEmpty()) {
            return defaultValue;
        }
        Iterator<T> iter = set.iterator();
        // A Set has no index access, so the last element in iteration order is found by walking
        // the whole set. This is O(n) and is only meaningful for ordered sets.
        T last = iter.next();
        while (iter.hasNext()) {
            last = iter.next();
        }
        return last;
    }

    public static boolean isRobolectric() {
        return Objects.equals(Build.DEVICE, "robolectric");
    }

    /**
     * Returns true if the SDK currently runs inside Espresso tests, false otherwise.
     */
    public synchronized static boolean isRunningTest() {
        // The class lookup runs once and the result is cached. Being synchronized keeps concurrent
        // first calls from racing on initialization.
        if (isRunningTest == null) {
            boolean isTest;
            try {
                Class.forName("androidx.test.espresso.Espresso");
                isTest = true;
            } catch (ClassNotFoundException e) {
                isTest = false;
            }
            isRunningTest = new AtomicBoolean(isTest);
        }
        return isRunningTest.get();
    }

    @Nullable
    public static <T> T itemOrNull(@Nullable List<T> items, int index) {
        if (items == null) {
            return null;
        }
        // A negative index is not caught here and reaches List.get.
        if (items.size() <= index) {
            return null;
        }
        return items.get(index);
    }

    /**
     * Returns an immutable empty list if the provided list is null.
     */
    @NonNull
    public static <T> List<T> listOrEmpty(@Nullable List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }

    @Nullable
    public static <T> ArrayList<T> listToArrayList(@Nullable List<T> list) {
        if (list == null) {
            return null;
        }
        // An ArrayList input is returned as is, not copied, so changes to the result affect the
        // caller's list. The same applies to mapToHashMap and setToHashSet.
        if (list instanceof ArrayList) {
            return (ArrayList<T>) list;
        }
        return new ArrayList<>(list);
    }

    @Nullable
    public static <K, V> HashMap<K, V> mapToHashMap(@Nullable Map<K, V> map) {
        if (map == null) {
            return null;
        }
        if (map instanceof HashMap) {
            return (HashMap<K, V>) map;
        }
        return new HashMap<>(map);
    }

    /**
     * Shifts absolute dates so there are relative from 0 (i.e. first is 0) and returns them.
     */
    @Nullable
    public static List<Long> normalize(@Nullable List<Long> dates) {
        if (dates == null) {
            return null;
        }
        final List<Long> normalized = new ArrayList<>(dates.size());
        if (dates.size() > 0) {
            // Every entry is shifted by the first value, not the minimum. For example, [1000,
            // 1500, 900] becomes [0, 500, -100]. A null element fails on unboxing.
            final Long zero = dates.get(0);
            for (int i = 0; i < dates.size(); i++) {
                normalized.add(dates.get(i) - zero);
            }
        }
        return normalized;
    }

    /**
     * Removes from this collection the first element that satisfies the predicate.
     *
     * @return {@code true} if this collection was modified
     */
    public static <T> boolean removeIf(@NonNull Collection<? extends T> collection, io.reactivex.rxjava3.functions.Predicate<? super T> predicate) {
        // Only the first match is removed; scanning stops there.
        for (Iterator<? extends T> iterator = collection.iterator(); iterator.hasNext(); ) {
            try {
                if (predicate.test(iterator.next())) {
                    iterator.remove();
                    return true;
                }
            } catch (Throwable e) {
                // Any exception thrown by the predicate is passed to Exceptions.propagate and rethrown.
                throw io.reactivex.rxjava3.exceptions.Exceptions.propagate(e);
            }
        }
        return false;
    }

    /**
     * Closes a closeable object safely. If closing fails, the exception is ignored and a message is logged.
     *
     * @param closeable The closeable to close.
     */
    public static void safelyClose(@Nullable Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Throwable ignored) {
                // We have nothing to do if we crash while closing.
                PdfLog.i(LOG_TAG, "Awaiting for safe closing failed and the exception was ignored.");
            }
        }
    }

    /**
     * Set or resets provided flag in the set of flags.
     * @param set entire set of flags
     * @param flag flag to be set or reset
     * @param isEnabled if set, then flag is set in the set, if false set is reset
     */
    public static <T extends Enum<T>> void setFlag(@NonNull EnumSet<T> set, @NonNull T flag, boolean isEnabled) {
        if (isEnabled) {
            // These contains checks are not required, since add and remove on a set are already
            // idempotent.
            if (!set.contains(flag)) {
                set.add(flag);
            }
        } else {
            if (set.contains(flag)) {
                set.remove(flag);
            }
        }
    }

    @Nullable
    public static <T> HashSet<T> setToHashSet(@Nullable Set<T> set) {
        if (set == null) {
            return null;
        }
        if (set instanceof HashSet) {
            return (HashSet<T>) set;
        }
        return new HashSet<>(set);
    }

    /**
     * Checks if the two provided strings match. The two strings match if they both equal null, are both empty, or contain the same text.
     *
     * @param first The first string to check.
     * @param second The second string to check.
     * @return {@code true} if the two strings match.
     */
    public static boolean stringsEquals(@Nullable String first, @Nullable String second) {
        // Null and "" count as equal to each other. Otherwise this is plain equals, so a null
        // first with a non-empty second is false.
        return TextUtils.isEmpty(first) && TextUtils.isEmpty(second) || first != null && first.equals(second);
    }

    @Nullable
    public static <T> ArrayList<T> toArrayList(@Nullable T item) {
        if (item == null) {
            return null;
        }
        final ArrayList<T> list = new ArrayList<T>(1);
        list.add(item);
        return list;
    }

    @Nullable
    public static Float[] toBoxedArray(@Nullable float[] primitiveValues) {
        if (primitiveValues == null) {
            return null;
        }
        final Float[] boxed = new Float[primitiveValues.length];
        for (int i = 0; i < primitiveValues.length; i++) {
            boxed[i] = primitiveValues[i];
        }
        return boxed;
    }

    @Nullable
    public static List<Integer> toBoxedList(@Nullable int[] primitiveValues) {
        if (primitiveValues == null) {
            return null;
        }
        final List<Integer> list = new ArrayList<>(primitiveValues.length);
        for (int primitiveValue : primitiveValues) {
            list.add(primitiveValue);
        }
        return list;
    }

    @Nullable
    public static Long[] toBoxedArray(@Nullable long[] primitiveValues) {
        if (primitiveValues == null) {
            return null;
        }
        final Long[] boxed = new Long[primitiveValues.length];
        for (int i = 0; i < primitiveValues.length; i++) {
            boxed[i] = primitiveValues[i];
        }
        return boxed;
    }

    /**
     * Converts a list of longs to a list of its float equivalents.
     */
    @Nullable
    public static List<Float> toFloatList(@Nullable List<Long> longs) {
        if (longs == null) {
            return null;
        }
        final List<Float> result = new ArrayList<>(longs.size());
        for (final Long aLong : longs) {
            // Large longs lose precision as floats. A null element throws.
            result.add(aLong.floatValue());
        }
        return result;
    }

    @Nullable
    public static int[] toPrimitiveArray(@Nullable List<Integer> boxedValues) {
        if (boxedValues == null) {
            return null;
        }
        final int[] array = new int[boxedValues.size()];
        int i = 0;
        for (final Integer item : boxedValues) {
            // A null element throws NullPointerException on unboxing. The same holds for the array
            // overloads below.
            array[i] = item;
            i++;
        }
        return array;
    }

    @Nullable
    public static float[] toPrimitiveArray(@Nullable Float[] boxedValues) {
        if (boxedValues == null) {
            return null;
        }
        final float[] primitive = new float[boxedValues.length];
        for (int i = 0; i < boxedValues.length; i++) {
            primitive[i] = boxedValues[i];
        }
        return primitive;
    }

    @Nullable
    public static long[] toPrimitiveArray(@Nullable Long[] boxedValues) {
        if (boxedValues == null) {
            return null;
        }
        final long[] primitive = new long[boxedValues.length];
        for (int i = 0; i < boxedValues.length; i++) {
            primitive[i] = boxedValues[i];
        }
        return primitive;
    }

    @SafeVarargs
    public static <K, V> Map<K, V> unmodifiableMap(MapEntry<K, V>... entries) {
        final HashMap<K, V> map = new HashMap<>(entries.length);
        for (MapEntry<K, V> entry : entries) {
            // A duplicate key keeps the value of its last occurrence.
            map.put(entry.key, entry.value);
        }
        return Collections.unmodifiableMap(map);
    }

    /**
     * Simple helper class that acts as a tuple to hold a key together with its value. Used by {@link #unmodifiableMap(MapEntry[])}.
     */
    public static class MapEntry<K, V> {
        public static <K, V> MapEntry<K, V> put(K key, V value) {
            return new MapEntry<>(key, value);
        }

        public final K key;
        public final V value;

        public MapEntry(K key, V value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * Returns the index of the matching item, or a negative value encoding the insertion point as
     * -(insertionPoint) - 1. The list must be sorted ascending by the comparator.
     */
    public static <T> int binarySearchForKey(List<T> list, int key, KeyComparator<T> comparator) {
        if (list.isEmpty()) {
            return -1;
        }

        int low;
        int high;
        int compareValue = 1;

        // If our list is random access, like an ArrayList, we do the search iteratively.
        if (list instanceof RandomAccess) {
            low = 0;
            high = list.size() - 1;
            int mid = list.size();

            while (low <= high) {
                // An unsigned shift keeps the midpoint non-negative even if low + high overflows
                // int.
                mid = (low + high) >>> 1;
                compareValue = comparator.compare(list.get(mid), key);

                if (compareValue < 0) {
                    low = mid + 1;
                } else if (compareValue == 0) {
                    return mid;
                } else {
                    high = mid - 1;
                }
            }
            // When the loop ends, mid is the last probed index. If that item was greater than the
            // key, the insertion point is mid, giving -mid - 1; otherwise it is mid + 1, giving
            // -mid - 2. For example, with items [10, 20] and key 25, mid ends at 1 with
            // compareValue < 0, so the result is -3, meaning insertion at 2.
            return -mid - (compareValue > 0 ? 1 : 2);
        } else {
            // If this list is not random access, specifically a LinkedList, we do the search
            // sequentially.
            final ListIterator<T> listIterator = list.listIterator();
            while (listIterator.hasNext()) {
                compareValue = comparator.compare(listIterator.next(), key);
                if (compareValue == 0) {
                    return listIterator.previousIndex();
                }
                if (compareValue > 0) {
                    // The first item greater than the key marks the insertion point, which is only
                    // valid because the list is sorted.
                    return -listIterator.previousIndex() - 1;
                }
            }

            // If we reach the end of the list, the end of the list is also the insertion point.
            return -list.size() - 1;
        }
    }

    /**
     * Interface used to compare a list item with given key.
     */
    public interface KeyComparator<T> {
        int compare(T item, int key);
    }
}
