/*
 * Call invitations are tracked from creation to their final event and matched back to the objects
 * the app holds. attach must run before any invitation call: it makes a CallEventHandler, gives
 * its native pointer to the client's native service and, on a nonzero result, wraps the returned
 * call manager; detach frees both. The invitation calls reach the native manager under lock and
 * report its return code at once through onApiResult. Native events arrive on CallEventHandler,
 * which finds the app's invitation in one of two maps keyed by the native pointer and hands it to
 * the current listener.
 */
package co.belrador.rtm.internal;

import co.belrador.rtc.internal.Logging;
import co.belrador.rtm.ErrorInfo;
import co.belrador.rtm.LocalInvitation;
import co.belrador.rtm.RemoteInvitation;
import co.belrador.rtm.ResultCallback;
import co.belrador.rtm.RtmCallEventListener;
import co.belrador.rtm.RtmCallManager;
import co.belrador.rtm.jni.ILocalCallInvitation;
import co.belrador.rtm.jni.INVITATION_API_CALL_ERR_CODE;
import co.belrador.rtm.jni.IRemoteCallInvitation;
import co.belrador.rtm.jni.IRtmCallEventHandler;
import co.belrador.rtm.jni.IRtmCallManager;
import co.belrador.rtm.jni.LOCAL_INVITATION_ERR_CODE;
import co.belrador.rtm.jni.REMOTE_INVITATION_ERR_CODE;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.CalledByNative;

/**
 * Call invitations of one client. The native call manager is bound to an event handler whose
 * overrides hand each native event to the app's listener, with the invitation object the app
 * holds: invitations are looked up by their native pointer.
 */
class RtmCallManagerImpl extends RtmCallManager {
    private static final String TAG = "meta_rtm_log_flag:RtmCallManagerImpl";

    /** Guards the native call manager and isNativeAttached. */
    final byte[] lock = new byte[0];
    /**
     * Set only by attach when the native service returns a nonzero manager pointer, and cleared by
     * detach; attach returns it.
     */
    boolean isNativeAttached = false;
    private IRtmCallManager mCallManagerNative;
    /**
     * Kept so that detach can delete the same handler whose pointer the native manager was given.
     */
    private CallEventHandler mEventHandler;
    /**
     * Read by the event callbacks without taking lock; volatile makes a listener set on another
     * thread visible to them, and each callback copies it once so the null check and the call use
     * the same value.
     */
    private volatile RtmCallEventListener mEventListener;
    /**
     * Keyed by the value RtmServiceNative derives from the native invitation, so lookup depends on
     * the native object and not on which Java wrapper an event passes in.
     */
    private final Map<Long, LocalInvitationImpl> mLocalInvitations = new ConcurrentHashMap<>();
    /**
     * Filled only by onRemoteInvitationReceived, since the app never creates remote invitations
     * itself.
     */
    private final Map<Long, RemoteInvitationImpl> mRemoteInvitations = new ConcurrentHashMap<>();

    boolean attach(RtmClientImpl client) {
        synchronized (lock) {
            mEventHandler = new CallEventHandler();
            // The native service gets the handler's C pointer; a return of 0 means no manager was
            // made, and mCallManagerNative and isNativeAttached stay as they were.
            long callManagerNative = client.nativeGetRtmCallManager(client.mRtmServiceNativeHandle, IRtmCallEventHandler.getCPtr(mEventHandler));
            if (callManagerNative != 0) {
                mCallManagerNative = new IRtmCallManager(callManagerNative, false);
                isNativeAttached = true;
            }
            return isNativeAttached;
        }
    }

    /**
     * Releases the native call manager and its handler. Later calls on this manager fail in the
     * native layer, which no longer knows the pointer.
     */
    void detach() {
        // Holding lock keeps an invitation call from reaching the native manager while it is being
        // released.
        synchronized (lock) {
            mCallManagerNative.release();
            mEventHandler.delete();
            isNativeAttached = false;
        }
    }

    @Override
    public void setEventListener(RtmCallEventListener eventListener) {
        // No lock is needed: the volatile field alone makes callbacks pick up the new listener on
        // their next event.
        mEventListener = eventListener;
    }

    @Override
    public LocalInvitation createLocalInvitation(String calleeId) {
        Logging.i(TAG, "createLocalInvitation calleeId: " + calleeId);
        synchronized (lock) {
            // Done under lock so detach cannot release the native manager during the call.
            ILocalCallInvitation invitationNative = mCallManagerNative.createLocalCallInvitation(calleeId);
            // A null from the native manager means no invitation exists; nothing is stored and the
            // caller gets null.
            if (invitationNative == null) {
                return null;
            }
            LocalInvitationImpl invitation = new LocalInvitationImpl(invitationNative);
            // Registered before the app can send it, so every later event on this native
            // invitation finds this same instance.
            mLocalInvitations.put(RtmServiceNative.getLocalInvitationKey(invitationNative), invitation);
            return invitation;
        }
    }

    @Override
    public void sendLocalInvitation(LocalInvitation localInvitation, ResultCallback<Void> callback) {
        int ret;
        synchronized (lock) {
            // The cast requires an invitation from createLocalInvitation; any other
            // LocalInvitation throws ClassCastException. Only the native call runs under lock, so
            // the app's callback never runs while lock is held.
            ret = mCallManagerNative.sendLocalInvitation(((LocalInvitationImpl) localInvitation).mNative);
        }
        onApiResult("sendLocalInvitation", ret, callback);
    }

    @Override
    public void acceptRemoteInvitation(RemoteInvitation remoteInvitation, ResultCallback<Void> callback) {
        int ret;
        synchronized (lock) {
            // The cast requires an invitation delivered by onRemoteInvitationReceived.
            ret = mCallManagerNative.acceptRemoteInvitation(((RemoteInvitationImpl) remoteInvitation).mNative);
        }
        onApiResult("acceptRemoteInvitation", ret, callback);
    }

    @Override
    public void refuseRemoteInvitation(RemoteInvitation remoteInvitation, ResultCallback<Void> callback) {
        int ret;
        synchronized (lock) {
            ret = mCallManagerNative.refuseRemoteInvitation(((RemoteInvitationImpl) remoteInvitation).mNative);
        }
        onApiResult("refuseRemoteInvitation", ret, callback);
    }

    @Override
    public void cancelLocalInvitation(LocalInvitation localInvitation, ResultCallback<Void> callback) {
        int ret;
        synchronized (lock) {
            // Only the return code is reported here; the invitation leaves the map later, in
            // onLocalInvitationCanceled.
            ret = mCallManagerNative.cancelLocalInvitation(((LocalInvitationImpl) localInvitation).mNative);
        }
        onApiResult("cancelLocalInvitation", ret, callback);
    }

    /**
     * The invitation calls have no asynchronous result: the native return code completes the
     * callback at once.
     */
    private void onApiResult(String api, int ret, ResultCallback<Void> callback) {
        Logging.i(TAG, api + " ret: " + ret);
        // A return code with no matching enum constant yields null, which the failure branch below
        // handles.
        INVITATION_API_CALL_ERR_CODE resultCode = RtmSdkContext.swigValueToEnumSafe(ret, INVITATION_API_CALL_ERR_CODE.class);
        if (callback != null) {
            // Only the OK code counts as success; onSuccess gets null because Void has no value.
            if (resultCode == INVITATION_API_CALL_ERR_CODE.INVITATION_API_CALL_ERR_OK) {
                callback.onSuccess(null);
            } else {
                // A known code gives its enum value and name; an unmatched code, for example a raw
                // value with no constant, gives the bare number with an empty description.
                callback.onFailure(resultCode == null ? new ErrorInfo(ret) : new ErrorInfo(resultCode.swigValue(), resultCode.toString()));
            }
        }
    }

    /**
     * Receives the native invitation events. An invitation ends with its final event, which drops
     * it from the lookup.
     */
    private class CallEventHandler extends IRtmCallEventHandler {
        @CalledByNative
        @Override
        public void onLocalInvitationReceivedByPeer(ILocalCallInvitation invitation) {
            // Being received by the peer does not end the invitation, so the entry is read and
            // kept for the events that follow.
            LocalInvitation local = mLocalInvitations.get(RtmServiceNative.getLocalInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            // An event for an invitation not in the map, or arriving while no listener is set, is
            // dropped.
            if (local != null && listener != null) listener.onLocalInvitationReceivedByPeer(local);
        }

        @CalledByNative
        @Override
        public void onLocalInvitationCanceled(ILocalCallInvitation invitation) {
            // Cancel, failure, accept and refuse each end the invitation and remove it; a repeated
            // event for the same pointer then finds nothing and reaches no listener.
            LocalInvitation local = mLocalInvitations.remove(RtmServiceNative.getLocalInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            if (local != null && listener != null) listener.onLocalInvitationCanceled(local);
        }

        @CalledByNative
        @Override
        public void onLocalInvitationFailure(ILocalCallInvitation invitation, LOCAL_INVITATION_ERR_CODE errorCode) {
            LocalInvitation local = mLocalInvitations.remove(RtmServiceNative.getLocalInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            // The listener gets the error as the enum's int value.
            if (local != null && listener != null) listener.onLocalInvitationFailure(local, errorCode.swigValue());
        }

        @CalledByNative
        @Override
        public void onLocalInvitationAccepted(ILocalCallInvitation invitation, String response) {
            LocalInvitation local = mLocalInvitations.remove(RtmServiceNative.getLocalInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            if (local != null && listener != null) listener.onLocalInvitationAccepted(local, response);
        }

        @CalledByNative
        @Override
        public void onLocalInvitationRefused(ILocalCallInvitation invitation, String response) {
            LocalInvitation local = mLocalInvitations.remove(RtmServiceNative.getLocalInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            if (local != null && listener != null) listener.onLocalInvitationRefused(local, response);
        }

        @CalledByNative
        @Override
        public void onRemoteInvitationReceived(IRemoteCallInvitation invitation) {
            // Wrapped and stored even when no listener is set, so a listener set later still
            // receives the invitation's final event.
            RemoteInvitationImpl remote = new RemoteInvitationImpl(invitation);
            mRemoteInvitations.put(RtmServiceNative.getRemoteInvitationKey(invitation), remote);
            RtmCallEventListener listener = mEventListener;
            if (listener != null) listener.onRemoteInvitationReceived(remote);
        }

        @CalledByNative
        @Override
        public void onRemoteInvitationAccepted(IRemoteCallInvitation invitation) {
            // Accepting ends the remote invitation, so its entry is removed as it is delivered.
            RemoteInvitation remote = mRemoteInvitations.remove(RtmServiceNative.getRemoteInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            if (remote != null && listener != null) listener.onRemoteInvitationAccepted(remote);
        }

        @CalledByNative
        @Override
        public void onRemoteInvitationRefused(IRemoteCallInvitation invitation) {
            RemoteInvitation remote = mRemoteInvitations.remove(RtmServiceNative.getRemoteInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            if (remote != null && listener != null) listener.onRemoteInvitationRefused(remote);
        }

        @CalledByNative
        @Override
        public void onRemoteInvitationCanceled(IRemoteCallInvitation invitation) {
            RemoteInvitation remote = mRemoteInvitations.remove(RtmServiceNative.getRemoteInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            if (remote != null && listener != null) listener.onRemoteInvitationCanceled(remote);
        }

        @CalledByNative
        @Override
        public void onRemoteInvitationFailure(IRemoteCallInvitation invitation, REMOTE_INVITATION_ERR_CODE errorCode) {
            // The failure code is passed to the listener as its int value, like the local failure
            // event.
            RemoteInvitation remote = mRemoteInvitations.remove(RtmServiceNative.getRemoteInvitationKey(invitation));
            RtmCallEventListener listener = mEventListener;
            if (remote != null && listener != null) listener.onRemoteInvitationFailure(remote, errorCode.swigValue());
        }
    }

    /** The caller's side of an invitation, read from and written to the native invitation. */
    private static class LocalInvitationImpl implements LocalInvitation {
        /**
         * The native invitation that sendLocalInvitation and cancelLocalInvitation pass to the
         * manager; every getter and setter reads or writes it directly.
         */
        final ILocalCallInvitation mNative;

        LocalInvitationImpl(ILocalCallInvitation invitationNative) {
            mNative = invitationNative;
        }

        public String getCalleeId() {
            return mNative.getCalleeId();
        }

        public void setContent(String content) {
            mNative.setContent(content);
        }

        public String getContent() {
            return mNative.getContent();
        }

        public void setChannelId(String channelId) {
            mNative.setChannelId(channelId);
        }

        public String getChannelId() {
            return mNative.getChannelId();
        }

        public String getResponse() {
            return mNative.getResponse();
        }

        public int getState() {
            // The native state enum is passed on as its int value.
            return mNative.getState().swigValue();
        }
    }

    /** The callee's side of an invitation. */
    private static class RemoteInvitationImpl implements RemoteInvitation {
        final IRemoteCallInvitation mNative;

        RemoteInvitationImpl(IRemoteCallInvitation invitationNative) {
            mNative = invitationNative;
        }

        public String getCallerId() {
            return mNative.getCallerId();
        }

        public String getContent() {
            return mNative.getContent();
        }

        public String getChannelId() {
            return mNative.getChannelId();
        }

        public void setResponse(String response) {
            mNative.setResponse(response);
        }

        public String getResponse() {
            return mNative.getResponse();
        }

        public int getState() {
            return mNative.getState().swigValue();
        }
    }
}
