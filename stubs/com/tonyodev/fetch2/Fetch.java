// Stand-in for the Fetch2 downloader (com.tonyodev.fetch2): downloads over HttpURLConnection on a background pool per namespace, events on the main thread.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;

import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

/**
 * Every instance of one namespace shares that namespace's records (kept in memory for the life of
 * the process) and its pool of concurrentLimit threads; events go to the listeners of all its
 * open instances. When the last instance of a namespace is closed, its running and queued
 * downloads are paused; resumeAll continues them from the bytes already written.
 */
public class Fetch {
    /**
     * onProgress is sent at most this often per download.
     */
    private static final long PROGRESS_INTERVAL = 500;
    /**
     * The library keeps downloads in a database that outlives the process; these records are lost
     * with it, and a new process starts every namespace empty.
     */
    private static final HashMap<String, Namespace> namespaces = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final Namespace space;
    private final ArrayList<FetchListener> listeners = new ArrayList<>();
    private boolean isClosed = false;

    static class Namespace {
        final LinkedHashMap<Integer, Download> downloads = new LinkedHashMap<>();
        final ArrayList<Fetch> instances = new ArrayList<>();
        final ExecutorService executor;

        Namespace(int concurrentLimit) {
            executor = Executors.newFixedThreadPool(concurrentLimit, runnable -> {
                Thread thread = new Thread(runnable, "fetch");
                thread.setDaemon(true);
                return thread;
            });
        }
    }

    public static class Impl {
        public static Fetch getInstance(FetchConfiguration configuration) {
            synchronized (namespaces) {
                Namespace space = namespaces.get(configuration.namespace);
                if (space == null) {
                    space = new Namespace(configuration.concurrentLimit);
                    namespaces.put(configuration.namespace, space);
                }
                Fetch fetch = new Fetch(space);
                synchronized (space) {
                    space.instances.add(fetch);
                }
                return fetch;
            }
        }
    }

    private Fetch(Namespace space) {
        this.space = space;
    }

    public void addListener(FetchListener listener) {
        synchronized (space) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(FetchListener listener) {
        synchronized (space) {
            listeners.remove(listener);
        }
    }

    public void enqueue(Request request, Func<Request> onEnqueued, Func<Error> onFailed) {
        Download download;
        synchronized (space) {
            Download existing = space.downloads.get(request.id);
            if (existing != null && (existing.status == Status.QUEUED || existing.status == Status.DOWNLOADING)) {
                mainHandler.post(() -> onFailed.call(Error.REQUEST_WITH_ID_ALREADY_EXIST));
                return;
            }
            download = new Download(request);
            space.downloads.put(request.id, download);
            dispatch(download, FetchListener::onAdded);
            download.status = Status.QUEUED;
            dispatch(download, (listener, d) -> listener.onQueued(d, false));
        }
        mainHandler.post(() -> onEnqueued.call(request));
        space.executor.execute(() -> run(download));
    }

    public void getDownloads(Func<List<Download>> callback) {
        ArrayList<Download> list = new ArrayList<>();
        synchronized (space) {
            for (Download download : space.downloads.values()) {
                list.add(download.copy());
            }
        }
        mainHandler.post(() -> callback.call(list));
    }

    public void cancel(int id) {
        synchronized (space) {
            Download download = space.downloads.get(id);
            if (download == null || !(download.status == Status.QUEUED || download.status == Status.DOWNLOADING || download.status == Status.PAUSED)) {
                return;
            }
            download.status = Status.CANCELLED;
            dispatch(download, FetchListener::onCancelled);
        }
    }

    /**
     * Drops the record; the file stays.
     */
    public void remove(int id) {
        synchronized (space) {
            Download download = space.downloads.remove(id);
            if (download == null) {
                return;
            }
            download.status = Status.REMOVED;
            dispatch(download, FetchListener::onRemoved);
        }
    }

    /**
     * Drops the record and deletes the file at its path.
     */
    public void delete(int id) {
        synchronized (space) {
            Download download = space.downloads.remove(id);
            if (download == null) {
                return;
            }
            download.status = Status.DELETED;
            new File(download.request.file).delete();
            dispatch(download, FetchListener::onDeleted);
        }
    }

    public void resumeAll() {
        ArrayList<Download> resumed = new ArrayList<>();
        synchronized (space) {
            for (Download download : space.downloads.values()) {
                if (download.status == Status.PAUSED) {
                    download.status = Status.QUEUED;
                    dispatch(download, FetchListener::onResumed);
                    resumed.add(download);
                }
            }
        }
        for (Download download : resumed) {
            space.executor.execute(() -> run(download));
        }
    }

    /**
     * A closed instance is not refused later calls, unlike the library, which throws on any use
     * after close; it just gets no more events, having left the namespace.
     */
    public void close() {
        synchronized (space) {
            if (isClosed) {
                return;
            }
            isClosed = true;
            listeners.clear();
            space.instances.remove(this);
            if (space.instances.isEmpty()) {
                for (Download download : space.downloads.values()) {
                    if (download.status == Status.QUEUED || download.status == Status.DOWNLOADING) {
                        download.status = Status.PAUSED;
                    }
                }
            }
        }
    }

    /**
     * Sends a copy of the download, as it is now, to the listeners of every open instance of the
     * namespace, on the main thread. Called holding the namespace lock, so events keep their order.
     */
    private void dispatch(Download download, BiConsumer<FetchListener, Download> event) {
        Download copy = download.copy();
        mainHandler.post(() -> {
            ArrayList<FetchListener> targets = new ArrayList<>();
            synchronized (space) {
                for (Fetch fetch : space.instances) {
                    targets.addAll(fetch.listeners);
                }
            }
            for (FetchListener listener : targets) {
                event.accept(listener, copy);
            }
        });
    }

    /**
     * Runs on the pool. A download that was paused before writing anything, or that is new, is
     * written from the start; otherwise the rest is asked for with a Range header and appended when
     * the server answers 206.
     */
    private void run(Download download) {
        synchronized (space) {
            if (download.status != Status.QUEUED) {
                return;
            }
            // No onStarted event is sent when a download begins, unlike the library.
            download.status = Status.DOWNLOADING;
        }
        HttpURLConnection connection = null;
        try {
            File file = new File(download.request.file);
            long offset = download.downloaded > 0 ? file.length() : 0;
            connection = (HttpURLConnection) new URL(download.request.url).openConnection();
            for (Map.Entry<String, String> header : download.request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                fail(download, Error.REQUEST_NOT_SUCCESSFUL, new IOException("HTTP " + code + " for " + download.request.url));
                return;
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                offset = 0;
            }
            long length = connection.getContentLengthLong();
            download.downloaded = offset;
            download.total = length < 0 ? -1 : offset + length;
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            long started = System.nanoTime() / 1000000;
            long lastReport = started;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file, offset > 0)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (download.status != Status.DOWNLOADING) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    long now = System.nanoTime() / 1000000;
                    // Reports come every 500 ms here; the library takes its interval from its
                    // configuration and defaults to two seconds.
                    if (now - lastReport >= PROGRESS_INTERVAL) {
                        lastReport = now;
                        long bytesPerSecond = (download.downloaded - offset) * 1000 / Math.max(1, now - started);
                        long eta = (download.total < 0 || bytesPerSecond == 0) ? -1 : (download.total - download.downloaded) * 1000 / bytesPerSecond;
                        synchronized (space) {
                            if (download.status == Status.DOWNLOADING) {
                                dispatch(download, (listener, d) -> listener.onProgress(d, eta, bytesPerSecond));
                            }
                        }
                    }
                }
            }
            synchronized (space) {
                if (download.status != Status.DOWNLOADING) {
                    return;
                }
                download.total = download.downloaded;
                download.status = Status.COMPLETED;
                dispatch(download, FetchListener::onCompleted);
            }
        } catch (IOException e) {
            fail(download, Error.UNKNOWN, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(Download download, Error error, Throwable throwable) {
        synchronized (space) {
            if (download.status != Status.DOWNLOADING) {
                return;
            }
            download.status = Status.FAILED;
            dispatch(download, (listener, d) -> listener.onError(d, error, throwable));
        }
    }
}
