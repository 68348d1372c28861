/*
 * Handler that runs service lifecycle steps on the given looper's thread, choosing the step by
 * message code.
 */
package com.dalromex.mobilevoip2.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.voipswitch.util.Logger;

final class SipServiceHandler extends Handler {
    final SipService service;

    public SipServiceHandler(SipService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Codes other than 1, 2 and 3 are ignored.
        switch (message.what) {
            case 1:
                this.service.initialize();
                break;
            case 2:
                this.service.release();
                // Release runs first, so the service is torn down before it is set up again.
                this.service.reinitialize();
                break;
            case 3:
                Logger.info("SipService stopping...");
                this.service.stopSelf();
                break;
        }
    }
}
