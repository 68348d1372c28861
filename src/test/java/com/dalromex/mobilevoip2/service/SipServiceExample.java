/*
 * Walks through a client session end to end and prints what a caller would see. After the service
 * starts, one account is configured against a known stack user and another is added without
 * registration. An incoming call is then answered, and the accounts, registration statuses and
 * active call count are printed before the service is told to stop.
 */
package com.dalromex.mobilevoip2.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.voipswitch.sip.SipStack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the service in its host, here Robolectric, and uses it as a client in another process
 * would: run it with {@code mvn -B -q test -Dtest=SipServiceExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class SipServiceExample {
    @Test
    public void run() throws Exception {
        SipStack.addUser("alice", "example.org", "secret");
        SipService service = Robolectric.setupService(SipService.class);
        // Drains the service thread so initialize has built the stack that the incoming call below
        // needs.
        shadowOf(service.thread.getLooper()).idle();
        ShadowLooper.idleMainLooper();

        ISipService sip = new ISipServiceProxy(service.onBind(new Intent()));
        sip.configureAccount("alice", "secret", "example.org", 5060, null, "Alice", true, true);
        sip.addAccount("sip:bob@example.org", true, false);
        int call = service.stack.incoming("sip:alice@example.org");
        sip.answerCall(call);

        System.out.println("accounts: " + sip.getAccountCount());
        for (String uri : new String[]{"sip:alice@example.org", "sip:bob@example.org"}) {
            System.out.println(sip.getAccountInfo(sip.getAccountIdByUri(uri)));
            System.out.println(uri + " registration: " + sip.getRegistrationStatus(uri));
        }
        System.out.println("active calls: " + sip.countCalls("sip:alice@example.org", true));

        sip.stop();
        // stop only queues a message, so the thread is drained again before checking whether the
        // service stopped itself.
        shadowOf(service.thread.getLooper()).idle();
        System.out.println("stopped itself: " + shadowOf(service).isStoppedBySelf());
    }
}
