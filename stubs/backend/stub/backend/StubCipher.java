// Backend stand-in's packet cipher (the app's backend can't be had): the same algorithm as the app's CryptoCodec.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding under the first 16 bytes of SHA-256(key), random 16-byte IV; the wire form is
 * Base64 (basic, no line breaks) of IV||ciphertext as ASCII. An empty key means DEFAULT_KEY.
 */
final class StubCipher {
    static final String DEFAULT_KEY = "mova-default-key";
    private static final SecureRandom RANDOM = new SecureRandom();

    private StubCipher() {
    }

    private static SecretKeySpec aesKey(String key) throws Exception {
        String k = key == null || key.isEmpty() ? DEFAULT_KEY : key;
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(k.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    static byte[] encrypt(String text, String key) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, aesKey(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
        byte[] all = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, all, 16, body.length);
        return Base64.getEncoder().encode(all);
    }

    /** Returns the plain text, or null when the data was not made with this key. */
    static String decrypt(byte[] data, String key) {
        try {
            byte[] all = Base64.getDecoder().decode(new String(data, StandardCharsets.US_ASCII).trim());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey(key), new IvParameterSpec(all, 0, 16));
            return new String(cipher.doFinal(all, 16, all.length - 16), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
