/*
 * Drives SipService under Robolectric through ISipServiceProxy rather than asInterface, so every
 * call passes through the Parcel layout and the Stub's onTransact as it would from another
 * process. Each test starts a fresh service, drains the service thread so initialize has run, and
 * binds. Afterwards the service is destroyed, and the log tag and default exception handler are
 * put back. The service thread and the main looper only advance when a test idles them, which lets
 * tests check what has and has not happened at a given moment.
 */
package com.dalromex.mobilevoip2.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;

import com.voipswitch.sip.SipStack;
import com.voipswitch.util.Logger;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SipServiceTest {
    private Thread.UncaughtExceptionHandler original;
    private Throwable reachedPrevious;
    private SipService service;
    private ISipService sip;

    @Before
    public void start() {
        original = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the service starts, so the service's crash logger wraps it;
        // reachedPrevious then shows whether a crash was passed on.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> reachedPrevious = throwable);
        service = Robolectric.setupService(SipService.class);
        idle();
        sip = new ISipServiceProxy(service.onBind(new Intent()));
    }

    @After
    public void restore() {
        // Called by the test itself, so the receiver is unregistered and the service thread quit
        // before the next test's service starts.
        service.onDestroy();
        // The tag is set through a static call and would otherwise carry into the next test after
        // setLogTag.
        Logger.setTag("SipService");
        Thread.setDefaultUncaughtExceptionHandler(original);
    }

    /** Runs what the service thread has queued, then what it posted to the main thread. */
    private void idle() {
        shadowOf(service.thread.getLooper()).idle();
        ShadowLooper.idleMainLooper();
    }

    private static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Actions in the order they were sent, including broadcasts the tests send themselves.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(message));
    }

    @Test
    public void startInstallsCrashLoggerAndStartsStack() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof LoggingExceptionHandler);
        assertTrue(sip.isRunning());
        // After setup has idled both loopers once, only the start broadcast has been sent.
        assertEquals(List.of(SipService.ACTION_STARTED), broadcasts());
    }

    @Test
    public void delayBroadcastRestartsStackAfterDelay() throws Exception {
        SipStack first = service.stack;
        // The test's own DELAY broadcast is recorded too, which is why it appears second in the
        // expected list.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SipService.ACTION_DELAY).putExtra("delay", 5000));
        ShadowLooper.idleMainLooper();
        // One millisecond short of the 5000 ms delay, the restart message has not fired, so the
        // stack object is unchanged.
        shadowOf(service.thread.getLooper()).idleFor(Duration.ofMillis(4999));
        assertSame(first, service.stack);

        shadowOf(service.thread.getLooper()).idleFor(Duration.ofMillis(1));
        // The restart posted STOPPED and STARTED to the main looper; idling delivers them.
        idle();
        assertNotSame(first, service.stack);
        assertEquals(List.of(SipService.ACTION_STARTED, SipService.ACTION_DELAY, SipService.ACTION_STOPPED, SipService.ACTION_STARTED), broadcasts());

        SipStack second = service.stack;
        // Without a delay extra, the restart runs as soon as the service thread is idled. The
        // expected 7 is the four earlier actions plus DELAY, STOPPED and STARTED.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SipService.ACTION_DELAY));
        ShadowLooper.idleMainLooper();
        idle();
        assertNotSame(second, service.stack);
        assertEquals(7, broadcasts().size());
        assertTrue(sip.isRunning());
    }

    @Test
    public void stopLogsAndStopsService() throws Exception {
        sip.stop();
        idle();
        assertTrue(logged("SipService", "SipService stopping..."));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void crashIsLoggedFrameByFrameAndPassedOn() {
        Throwable crash = new IllegalStateException("boom");
        crash.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("com.example.Caller", "run", "Caller.java", 12),
                new StackTraceElement("com.example.Native", "call", null, -2)});
        // Calls the current default handler, which is the service's logger wrapping the lambda
        // installed in start.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        assertTrue(logged("SipService", "com.example.Caller:run (Caller.java:12)"));
        assertTrue(logged("SipService", "com.example.Native:call (null:-2)"));
        assertSame(crash, reachedPrevious);
    }

    @Test
    public void serviceWideSettings() throws Exception {
        // keepAlive starts out false.
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 1));
        sip.setKeepAlive(true);
        assertEquals(Service.START_STICKY, service.onStartCommand(new Intent(), 0, 2));
        sip.setKeepAlive(false);
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(), 0, 3));

        sip.setLogTag("Phone");
        sip.stop();
        idle();
        // The stop is logged under the tag set just before it.
        assertTrue(logged("Phone", "SipService stopping..."));

        sip.setServerPort("sip.test", 5070, 2);
        // setServerPort restarts even a stopped service, and the new stack carries the given host,
        // port and type.
        idle();
        assertEquals("sip.test", service.stack.host);
        assertEquals(5070, service.stack.port);
        assertEquals(2, service.stack.type);
        assertEquals(List.of(SipService.ACTION_STARTED, SipService.ACTION_STOPPED, SipService.ACTION_STARTED), broadcasts());
    }

    @Test
    public void accounts() throws Exception {
        int alice = sip.addAccount("sip:alice@example.org", true, false);
        int bob = sip.addAccountWithDomain("sip:bob@example.org", false, "pbx.example.org");
        int carol = sip.addAccountWithOptions("sip:carol@example.org", true);
        sip.configureAccount("dave", "pw", "example.org", 5060, "proxy.example.org", "Dave", false, false);
        assertEquals(4, sip.getAccountCount());
        // Ids are handed out as 1, 2 and 3, and configureAccount's new account takes 4.
        assertEquals(List.of(1, 2, 3), List.of(alice, bob, carol));

        sip.setAccountProperty(alice, "codec", 8);
        sip.setAccountValue(alice, "note");
        sip.setAccountParam(alice, 4);
        sip.selectAccount(alice);
        // Fields never set print as null or 0, and properties keeps insertion order.
        assertEquals("id=1 uri=sip:alice@example.org enabled=true register=false status=0 selected=true password=null"
                + " port=0 proxy=null displayName=null domain=null properties={codec=8} value=note param=4", sip.getAccountInfo(alice));
        // bob is disabled, but register is true because addAccountWithDomain forces it.
        assertTrue(sip.getAccountInfo(bob).contains(" enabled=false register=true status=0 selected=false "));
        assertTrue(sip.getAccountInfo(bob).contains(" domain=pbx.example.org "));

        assertEquals(carol, sip.getAccountIdByUri("sip:carol@example.org"));
        assertEquals(bob, sip.getAccountIdByName(0, "bob"));
        assertEquals(4, sip.getAccountIdByName(1, "Dave"));
        // bob has no display name, so a type 1 lookup misses.
        assertEquals(-1, sip.getAccountIdByName(1, "bob"));

        sip.removeAccount(bob);
        assertEquals(3, sip.getAccountCount());
        assertEquals(-1, sip.getAccountIdByUri("sip:bob@example.org"));
        // Ids are not reused: re-adding the same uri after removal gets 5, not 2.
        assertEquals(5, sip.addAccount("sip:bob@example.org", true, false));

        // Unknown ids are ignored by each of these calls, so the count and alice's selection stay
        // as they were.
        sip.removeAccount(99);
        sip.selectAccount(99);
        sip.setAccountEnabled(99, true);
        sip.setAccountProperty(99, "codec", 1);
        assertNull(sip.getAccountInfo(99));
        assertEquals(-1, sip.getAccountIdByUri("sip:nobody@example.org"));
        assertEquals(-1, sip.getAccountIdByName(0, "nobody"));
        assertEquals(4, sip.getAccountCount());
        assertTrue(sip.getAccountInfo(alice).contains(" selected=true "));
    }

    @Test
    public void registration() throws Exception {
        SipStack.addUser("erin", "example.org", "secret");
        String uri = "sip:erin@example.org";
        sip.configureAccount("erin", "secret", "example.org", 5060, null, "Erin", true, true);
        int erin = sip.getAccountIdByUri(uri);
        // configureAccount registers at once because setup already started the stack.
        assertEquals(200, sip.getRegistrationStatus(uri));
        assertTrue(sip.isRegistered(erin));

        // Reconfiguring with a wrong password reuses the same account, so the status becomes 403
        // and the count stays at 1.
        sip.configureAccount("erin", "wrong", "example.org", 5060, null, "Erin", true, true);
        assertEquals(403, sip.getRegistrationStatus(uri));
        assertFalse(sip.isRegistered(erin));
        assertEquals(1, sip.getAccountCount());
        sip.configureAccount("frank", "secret", "example.org", 5060, null, "Frank", true, true);
        // frank was never added as a stack user, so registration answers 404; an unknown uri gives
        // -1.
        assertEquals(404, sip.getRegistrationStatus("sip:frank@example.org"));
        assertEquals(-1, sip.getRegistrationStatus("sip:nobody@example.org"));

        sip.configureAccount("erin", "secret", "example.org", 5060, null, "Erin", true, true);
        sip.setAccountEnabled(erin, false);
        assertEquals(0, sip.getRegistrationStatus(uri));
        assertFalse(sip.isRegistered(erin));
        sip.setAccountEnabled(erin, true);
        assertTrue(sip.isRegistered(erin));

        // release is called directly on the test thread. Statuses drop to 0 until a restart
        // registers every account again.
        service.release();
        assertEquals(0, sip.getRegistrationStatus(uri));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SipService.ACTION_DELAY));
        ShadowLooper.idleMainLooper();
        idle();
        assertEquals(200, sip.getRegistrationStatus(uri));
        assertEquals(404, sip.getRegistrationStatus("sip:frank@example.org"));
    }

    @Test
    public void credentials() throws Exception {
        SipStack.addUser("gina", "example.org", "pw1");
        assertTrue(sip.checkCredentials("gina", "pw1", "example.org", null));
        assertFalse(sip.checkCredentials("gina", "pw2", "example.org", null));
        // extra replaces userName when not empty. An empty extra leaves g100, which is not a known
        // user.
        assertTrue(sip.checkCredentialsExtended("g100", "pw1", "example.org", null, "gina"));
        assertTrue(sip.checkCredentialsExtended("gina", "pw1", "example.org", null, ""));
        assertFalse(sip.checkCredentialsExtended("g100", "pw1", "example.org", null, ""));
        // Credential checks create no accounts.
        assertEquals(0, sip.getAccountCount());
    }

    @Test
    public void calls() throws Exception {
        SipStack.addUser("hal", "example.org", "pw");
        sip.configureAccount("hal", "pw", "example.org", 5060, null, "Hal", true, true);
        String uri = "sip:hal@example.org";
        int first = service.stack.incoming(uri);
        int second = service.stack.incoming(uri);
        // Answering the first call and rejecting the still unanswered second leaves one call, and
        // that call is active.
        sip.answerCall(first);
        sip.rejectCall(second);
        assertEquals(1, sip.countCalls(uri, false));
        assertEquals(1, sip.countCalls(uri, true));

        sip.setHold(first, true);
        // A held call still exists but no longer counts as active.
        assertEquals(0, sip.countCalls(uri, true));
        assertEquals(1, sip.countCalls(uri, false));
        sip.setRecording(first, true);
        assertTrue(service.stack.getCall(first).recording);

        // Rejecting an answered call does nothing; only hangUp removes it.
        sip.rejectCall(first);
        assertEquals(1, sip.countCalls(uri, false));
        sip.hangUp(first);
        assertEquals(0, sip.countCalls(uri, false));
    }

    @Test
    public void audio() throws Exception {
        SipStack.addUser("ivy", "example.org", "pw");
        sip.configureAccount("ivy", "pw", "example.org", 5060, null, "Ivy", true, true);
        int call = service.stack.incoming("sip:ivy@example.org");
        AudioManager audio = service.getSystemService(AudioManager.class);
        // call + 1 names no call, so the microphone must stay unmuted.
        sip.setMute(call + 1, true);
        assertFalse(audio.isMicrophoneMute());
        sip.setMute(call, true);
        assertTrue(audio.isMicrophoneMute());

        sip.setSpeaker(true);
        assertTrue(audio.isSpeakerphoneOn());
        sip.setSpeaker(false);
        assertFalse(audio.isSpeakerphoneOn());

        audio.setStreamVolume(0, 3, 0);
        // Volume 3 over this stream's maximum in the shadow, which the expected value puts at 7.
        assertEquals(3f / 7, sip.getVolume(0), 1e-6);
    }
}
