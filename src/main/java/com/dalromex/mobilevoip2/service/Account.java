package com.dalromex.mobilevoip2.service;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One SIP account of the service, known by its id and its uri {@code sip:user@host}.
 */
class Account {
    final int id;
    final String uri;
    boolean enabled;
    boolean register;
    int status;
    String password;
    int port;
    String proxy;
    String displayName;
    /** Where the account registers instead of the uri's host, when set. */
    String domain;
    final Map<String, Integer> properties = new LinkedHashMap<String, Integer>();
    String value;
    int param;

    Account(int id, String uri, boolean enabled, boolean register) {
        this.id = id;
        this.uri = uri;
        this.enabled = enabled;
        this.register = register;
    }

    /** The part of the uri between the scheme and the '@'. */
    String user() {
        int start = uri.startsWith("sip:") ? 4 : 0;
        int at = uri.indexOf('@');
        return at < 0 ? uri.substring(start) : uri.substring(start, at);
    }

    String host() {
        return uri.substring(uri.indexOf('@') + 1);
    }

    String info(boolean selected) {
        return "id=" + id + " uri=" + uri + " enabled=" + enabled + " register=" + register + " status=" + status
                + " selected=" + selected + " password=" + password + " port=" + port + " proxy=" + proxy
                + " displayName=" + displayName + " domain=" + domain + " properties=" + properties
                + " value=" + value + " param=" + param;
    }
}
