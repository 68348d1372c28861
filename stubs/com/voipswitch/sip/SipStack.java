/*
 * Stand-in for the outside VoIP SDK's SIP stack and for the provider's server, which can't be had
 * here. Nothing goes over a network: the server is a static table of users, registration makes a
 * uri reachable, and calls are records kept in the stack.
 */
package com.voipswitch.sip;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SipStack {
    private static final Map<String, String> users = new HashMap<String, String>();

    public final String host;
    public final int port;
    public final int type;
    private final Set<String> reachable = new HashSet<String>();
    private final Map<Integer, Call> calls = new HashMap<Integer, Call>();
    private int lastCallId;

    public static class Call {
        public final String uri;
        public boolean answered;
        public boolean held;
        public boolean recording;

        Call(String uri) {
            this.uri = uri;
        }
    }

    public SipStack(String host, int port, int type) {
        this.host = host;
        this.port = port;
        this.type = type;
    }

    /** The provider's side: adds a user that may then authenticate at the domain. */
    public static synchronized void addUser(String user, String domain, String password) {
        users.put(user + "@" + domain, password);
    }

    /** 200 when the password is right, 403 when it is wrong, 404 for an unknown user. */
    public static synchronized int authenticate(String user, String domain, String password) {
        String known = users.get(user + "@" + domain);
        if (known == null) {
            return 404;
        }
        return known.equals(password) ? 200 : 403;
    }

    public synchronized int register(String uri, String user, String domain, String password) {
        int status = authenticate(user, domain, password);
        if (status == 200) {
            reachable.add(uri);
        }
        return status;
    }

    public synchronized void unregister(String uri) {
        reachable.remove(uri);
    }

    /** The network's side: a call arriving for the uri, or -1 when the uri is not reachable. */
    public synchronized int incoming(String uri) {
        if (!reachable.contains(uri)) {
            return -1;
        }
        lastCallId++;
        calls.put(lastCallId, new Call(uri));
        return lastCallId;
    }

    public synchronized Call getCall(int id) {
        return calls.get(id);
    }

    public synchronized void endCall(int id) {
        calls.remove(id);
    }

    public synchronized int countCalls(String uri, boolean active) {
        int count = 0;
        for (Call call : calls.values()) {
            if (call.uri.equals(uri) && (!active || (call.answered && !call.held))) {
                count++;
            }
        }
        return count;
    }
}
