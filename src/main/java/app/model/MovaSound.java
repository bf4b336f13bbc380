/*
 * Ringtone choices keyed by their position in the list. fromCode turns a stored code into an
 * entry, and the label and server-name lookups build on it, returning "" for an out-of-range code
 * instead of failing. Each entry only points at a RingtoneManager default-sound type, so no
 * bundled audio is involved.
 */
package app.model;

import android.media.RingtoneManager;

/**
 * 모바 벨소리: the ringtones the user can pick. The list position is the code kept in
 * UserSettings.level; the resource name is what the server stores as ringTone.
 * Each entry plays one of the device's default sounds (RingtoneManager type).
 */
public enum MovaSound {
    /**
     * Declaration order defines the codes 0, 1 and 2; reordering or inserting entries changes what
     * every stored code means.
     */
    Ring01("mova_ring_01", "기본 벨소리", RingtoneManager.TYPE_RINGTONE),
    Ring02("mova_ring_02", "알림음", RingtoneManager.TYPE_NOTIFICATION),
    Ring03("mova_ring_03", "알람음", RingtoneManager.TYPE_ALARM);

    private String resourceName = "";
    private String label = "";
    private int ringtoneType = 0;

    MovaSound(String resourceName, String label, int ringtoneType) {
        this.resourceName = resourceName;
        this.label = label;
        this.ringtoneType = ringtoneType;
    }

    /**
     * RingtoneManager type of the sound.
     */
    public int getRingtoneType() {
        return ringtoneType;
    }

    public static int getCount() {
        return values().length;
    }

    /**
     * The entry at code, or null when code is out of range.
     */
    public static MovaSound fromCode(int code) {
        // Guards both ends: with three entries, -1 and 3 both give null.
        if (code < 0 || code >= values().length) {
            return null;
        }
        return values()[code];
    }

    /**
     * Label shown for code; "" when out of range.
     */
    public static String getLabelByCode(int code) {
        MovaSound sound = fromCode(code);
        return sound == null ? "" : sound.label;
    }

    /**
     * Name sent to the server for code; "" when out of range.
     */
    public static String getResourceName(int code) {
        MovaSound sound = fromCode(code);
        return sound == null ? "" : sound.resourceName;
    }
}
