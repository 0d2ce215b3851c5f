package com.dordarex.spikaenterprisev2.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes the salted password and the time-based sign-in secret.
 */
public class SecretGeneratorUtils {

    /**
     * SHA-1 of the UTF-8 bytes of the text, as 40 lowercase hex digits.
     */
    public static String SHA1(String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        byte[] hash = digest.digest(text.getBytes("UTF-8"));
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Masking each nibble with 0xF undoes the sign extension of negative bytes, so 0xAB
            // gives "ab" and the result is always two digits per byte.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16));
            hex.append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
