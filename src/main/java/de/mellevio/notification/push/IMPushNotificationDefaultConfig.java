/*
 * Default push notification settings, used when the app provides no configuration class of its
 * own. Notifications get the launcher icon, the default sound, vibration, and a white LED that
 * blinks 500 ms on and 500 ms off. Their ids are derived from the target field.
 */
package de.mellevio.notification.push;

import android.graphics.Color;
import android.net.Uri;

public class IMPushNotificationDefaultConfig implements IMPushNotificationConfig {
    @Override
    public String iconName() {
        return "ic_launcher";
    }

    @Override
    public String identificationField() {
        // Same text as IMPushNotificationParcelable.BUNDLE_TARGET, so the receiver picks the
        // target as the id source.
        return "target";
    }

    @Override
    public boolean singleNotificationOnly() {
        return false;
    }

    @Override
    public boolean useSound() {
        return true;
    }

    @Override
    public boolean useVibrate() {
        return true;
    }

    @Override
    public boolean useLed() {
        return true;
    }

    @Override
    public Uri soundUri() {
        // Use the default system sound
        return null;
    }

    @Override
    public long[] vibratePattern() {
        // Android reads the pattern as alternating wait and vibrate times: wait 0, vibrate 50,
        // pause 100, vibrate 150, pause 200, vibrate 350.
        return new long[]{0L, 50L, 100L, 150L, 200L, 350L};
    }

    @Override
    public boolean customLedColor() {
        // true makes initNotification use ledColor, ledOnMS and ledOffMS instead of the system
        // default lights.
        return true;
    }

    @Override
    public int ledColor() {
        return Color.WHITE;
    }

    @Override
    public int ledOnMS() {
        return 500;
    }

    @Override
    public int ledOffMS() {
        return 500;
    }
}
