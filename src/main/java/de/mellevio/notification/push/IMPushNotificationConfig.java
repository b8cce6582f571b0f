package de.mellevio.notification.push;

import android.net.Uri;

/**
 * Settings the receiver uses to build a notification. A class named "<package
 * name>.IMPushNotificationConfig" is loaded by reflection and needs a public no-argument
 * constructor; if that fails, IMPushNotificationDefaultConfig is used. An empty vibratePattern
 * selects the system default. The LED color and timings apply only when customLedColor() is true.
 */
public interface IMPushNotificationConfig {
    /**
     * Determines the icon which should be used for displaying a notification
     * The provided string needs to match the resource name of the icon from the R.drawable class
     * @return string
     */
    public String iconName();

    /**
     * The used identification field of the RemoteServer's payload
     * which determines the notification id on the local phone
     * For android it is only possible to use the following:
     * title, body, target
     * @return string
     */
    public String identificationField();

    /**
     * Determines if the next notification should just replace the previous one or if it should be added to the notification queue
     * @return boolean
     */
    public boolean singleNotificationOnly();

    /**
     * Determines if the notification should play a sound
     * @return boolean
     */
    public boolean useSound();

    /**
     * Determines if the notification uses vibration
     * @return boolean
     */
    public boolean useVibrate();

    /**
     * Determines if the notification uses the led
     * @return boolean
     */
    public boolean useLed();

    /**
     * URL of the sound file, which should be played on a notification
     * If null, then the default sound will be used
     * @return {Uri}
     */
    public Uri soundUri();

    /**
     * Pattern for vibration
     * @return array of longs
     */
    public long[] vibratePattern();

    /**
     * Determines if a custom color and timing is used for the led
     * @return boolean
     */
    public boolean customLedColor();

    /**
     * The color of the led
     * @return int
     */
    public int ledColor();

    /**
     * The time in miliseconds to stay on
     * @return int
     */
    public int ledOnMS();

    /**
     * The time in miliseconds to stay off
     * @return int
     */
    public int ledOffMS();
}
