/*
 * Client-side Binder proxy that turns each ISipService call into a synchronous transaction on the
 * wrapped IBinder. Every method follows the same sequence. It obtains a request Parcel and a reply
 * Parcel, writes the interface token, writes the arguments in declaration order, and calls
 * transact with its own fixed code (1 through 32, one per method) and flags 0. It then calls
 * readException, so a failure reported by the remote side is rethrown here before any result is
 * read. Both parcels are recycled in a finally block, so they go back to the pool even when
 * transact or readException throws.
 */
package com.dalromex.mobilevoip2.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class ISipServiceProxy implements ISipService {
    /**
     * Binder of the remote service; every call goes through it, and asBinder hands back this same
     * object.
     */
    private IBinder remote;

    ISipServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Returns the wrapped binder itself, so callers get the remote object the proxy was built on.
     */
    @Override
    public IBinder asBinder() {
        return this.remote;
    }

    /**
     * Sends the whole account setup as transaction 1; since a Parcel carries no field names, the
     * remote side must read the six strings and ints in exactly this order.
     */
    @Override
    public void configureAccount(String userName, String password, String host, int port, String proxy, String displayName, boolean enabled, boolean register) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The token lets the receiving side check that the parcel was meant for this interface
            // before it reads any argument.
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(userName);
            data.writeString(password);
            data.writeString(host);
            data.writeInt(port);
            data.writeString(proxy);
            data.writeString(displayName);
            // Booleans travel as ints, 1 for true and 0 for false.
            data.writeInt(enabled ? 1 : 0);
            data.writeInt(register ? 1 : 0);
            // Flags 0 makes the call two-way, so the thread blocks until the remote side has
            // filled the reply.
            this.remote.transact(1, data, reply, 0);
            // Reads the status the remote side put at the front of the reply and rethrows any
            // exception it reported; it must come before any result is read.
            reply.readException();
        } finally {
            // Recycling returns both parcels to the shared pool, so neither may be used after
            // this.
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 2 sends only the interface token and expects nothing back beyond the exception
     * status.
     */
    @Override
    public void stop()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            this.remote.transact(2, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 3; the count is the single int the remote side writes after its status.
     */
    @Override
    public int getAccountCount()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            this.remote.transact(3, data, reply, 0);
            reply.readException();
            // Reached only after readException has returned normally; on a remote failure the
            // method throws instead.
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    /**
     * Transaction 4 writes the URI and then both flags as 1 or 0; the returned int is passed back
     * unchanged, so any meaning of particular values lies with the remote side.
     */
    @Override
    public int addAccount(String uri, boolean enabled, boolean register) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(uri);
            data.writeInt(enabled ? 1 : 0);
            data.writeInt(register ? 1 : 0);
            this.remote.transact(4, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 5 writes the URI, the enabled flag and then the domain, so unlike addAccount the
     * third value on the wire is a string, not a flag.
     */
    @Override
    public int addAccountWithDomain(String uri, boolean enabled, String domain)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(uri);
            data.writeInt(enabled ? 1 : 0);
            data.writeString(domain);
            this.remote.transact(5, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 6, keyed by the account id alone.
     */
    @Override
    public void removeAccount(int accountId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(accountId);
            this.remote.transact(6, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 7 writes the id first and the flag second, both as ints; swapping them on either
     * side would misread both values.
     */
    @Override
    public void setAccountEnabled(int accountId, boolean enabled)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(accountId);
            data.writeInt(enabled ? 1 : 0);
            this.remote.transact(7, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 8; readString returns null when the remote side wrote a null string, so callers
     * should allow for a null result.
     */
    @Override
    public String getAccountInfo(int accountId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(accountId);
            this.remote.transact(8, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 9, keyed by the call id alone.
     */
    @Override
    public void hangUp(int callId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(callId);
            this.remote.transact(9, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 10 writes four strings; the result is true for any nonzero int, so a reply of 1
     * or of 5 both give true and only 0 gives false.
     */
    @Override
    public boolean checkCredentials(String userName, String password, String host, String proxy)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(userName);
            data.writeString(password);
            data.writeString(host);
            data.writeString(proxy);
            this.remote.transact(10, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 11 sends the same four leading strings as checkCredentials, in the same order,
     * with a fifth string appended after the proxy.
     */
    @Override
    public boolean checkCredentialsExtended(String userName, String password, String host, String proxy, String extra)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(userName);
            data.writeString(password);
            data.writeString(host);
            data.writeString(proxy);
            data.writeString(extra);
            this.remote.transact(11, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 12 writes the id, the property name and then the int value.
     */
    @Override
    public void setAccountProperty(int accountId, String name, int value)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(accountId);
            data.writeString(name);
            data.writeInt(value);
            this.remote.transact(12, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 13: call id, then mute as 1 or 0.
     */
    @Override
    public void setMute(int callId, boolean mute)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(callId);
            data.writeInt(mute ? 1 : 0);
            this.remote.transact(13, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 14: call id, then hold as 1 or 0.
     */
    @Override
    public void setHold(int callId, boolean hold)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(callId);
            data.writeInt(hold ? 1 : 0);
            this.remote.transact(14, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 15, keyed by the call id alone.
     */
    @Override
    public void answerCall(int callId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(callId);
            this.remote.transact(15, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 16 has the same layout as answerCall and differs only in its code, so the
     * receiving side must tell the two apart by code alone.
     */
    @Override
    public void rejectCall(int callId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(callId);
            this.remote.transact(16, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 17: account id, then a string value.
     */
    @Override
    public void setAccountValue(int accountId, String value)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(accountId);
            data.writeString(value);
            this.remote.transact(17, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 18: account id, then an int value.
     */
    @Override
    public void setAccountParam(int accountId, int value)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(accountId);
            data.writeInt(value);
            this.remote.transact(18, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 19; the result is read with readFloat, so the remote side must write a float and
     * not an int, or the bits are misread.
     */
    @Override
    public float getVolume(int id)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(id);
            this.remote.transact(19, data, reply, 0);
            reply.readException();
            return reply.readFloat();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 20: call id, then recording as 1 or 0.
     */
    @Override
    public void setRecording(int callId, boolean recording)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(callId);
            data.writeInt(recording ? 1 : 0);
            this.remote.transact(20, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 21; any nonzero reply counts as registered.
     */
    @Override
    public boolean isRegistered(int accountId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(accountId);
            this.remote.transact(21, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 22 carries only the flag as 1 or 0, with no account or call id.
     */
    @Override
    public void setKeepAlive(boolean keepAlive)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(keepAlive ? 1 : 0);
            this.remote.transact(22, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 23 sends no arguments; any nonzero reply gives true.
     */
    @Override
    public boolean isRunning()
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            this.remote.transact(23, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 24 carries only the flag as 1 or 0.
     */
    @Override
    public void setSpeaker(boolean speaker)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(speaker ? 1 : 0);
            this.remote.transact(24, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 25, keyed by the account id alone.
     */
    @Override
    public void selectAccount(int accountId)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(accountId);
            this.remote.transact(25, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 26 carries a single string.
     */
    @Override
    public void setLogTag(String tag)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(tag);
            this.remote.transact(26, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 27 writes the host, the port and then the type; port and type are both ints, so
     * their order is the only thing that tells them apart.
     */
    @Override
    public void setServerPort(String host, int port, int type)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(host);
            data.writeInt(port);
            data.writeInt(type);
            this.remote.transact(27, data, reply, 0);
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 28 writes the int type before the name string, and the remote side must read
     * them in that order.
     */
    @Override
    public int getAccountIdByName(int type, String name)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeInt(type);
            data.writeString(name);
            this.remote.transact(28, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 29 writes the URI and one flag, without the register flag that addAccount sends.
     */
    @Override
    public int addAccountWithOptions(String uri, boolean enabled)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(uri);
            data.writeInt(enabled ? 1 : 0);
            this.remote.transact(29, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 30 writes the URI, then active as 1 or 0; the count comes back as an int.
     */
    @Override
    public int countCalls(String uri, boolean active)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(uri);
            data.writeInt(active ? 1 : 0);
            this.remote.transact(30, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 31; the id is whatever int the remote side writes, passed through unchanged.
     */
    @Override
    public int getAccountIdByUri(String uri)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(uri);
            this.remote.transact(31, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }


    /**
     * Transaction 32, the highest code; the status int is returned as received, with no decoding
     * here.
     */
    @Override
    public int getRegistrationStatus(String uri)
            throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.dalromex.mobilevoip2.service.ISipService");
            data.writeString(uri);
            this.remote.transact(32, data, reply, 0);
            reply.readException();
            return reply.readInt();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
