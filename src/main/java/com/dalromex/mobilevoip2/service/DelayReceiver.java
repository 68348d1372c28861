/*
 * Broadcast receiver that passes the integer "delay" extra of ACTION_DELAY intents to the
 * service's onDelayReceived and ignores intents with any other action.
 */
package com.dalromex.mobilevoip2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class DelayReceiver extends BroadcastReceiver {
    final SipService service;

    DelayReceiver(SipService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (SipService.ACTION_DELAY.equals(action)) {
            // A missing extra yields 0, which is passed on like any other value.
            int delay = intent.getIntExtra("delay", 0);
            this.service.onDelayReceived(delay);
        }
    }
}
