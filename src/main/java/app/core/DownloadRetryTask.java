/*
 * Restarts a recording download after a failure: it counts the attempt in the shared RetryState
 * counter, shows a toast with that count, and starts a new RecordingTask from the given offset on
 * an I/O thread. Fresh holders for the output stream, file name and directory are created on each
 * run and handed to both the task and the RecordingSubscriber, which receives the result on the
 * main thread.
 */
package app.core;

import android.content.Context;

import com.velbevel.devplayer.activities.AppActivity;

import java.io.FileOutputStream;

import kotlin.jvm.internal.Ref;

import io.reactivex.Observable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

public final class DownloadRetryTask implements Runnable {

    public final int mode;
    public final Context context;
    public final Ref.ObjectRef<String> fileName;
    public final long offset;
    public final String downloadUrl;


    public DownloadRetryTask(Context context, Ref.ObjectRef<String> fileName, long offset, String downloadUrl, int mode) {
        this.mode = mode;
        this.context = context;
        this.fileName = fileName;
        this.offset = offset;
        this.downloadUrl = downloadUrl;
    }


    @Override
    public final void run() {

        // The counter is static, so every run adds to the same count; the "/5" in the message is
        // display text and is not checked here.
        RetryState.retryCount++;
        String retryMessage = "Retrying (" + RetryState.retryCount + "/5)";
        ToastHelper.create(AppActivity.getAppContext(), retryMessage, 3000, 3).show();

        // Reinitialize everything
        String originalFileName = fileName.element;

        Ref.ObjectRef<FileOutputStream> fileOutputStreamHolder = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> retryFileNameHolder = new Ref.ObjectRef<>();
        Ref.ObjectRef<String> pathHolder = new Ref.ObjectRef<>();
        String rootPath = StorageUtilsKt.getRecordingDirectory();
        pathHolder.element = rootPath;
        // The retry keeps the original file name but takes the directory anew from
        // getRecordingDirectory.
        retryFileNameHolder.element = originalFileName;

        RecordingTask recordingTask = new RecordingTask(
                downloadUrl,
                pathHolder,
                retryFileNameHolder,
                fileOutputStreamHolder, offset
        );

        // fromCallable defers the work until subscribe, so the download starts only at the
        // subscribe call below.
        Observable<Boolean> observableTask = Observable.fromCallable(recordingTask);
        observableTask.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new RecordingSubscriber(context, offset, fileOutputStreamHolder, retryFileNameHolder, downloadUrl));
    }


}
