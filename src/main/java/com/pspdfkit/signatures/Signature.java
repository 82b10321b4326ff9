/*
 * Holds one electronic signature in one of two shapes, chosen by its factory: a drawn one with ink
 * colour, line width and point lines but no bitmap, or an image one with a bitmap, no lines and
 * zero colour and width. Every instance comes from the private constructor through the two
 * factories or CREATOR, so its lines are always unmodifiable. The signature is written to a parcel
 * field by field and read back by CREATOR in the same order, and it compares by value, with
 * bitmaps compared by pixel content.
 */
package com.pspdfkit.signatures;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An electronic signature: the lines of a drawn signature with their ink colour and width, or the bitmap of a
 * signature picked from an image. It may name the signer that signs with it.
 */
public final class Signature implements Parcelable {

    @ColorInt private final int inkColor;
    private final float lineWidth;
    @NonNull private final List<List<PointF>> lines;
    @Nullable private final Bitmap bitmap;
    @Nullable private final String signerIdentifier;

    private Signature(@ColorInt int inkColor, float lineWidth, @NonNull List<List<PointF>> lines, @Nullable Bitmap bitmap, @Nullable String signerIdentifier) {
        this.inkColor = inkColor;
        this.lineWidth = lineWidth;
        this.lines = lines;
        this.bitmap = bitmap;
        this.signerIdentifier = signerIdentifier;
    }

    /** A drawn signature of the given lines, each a list of points. */
    @NonNull
    public static Signature createInkSignature(@ColorInt int inkColor, float lineWidth, @NonNull List<List<PointF>> lines, @Nullable String signerIdentifier) {
        // Each line is copied into its own unmodifiable list, and the outer list is wrapped too,
        // so later changes to the caller's lists leave this signature unchanged; the PointF
        // objects inside are still the caller's own.
        final List<List<PointF>> copy = new ArrayList<>();
        for (List<PointF> line : lines) copy.add(Collections.unmodifiableList(new ArrayList<>(line)));
        return new Signature(inkColor, lineWidth, Collections.unmodifiableList(copy), null, signerIdentifier);
    }

    /** A signature of the given image. */
    @NonNull
    public static Signature createImageSignature(@NonNull Bitmap bitmap, @Nullable String signerIdentifier) {
        // Zero colour and width and an empty, immutable line list mark the image case; the bitmap
        // is stored as given.
        return new Signature(0, 0f, Collections.emptyList(), bitmap, signerIdentifier);
    }

    @ColorInt
    public int getInkColor() {
        return inkColor;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** The lines of a drawn signature; empty for an image signature. */
    @NonNull
    public List<List<PointF>> getLines() {
        return lines;
    }

    /** The image of an image signature; {@code null} for a drawn one. */
    @Nullable
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The identifier of the signer (see {@link SignatureManager#getSigners()}), or {@code null}. */
    @Nullable
    public String getSignerIdentifier() {
        return signerIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Signature)) return false;
        final Signature other = (Signature) o;
        // Bitmaps match when both are null or sameAs reports the same pixels, not by reference, so
        // a signature read back from a parcel equals the one written.
        return inkColor == other.inkColor
            && lineWidth == other.lineWidth
            && lines.equals(other.lines)
            && (bitmap == null ? other.bitmap == null : other.bitmap != null && bitmap.sameAs(other.bitmap))
            && Objects.equals(signerIdentifier, other.signerIdentifier);
    }

    @Override
    public int hashCode() {
        // The bitmap is left out of the hash; equal signatures still share a hash because every
        // hashed field is also compared in equals.
        return Objects.hash(inkColor, lineWidth, lines, signerIdentifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order here is the parcel format: colour, width, line count, one typed list per line,
        // bitmap, identifier; createFromParcel reads in exactly this order, so both must change
        // together. Two lines, for example, write the int 2 followed by two point lists.
        dest.writeInt(inkColor);
        dest.writeFloat(lineWidth);
        dest.writeInt(lines.size());
        for (List<PointF> line : lines) dest.writeTypedList(line);
        dest.writeParcelable(bitmap, flags);
        dest.writeString(signerIdentifier);
    }

    public static final Creator<Signature> CREATOR = new Creator<Signature>() {
        @Override
        public Signature createFromParcel(Parcel in) {
            final int inkColor = in.readInt();
            final float lineWidth = in.readFloat();
            final int lineCount = in.readInt();
            final List<List<PointF>> lines = new ArrayList<>(lineCount);
            // Lines read back are wrapped as unmodifiable, matching what createInkSignature
            // produces.
            for (int i = 0; i < lineCount; i++) lines.add(Collections.unmodifiableList(in.createTypedArrayList(PointF.CREATOR)));
            final Bitmap bitmap = in.readParcelable(Bitmap.class.getClassLoader());
            // The identifier is read last, after the bitmap, as writeToParcel wrote it.
            return new Signature(inkColor, lineWidth, Collections.unmodifiableList(lines), bitmap, in.readString());
        }

        @Override
        public Signature[] newArray(int size) {
            return new Signature[size];
        }
    };
}
