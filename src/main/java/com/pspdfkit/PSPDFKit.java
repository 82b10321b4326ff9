package com.pspdfkit;

import android.content.Context;

import androidx.annotation.NonNull;

import com.pspdfkit.initialization.InitializationOptions;
import com.pspdfkit.internal.Modules;
import com.pspdfkit.internal.utilities.ActivityContextProvider;
import com.pspdfkit.internal.utilities.ApplicationContextProvider;

import com.pspdfkit.utils.PdfLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's entry point: it must be initialized once before documents are opened. Apps are started
 * from their manifest's meta-data, or call {@link #initialize(Context, InitializationOptions)}.
 */
public final class PSPDFKit {

    /** Where the system keeps its fonts. */
    private static final String SYSTEM_FONTS_PATH = "/system/fonts";

    /** The folder of the SDK's assets that holds the standard fonts (Helvetica, Courier, Times), one file a family. */
    private static final String STANDARD_FONTS_ASSETS = "pspdf__fonts";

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
        fontPaths.addAll(standardFonts(context));
        fontPaths.addAll(options.getFontPaths());
        Modules.initializeSystemFontManager(fontPaths);
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The standard fonts of the SDK's assets, copied once into the app's files: fonts are read from their files. */
    @NonNull
    private static List<String> standardFonts(@NonNull Context context) {
        List<String> paths = new ArrayList<>();
        File folder = new File(context.getFilesDir(), STANDARD_FONTS_ASSETS);
        try {
            String[] names = context.getAssets().list(STANDARD_FONTS_ASSETS);
            for (String name : names == null ? new String[0] : names) {
                File font = new File(folder, name);
                if (!font.isFile() && (folder.isDirectory() || folder.mkdirs())) {
                    try (InputStream in = context.getAssets().open(STANDARD_FONTS_ASSETS + "/" + name); OutputStream out = new java.io.FileOutputStream(font)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
                    }
                }
                paths.add(font.getAbsolutePath());
            }
        } catch (IOException e) {
            PdfLog.e("PSPDFKit", e, "Failed to copy the standard fonts.");
        }
        return paths;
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
