/*
 * Checks that each listener call made through the AIDL proxy is parcelled, sent as a transaction
 * and decoded by the stub into the same callback with the same values. The anonymous Binder
 * forwards every transaction to Recorder, so a call goes from the proxy through a parcel and
 * stub.transact to a Recorder method, all on the calling thread. Recorder appends what each
 * callback receives to one list, and the assertion compares the whole list in call order.
 */
package com.hihonor.android.zenravik.api;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AidlMediaPlayerListenerTest {
    /**
     * Records arguments in arrival order; onInfo and onTextInfo add chosen NotificationInfo
     * fields, and the callbacks left empty record nothing.
     */
    private static final class Recorder extends AidlMediaPlayerListener.Stub {
        final List<Object> received = new ArrayList<>();

        @Override
        public void onMessage(String str) {
            received.add(str);
        }

        @Override
        public void onMuteChanged(boolean z) {
            received.add(z);
        }

        @Override
        public void onVolumeChanged2(float f) {
            received.add(f);
        }

        @Override
        public void onPlayStateChanged(int i) {
            received.add(i);
        }

        @Override
        public void onInfoChanged(NotificationInfo notificationInfo) {
        }

        @Override
        public void onTextInfo(String str, NotificationInfo notificationInfo) {
            received.add(str);
            received.add(notificationInfo.getDuration());
        }

        @Override
        public void onNotification(NotificationInfo notificationInfo) {
        }

        @Override
        public void onSeekComplete(int i) {
        }

        @Override
        public void onInfo(NotificationInfo notificationInfo) {
            received.add(notificationInfo.getPlayerState());
            received.add(notificationInfo.getCurrPosition());
        }
    }

    @Test
    public void everyDecodedCallbackReachesTheListener() throws Exception {
        Recorder stub = new Recorder();
        // A binder without a local interface makes asInterface hand out the parcelling Proxy.
        AidlMediaPlayerListener proxy = AidlMediaPlayerListener.Stub.asInterface(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // transact on a local Binder runs onTransact at once, so received is filled by the
                // time each proxy call returns.
                return stub.transact(code, data, reply, flags);
            }
        });
        NotificationInfo info = new NotificationInfo();
        info.setPlayerState(2);
        info.setCurrPosition(95);
        info.setDuration(300);
        CastVideoDefinition hd = new CastVideoDefinition();
        hd.setName("1080P");
        // A non-empty definition list makes the parcel carry it too, though only state, position
        // and duration are checked.
        info.setVideoDefinitionList(new ArrayList<>(Arrays.asList(hd)));

        proxy.onInfo(info);
        proxy.onVolumeChanged2(1.5f);
        proxy.onMessage("LIST_LOOP");
        proxy.onMuteChanged(true);
        proxy.onTextInfo("MEDIA_SUBTITLE_LANGUAGE", info);

        // onInfo adds state 2 then position 95; onTextInfo adds the string then duration 300; the
        // float is compared boxed, as 1.5f.
        assertEquals(Arrays.asList(2, 95, 1.5f, "LIST_LOOP", true, "MEDIA_SUBTITLE_LANGUAGE", 300), stub.received);
    }
}
