/*
 * Collects a document Uri, an image flag, a fragment class and an activity configuration, and
 * turns them into a new fragment whose arguments Bundle carries all four. The two static factories
 * are the only way to get a builder. The setters chain and may be called in any order before
 * build. Each call to build makes a separate fragment from the values held at that moment. Because
 * the values travel as fragment arguments, the fragment gets them back when Android recreates it.
 */
package com.pspdfkit.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

/** Makes a {@link PdfUiFragment} (or a subclass of it) that shows a document. */
public final class PdfUiFragmentBuilder {
    @NonNull private final Uri documentUri;
    /**
     * Set to true only by fromImageUri; a builder from fromUri keeps false.
     */
    private boolean imageDocument;
    @NonNull private Class<? extends PdfUiFragment> fragmentClass = PdfUiFragment.class;
    @NonNull private PdfActivityConfiguration configuration;

    private PdfUiFragmentBuilder(@NonNull Context context, @NonNull Uri documentUri) {
        this.documentUri = documentUri;
        // A default configuration is built here, so a builder whose configuration(...) is never
        // called still has one; the context is only used for this and is not kept.
        this.configuration = new PdfActivityConfiguration.Builder(context).build();
    }

    /** A fragment that shows the PDF at the Uri. */
    @NonNull
    public static PdfUiFragmentBuilder fromUri(@NonNull Context context, @NonNull Uri documentUri) {
        return new PdfUiFragmentBuilder(context, documentUri);
    }

    /** A fragment that shows the image (JPEG or PNG) at the Uri as a document of one page. */
    @NonNull
    public static PdfUiFragmentBuilder fromImageUri(@NonNull Context context, @NonNull Uri imageUri) {
        final PdfUiFragmentBuilder builder = new PdfUiFragmentBuilder(context, imageUri);
        builder.imageDocument = true;
        return builder;
    }

    /** The class of the fragment made; it needs a public constructor without arguments. */
    @NonNull
    public PdfUiFragmentBuilder fragmentClass(@NonNull Class<? extends PdfUiFragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
        return this;
    }

    @NonNull
    public PdfUiFragmentBuilder configuration(@NonNull PdfActivityConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    @NonNull
    public PdfUiFragment build() {
        final PdfUiFragment fragment;
        try {
            // A missing public no-argument constructor, an abstract class or a constructor that
            // throws all surface here as a ReflectiveOperationException.
            fragment = fragmentClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked, naming the class passed to fragmentClass, since that class is
            // what cannot be made.
            throw new IllegalArgumentException("Can't make a " + fragmentClass.getName(), e);
        }
        final Bundle arguments = new Bundle();
        arguments.putParcelable(PdfUiFragment.ARG_DOCUMENT_URI, documentUri);
        // Stored as a Serializable, so the configuration is written out and read back with the
        // fragment's arguments.
        arguments.putSerializable(PdfUiFragment.ARG_CONFIGURATION, configuration);
        arguments.putBoolean(PdfUiFragment.ARG_IMAGE_DOCUMENT, imageDocument);
        fragment.setArguments(arguments);
        return fragment;
    }
}
