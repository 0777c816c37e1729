package com.norvivia.app.brassheritage.Utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads the body of a ".kfa" assessment package: Base64 text of an AES/CBC/PKCS5Padding
 * ciphertext whose plain text is itself Base64 of the UTF-8 JSON. Key and IV (16 characters each)
 * come from the System properties brassheritage.package_key and brassheritage.package_iv.
 */
public class MCrypt {
    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public MCrypt() {
        keySpec = new SecretKeySpec(System.getProperty("brassheritage.package_key", "kfapackagekey016")
                .getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(System.getProperty("brassheritage.package_iv", "kfapackageiv0016")
                .getBytes(StandardCharsets.UTF_8));
    }

    public String decryptToStringAndBase64Decode(String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
        byte[] decrypted = cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT));
        return MyBase64.decodeToString(new String(decrypted, StandardCharsets.UTF_8).trim());
    }
}
