/*
 * Runs a subclass's hooks in order: onPreExecute on the calling thread, doInBackground on one
 * worker thread, then onPostExecute on the main looper with that boolean.
 */
package com.bribevel.elm327.obd2.terminal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncTaskExecutor {

    /**
     * With one worker thread, repeated execute calls queue, and their background steps run one at
     * a time in call order.
     */
    private final ExecutorService executors = Executors.newSingleThreadExecutor();

    private void startBackground() {
        onPreExecute();
        executors.execute(new Runnable() {
            @Override
            public void run() {
                // Each run hands on its own result, even when the next run ends first
                final boolean result = doInBackground();
                // Deliver the result back on the UI thread
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    public abstract void onPreExecute();
    public abstract boolean doInBackground();
    public abstract void onPostExecute(boolean result);

    public void execute(){
        this.startBackground();
    }

    /**
     * Already queued work still finishes, but a later execute is rejected by the executor after
     * its onPreExecute has run.
     */
    public void shutdown(){
        this.executors.shutdown();
    }

    public boolean isShutdown(){
        return executors.isShutdown();
    }
}
