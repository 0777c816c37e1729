package com.norvivia.app.brassheritage.Utils;

import android.os.Handler;
import android.os.Looper;

import com.norvivia.app.brassheritage.ManagedActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs runTask on a background thread; onPreExecute and onComplete (with runTask's result) run on the main
 * thread.
 */
public class TaskLoader {
    public interface OnTaskActionCompleteListener {
        void onPreExecute();

        void onProgress(int progress);

        Object runTask();

        void onComplete(Object result);
    }

    static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "TaskLoader");
        thread.setDaemon(true);
        return thread;
    });
    final Handler handler = new Handler(Looper.getMainLooper());
    int id; // names the task only
    ManagedActivity managedActivity;
    OnTaskActionCompleteListener onTaskActionCompleteListener;

    public TaskLoader(ManagedActivity managedActivity, OnTaskActionCompleteListener onTaskActionCompleteListener) {
        this(0, managedActivity, onTaskActionCompleteListener);
    }

    public TaskLoader(int id, ManagedActivity managedActivity, OnTaskActionCompleteListener onTaskActionCompleteListener) {
        this.id = id;
        this.managedActivity = managedActivity;
        this.onTaskActionCompleteListener = onTaskActionCompleteListener;
    }

    public void start() {
        if (Looper.myLooper() == Looper.getMainLooper()) execute();
        else handler.post(this::execute);
    }

    void execute() {
        onTaskActionCompleteListener.onPreExecute();
        executor.execute(() -> {
            Object result = onTaskActionCompleteListener.runTask();
            handler.post(() -> onTaskActionCompleteListener.onComplete(result));
        });
    }
}
