// Stand-in for LeanCloud feedback's FeedbackAgent: the feedback conversation is handed on to Android's ACTION_SEND.
package com.avos.avoscloud.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context context;
    private final FeedbackThread thread = new FeedbackThread();

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public FeedbackThread getDefaultThread() {
        return thread;
    }

    /**
     * LeanCloud's agent opens its own feedback conversation screen; this stub sends an empty share
     * chooser.
     */
    public void startDefaultThreadActivity() {
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain"), null);
        if (!(context instanceof Activity)) chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
