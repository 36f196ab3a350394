package app.core;

import android.content.Context;

import com.velbevel.devplayer.activities.AppActivity;

import java.io.FileOutputStream;

import holder.ValueHolder;

import rx.ObservableTask;

import schedulers.BackgroundSchedulers;

import ui.MainSchedulers;

/**
 * Starts one more recording attempt that resumes at the given offset and reuses the original file
 * name.
 */
public final class DownloadRetryTask implements Runnable {

    public final int mode;
    public final Context context;
    public final ValueHolder fileName;
    public final long offset;
    public final String downloadUrl;


    public DownloadRetryTask(Context context, ValueHolder fileName, long offset, String downloadUrl, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.offset = offset;
        this.downloadUrl = downloadUrl;
    }


    @Override
    public final void run() {

        // The counter is shared static state and goes up on every run. The message shows it out of
        // 5, but this class never checks or enforces that limit.
        RecordingState.retryCount++;
        String retryMessage = "Retrying (" + RecordingState.retryCount + "/5)";
        ToastHelper.create(AppActivity.getAppContext(), retryMessage, 3000, 3).show();

        // Reinitialize everything
        String originalFileName = (String) fileName.value;

        // Each attempt gets fresh holders, so a stream or name left from a failed attempt is not
        // reused. The subscriber receives the same holders the task fills.
        ValueHolder<FileOutputStream> fileOutputStreamHolder = new ValueHolder<>();
        ValueHolder retryFileNameHolder = new ValueHolder();
        ValueHolder pathHolder = new ValueHolder();
        String rootPath = StorageUtilsKt.getRecordingDirectory();
        pathHolder.value = rootPath;
        retryFileNameHolder.value = originalFileName;

        RecordingTask recordingTask = new RecordingTask(
                downloadUrl,
                pathHolder,
                retryFileNameHolder,
                fileOutputStreamHolder, offset
        );

        ObservableTask<String> observableTask = new ObservableTask(recordingTask);
        // The recording runs on the io scheduler, and its results are delivered on the main thread
        // because the subscriber works with UI.
        observableTask.subscribeOn(BackgroundSchedulers.io)
                .observeOn(MainSchedulers.mainThread())
                .subscribe(new RecordingSubscriber(context, offset, fileOutputStreamHolder, retryFileNameHolder, downloadUrl));
    }


}
