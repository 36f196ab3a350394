/*
 * Handles clicks on the account info screen. Kinds 0 and 1 send a back press through the
 * activity's dispatcher, and any other kind logs the stored account in again. That path reads the
 * current user id from shared preferences and looks up the matching multi_users row inside a read
 * transaction. When the row has all three credential fields filled, it shows the progress bar and
 * queues an asynchronous authenticateUser call against that row's server URL. The result reaches
 * AccountInfoRefreshListener through UrlRedirectLoginCallback, and errors while building the
 * request go straight to its onError.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import com.velbevel.devplayer.activities.AccountInfoActivity;
import com.velbevel.devplayer.models.MultiUserDBModel;
import com.velbevel.devplayer.models.UserAuthModelClass;
import com.velbevel.vultureplay.R;

import app.core.ApiService;
import app.core.RetrofitClient;
import app.core.UrlRedirectLoginCallback;
import app.db.AppPreferences;
import app.db.MultiUserDatabase;
import kotlin.jvm.internal.Intrinsics;

/**
 * Click listeners for AccountInfoActivity: back navigation, and re-authentication
 * of the currently stored multi-user account.
 */
public final class AccountInfoClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 and 1 go back, and every other value runs the login path.
     */
    public final int kind;
    public final AccountInfoActivity activity;

    @Override
    public void onClick(View v) {
        switch (this.kind) {
            case 0: {
                // Both 0 and 1 end up in the same back call, so two views can share back
                // behaviour.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 1: {
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            default: {
                // A new database helper is made on each click, and the connection it opens is
                // closed in the finally block below.
                MultiUserDatabase database = new MultiUserDatabase(activity);
                SharedPreferences preferences = AppPreferences.prefs;
                // Falls back to "-1" when preferences are not set up or hold no id, so the query
                // only finds a row if one is stored under that id.
                String userId = "-1";
                if (preferences != null) {
                    String storedId = preferences.getString("userId", "-1");
                    if (storedId != null) {
                        userId = storedId;
                    }
                }

                SQLiteDatabase db = database.getReadableDatabase();
                if (db != null) {
                    // The lookup runs inside a transaction that is marked successful only after
                    // the row is read. On an exception it ends without that mark.
                    db.beginTransaction();
                }

                String mMultiUser = "SELECT *FROM multi_users WHERE userid=?";
                Log.i("query", Intrinsics.stringPlus("MultiUser ", mMultiUser));

                // Stays null when no row matches or the query throws, which skips the login below
                // so the click does nothing visible.
                MultiUserDBModel multiUserModel = null;
                Cursor cursor = null;

                try {
                    if (db != null) {
                        cursor = db.rawQuery(mMultiUser, new String[]{userId});
                    }

                    if (cursor != null) {
                        // Only the first matching row is read, and any further rows with the same
                        // userid are ignored.
                        if (cursor.moveToFirst()) {
                            multiUserModel = database.readModel(cursor);
                        }
                    }

                    if (db != null) {
                        db.setTransactionSuccessful();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("MultiUserDatabase", Intrinsics.stringPlus("getuser()->", e));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (db != null) {
                        db.endTransaction();
                    }

                    if (db != null) {
                        db.close();
                    }
                }

                // Only re-authenticate when username, password and server URL are all stored
                if (multiUserModel != null && multiUserModel.getP1().length() > 0 && multiUserModel.getP2().length() > 0 && multiUserModel.getP3().length() > 0) {
                    // Made visible (0 is View.VISIBLE) before the request is queued.
                    ProgressBar progressBar = (ProgressBar) activity.findCachedView(R.id.progressBar);
                    if (progressBar != null) {
                        progressBar.setVisibility(0);
                    }

                    String username = multiUserModel.getP1();
                    String password = multiUserModel.getP2();
                    final String serverUrl = multiUserModel.getP3();
                    // Gets the login result from UrlRedirectLoginCallback, and also gets the error
                    // message below if setting up the call throws.
                    AccountInfoRefreshListener callback = new AccountInfoRefreshListener(activity);

                    try {
                        RetrofitClient retrofitClient = RetrofitClient.INSTANCE;
                        // The API client is built for the account's own server URL, so the login
                        // goes to that server.
                        ApiService apiService = RetrofitClient.getApiService(serverUrl);
                        if (apiService != null) {
                            retrofit2.Call<UserAuthModelClass> call = apiService.authenticateUser(username, password);
                            if (call != null) {
                                // enqueue returns at once. The response comes later on this
                                // callback, which also gets the server URL and the credentials
                                // that were sent.
                                call.enqueue(new UrlRedirectLoginCallback(serverUrl, callback, activity, username, password));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Only exceptions thrown while building or queuing the call land here.
                        // Retrofit reports network failures after enqueue to the callback.
                        callback.onError("Something went wrong, Please try again");
                    }
                }
                return;
            }
        }
    }

    public AccountInfoClickListener(AccountInfoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }
}
