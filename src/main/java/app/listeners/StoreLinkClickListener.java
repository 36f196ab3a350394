/*
 * Click handler for OtherAppActivity: mode 0 acts as a back press, and modes 1, 2 and any other
 * value each open the Play Store web page for one fixed package id. Each link is the details URL
 * with the id appended, sent as a VIEW intent, so either a store app or a browser can handle it.
 * If launching fails, a "device not supported" message is shown as a toast built with the
 * application context from AppActivity.
 */
package app.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.OtherAppActivity;
import com.velbevel.vultureplay.R;

import app.core.ToastHelper;
import kotlin.jvm.internal.Intrinsics;

public final class StoreLinkClickListener implements View.OnClickListener {

    public final int mode;
    public final OtherAppActivity activity;

    public StoreLinkClickListener(OtherAppActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                OtherAppActivity owner = activity;
                // Going through the dispatcher runs any registered back callbacks before the
                // screen closes.
                owner.getOnBackPressedDispatcher().onBackPressed();
                break;
            }
            case 1: {
                OtherAppActivity owner = activity;
                try {
                    // Any exception from startActivity, not only a missing handler, is logged and
                    // turned into the same toast.
                    owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Intrinsics.stringPlus("https://play.google.com/store/apps/details?id=", "com.example.videoplayer"))));
                } catch (Exception e) {
                    e.printStackTrace();
                    // The text is read from the activity's resources, but the toast is built with
                    // the application context.
                    String string = owner.getString(R.string.device_not_supported);
                    ToastHelper.makeText(AppActivity.getAppContext(), string, 3000, 3).show();
                }
                break;
            }
            case 2: {
                OtherAppActivity owner = activity;
                try {
                    // Same flow as mode 1, with the second package id appended to the details URL.
                    owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Intrinsics.stringPlus("https://play.google.com/store/apps/details?id=", "com.example.personaldiary"))));
                } catch (Exception e) {
                    e.printStackTrace();
                    String string = owner.getString(R.string.device_not_supported);
                    ToastHelper.makeText(AppActivity.getAppContext(), string, 3000, 3).show();
                }
                break;
            }
            // Every mode other than 0, 1 and 2 lands here, so an unexpected value opens this third
            // link rather than doing nothing.
            default: {
                OtherAppActivity owner = activity;
                try {
                    owner.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(Intrinsics.stringPlus("https://play.google.com/store/apps/details?id=", "com.example.iptvplayer"))));
                } catch (Exception e) {
                    e.printStackTrace();
                    String string = owner.getString(R.string.device_not_supported);
                    ToastHelper.makeText(AppActivity.getAppContext(), string, 3000, 3).show();
                }
                break;
            }
        }
    }
}
