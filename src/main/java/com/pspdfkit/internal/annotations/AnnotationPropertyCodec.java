/*
 * Converts a single annotation property value to and from the engine's Property table. encode
 * picks a kind byte from the Java type of the value and puts the data in one of the table's slots:
 * number for scalars and dates, text for strings, floats and ints vectors for geometry, lists and
 * enum ordinals, and a byte vector for raw bytes and nested action buffers. decode switches on the
 * same kind byte and rebuilds the value from the same slots, so both sides must keep the kind
 * numbers, the slots and the order of values in step.
 */
package com.pspdfkit.internal.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.flatbuffers.FlatBufferBuilder;
import com.pspdfkit.annotations.actions.Action;
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent;
import com.pspdfkit.annotations.measurements.Scale;
import com.pspdfkit.datastructures.ImmutableDate;
import com.pspdfkit.internal.annotations.actions.AdditionalActions;
import com.pspdfkit.internal.annotations.actions.flatbuffers.ActionFlatbufferConverters;
import com.pspdfkit.internal.fbs.Property;
import com.pspdfkit.utils.EdgeInsets;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Writes annotation property values into the engine's {@link Property} tables and reads them back.
 * The kind of a value decides which fields of the table hold it.
 */
public final class AnnotationPropertyCodec {
    /**
     * Kind bytes written into the table and switched on by decode; a kind read back that matches
     * none of them decodes to null.
     */
    static final byte KIND_INT = 1;
    static final byte KIND_FLOAT = 2;
    static final byte KIND_BOOL = 3;
    static final byte KIND_BYTE = 4;
    static final byte KIND_LONG = 5;
    static final byte KIND_STRING = 6;
    static final byte KIND_DATE = 7;
    static final byte KIND_RECT = 8;
    static final byte KIND_INSETS = 9;
    static final byte KIND_POINT = 10;
    static final byte KIND_POINTS = 11;
    static final byte KIND_LINES = 12;
    static final byte KIND_RECTS = 13;
    static final byte KIND_INTS = 14;
    static final byte KIND_EMPTY_LIST = 15;
    static final byte KIND_ACTION = 16;
    static final byte KIND_SCALE = 17;
    static final byte KIND_ADDITIONAL_ACTIONS = 18;
    static final byte KIND_BYTES = 19;

    private AnnotationPropertyCodec() {
    }

    /** Writes one property; throws for a value of a kind the engine doesn't know. */
    public static int encode(@NonNull FlatBufferBuilder builder, int key, @NonNull Object value) {
        byte kind;
        // Only the slots a kind needs are filled; the rest stay 0 or null, and a 0 offset leaves
        // that table field absent.
        double number = 0;
        int text = 0;
        float[] floats = null;
        int[] ints = null;
        int bytes = 0;
        // Every scalar, including int, long and byte, travels in the one double slot and is
        // narrowed back by decode; true is stored as 1 and false as 0.
        if (value instanceof Integer) {
            kind = KIND_INT;
            number = (Integer) value;
        } else if (value instanceof Float) {
            kind = KIND_FLOAT;
            number = (Float) value;
        } else if (value instanceof Boolean) {
            kind = KIND_BOOL;
            number = ((Boolean) value) ? 1 : 0;
        } else if (value instanceof Byte) {
            kind = KIND_BYTE;
            number = (Byte) value;
        } else if (value instanceof Long) {
            kind = KIND_LONG;
            number = (Long) value;
        } else if (value instanceof String) {
            kind = KIND_STRING;
            text = builder.createString((String) value);
        } else if (value instanceof Date) {
            kind = KIND_DATE;
            // A date is stored as its milliseconds since the epoch and comes back from decode as
            // an ImmutableDate.
            number = ((Date) value).getTime();
        } else if (value instanceof RectF) {
            kind = KIND_RECT;
            // Rect floats go in left, top, right, bottom order, the same order decode passes to
            // the RectF constructor.
            floats = rect((RectF) value);
        } else if (value instanceof EdgeInsets) {
            EdgeInsets insets = (EdgeInsets) value;
            kind = KIND_INSETS;
            floats = new float[] {insets.top, insets.left, insets.bottom, insets.right};
        } else if (value instanceof PointF) {
            kind = KIND_POINT;
            floats = new float[] {((PointF) value).x, ((PointF) value).y};
        } else if (value instanceof Scale) {
            Scale scale = (Scale) value;
            kind = KIND_SCALE;
            floats = new float[] {scale.getValueFrom(), scale.getValueTo()};
            // Units travel as enum ordinals and decode indexes values() with them, so the order of
            // the unit enums must stay as the engine knows it.
            ints = new int[] {scale.getUnitFrom().ordinal(), scale.getUnitTo().ordinal()};
        } else if (value instanceof Action) {
            kind = KIND_ACTION;
            // The action is built and finished in a builder of its own, so its bytes form a whole
            // buffer that decode can open with getRootAsAction.
            FlatBufferBuilder actionBuilder = new FlatBufferBuilder();
            actionBuilder.finish(ActionFlatbufferConverters.toFbsAction(actionBuilder, (Action) value));
            bytes = Property.createBytesVector(builder, actionBuilder.sizedByteArray());
        } else if (value instanceof AdditionalActions) {
            // The actions travel as the sub-actions of one action, the events as ints in the same order.
            kind = KIND_ADDITIONAL_ACTIONS;
            Map<AnnotationTriggerEvent, Action> actions = ((AdditionalActions) value).getAdditionalActionsMap();
            FlatBufferBuilder actionBuilder = new FlatBufferBuilder();
            ints = new int[actions.size()];
            int[] actionOffsets = new int[actions.size()];
            int i = 0;
            for (Map.Entry<AnnotationTriggerEvent, Action> entry : actions.entrySet()) {
                // Ordinals and action offsets share the index i, so the event at ints[i] belongs
                // to sub-action i; two entries give ints of length 2 and a sub-actions vector of
                // two.
                ints[i] = entry.getKey().ordinal();
                actionOffsets[i++] = ActionFlatbufferConverters.toFbsAction(actionBuilder, entry.getValue());
            }
            int subActions = com.pspdfkit.internal.fbs.Action.createSubActionsVector(actionBuilder, actionOffsets);
            // decode reads only the sub-actions vector of this carrier action.
            actionBuilder.finish(com.pspdfkit.internal.fbs.Action.createAction(actionBuilder, (byte) -1, -1, 0, 0, 0, 0, subActions, 0, (byte) 0, 0, false));
            bytes = Property.createBytesVector(builder, actionBuilder.sizedByteArray());
        } else if (value instanceof byte[]) {
            kind = KIND_BYTES;
            bytes = Property.createBytesVector(builder, (byte[]) value);
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            // The first element decides the kind of the whole list, and every later element is
            // cast to the same type, so a mixed list throws ClassCastException. An empty list is
            // written as KIND_EMPTY_LIST and decodes as an empty ArrayList with no element type.
            Object first = list.isEmpty() ? null : list.get(0);
            List<Float> values = new ArrayList<>();
            if (first == null) {
                kind = KIND_EMPTY_LIST;
            } else if (first instanceof PointF) {
                kind = KIND_POINTS;
                for (Object point : list) addPoint(values, (PointF) point);
            } else if (first instanceof RectF) {
                kind = KIND_RECTS;
                for (Object r : list) for (float f : rect((RectF) r)) values.add(f);
            } else if (first instanceof Integer) {
                kind = KIND_INTS;
                ints = new int[list.size()];
                for (int i = 0; i < ints.length; i++) ints[i] = (Integer) list.get(i);
            } else if (first instanceof List) {
                // Lines are flattened: ints holds the point count of each line, and floats holds
                // all points in order. Two lines of 3 and 2 points give ints [3, 2] and 10 floats.
                kind = KIND_LINES;
                ints = new int[list.size()];
                for (int i = 0; i < ints.length; i++) {
                    List<?> line = (List<?>) list.get(i);
                    ints[i] = line.size();
                    for (Object point : line) addPoint(values, (PointF) point);
                }
            } else {
                // Lists of any other element type, such as Float or String, can't be written.
                throw new IllegalArgumentException("Can't write property " + key + ": a list of " + first.getClass());
            }
            // When no floats were gathered, as for KIND_INTS or lines without points, floats stays
            // null and the vector is left absent.
            if (!values.isEmpty()) {
                floats = new float[values.size()];
                for (int i = 0; i < floats.length; i++) floats[i] = values.get(i);
            }
        } else {
            throw new IllegalArgumentException("Can't write property " + key + " of " + value.getClass());
        }
        // The string and all vectors are created before createProperty starts the table, since
        // FlatBuffers can't build them inside an open table.
        int floatsOffset = floats == null ? 0 : Property.createFloatsVector(builder, floats);
        int intsOffset = ints == null ? 0 : Property.createIntsVector(builder, ints);
        return Property.createProperty(builder, key, kind, number, text, floatsOffset, intsOffset, bytes);
    }

    /** Reads the value of one property. */
    @Nullable
    public static Object decode(@NonNull Property property) {
        switch (property.kind()) {
            case KIND_INT:
                // The narrowing casts undo the widening done by encode; an int stored as 7.0 comes
                // back as 7.
                return (int) property.number();
            case KIND_FLOAT:
                return (float) property.number();
            case KIND_BOOL:
                return property.number() != 0;
            case KIND_BYTE:
                return (byte) property.number();
            case KIND_LONG:
                return (long) property.number();
            case KIND_STRING:
                return property.text();
            case KIND_DATE:
                return new ImmutableDate(new Date((long) property.number()));
            case KIND_RECT:
                return new RectF(property.floats(0), property.floats(1), property.floats(2), property.floats(3));
            case KIND_INSETS:
                return new EdgeInsets(property.floats(0), property.floats(1), property.floats(2), property.floats(3));
            case KIND_POINT:
                return new PointF(property.floats(0), property.floats(1));
            case KIND_SCALE:
                // An ordinal outside the enum throws ArrayIndexOutOfBoundsException rather than
                // giving null.
                return new Scale(property.floats(0), Scale.UnitFrom.values()[property.ints(0)], property.floats(1), Scale.UnitTo.values()[property.ints(1)]);
            case KIND_ACTION:
                // slice starts a new buffer at the first byte of the byte vector, so the nested
                // action buffer is read from its own start.
                ByteBuffer buffer = property.bytesAsByteBuffer().slice();
                return ActionFlatbufferConverters.toAction(com.pspdfkit.internal.fbs.Action.getRootAsAction(buffer));
            case KIND_ADDITIONAL_ACTIONS: {
                com.pspdfkit.internal.fbs.Action carrier = com.pspdfkit.internal.fbs.Action.getRootAsAction(property.bytesAsByteBuffer().slice());
                AdditionalActions actions = new AdditionalActions();
                for (int i = 0; i < property.intsLength(); i++) {
                    // Event i pairs with sub-action i, in the order encode wrote them.
                    actions.setAction(AnnotationTriggerEvent.values()[property.ints(i)], ActionFlatbufferConverters.toAction(carrier.subActions(i)));
                }
                return actions;
            }
            case KIND_POINTS:
                // Two floats make one point; an odd trailing float is dropped by the integer
                // division.
                return points(property, 0, property.floatsLength() / 2);
            case KIND_RECTS: {
                List<RectF> rects = new ArrayList<>();
                // Steps four floats at a time; the i + 3 test stops before a partial rectangle.
                for (int i = 0; i + 3 < property.floatsLength(); i += 4) {
                    rects.add(new RectF(property.floats(i), property.floats(i + 1), property.floats(i + 2), property.floats(i + 3)));
                }
                return rects;
            }
            case KIND_INTS: {
                List<Integer> ints = new ArrayList<>();
                for (int i = 0; i < property.intsLength(); i++) ints.add(property.ints(i));
                return ints;
            }
            case KIND_LINES: {
                List<List<PointF>> lines = new ArrayList<>();
                int start = 0;
                for (int i = 0; i < property.intsLength(); i++) {
                    // start counts points, not floats. For ints [3, 2], the first line reads
                    // points 0 to 2 (floats 0 to 5) and the second reads points 3 to 4 (floats 6
                    // to 9).
                    lines.add(points(property, start, property.ints(i)));
                    start += property.ints(i);
                }
                return lines;
            }
            case KIND_EMPTY_LIST:
                return new ArrayList<>();
            case KIND_BYTES: {
                byte[] bytes = new byte[property.bytesLength()];
                // An empty byte vector skips the copy, so the result is a zero-length array.
                if (bytes.length > 0) property.bytesAsByteBuffer().get(bytes);
                return bytes;
            }
            default:
                // An unknown kind gives null instead of throwing.
                return null;
        }
    }

    private static float[] rect(RectF rect) {
        return new float[] {rect.left, rect.top, rect.right, rect.bottom};
    }

    private static void addPoint(List<Float> values, PointF point) {
        values.add(point.x);
        values.add(point.y);
    }

    private static List<PointF> points(Property property, int firstPoint, int count) {
        List<PointF> points = new ArrayList<>(count);
        for (int i = firstPoint; i < firstPoint + count; i++) {
            // Point i sits at floats 2i and 2i + 1, matching the x, y pairs that addPoint appends.
            points.add(new PointF(property.floats(2 * i), property.floats(2 * i + 1)));
        }
        return points;
    }
}
