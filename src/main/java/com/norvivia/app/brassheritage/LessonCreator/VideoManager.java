package com.norvivia.app.brassheritage.LessonCreator;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnStreamProgressChangedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Turns the lesson.mp4 of a lesson archive into a playable file
public class VideoManager {
    // lesson.mp4 format: the whole mp4 encrypted with AES/CTR/NoPadding (same length), key and IV the UTF-8 bytes of 16-char texts.
    static final String KEY = System.getProperty("brassheritage.video_key", "BrassHeritageKey");
    static final String IV = System.getProperty("brassheritage.video_iv", "BrassHeritageIV0");

    Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Decrypts on a background thread into lesson_play.mp4 next to the given file. Progress (0-100)
     * and the absolute path of the playable file are reported on the main thread. A file that
     * cannot be read reports nothing.
     */
    public void decryptVideo(File movieFile, OnActionCompleteListener onActionCompleteListener, OnStreamProgressChangedListener onStreamProgressChangedListener) {
        new Thread(() -> {
            File playFile = new File(movieFile.getParentFile(), "lesson_play.mp4");
            try {
                Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                        new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
                long total = movieFile.length();
                long done = 0;
                int lastProgress = -1;
                byte[] buffer = new byte[64 * 1024];
                int read;
                try (InputStream in = new CipherInputStream(new FileInputStream(movieFile), cipher); OutputStream out = new FileOutputStream(playFile)) {
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        done += read;
                        int progress = total == 0 ? 100 : (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            handler.post(() -> onStreamProgressChangedListener.onProgressChanged(progress));
                        }
                    }
                }
            } catch (Exception e) {
                Log.d("VideoManager", "could not decrypt " + movieFile + " " + e);
                return;
            }
            handler.post(() -> {
                onStreamProgressChangedListener.onProgressCompleted();
                onActionCompleteListener.onComplete(playFile.getAbsolutePath());
            });
        }).start();
    }
}
