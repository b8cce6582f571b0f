/*
 * Carries the title, body text and target of a push message, so the receiver can attach it to the
 * launch intent and the plugin can read it back later. createFromBundle builds one from the GCM
 * message extras. writeToParcel and the private Parcel constructor move it across the intent
 * boundary, and toJSONObject turns it into the object that is handed to JavaScript.
 */
package de.mellevio.notification.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class IMPushNotificationParcelable implements Parcelable {
    public static final String BUNDLE_TITLE = "title";
    public static final String BUNDLE_DESCRIPTION = "body";
    public static final String BUNDLE_TARGET = "target";
    public static final String BUNDLE_DATA = "data";

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, for example in getParcelableExtra.
     */
    public static final Parcelable.Creator<IMPushNotificationParcelable> CREATOR = new Parcelable.Creator<IMPushNotificationParcelable>() {
        public IMPushNotificationParcelable createFromParcel(Parcel in) {
            return new IMPushNotificationParcelable(in);
        }
        public IMPushNotificationParcelable[] newArray(int size) {
            return new IMPushNotificationParcelable[size];
        }
    };

    private String title;
    private String description;
    private String target;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of title, description, target must match the read order in the Parcel
        // constructor, or the fields come back swapped.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(target);
    }

    private IMPushNotificationParcelable(Parcel in){
        // Java evaluates the arguments left to right, so the three reads match the write order.
        this(in.readString(), in.readString(), in.readString());
    }

    /**
     * The target comes from "target", else from "data", else it is "". Bundle.getString returns
     * null when a key is absent or holds a non-String value, so title and description may be null.
     */
    public static IMPushNotificationParcelable createFromBundle(Bundle bundle) {
        String target;
        if (bundle.containsKey(BUNDLE_TARGET)) {
            target = bundle.getString(BUNDLE_TARGET);
        } else if(bundle.containsKey(BUNDLE_DATA)) {
            target = bundle.getString(BUNDLE_DATA);
        } else {
            Log.d(IMPushNotificationParcelable.class.getSimpleName(), "Found neither a target nor a data key in the notification intent extra");
            target = "";
        }

        return new IMPushNotificationParcelable(
            bundle.getString(BUNDLE_TITLE),
            bundle.getString(BUNDLE_DESCRIPTION),
            target
        );
    }

    public IMPushNotificationParcelable(String title, String description, String target){
        this.title = title;
        this.description = description;
        this.target = target;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTarget() {
        return target;
    }

    public JSONObject toJSONObject() throws JSONException {
        // The JSON key for the body is "description", not the bundle key "body". JSONObject.put
        // with a null value removes the key, so a null title or description leaves it out of the
        // object.
        return new JSONObject().put(BUNDLE_TITLE, title).put("description", description).put(BUNDLE_TARGET, target);
    }
}
