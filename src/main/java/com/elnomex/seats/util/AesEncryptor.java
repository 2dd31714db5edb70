package com.elnomex.seats.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {

    /**
     * @param src data to be encrypted
     * @param secretKey secret key
     * @param initIv init iv
     */

    public static byte[] encrypt(byte[] src, byte[] secretKey, byte[] initIv) throws Exception {
        // With PKCS5 padding the output is always a multiple of 16 bytes and always padded: 20
        // input bytes give 32, and 16 give 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        SecretKeySpec key = new SecretKeySpec(secretKey, "AES");
        IvParameterSpec iv = new IvParameterSpec(initIv);
        // The key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
        cipher.init(Cipher.ENCRYPT_MODE, key, iv );
        byte[] result = cipher.doFinal(src);

        return result;
    }

    /**
     * @param src data to be decrypted
     * @param secretKey secret key
     * @param initIv init iv
     */
    public static byte[] decrypt(byte[] src, byte[] secretKey, byte[] initIv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secretKey, "AES"), new IvParameterSpec(initIv));
        return cipher.doFinal(src);
    }

}
