// Stand-in for the native PDF engine, which can't be had: a layer of a document on an Instant server. It
// downloads the layer's PDF over HTTP from the server (GET <server>/documents/<document_id>/layers/<layer>/pdf,
// the JWT's claims naming the document and layer, the JWT sent as "Authorization: Token token=<jwt>") into
// its file, reporting the progress from its own thread. It keeps the comment threads of the layer's
// annotations in memory; they are not synced with the server.
package com.pspdfkit.instant.internal.jni;

import android.util.Base64;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class NativeServerDocumentLayer {
    @NonNull private final String serverUrl;
    @NonNull private final File documentFile;
    @NonNull private final Map<String, List<NativeInstantComment>> comments = new HashMap<>();

    /** The layer of the server at the url (without a trailing slash), its PDF kept in the file. */
    public NativeServerDocumentLayer(@NonNull String serverUrl, @NonNull File documentFile) {
        this.serverUrl = serverUrl;
        this.documentFile = documentFile;
    }

    /** Starts downloading the layer's PDF that the JWT gives access to; an error when the JWT names no document and layer. */
    @NonNull
    public NativeProgressReporterResult downloadDocument(@NonNull String jwt, @NonNull NativeProgressObserver observer) {
        final String path;
        try {
            String[] parts = jwt.split("\\.");
            if (parts.length < 2) throw new JSONException("Not a JWT");
            JSONObject claims = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
            path = "/documents/" + claims.getString("document_id") + "/layers/" + claims.getString("layer") + "/pdf";
        } catch (JSONException | IllegalArgumentException e) {
            return NativeProgressReporterResult.of(new NativeInstantError(NativeInstantErrorCode.INVALID_JWT, "The JWT names no document layer.", e));
        }
        NativeProgressReporter reporter = new NativeProgressReporter();
        Thread download = new Thread(() -> download(path, jwt, reporter, observer), "pspdfkit-instant-download");
        download.start();
        return NativeProgressReporterResult.of(reporter);
    }

    private void download(@NonNull String path, @NonNull String jwt, @NonNull NativeProgressReporter reporter, @NonNull NativeProgressObserver observer) {
        File partial = new File(documentFile.getPath() + ".download");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
            connection.setRequestProperty("Authorization", "Token token=\"" + jwt + "\"");
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                reporter.setInFinalState();
                NativeInstantErrorCode code = status == HttpURLConnection.HTTP_UNAUTHORIZED || status == HttpURLConnection.HTTP_FORBIDDEN
                    ? NativeInstantErrorCode.AUTHENTICATION_FAILED
                    : NativeInstantErrorCode.REQUEST_FAILED;
                observer.onError(reporter, new NativeInstantError(code, "The server answered " + status + ".", null));
                return;
            }
            long total = connection.getContentLengthLong();
            long read = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    if (reporter.isCancelled()) {
                        reporter.setInFinalState();
                        partial.delete();
                        observer.onCancellation(reporter);
                        return;
                    }
                    out.write(buffer, 0, n);
                    read += n;
                    if (total > 0) reporter.setCurrentProgress(read * 100.0 / total);
                    observer.onProgress(reporter);
                }
            }
            if (!partial.renameTo(documentFile)) throw new IOException("Can't write " + documentFile);
            reporter.setCurrentProgress(100);
            reporter.setInFinalState();
            observer.onSuccess(reporter);
        } catch (IOException e) {
            partial.delete();
            reporter.setInFinalState();
            observer.onError(reporter, new NativeInstantError(NativeInstantErrorCode.REQUEST_FAILED, "The download failed.", e));
        }
    }

    /** The comments on the annotation (by its id), oldest first. */
    @NonNull
    public synchronized ArrayList<NativeInstantComment> getComments(@NonNull String annotationId) {
        List<NativeInstantComment> thread = comments.get(annotationId);
        return thread == null ? new ArrayList<>() : new ArrayList<>(thread);
    }

    /** Adds a comment to the annotation's thread (a review state when {@code state} is set); returns the thread. */
    @NonNull
    public synchronized ArrayList<NativeInstantComment> addComment(@NonNull String annotationId, @NonNull String text, @NonNull String authorName,
                                                                  String state) {
        List<NativeInstantComment> thread = comments.get(annotationId);
        if (thread == null) comments.put(annotationId, thread = new ArrayList<>());
        thread.add(new NativeInstantComment(UUID.randomUUID().toString(), text, authorName, state));
        return new ArrayList<>(thread);
    }

    /** Removes the comment from the annotation's thread; returns the thread. */
    @NonNull
    public synchronized ArrayList<NativeInstantComment> removeComment(@NonNull String annotationId, @NonNull String commentId) {
        List<NativeInstantComment> thread = comments.get(annotationId);
        if (thread != null) {
            for (int i = thread.size() - 1; i >= 0; i--) {
                if (thread.get(i).getId().equals(commentId)) thread.remove(i);
            }
        }
        return getComments(annotationId);
    }
}
