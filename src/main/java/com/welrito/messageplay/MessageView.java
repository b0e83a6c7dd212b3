/*
 * A TextView whose two-argument setText shows a message and picks the typeface the global session
 * holds for the sender. It needs MessagePlayManagerGlobal.initialize to have run first.
 */
package com.welrito.messageplay;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A message row: the text, drawn in the typeface that the session holds for its sender.
 */
public class MessageView extends TextView {

    public MessageView(Context context) {
        super(context);
    }

    /**
     * Shows what in the sender's typeface, or in the default one until that font has arrived.
     */
    public void setText(String what, String who) {
        setText(what);
        Typeface typeface = MessagePlayManagerGlobal.getMessagePlaySession().getTypeface(who);
        // A row set before the sender's font arrives stays in DEFAULT, and nothing here redraws it
        // later.
        setTypeface(typeface != null ? typeface : Typeface.DEFAULT);
    }
}
