/*
 * Encrypts and decrypts packet text with an AES key that secretKey derives from key text, so
 * encrypt and decrypt must get the same key text and charset to agree. encrypt puts a fresh IV in
 * front of the ciphertext before Base64 encoding, and decrypt takes the first 16 decoded bytes
 * back as the IV. One SecureRandom per instance supplies the IVs.
 */
package app.util.crypto;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The packet cipher. AES/CBC/PKCS5Padding; the AES key is the first 16 bytes of SHA-256 of the
 * key text (DEFAULT_KEY when the key is empty); each message has a random 16-byte IV. The
 * wire form is Base64 (no line breaks) of IV followed by the ciphertext, as ASCII bytes, so it
 * holds no 0x00 byte.
 */
public class CryptoCodec {
    public static final String DEFAULT_KEY = "mova-default-key";

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private final SecureRandom random = new SecureRandom();

    public byte[] encrypt(String text, String key, String charset) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] iv = new byte[IV_LENGTH];
        // A new random IV on every call means the same text and key give different output each
        // time.
        random.nextBytes(iv);

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey(key, charset), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(charset));

        // For example, 20 plaintext bytes pad to 32 ciphertext bytes, so out is 48 bytes and the
        // Base64 result is 64 ASCII bytes.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.getEncoder().encode(out);
    }

    /**
     * Returns the plaintext bytes (in charset). Surrounding whitespace of data is ignored.
     */
    public byte[] decrypt(byte[] data, String key, String charset) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Base64.getDecoder throws IllegalArgumentException on text that is not valid Base64,
        // which is unchecked and not among the declared exceptions.
        byte[] raw = Base64.getDecoder().decode(new String(data, "US-ASCII").trim());
        // Rejects input too short to hold an IV before Cipher sees it; a remaining length that is
        // not a multiple of 16 still fails later in doFinal.
        if (raw.length < IV_LENGTH) {
            throw new IllegalBlockSizeException("data shorter than the IV");
        }

        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key, charset), new IvParameterSpec(Arrays.copyOfRange(raw, 0, IV_LENGTH)));
        // Decryption starts at offset 16, so the IV bytes never appear in the plaintext; a wrong
        // key usually shows up as BadPaddingException.
        return cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
    }

    private SecretKeySpec secretKey(String key, String charset) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        // A null key and an empty key both fall back to DEFAULT_KEY, so they yield the same AES
        // key.
        String k = (key == null || key.isEmpty()) ? DEFAULT_KEY : key;
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(k.getBytes(charset));
        // Cutting the 32-byte SHA-256 digest to 16 bytes gives an AES-128 key.
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
