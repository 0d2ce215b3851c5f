package com.dordarex.spikaenterprisev2.utils.cryptor;

import android.util.Base64;

import com.dordarex.spikaenterprisev2.utils.LogCS;

import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts message text for the wire: AES-128/CBC/PKCS5 with the key below and a random IV, the
 * IV followed by the cipher text, as Base64 text (no line breaks) so it travels inside JSON.
 * Every client of a server must use the same key.
 */
public class Cryptor {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "EnterpriseChat16".getBytes(UTF_8);
    private static final int IV_LENGTH = 16;

    private static Cryptor instance;

    private final SecretKeySpec keySpec = new SecretKeySpec(KEY, "AES");
    private final SecureRandom random = new SecureRandom();

    private Cryptor() {
    }

    public static synchronized Cryptor getInstance() {
        // Created lazily. The synchronized getter makes all threads share one instance.
        if (instance == null) {
            instance = new Cryptor();
        }
        return instance;
    }

    /**
     * Answers null for null. Should encryption fail, the text goes out as it is.
     */
    public String encryptString(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A fresh IV per message, so the same text encrypts differently each time. The IV
            // travels in front of the cipher text.
            random.nextBytes(iv);
            // A new Cipher per call, because Cipher objects hold state and must not be shared
            // across threads.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
            byte[] out = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, out, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
            // NO_WRAP keeps the result on one line for JSON.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception ex) {
            LogCS.e("ENCRYPT_ERROR: " + ex.toString());
            return text;
        }
    }

    /**
     * Answers null for null. Text that is not the output of encryptString (such as a message sent
     * unencrypted) comes back unchanged.
     */
    public String decryptString(String text) {
        // An empty string is also returned as it is.
        if (text == null || text.length() == 0) {
            return text;
        }
        try {
            byte[] in = Base64.decode(text, Base64.NO_WRAP);
            // A valid value is the IV plus at least one whole 16-byte block. Anything else is
            // taken as plain text.
            if (in.length <= IV_LENGTH || (in.length - IV_LENGTH) % 16 != 0) {
                return text;
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(Arrays.copyOfRange(in, 0, IV_LENGTH)));
            byte[] decrypted = cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH);
            return new String(decrypted, UTF_8);
        } catch (Exception ex) {
            // Invalid Base64 and a bad padding check land here, and the input is returned
            // unchanged.
            return text;
        }
    }
}
