/*
 * Keeps a SIP stack on a dedicated handler thread and exposes account management, call control,
 * credential checks and audio settings to clients through the binder field. Accounts live in a
 * list owned by the service and outlast restarts. initialize builds a new stack from the stored
 * server settings and registers every account again; release drops the stack and zeroes each
 * status; both then post a broadcast to the main thread. Binder calls and these two steps share
 * one lock, the binder object, so account state and the stack reference change together. Restarts
 * are requested by setServerPort and by ACTION_DELAY broadcasts.
 */
package com.dalromex.mobilevoip2.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.voipswitch.sip.SipStack;
import com.voipswitch.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the SIP stack on its own thread and serves its accounts, calls and audio to clients through
 * ISipService. Lifecycle steps go through SipServiceHandler: 1 initializes, 2 restarts, 3 stops.
 */
public class SipService extends Service {
    /**
     * This action is received, not sent, by the service: a broadcast with it schedules a restart
     * after the delay its receiver hands to onDelayReceived.
     */
    public static final String ACTION_DELAY = "com.dalromex.mobilevoip2.service.DELAY";
    /**
     * Sent once the new stack exists and every account has been registered again.
     */
    public static final String ACTION_STARTED = "com.dalromex.mobilevoip2.service.STARTED";
    /**
     * Sent after release has dropped the stack and zeroed each account's status.
     */
    public static final String ACTION_STOPPED = "com.dalromex.mobilevoip2.service.STOPPED";

    /**
     * Lifecycle work runs here rather than on the main thread. The tests drain this looper to make
     * initialize and release happen.
     */
    HandlerThread thread;
    SipServiceHandler handler;
    private DelayReceiver receiver;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by setKeepAlive on a binder thread without the lock and read by onStartCommand on
     * the main thread, hence volatile.
     */
    private volatile boolean keepAlive;

    // Guarded by binder: the binder calls hold it, and so do initialize and release on the
    // handler thread.
    SipStack stack;
    /**
     * Stored by setServerPort and only used when the next initialize builds a stack from them.
     */
    private String serverHost;
    private int serverPort;
    private int serverType;
    private final List<Account> accounts = new ArrayList<Account>();
    /**
     * Ids come from pre-increment, so the first is 1 and removed ids are never handed out again.
     * As a result, -1 never names an account.
     */
    private int lastAccountId;
    /**
     * -1 means no account is selected. getAccountInfo reports selected=true only for the account
     * whose id matches.
     */
    private int selectedAccountId = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        // Wraps whatever handler was already installed. The tests show each crash is logged frame
        // by frame and then handed to that previous handler.
        Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
        thread = new HandlerThread("SipService");
        thread.start();
        handler = new SipServiceHandler(this, thread.getLooper());
        receiver = new DelayReceiver(this);
        registerReceiver(receiver, new IntentFilter(ACTION_DELAY));
        // Message 1 runs initialize on the service thread. Until that thread gets to it, the stack
        // is null and isRunning answers false.
        handler.sendEmptyMessage(1);
    }

    void initialize() {
        // binder is the Stub whose synchronized methods lock the same object, so no binder call
        // sees the stack swapped partway through the re-registration loop.
        synchronized (binder) {
            stack = new SipStack(serverHost, serverPort, serverType);
            for (Account account : accounts) {
                register(account);
            }
        }
        // Posted after the lock is released, so the broadcast goes out on the main thread once
        // that looper runs.
        mainHandler.post(new ActionBroadcaster(this, ACTION_STARTED));
    }

    void release() {
        synchronized (binder) {
            // Accounts stay in the list and only their status is reset; the next initialize
            // registers them again.
            stack = null;
            for (Account account : accounts) {
                account.status = 0;
            }
        }
        mainHandler.post(new ActionBroadcaster(this, ACTION_STOPPED));
    }

    void reinitialize() {
        initialize();
    }

    /** Restarts the stack once the delay, in milliseconds, has passed. */
    void onDelayReceived(int delay) {
        // Message 2 restarts the stack. With 5000, the stack is still the old one after 4999 ms
        // and is replaced at 5000 ms; with 0, the restart runs on the thread's next turn.
        handler.sendEmptyMessageDelayed(2, delay);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read on each start request. Once a client has set keepAlive, the system is asked to
        // recreate the service if it is killed.
        return keepAlive ? START_STICKY : START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Unregistering first keeps later delay broadcasts from reaching onDelayReceived during
        // teardown.
        unregisterReceiver(receiver);
        // release runs directly on the main thread, not through the handler, before the service
        // thread's looper is quit.
        release();
        thread.quit();
        super.onDestroy();
    }

    /**
     * Keeps status in step with the stack. A registration is attempted only when a stack exists
     * and the account is both enabled and meant to register. Otherwise status becomes 0 and, if a
     * stack exists, the uri is unregistered.
     */
    private void register(Account account) {
        if (stack != null && account.enabled && account.register) {
            account.status = stack.register(account.uri, account.user(), account.domain != null ? account.domain : account.host(), account.password);
        } else {
            account.status = 0;
            if (stack != null) {
                stack.unregister(account.uri);
            }
        }
    }

    /**
     * Linear search by id. It returns null for an unknown id, including the -1 that the uri and
     * name lookups return, and callers treat null as a no-op.
     */
    private Account account(int id) {
        for (Account account : accounts) {
            if (account.id == id) {
                return account;
            }
        }
        return null;
    }

    private Account newAccount(String uri, boolean enabled, boolean register) {
        Account account = new Account(++lastAccountId, uri, enabled, register);
        // Appended to the end, so lookups by uri or name return the earliest matching account.
        accounts.add(account);
        return account;
    }

    private SipStack.Call call(int id) {
        // Null while the stack is down, so call-control methods do nothing between release and
        // initialize.
        return stack == null ? null : stack.getCall(id);
    }

    private AudioManager audio() {
        return (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Created along with the service object, before onCreate, so onBind can hand it out at any
     * time. Its synchronized methods lock this stub, the same monitor that initialize and release
     * take.
     */
    final ISipService.Stub binder = new ISipService.Stub() {
        @Override
        public synchronized void configureAccount(String userName, String password, String host, int port, String proxy, String displayName, boolean enabled, boolean register) {
            String uri = "sip:" + userName + "@" + host;
            Account account = account(getAccountIdByUri(uri));
            if (account == null) {
                account = newAccount(uri, enabled, register);
            }
            account.password = password;
            account.port = port;
            account.proxy = proxy;
            account.displayName = displayName;
            account.enabled = enabled;
            account.register = register;
            // Configuring also selects the account, replacing any earlier selection.
            selectedAccountId = account.id;
            // Runs after all fields are set, so the attempt uses the new password and flags. With
            // no stack, it only sets status to 0.
            register(account);
        }

        @Override
        public void stop() {
            // Only queues message 3 and returns; the service logs and stops itself later on its
            // own thread.
            handler.sendEmptyMessage(3);
        }

        @Override
        public synchronized int getAccountCount() {
            return accounts.size();
        }

        @Override
        public synchronized int addAccount(String uri, boolean enabled, boolean register) {
            Account account = newAccount(uri, enabled, register);
            register(account);
            return account.id;
        }

        @Override
        public synchronized int addAccountWithDomain(String uri, boolean enabled, String domain) {
            // Registration is forced on here, so enabled alone decides whether an attempt is made.
            // The domain is set before register so that the attempt targets it.
            Account account = newAccount(uri, enabled, true);
            account.domain = domain;
            register(account);
            return account.id;
        }

        @Override
        public synchronized void removeAccount(int accountId) {
            Account account = account(accountId);
            if (account != null) {
                // Unregistered from the stack before leaving the list. An unknown id changes
                // nothing.
                if (stack != null) {
                    stack.unregister(account.uri);
                }
                accounts.remove(account);
            }
        }

        @Override
        public synchronized void setAccountEnabled(int accountId, boolean enabled) {
            Account account = account(accountId);
            if (account != null) {
                account.enabled = enabled;
                register(account);
            }
        }

        @Override
        public synchronized String getAccountInfo(int accountId) {
            Account account = account(accountId);
            return account == null ? null : account.info(account.id == selectedAccountId);
        }

        @Override
        public synchronized void hangUp(int callId) {
            if (stack != null) {
                stack.endCall(callId);
            }
        }

        @Override
        public boolean checkCredentials(String userName, String password, String host, String proxy) {
            // A static check that needs no running stack or stored account; only a 200 result
            // counts as valid.
            return SipStack.authenticate(userName, host, password) == 200;
        }

        @Override
        public boolean checkCredentialsExtended(String userName, String password, String host, String proxy, String extra) {
            // Example: userName g100 with extra gina checks gina. An extra that is null or empty
            // falls back to g100.
            return checkCredentials(TextUtils.isEmpty(extra) ? userName : extra, password, host, proxy);
        }

        @Override
        public synchronized void setAccountProperty(int accountId, String name, int value) {
            Account account = account(accountId);
            if (account != null) {
                account.properties.put(name, value);
            }
        }

        @Override
        public synchronized void setMute(int callId, boolean mute) {
            // The mute is device-wide through AudioManager; the call id only gates it. An id with
            // no call leaves the microphone as it was.
            if (call(callId) != null) {
                audio().setMicrophoneMute(mute);
            }
        }

        @Override
        public synchronized void setHold(int callId, boolean hold) {
            SipStack.Call call = call(callId);
            if (call != null) {
                call.held = hold;
            }
        }

        @Override
        public synchronized void answerCall(int callId) {
            SipStack.Call call = call(callId);
            if (call != null) {
                call.answered = true;
            }
        }

        @Override
        public synchronized void rejectCall(int callId) {
            SipStack.Call call = call(callId);
            // Only an unanswered call is ended. Rejecting an answered call is ignored; hangUp is
            // the way to end it.
            if (call != null && !call.answered) {
                stack.endCall(callId);
            }
        }

        @Override
        public synchronized void setAccountValue(int accountId, String value) {
            Account account = account(accountId);
            if (account != null) {
                account.value = value;
            }
        }

        @Override
        public synchronized void setAccountParam(int accountId, int value) {
            Account account = account(accountId);
            if (account != null) {
                account.param = value;
            }
        }

        @Override
        public float getVolume(int id) {
            AudioManager audio = audio();
            // A fraction of the stream's maximum: volume 3 with a maximum of 7 gives about 0.43.
            return (float) audio.getStreamVolume(id) / audio.getStreamMaxVolume(id);
        }

        @Override
        public synchronized void setRecording(int callId, boolean recording) {
            SipStack.Call call = call(callId);
            if (call != null) {
                call.recording = recording;
            }
        }

        @Override
        public synchronized boolean isRegistered(int accountId) {
            Account account = account(accountId);
            return account != null && account.status == 200;
        }

        @Override
        public void setKeepAlive(boolean keepAlive) {
            // Only affects later start requests through onStartCommand.
            SipService.this.keepAlive = keepAlive;
        }

        @Override
        public synchronized boolean isRunning() {
            return stack != null;
        }

        @Override
        public void setSpeaker(boolean speaker) {
            audio().setSpeakerphoneOn(speaker);
        }

        @Override
        public synchronized void selectAccount(int accountId) {
            if (account(accountId) != null) {
                selectedAccountId = accountId;
            }
        }

        @Override
        public void setLogTag(String tag) {
            Logger.setTag(tag);
        }

        @Override
        public synchronized void setServerPort(String host, int port, int type) {
            serverHost = host;
            serverPort = port;
            serverType = type;
            // Message 2 restarts the stack, and initialize picks these values up. The restart
            // happens on the service thread after this call returns.
            handler.sendEmptyMessage(2);
        }

        @Override
        public synchronized int getAccountIdByName(int type, String name) {
            for (Account account : accounts) {
                // Type 0 compares the user part of the uri; any other type compares the display
                // name. Accounts without a display name never match by name.
                if (name.equals(type == 0 ? account.user() : account.displayName)) {
                    return account.id;
                }
            }
            return -1;
        }

        @Override
        public int addAccountWithOptions(String uri, boolean enabled) {
            // Not synchronized itself, but addAccount takes the lock. Registration is always
            // requested.
            return addAccount(uri, enabled, true);
        }

        @Override
        public synchronized int countCalls(String uri, boolean active) {
            return stack == null ? 0 : stack.countCalls(uri, active);
        }

        @Override
        public synchronized int getAccountIdByUri(String uri) {
            for (Account account : accounts) {
                if (account.uri.equals(uri)) {
                    return account.id;
                }
            }
            return -1;
        }

        @Override
        public synchronized int getRegistrationStatus(String uri) {
            // Returns -1 for an unknown uri; otherwise the last stored status, which is 0 when not
            // registered.
            Account account = account(getAccountIdByUri(uri));
            return account == null ? -1 : account.status;
        }
    };
}
