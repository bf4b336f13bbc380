/*
 * Maps the app's sound choices to URIs of the device's built-in sounds. getSoundUri picks by
 * message type and sends move requests to getResourceUri, which looks the code up in MovaSound.
 */
package app.api;

import android.content.Context;
import android.media.RingtoneManager;
import android.provider.Settings;

import app.model.MessageType;
import app.model.MovaSound;

/**
 * Playable sound URIs. The sounds are the device's default ringtone, notification and alarm
 * sounds, so the app needs no raw resources.
 */
public class SoundResources {

    /**
     * URI of the ringtone at list position soundCode (MovaSound code); the default ringtone when
     * out of range.
     */
    public String getResourceUri(Context context, int soundCode) {
        // fromCode returns null for a code outside the list, which selects the plain ringtone;
        // code 2 gives the alarm type and code 7 the ringtone type.
        MovaSound sound = MovaSound.fromCode(soundCode);
        return RingtoneManager.getDefaultUri(sound == null ? RingtoneManager.TYPE_RINGTONE : sound.getRingtoneType()).toString();
    }

    /**
     * URI of the alert for a pushed message of type messageType (MessageType code): a move
     * request plays the user's ringtone (ringTone); any other type plays the default notification
     * sound. index is not used.
     */
    public String getSoundUri(Context context, int messageType, int index, int ringTone) {
        // Only MessageType.Move reaches the user's chosen sound; missed-call and advertising
        // messages, and any unknown type code, all get the notification sound.
        if (messageType == MessageType.Move.getCode()) {
            return getResourceUri(context, ringTone);
        }
        return Settings.System.DEFAULT_NOTIFICATION_URI.toString();
    }
}
