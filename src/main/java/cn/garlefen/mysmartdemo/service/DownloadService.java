/*
 * Polls the AnyChat SDK every 500 ms for each file transfer it is asked to follow, using one
 * scheduled future per task id. Callers use the binder: getProgress replaces any earlier poll for
 * that task. The poll reports only changed values and stops itself at 100 or on a failed query.
 * The futures are kept in a map shared by the binder and the poller thread.
 */
package cn.garlefen.mysmartdemo.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.SparseArray;

import cn.garlefen.mysmartdemo.bean.AnyChatTask;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatOutParam;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Follows the video downloads a doorbell sends (AnyChat file transfers) and reports each one's
 * progress in percent until it reaches 100, fails (-1) or is cancelled.
 */
public class DownloadService extends Service {
    /**
     * Info kind passed to QueryTransTaskInfo to ask for a transfer's progress.
     */
    private static final int TRANSTASK_PROGRESS = 1;
    private final MyBinder mBinder = new MyBinder();
    /**
     * Task id to its running poll. It is locked on itself because both the caller's thread and the
     * poller thread change it.
     */
    private final SparseArray<ScheduledFuture<?>> mTasks = new SparseArray<>();
    /**
     * A single thread, so polls for different tasks run one after another and never overlap.
     */
    private ScheduledExecutorService mExecutor;

    public interface OnProgressUpdateListener {
        /**
         * Called on a worker thread.
         */
        void updateProgress(AnyChatTask anyChatTask, int progress);
    }

    public class MyBinder extends Binder {
        public void getProgress(final int userId, final AnyChatTask task, final OnProgressUpdateListener listener) {
            final int taskId = task.getTastId();
            // Starting a task id that is already followed stops the earlier poll first.
            cancelDownload(taskId);
            final AnyChatCoreSDK anyChat = AnyChatCoreSDK.getInstance(getApplicationContext());
            ScheduledFuture<?> future = mExecutor.scheduleWithFixedDelay(new Runnable() {
                // Last value passed to the listener. For example, polls of 0, 0, 35, 35, 100
                // report only 0, 35 and 100.
                private int last = -1;

                @Override
                public void run() {
                    AnyChatOutParam out = new AnyChatOutParam();
                    // Any non-zero return code from the query counts as failure, reported as -1.
                    int progress = anyChat.QueryTransTaskInfo(userId, taskId, TRANSTASK_PROGRESS, out) == 0
                            ? out.GetIntValue() : -1;
                    if (progress != last) {
                        last = progress;
                        listener.updateProgress(task, progress);
                    }
                    if (progress >= 100 || progress < 0) {
                        cancelDownload(taskId);
                    }
                }
            }, 0, 500, TimeUnit.MILLISECONDS);
            synchronized (mTasks) {
                mTasks.put(taskId, future);
            }
        }

        public void cancelDownload(int taskId) {
            synchronized (mTasks) {
                ScheduledFuture<?> future = mTasks.get(taskId);
                if (future != null) {
                    // false lets a poll already running finish before the task stops.
                    future.cancel(false);
                    mTasks.remove(taskId);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onDestroy() {
        // Stops every poll still scheduled when the service goes away.
        mExecutor.shutdownNow();
        super.onDestroy();
    }
}
