// Stand-in for the OneSignal 3.x push SDK: only records that registration was asked for.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    /** true once init() ran; a test reads it. */
    public static boolean initialized = false;

    public enum OSInFocusDisplayOption { Notification }

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static class Builder {

        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        public Builder unsubscribeWhenNotificationsAreDisabled(boolean set) {
            return this;
        }

        public void init() {
            initialized = true;
        }
    }
}
