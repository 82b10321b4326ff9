// Stand-in for the native PDF engine, which can't be had: the DER encoding (ASN.1) that its signing,
// timestamp and revocation requests are written in, and the reading of DER answers.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Der {
    private Der() {}

    /** An element of the given tag whose content is the parts, one after the other. */
    @NonNull
    public static byte[] tlv(int tag, @NonNull byte[]... parts) {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (byte[] part : parts) content.write(part, 0, part.length);
        int length = content.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(tag);
        if (length < 0x80) {
            out.write(length);
        } else {
            int bytes = length > 0xFFFFFF ? 4 : length > 0xFFFF ? 3 : length > 0xFF ? 2 : 1;
            out.write(0x80 | bytes);
            for (int i = bytes - 1; i >= 0; i--) out.write(length >>> (8 * i));
        }
        out.write(content.toByteArray(), 0, length);
        return out.toByteArray();
    }

    @NonNull
    public static byte[] sequence(@NonNull byte[]... parts) {
        return tlv(0x30, parts);
    }

    /** A SET OF: DER orders its elements by their encoding. */
    @NonNull
    public static byte[] set(@NonNull byte[]... parts) {
        byte[][] sorted = parts.clone();
        Arrays.sort(sorted, Arrays::compareUnsigned);
        return tlv(0x31, sorted);
    }

    @NonNull
    public static byte[] oid(@NonNull String dotted) {
        String[] arcs = dotted.split("\\.");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(Integer.parseInt(arcs[0]) * 40 + Integer.parseInt(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            long arc = Long.parseLong(arcs[i]);
            int shift = 0;
            while (arc >>> (shift + 7) != 0) shift += 7;
            for (; shift > 0; shift -= 7) out.write((int) (0x80 | ((arc >>> shift) & 0x7F)));
            out.write((int) (arc & 0x7F));
        }
        return tlv(0x06, out.toByteArray());
    }

    @NonNull
    public static byte[] integer(@NonNull BigInteger value) {
        return tlv(0x02, value.toByteArray());
    }

    @NonNull
    public static byte[] octets(@NonNull byte[] value) {
        return tlv(0x04, value);
    }

    /** An algorithm identifier without parameters (NULL). */
    @NonNull
    public static byte[] algorithm(@NonNull String oid) {
        return sequence(oid(oid), new byte[] {0x05, 0x00});
    }

    /** The content of the element that starts the data. */
    @NonNull
    public static byte[] content(@NonNull byte[] element) {
        int[] header = header(element, 0);
        return Arrays.copyOfRange(element, header[0], header[0] + header[1]);
    }

    /** The elements, whole, inside the (constructed) element that starts the data. */
    @NonNull
    public static List<byte[]> elements(@NonNull byte[] element) {
        int[] header = header(element, 0);
        List<byte[]> elements = new ArrayList<>();
        for (int at = header[0], end = header[0] + header[1]; at < end; ) {
            int[] child = header(element, at);
            elements.add(Arrays.copyOfRange(element, at, child[0] + child[1]));
            at = child[0] + child[1];
        }
        return elements;
    }

    /** Where the content of the element at offset starts, and its length. */
    private static int[] header(byte[] data, int offset) {
        int length = data[offset + 1] & 0xFF;
        int start = offset + 2;
        if (length >= 0x80) {
            int bytes = length & 0x7F;
            length = 0;
            for (int i = 0; i < bytes; i++) length = (length << 8) | (data[start++] & 0xFF);
        }
        if (start + length > data.length) throw new IllegalArgumentException("Truncated DER data");
        return new int[] {start, length};
    }
}
