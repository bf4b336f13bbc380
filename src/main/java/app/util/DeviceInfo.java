/*
 * Reads device identifiers from Android system services and turns every failure into "", so
 * callers never see null or a SecurityException.
 */
package app.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * 단말 정보
 */
public class DeviceInfo {

    /**
     * The device's ANDROID_ID, or "" when unavailable.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The device's own phone number, or "" when unknown or not permitted.
     */
    public static String getPhoneNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService may return null, and getLine1Number returns null when the number is
            // unknown; both become "".
            String number = tm == null ? null : tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            // Reading the line number needs a phone permission; without it the call throws
            // SecurityException, which is reported here as "".
            return "";
        }
    }
}
