package com.pspdfkit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.initialization.InitializationOptions;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.ActivityContextProvider;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry point: it must be initialized once before documents are opened. Apps are started
 * from their manifest's meta-data, or call {@link #initialize(Context, InitializationOptions)}.
 */
public final class PSPDFKit {

    /** Where the system keeps its fonts. */
    private static final String SYSTEM_FONTS_PATH = "/system/fonts";

    private static volatile boolean initialized;

    private PSPDFKit() {
    }

    /**
     * Starts the SDK: keeps the application context, follows its activities, reads the manifest flags and registers the
     * system fonts and the given custom font paths. Calls after the first do nothing.
     */
    public static synchronized void initialize(@NonNull Context context, @NonNull InitializationOptions options) {
        if (initialized) return;
        ApplicationContextProvider.INSTANCE.setApplicationContext(context.getApplicationContext());
        ActivityContextProvider.INSTANCE.register((android.app.Application) context.getApplicationContext());
        Modules.initializeMetadata(context);
        List<String> fontPaths = new ArrayList<>();
        File[] systemFonts = new File(SYSTEM_FONTS_PATH).listFiles();
        if (systemFonts != null) {
            for (File font : systemFonts) {
                // Symbolic links would give the same font twice.
                if (font.isFile() && font.getAbsolutePath().equals(getCanonicalPath(font))) fontPaths.add(font.getAbsolutePath());
            }
        }
        fontPaths.addAll(options.getFontPaths());
        Modules.initializeSystemFontManager(fontPaths);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    @NonNull
    private static String getCanonicalPath(@NonNull File file) {
        try {
            return file.getCanonicalPath();
        } catch (java.io.IOException e) {
            return file.getAbsolutePath();
        }
    }
}
