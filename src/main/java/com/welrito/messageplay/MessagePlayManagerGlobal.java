/*
 * Keeps one process-wide session and one listener in static fields. Set the listener before
 * calling initialize, because initialize builds the session and reports serviceConnected at once,
 * on the calling thread. getMessagePlaySession returns null until initialize has run.
 */
package com.welrito.messageplay;

import android.content.Context;

/**
 * Entry point of MessagePlay: sets up the session for the app and tells the listener when it is
 * ready.
 */
public final class MessagePlayManagerGlobal {

    /**
     * Told when the MessagePlay session becomes ready or goes away.
     */
    public interface OnMessagePlayServiceListener {
        void serviceConnected();
        void serviceDisconnected();
    }

    private static OnMessagePlayServiceListener sListener;
    private static MessagePlaySession sSession;

    private MessagePlayManagerGlobal() {
    }

    public static void setOnMessagePlayServiceListener(OnMessagePlayServiceListener listener) {
        sListener = listener;
    }

    /**
     * Creates the session for the app of the given context, then calls serviceConnected.
     */
    public static void initialize(Context context) {
        // The session gets the application context, which lives as long as the process, not the
        // context passed in. A second call replaces the session, and the typefaces it held are
        // lost.
        sSession = new MessagePlaySession(context.getApplicationContext());
        if (sListener != null) {
            sListener.serviceConnected();
        }
    }

    public static MessagePlaySession getMessagePlaySession() {
        return sSession;
    }
}
