/*
 * Both methods build a fresh AES-GCM cipher through cipher, using the same key and a 128-bit tag.
 * encrypt puts its IV in front of the output, and decrypt splits that IV off again, so only text
 * in this layout can be decoded.
 */
package com.galrero.uimanager.data.ocrsdk;

import android.util.Base64;

import com.galrero.uimanager.data.ocrsdk.priderex.Const;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the data of the identity server's transaction requests and decrypts its answers:
 * AES-GCM with the licence key, a random 12-byte IV before the cipher text, all in Base64.
 */
public class AESUtil {
    private static final int IV_LENGTH = 12;

    /** The text encrypted; "" if it can't be. */
    public static String encrypt(String text) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV is made on every call, so encrypting the same text twice gives
            // different output.
            new SecureRandom().nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes("UTF-8"));
            // copyOf extends the IV with zeros to the full length, and the cipher text then fills
            // from offset 12. For example, a 5-byte text gives 5 bytes plus a 16-byte tag, so 12 +
            // 21 = 33 bytes in all.
            byte[] data = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, data, IV_LENGTH, sealed.length);
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /** The text decrypted; null if it can't be. */
    public static String decrypt(String text) {
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(data, IV_LENGTH));
            // Decrypts everything after the first 12 bytes. A wrong key, altered data or input
            // shorter than 12 bytes throws, and decrypt then returns null.
            return new String(cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(Const.LICENSE_KEY.getBytes("UTF-8"), "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
