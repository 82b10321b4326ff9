/*
 * Carries a reference to an annotation across a Parcel as its page index, object number and UUID.
 * The live Annotation object itself is never written. getAnnotation reuses the held object when it
 * belongs to the given document. Otherwise it looks the annotation up by UUID, then by object
 * number, and caches the one it finds.
 */
package com.pspdfkit.internal.annotations;

import android.os.Parcel;
import android.os.Parcelable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.internal.model.InternalPdfDocument;
import com.pspdfkit.internal.utilities.Preconditions;

import io.reactivex.rxjava3.core.Maybe;

public class ParceledAnnotation implements Parcelable {
    public static final Creator<ParceledAnnotation> CREATOR = new Creator<ParceledAnnotation>() {
        @Override
        public ParceledAnnotation createFromParcel(Parcel in) {
            return new ParceledAnnotation(in);
        }

        @Override
        public ParceledAnnotation[] newArray(int size) {
            return new ParceledAnnotation[size];
        }
    };

    private final int pageNum;

    private final int objectNum;

    private final String uuid;

    private Annotation annotation;

    public ParceledAnnotation(final Annotation annotation) {
        Preconditions.requireArgumentNotNull(annotation, "annotation");

        this.annotation = annotation;
        pageNum = annotation.getPageIndex();
        uuid = annotation.getInternal().getUuid();
        objectNum = annotation.getObjectNumber();
    }

    /**
     * The annotation field stays null after unparceling, so getAnnotation must resolve it from a
     * document.
     */
    protected ParceledAnnotation(final Parcel in) {
        pageNum = in.readInt();
        objectNum = in.readInt();
        uuid = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the read order in the Parcel constructor.
        dest.writeInt(pageNum);
        dest.writeInt(objectNum);
        dest.writeString(uuid);
    }

    public Maybe<Annotation> getAnnotation(final InternalPdfDocument document) {
        if (annotation != null && annotation.getInternal().getInternalDocument() == document) {
            return Maybe.just(annotation);
        }

        // The object-number lookup runs only if the UUID lookup completes empty.
        return document.getAnnotationProvider().getAnnotationAsync(pageNum, uuid)
                .switchIfEmpty(document.getAnnotationProvider().getAnnotationAsync(pageNum, objectNum))
                .doOnSuccess(annotation -> this.annotation = annotation);
    }

    public boolean holds(final Annotation test) {
        // Matching is by identity, or else by page index and UUID. objectNum plays no part.
        return test == annotation || (test.getPageIndex() == pageNum && test.getInternal().getUuid().equals(uuid));
    }
}
