// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2): a download's record (id, file, status, progress) as listeners and queries see it.
package com.tonyodev.fetch2;

public class Download {
    final Request request;
    volatile Status status;
    volatile long downloaded;
    /**
     * -1 while the size is not known.
     */
    volatile long total;

    Download(Request request) {
        this.request = request;
        this.status = Status.ADDED;
        this.downloaded = 0;
        this.total = -1;
    }

    /**
     * Listeners and queries get a copy, so what they hold stays as it was when it was sent.
     */
    Download copy() {
        Download download = new Download(request);
        download.status = status;
        download.downloaded = downloaded;
        download.total = total;
        return download;
    }

    public int getId() {
        return request.id;
    }

    public String getFile() {
        return request.file;
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Percent done, or -1 while the size is not known.
     */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        if (total <= 0) {
            return -1;
        }
        return (int) (downloaded * 100 / total);
    }
}
