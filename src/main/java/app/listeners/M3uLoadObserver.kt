/*
 * Receives the downloaded M3U text at the end of an RxJava chain. Non-empty text starts a second
 * step that parses it with RestoreOrImportTask on the io scheduler and delivers the result on the
 * main thread to M3uSaveObserver. An empty string shows a load-failure toast and closes the
 * activity; errors are only printed.
 */
package app.listeners

import app.core.ToastRunnable as ToastMessageRunnable
import android.app.Activity
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.vultureplay.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Observer for the M3U load result; parses the loaded text or reports that it could not be loaded. */
class M3uLoadObserver(val activity: ImportM3uActivity) : Observer<Any> {
    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onNext(obj: Any) {
        val m3uData = obj as String
        if (m3uData.isNotEmpty()) {
            val parserTask = RestoreOrImportTask(m3uData, activity)
            Observable.fromCallable(parserTask).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(M3uSaveObserver(activity))
        } else {
            activity.runOnUiThread(ToastMessageRunnable(activity as Activity, activity.getString(R.string.unable_load_file)))
            activity.finish()
        }
    }

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }
}
