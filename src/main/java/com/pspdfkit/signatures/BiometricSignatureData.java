/*
 * Immutable record of how a signature was drawn, built only through its Builder. Every field is
 * optional and may be null. The builder's values are handed over as they are at build time.
 */
package com.pspdfkit.signatures;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

/** How a signature was drawn: pressure and time of its points, the touch radius and the input method. */
public final class BiometricSignatureData {

    /** What the signature was drawn with. */
    public enum InputMethod {
        FINGER,
        STYLUS,
        MOUSE
    }

    @Nullable private final List<Float> pressurePoints;
    @Nullable private final List<Long> timePoints;
    @Nullable private final Float touchRadius;
    @Nullable private final InputMethod inputMethod;

    /**
     * Takes the builder's references, not copies, so later changes to a list passed to the builder
     * show in the built object.
     */
    private BiometricSignatureData(@NonNull Builder builder) {
        pressurePoints = builder.pressurePoints;
        timePoints = builder.timePoints;
        touchRadius = builder.touchRadius;
        inputMethod = builder.inputMethod;
    }

    @Nullable
    public List<Float> getPressurePoints() {
        return pressurePoints;
    }

    @Nullable
    public List<Long> getTimePoints() {
        return timePoints;
    }

    @Nullable
    public Float getTouchRadius() {
        return touchRadius;
    }

    @Nullable
    public InputMethod getInputMethod() {
        return inputMethod;
    }

    public static final class Builder {
        @Nullable private List<Float> pressurePoints;
        @Nullable private List<Long> timePoints;
        @Nullable private Float touchRadius;
        @Nullable private InputMethod inputMethod;

        @NonNull
        public Builder setPressurePoints(@Nullable List<Float> pressurePoints) {
            // Any setter may be skipped or given null; build accepts every combination, including
            // all nulls.
            this.pressurePoints = pressurePoints;
            return this;
        }

        @NonNull
        public Builder setTimePoints(@Nullable List<Long> timePoints) {
            this.timePoints = timePoints;
            return this;
        }

        @NonNull
        public Builder setTouchRadius(@Nullable Float touchRadius) {
            this.touchRadius = touchRadius;
            return this;
        }

        @NonNull
        public Builder setInputMethod(@Nullable InputMethod inputMethod) {
            this.inputMethod = inputMethod;
            return this;
        }

        @NonNull
        public BiometricSignatureData build() {
            // Each call makes a new object, so one builder can be changed and built again.
            return new BiometricSignatureData(this);
        }
    }
}
