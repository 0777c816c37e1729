package com.norvivia.app.brassheritage.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class Scriptor {

    /**
     * Writes the stream to the file and returns the file's path. The stream is read to the end
     * before the file is opened, because it may be reading that same file (the recorder's output).
     */
    public static String persistInputStream(FileInputStream inputStream, File file) throws IOException {
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = inputStream.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
        } finally {
            inputStream.close();
        }
        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            content.writeTo(outputStream);
        }
        return file.getAbsolutePath();
    }
}
