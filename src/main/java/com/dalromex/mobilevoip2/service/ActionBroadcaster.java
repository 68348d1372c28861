/*
 * Runnable that, when run, broadcasts a bare Intent holding only the stored action, with no
 * extras, through the given service.
 */
package com.dalromex.mobilevoip2.service;

import android.content.Intent;

class ActionBroadcaster implements Runnable {
    final SipService service;
    final String action;

    ActionBroadcaster(SipService service, String action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void run() {
        Intent intent = new Intent(this.action);
        this.service.sendBroadcast(intent);
    }
}
