// Stand-in for the OneSignal Android SDK (com.onesignal.OneSignal), written for this
// project. It has only the members the app calls. There is no push server: the device
// id is a UUID made once per process and kept.
package com.onesignal;

import java.util.UUID;

public final class OneSignal {

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    private static String sUserId;

    private OneSignal() {
    }

    // Calls the handler right away with the kept device id and no registration id.
    public static void idsAvailable(IdsAvailableHandler handler) {
        String userId;
        synchronized (OneSignal.class) {
            if (sUserId == null) {
                sUserId = UUID.randomUUID().toString();
            }
            userId = sUserId;
        }
        if (handler != null) {
            handler.idsAvailable(userId, null);
        }
    }
}
