// Stand-in for the JcPlayer library (com.example.jean.jcplayer): one playlist item, a title and a URL or file path.
package com.example.jean.jcplayer;

public class JcAudio {
    private final String title;
    private final String path;

    private JcAudio(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public static JcAudio createFromURL(String title, String url) {
        return new JcAudio(title, url);
    }

    public static JcAudio createFromFilePath(String title, String filePath) {
        return new JcAudio(title, filePath);
    }

    String getTitle() {
        return title;
    }

    /**
     * MediaPlayer.setDataSource(String) takes a file path and an http(s) URL alike.
     */
    String getPath() {
        return path;
    }
}
