/*
 * Caches one Typeface per user id in a concurrent map. It fills the map by fetching the user's
 * font over HTTP on a background thread into a per-user folder in the app cache. prepareFont
 * starts a fetch only when no typeface is stored yet, while reloadFont always starts one.
 * getTypeface never waits, so callers see null, or the earlier typeface, until the background task
 * has stored the new one.
 */
package com.welrito.messageplay;

import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.RemoteException;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds one typeface a user id, downloaded from the font server into the app's cache folder.
 */
public class MessagePlaySession {

    private static final String TAG = "MessagePlay";
    /**
     * The user id fills the one path segment before font.ttf.
     */
    private static final String FONT_URL = "http://fonts.example/%s/font.ttf";

    private final Context mContext;
    /**
     * Concurrent because background tasks write entries while the main thread reads them through
     * getTypeface.
     */
    private final Map<String, Typeface> mTypefaces = new ConcurrentHashMap<String, Typeface>();

    MessagePlaySession(Context context) {
        mContext = context;
    }

    /**
     * Downloads the user's font unless the session already holds it.
     */
    public void prepareFont(String userId) throws RemoteException {
        // Only a stored typeface counts here, so while a first fetch is still running the key is
        // absent and another call starts another fetch.
        if (!mTypefaces.containsKey(userId)) {
            reloadFont(userId);
        }
    }

    /**
     * Downloads the user's font again, off the main thread. A failed download is only logged,
     * and the user keeps the typeface held before, or the default one.
     */
    public void reloadFont(final String userId) throws RemoteException {
        // The static AsyncTask.execute hands the Runnable to the shared serial executor. Fetches
        // therefore run one after another, and this method returns before any of them starts.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // For example, user serif is saved to cacheDir/serif/font.ttf. A reload writes
                // over the same file.
                File file = new File(new File(mContext.getCacheDir(), userId), "font.ttf");
                try {
                    download(new URL(String.format(FONT_URL, userId)), file);
                    // The entry is replaced only after the whole file is written, so a reader gets
                    // either the old typeface or the new one.
                    mTypefaces.put(userId, Typeface.createFromFile(file));
                } catch (IOException e) {
                    // A malformed URL and a failed HTTP request both land here, because both are
                    // IOExceptions; a 404 reaches openStream as FileNotFoundException.
                    Log.w(TAG, "font download failed for " + userId, e);
                }
            }
        });
    }

    /**
     * Returns the typeface held for the user, or null until that font has arrived.
     */
    public Typeface getTypeface(String userId) {
        return mTypefaces.get(userId);
    }

    /**
     * Copies the response body into the file in 8192-byte chunks. Each stream is closed in its own
     * finally block, so the input closes even if opening the output fails.
     */
    private static void download(URL url, File file) throws IOException {
        file.getParentFile().mkdirs();
        InputStream in = url.openStream();
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int count;
                // read returns -1 only at the end of the stream. Any other count, up to the buffer
                // size, is written as read.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
