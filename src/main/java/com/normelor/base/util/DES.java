package com.normelor.base.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5Padding; the key is the first 8 UTF-8 bytes of the given key and the IV is the
 * same 8 bytes. The cipher text travels as standard Base64 without line breaks.
 */
public class DES {

    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, encryptKey);
        byte[] encrypted = cipher.doFinal(encryptString.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] keyBytes = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
                new IvParameterSpec(keyBytes));
        return cipher;
    }
}
