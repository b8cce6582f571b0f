/*
 * Turns incoming GCM data messages into system notifications that open the app when tapped.
 * onReceive filters for regular messages. showNotificationForMessage then parses the extras into
 * an IMPushNotificationParcelable and attaches it to the app's launch intent, which
 * IMPushNotificationsPlugin later reads. It loads the app's config class or falls back to the
 * default config. It resolves the icon, builds the notification, applies sound, vibration and LED
 * through initNotification, picks an id, and posts it. If no icon can be resolved, nothing is
 * shown.
 */
package de.mellevio.notification.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import de.mellevio.RHelper;

import java.util.zip.CRC32;

public class IMPushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);

        String messageType = gcm.getMessageType(intent);

        // Deleted-message and send-error types are ignored. Only regular messages produce a
        // notification.
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {

            showNotificationForMessage(context, intent);
        }
    }

    private void showNotificationForMessage(Context context, Intent intent) {
        IMPushNotificationParcelable pushNotification = IMPushNotificationParcelable.createFromBundle(intent.getExtras());

        // Sets the launcher intent for this package. The extras below travel with it, and the
        // plugin reads them when the activity opens.
        Intent appMainIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        appMainIntent.putExtra(IMPushNotificationsPlugin.EXTRA_PUSH_NOTIFICATION, pushNotification);
        appMainIntent.putExtra(IMPushNotificationsPlugin.EXTRA_VIA_PUSH_NOTIFICATION, true);
        // The identity hash of this intent object marks the notification. The plugin stores the
        // last hash it handled, so the same tap is not delivered to JavaScript twice.
        appMainIntent.putExtra(IMPushNotificationsPlugin.EXTRA_MAIN_INTENT_HASH, System.identityHashCode(appMainIntent));

        appMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        IMPushNotificationConfig config;
        try {
            // The app can supply its own settings as a class named
            // <package>.IMPushNotificationConfig. Any failure here selects the defaults: the class
            // is missing, cannot be instantiated, or is not an IMPushNotificationConfig.
            Class<?> configClass = Class.forName(context.getPackageName() + ".IMPushNotificationConfig");
            config = (IMPushNotificationConfig)(configClass.newInstance());
        } catch (Exception e){
            config = new IMPushNotificationDefaultConfig();
        }
        int icon = determineNotificationIcon(context, config);
        // -1 comes from determineNotificationIcon when no icon was found. In that case no
        // notification is posted.
        if (icon != -1){
            // Strip html tags and line breaks from the description; a message without one has
            // an empty text
            String description = Html
                .fromHtml(pushNotification.getDescription() == null ? "" : pushNotification.getDescription())
                .toString()
                .replace("\n", "");

            Notification.Builder notificationBuilder = new Notification.Builder(context)
                .setContentTitle(pushNotification.getTitle())
                .setContentText(description)
                .setSmallIcon(icon)
                .setWhen(System.currentTimeMillis());

            Notification notification;
            // getNotification is used on API levels below JELLY_BEAN, where build is not
            // available.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                notification = notificationBuilder.getNotification();
            } else {
                notification = notificationBuilder.build();
            }

            initNotification(notification, config);

            NotificationManager notificationMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            int notificationID = 0;
            // In single mode all shown notifications are cleared and id 0 is used, so only the
            // newest one is visible.
            if (config.singleNotificationOnly()){
                notificationMgr.cancelAll();
            } else {
                String field = null;
                // The config's value is compared with == against the constants. The default config
                // returns the literal "target", which is the same interned String as
                // BUNDLE_TARGET.
                if (config.identificationField() == IMPushNotificationParcelable.BUNDLE_TARGET){
                    field = pushNotification.getTarget();
                } else if (config.identificationField() == IMPushNotificationParcelable.BUNDLE_TITLE){
                    field = pushNotification.getTitle();
                } else if (config.identificationField() == IMPushNotificationParcelable.BUNDLE_DESCRIPTION){
                    field = description;
                }

                if (field != null){
                    CRC32 crc32 = new CRC32();
                    crc32.update(field.getBytes());
                    // CRC32.getValue is an unsigned 32-bit value in a long. The int cast wraps
                    // values above Integer.MAX_VALUE, so 4294967295 becomes -1. Messages with
                    // equal field text get the same id, and the newer one replaces the older.
                    notificationID = (int) crc32.getValue();
                } else {
                    Log.w(IMPushNotificationsPlugin.LOGTAG, "Unable to create unique notification id from field: '" + config.identificationField() + "' for notification with title '" + pushNotification.getTitle() + "'. NotificationID 0 was used!");
                }
            }

            // The notification id doubles as the request code. With FLAG_UPDATE_CURRENT, a later
            // message with the same id rewrites the extras of the existing PendingIntent.
            // FLAG_ONE_SHOT lets it fire once.
            notification.contentIntent = PendingIntent.getActivity(
                context,
                notificationID,
                appMainIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
            );

            // A configured LED color and timing set by initNotification stay.
            if (!config.customLedColor()){
                // Without a custom color, white with 500 ms on and 500 ms off is still written
                // into the LED fields.
                notification.ledARGB = Color.WHITE;
                notification.ledOnMS = 500;
                notification.ledOffMS = 500;
            }

            notificationMgr.notify(notificationID, notification);
        }
    }

    private int determineNotificationIcon(Context context, IMPushNotificationConfig config){
        int icon = -1;
        Class<?> drawable = RHelper.getRDrawable(context);

        if (drawable == null){
            Log.e(IMPushNotificationsPlugin.LOGTAG, "Unable to determine the drawable class. Can't show a notification");
        } else {
            try {
                // R.drawable fields are static, so the object passed to getInt is ignored. A
                // missing or non-int field is caught and leaves -1.
                icon = drawable.getDeclaredField(config.iconName()).getInt(drawable);
            } catch (Exception e){
                Log.e(IMPushNotificationsPlugin.LOGTAG, "Unable to fetch the notification icon from drawable. Can't show a notification");
            }
        }

        return icon;
    }

    private void initNotification(Notification notification, IMPushNotificationConfig config){
        // Assigned, not ORed, so FLAG_AUTO_CANCEL is the base that the LED flag is added to.
        // Tapping removes the notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        if (config.useSound()){
            Uri soundUri = config.soundUri();
            if (soundUri == null){
                // A null soundUri uses the system default sound.
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = soundUri;
            }
        }

        if (config.useVibrate()){
            long[] pattern = config.vibratePattern();
            // An empty pattern uses the system default vibration. The pattern must not be null
            // while useVibrate is true, because its length is read.
            if (pattern.length <= 0){
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                notification.vibrate = pattern;
            }
        }

        if (config.useLed()){
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            if (config.customLedColor()){
                notification.ledARGB = config.ledColor();
                notification.ledOnMS = config.ledOnMS();
                notification.ledOffMS = config.ledOffMS();
            } else {
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }
    }

}
