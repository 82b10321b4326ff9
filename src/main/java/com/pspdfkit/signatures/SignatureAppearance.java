/*
 * Describes the look of a digital signature's form field: what it shows (a mode), which details
 * appear (reason, date, signer name, watermark), whether an existing appearance stream is reused,
 * and which images are drawn. Instances are immutable and made only through Builder, whose
 * defaults show signature and description with every flag on and no images. SignatureGraphic wraps
 * the URI an image is read from. Building copies the builder's values, so changing the builder
 * afterwards leaves appearances already built as they were.
 */
package com.pspdfkit.signatures;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** How a digital signature looks in its form field. */
public final class SignatureAppearance {

    /** What the appearance shows. */
    public enum SignatureAppearanceMode {
        /**
         * The builder's default mode.
         */
        SIGNATURE_AND_DESCRIPTION,
        SIGNATURE_ONLY,
        DESCRIPTION_ONLY
    }

    /** An image shown in the appearance, read from a URI. */
    public static final class SignatureGraphic {
        /**
         * The URI is stored as given; nothing here opens or checks it.
         */
        @NonNull private final Uri uri;

        private SignatureGraphic(@NonNull Uri uri) {
            this.uri = uri;
        }

        /**
         * The only way to make a graphic, since the constructor is private.
         */
        @NonNull
        public static SignatureGraphic fromUri(@NonNull Uri uri) {
            return new SignatureGraphic(uri);
        }

        @NonNull
        public Uri getUri() {
            return uri;
        }
    }

    @NonNull private final SignatureAppearanceMode signatureAppearanceMode;
    private final boolean reuseExistingSignatureAppearanceStream;
    private final boolean showSignatureReason;
    private final boolean showSignDate;
    private final boolean showSignerName;
    private final boolean showWatermark;
    /**
     * Null when no graphic was set on the builder, which is the default.
     */
    @Nullable private final SignatureGraphic signatureGraphic;
    @Nullable private final SignatureGraphic signatureWatermark;

    /**
     * Copies every value out of the builder at this moment, so one builder can build several
     * appearances and later setter calls change only later builds.
     */
    private SignatureAppearance(@NonNull Builder builder) {
        signatureAppearanceMode = builder.signatureAppearanceMode;
        reuseExistingSignatureAppearanceStream = builder.reuseExistingSignatureAppearanceStream;
        showSignatureReason = builder.showSignatureReason;
        showSignDate = builder.showSignDate;
        showSignerName = builder.showSignerName;
        showWatermark = builder.showWatermark;
        signatureGraphic = builder.signatureGraphic;
        signatureWatermark = builder.signatureWatermark;
    }

    @NonNull
    public SignatureAppearanceMode getSignatureAppearanceMode() {
        return signatureAppearanceMode;
    }

    public boolean reuseExistingSignatureAppearanceStream() {
        return reuseExistingSignatureAppearanceStream;
    }

    public boolean showSignatureReason() {
        return showSignatureReason;
    }

    public boolean showSignDate() {
        return showSignDate;
    }

    public boolean showSignerName() {
        return showSignerName;
    }

    public boolean showWatermark() {
        return showWatermark;
    }

    @Nullable
    public SignatureGraphic getSignatureGraphic() {
        return signatureGraphic;
    }

    @Nullable
    public SignatureGraphic getSignatureWatermark() {
        return signatureWatermark;
    }

    public static final class Builder {
        /**
         * Defaults: signature and description shown, the existing appearance stream reused, and
         * reason, date, signer name and watermark all shown.
         */
        @NonNull private SignatureAppearanceMode signatureAppearanceMode = SignatureAppearanceMode.SIGNATURE_AND_DESCRIPTION;
        private boolean reuseExistingSignatureAppearanceStream = true;
        private boolean showSignatureReason = true;
        private boolean showSignDate = true;
        private boolean showSignerName = true;
        private boolean showWatermark = true;
        /**
         * Both graphics start null; their setters accept null to remove one again.
         */
        @Nullable private SignatureGraphic signatureGraphic;
        @Nullable private SignatureGraphic signatureWatermark;

        @NonNull
        public Builder setSignatureAppearanceMode(@NonNull SignatureAppearanceMode signatureAppearanceMode) {
            this.signatureAppearanceMode = signatureAppearanceMode;
            return this;
        }

        @NonNull
        public Builder setReuseExistingSignatureAppearanceStream(boolean reuse) {
            reuseExistingSignatureAppearanceStream = reuse;
            return this;
        }

        @NonNull
        public Builder setShowSignatureReason(boolean show) {
            showSignatureReason = show;
            return this;
        }

        @NonNull
        public Builder setShowSignDate(boolean show) {
            showSignDate = show;
            return this;
        }

        @NonNull
        public Builder setShowSignerName(boolean show) {
            showSignerName = show;
            return this;
        }

        @NonNull
        public Builder setShowWatermark(boolean show) {
            showWatermark = show;
            return this;
        }

        @NonNull
        public Builder setSignatureGraphic(@Nullable SignatureGraphic signatureGraphic) {
            this.signatureGraphic = signatureGraphic;
            return this;
        }

        @NonNull
        public Builder setSignatureWatermark(@Nullable SignatureGraphic signatureWatermark) {
            this.signatureWatermark = signatureWatermark;
            return this;
        }

        @NonNull
        public SignatureAppearance build() {
            return new SignatureAppearance(this);
        }
    }
}
