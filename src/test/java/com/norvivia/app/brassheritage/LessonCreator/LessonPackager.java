/*
 * Builds lesson zip archives and ".kfa" package strings for tests. Both go through crypt, which
 * encrypts with AES using a key and IV read from system properties, or from built-in defaults when
 * those are unset. Tests therefore produce what the app can read only while both sides resolve the
 * same properties. lesson encrypts only the video entry, while kfa wraps the whole JSON in Base64
 * layers around the cipher.
 */
package com.norvivia.app.brassheritage.LessonCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Makes lesson archives and ".kfa" assessment packages for tests, with the parameters the app reads them with
 * (ActionUtil.processVideo, WhiteBoardActivity, VideoManager, MCrypt).
 */
public class LessonPackager {

    /** A lesson archive: manifest.json, data.json (slides), data.txt (strokes), manifest.txt (slide times), thumbnail, lesson.mp4. */
    public static File lesson(File zip, JSONObject manifest, String slides, String strokes, String slideTimes) throws Exception {
        // The video is the app's own raw resource, so a test can compare the decrypted file with
        // it byte for byte.
        byte[] mp4 = Files.readAllBytes(new File("src/main/res/raw/instructions.mp4").toPath());
        // Closing the stream through try-with-resources writes the zip's central directory,
        // without which the archive could not be read back.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            put(out, "manifest.json", manifest.toString().getBytes(StandardCharsets.UTF_8));
            put(out, "data.json", slides.getBytes(StandardCharsets.UTF_8));
            put(out, "data.txt", strokes.getBytes(StandardCharsets.UTF_8));
            put(out, "manifest.txt", slideTimes.getBytes(StandardCharsets.UTF_8));
            put(out, "thumbnail.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
            // CTR mode needs no padding, so the encrypted video is exactly as long as the source
            // mp4.
            put(out, "lesson.mp4", crypt("AES/CTR/NoPadding", "brassheritage.video_key", "BrassHeritageKey",
                    "brassheritage.video_iv", "BrassHeritageIV0", mp4));
        }
        return zip;
    }

    /** A ".kfa" package: Base64 of AES/CBC of the Base64 of the package JSON. */
    public static String kfa(JSONObject body) throws Exception {
        // The JSON is Base64-encoded before encryption and the ciphertext is encoded again, so a
        // reader undoes outer Base64, then AES/CBC, then inner Base64.
        byte[] plain = Base64.getEncoder().encode(body.toString().getBytes(StandardCharsets.UTF_8));
        return Base64.getEncoder().encodeToString(crypt("AES/CBC/PKCS5Padding", "brassheritage.package_key", "kfapackagekey016",
                "brassheritage.package_iv", "kfapackageiv0016", plain));
    }

    /**
     * The UTF-8 bytes of the key and IV strings are used as they are, so init throws unless the
     * key is 16, 24 or 32 bytes and the IV 16 bytes.
     */
    private static byte[] crypt(String transformation, String key, String keyDefault, String iv, String ivDefault, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(transformation);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(System.getProperty(key, keyDefault).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(System.getProperty(iv, ivDefault).getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(data);
    }

    /**
     * ZipOutputStream holds one open entry at a time, so each entry is opened, written and closed
     * before the next.
     */
    private static void put(ZipOutputStream out, String name, byte[] data) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        out.write(data);
        out.closeEntry();
    }
}
