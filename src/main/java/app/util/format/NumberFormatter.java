/*
 * Converts the saved password between plain text and its Base64 stored form; toDisplay undoes
 * encode for any text that encode produced.
 */
package app.util.format;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The stored form of the saved password: Base64 of its UTF-8 text. A reversible encoding, not
 * a protection.
 */
public class NumberFormatter {

    /**
     * plain text -> stored form.
     */
    public static String encode(String plain) {
        // A null plain value throws NullPointerException here.
        return Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * stored form -> plain text. A value that is not Base64 (e.g. a row copied from the legacy
     * table) is returned as it is.
     */
    public static String toDisplay(String stored) {
        try {
            // The decoder throws IllegalArgumentException for characters outside the Base64
            // alphabet or a bad length, and that is the signal to return the input unchanged.
            return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return stored;
        }
    }
}
