/*
 * A ResultReceiver whose results, delivered through the given Handler, are forwarded to a Receiver
 * callback that can be replaced at any time.
 */
package com.syrelio.taxicity.requester_get_post;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Passes each result to the receiver set, or drops it while none is set.
 */
public class HttpResultReceiver extends ResultReceiver {
    /**
     * Null until setReceiver is called; setting null again stops delivery.
     */
    private Receiver mReceiver;

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }

    public HttpResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        // Replacing the receiver affects only results delivered after this call.
        mReceiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (mReceiver != null) {
            mReceiver.onReceiveResult(resultCode, resultData);
        }
    }
}
