/*
 * Defines the Binder contract between clients and the SIP service, and the Stub that unpacks
 * incoming transactions onto it. A caller writes the interface descriptor, then one method's
 * arguments, and transacts with that method's code. Stub.onTransact checks the descriptor, reads
 * the arguments back in the same sequence, calls the matching method on its subclass and writes
 * the status header and any result. asInterface hands back the stub itself when caller and service
 * share a process, and wraps the binder in ISipServiceProxy otherwise. Adding a method therefore
 * means a new code in the proxy and a new case in the switch.
 */
package com.dalromex.mobilevoip2.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service's Binder interface. Transaction codes 1 to 32 follow the order of the methods below;
 * ISipServiceProxy writes them and Stub reads them back in the same layout.
 */
public interface ISipService extends IInterface {
    /**
     * Code 1. In SipService the uri built from userName and host identifies the account, so a
     * second call with the same pair updates that account instead of adding one.
     */
    void configureAccount(String userName, String password, String host, int port, String proxy, String displayName, boolean enabled, boolean register) throws RemoteException;

    /**
     * Code 2. SipService only queues the stop, so this returns before the service has actually
     * stopped.
     */
    void stop() throws RemoteException;

    int getAccountCount() throws RemoteException;

    /**
     * Code 4. The reply carries the new account's id, which callers pass to the id-based methods
     * below.
     */
    int addAccount(String uri, boolean enabled, boolean register) throws RemoteException;

    int addAccountWithDomain(String uri, boolean enabled, String domain) throws RemoteException;

    void removeAccount(int accountId) throws RemoteException;

    void setAccountEnabled(int accountId, boolean enabled) throws RemoteException;

    /**
     * Code 8. A null string in the reply is how SipService reports an unknown id.
     */
    String getAccountInfo(int accountId) throws RemoteException;

    void hangUp(int callId) throws RemoteException;

    /**
     * Code 10. SipService answers this without touching any account, so it can be called before
     * one is configured.
     */
    boolean checkCredentials(String userName, String password, String host, String proxy) throws RemoteException;

    boolean checkCredentialsExtended(String userName, String password, String host, String proxy, String extra) throws RemoteException;

    void setAccountProperty(int accountId, String name, int value) throws RemoteException;

    void setMute(int callId, boolean mute) throws RemoteException;

    void setHold(int callId, boolean hold) throws RemoteException;

    void answerCall(int callId) throws RemoteException;

    void rejectCall(int callId) throws RemoteException;

    void setAccountValue(int accountId, String value) throws RemoteException;

    void setAccountParam(int accountId, int value) throws RemoteException;

    /**
     * Code 19. This is the only result sent with writeFloat, so the reading side must use
     * readFloat for it.
     */
    float getVolume(int id) throws RemoteException;

    void setRecording(int callId, boolean recording) throws RemoteException;

    boolean isRegistered(int accountId) throws RemoteException;

    void setKeepAlive(boolean keepAlive) throws RemoteException;

    boolean isRunning() throws RemoteException;

    void setSpeaker(boolean speaker) throws RemoteException;

    void selectAccount(int accountId) throws RemoteException;

    void setLogTag(String tag) throws RemoteException;

    void setServerPort(String host, int port, int type) throws RemoteException;

    /**
     * Code 28. The int type is read before the string name.
     */
    int getAccountIdByName(int type, String name) throws RemoteException;

    int addAccountWithOptions(String uri, boolean enabled) throws RemoteException;

    int countCalls(String uri, boolean active) throws RemoteException;

    int getAccountIdByUri(String uri) throws RemoteException;

    /**
     * Code 32 is the highest. The range check in onTransact uses this number, so a 33rd method
     * needs that bound raised too.
     */
    int getRegistrationStatus(String uri) throws RemoteException;

    /**
     * The receiving side. Each code's arguments are read in the order the proxy writes them, a
     * boolean as a nonzero int, and the reply starts with the status header before any result.
     */
    abstract class Stub extends Binder implements ISipService {
        /**
         * Must equal the token the caller writes before the arguments, otherwise enforceInterface
         * rejects the call.
         */
        private static final String DESCRIPTOR = "com.dalromex.mobilevoip2.service.ISipService";

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface find it within the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object when the binder lives in this process, else a proxy that transacts.
         */
        public static ISipService asInterface(IBinder binder) {
            if (binder == null) {
                // A null binder gives a null interface rather than a proxy around nothing.
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISipService) {
                // Same process: calls go straight to the object, with no parceling.
                return (ISipService) local;
            }
            // Otherwise each call is marshalled into a Parcel and sent with transact.
            return new ISipServiceProxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is IBinder.FIRST_CALL_TRANSACTION. Any code outside 1 to 32, including the
            // system's own interface and dump codes, goes to Binder's default handling.
            if (code < 1 || code > 32) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the caller's token differs from DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case 1:
                    // Java evaluates arguments left to right, so these reads consume the Parcel in
                    // parameter order. Reading them into locals in a different order would shift
                    // every field.
                    configureAccount(data.readString(), data.readString(), data.readString(), data.readInt(), data.readString(), data.readString(), data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 2:
                    stop();
                    reply.writeNoException();
                    break;
                case 3: {
                    int result = getAccountCount();
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 4: {
                    // Example: uri, then 1, then 0 on the wire becomes addAccount(uri, true,
                    // false).
                    int result = addAccount(data.readString(), data.readInt() != 0, data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 5: {
                    // Here the second string follows the boolean, matching the parameter order
                    // uri, enabled, domain.
                    int result = addAccountWithDomain(data.readString(), data.readInt() != 0, data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 6:
                    removeAccount(data.readInt());
                    reply.writeNoException();
                    break;
                case 7:
                    setAccountEnabled(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 8: {
                    String result = getAccountInfo(data.readInt());
                    reply.writeNoException();
                    reply.writeString(result);
                    break;
                }
                case 9:
                    hangUp(data.readInt());
                    reply.writeNoException();
                    break;
                case 10: {
                    boolean result = checkCredentials(data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    // Boolean results go back as 1 or 0.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case 11: {
                    boolean result = checkCredentialsExtended(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case 12:
                    // Int, string, int: the property name sits between the account id and the
                    // value.
                    setAccountProperty(data.readInt(), data.readString(), data.readInt());
                    reply.writeNoException();
                    break;
                case 13:
                    setMute(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 14:
                    setHold(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 15:
                    answerCall(data.readInt());
                    reply.writeNoException();
                    break;
                case 16:
                    rejectCall(data.readInt());
                    reply.writeNoException();
                    break;
                case 17:
                    setAccountValue(data.readInt(), data.readString());
                    reply.writeNoException();
                    break;
                case 18:
                    setAccountParam(data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case 19: {
                    float result = getVolume(data.readInt());
                    reply.writeNoException();
                    reply.writeFloat(result);
                    break;
                }
                case 20:
                    setRecording(data.readInt(), data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 21: {
                    boolean result = isRegistered(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case 22:
                    setKeepAlive(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 23: {
                    boolean result = isRunning();
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case 24:
                    setSpeaker(data.readInt() != 0);
                    reply.writeNoException();
                    break;
                case 25:
                    selectAccount(data.readInt());
                    reply.writeNoException();
                    break;
                case 26:
                    setLogTag(data.readString());
                    reply.writeNoException();
                    break;
                case 27:
                    setServerPort(data.readString(), data.readInt(), data.readInt());
                    reply.writeNoException();
                    break;
                case 28: {
                    int result = getAccountIdByName(data.readInt(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 29: {
                    int result = addAccountWithOptions(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 30: {
                    int result = countCalls(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 31: {
                    int result = getAccountIdByUri(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
                case 32: {
                    int result = getRegistrationStatus(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    break;
                }
            }
            // Returning true tells Binder the code was handled. Every code in range has a case, so
            // none is left unanswered.
            return true;
        }
    }
}
