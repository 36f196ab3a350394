/*
 * Reacts to LoginFragment events, with one instance per kind of event chosen by type. Type 0 turns
 * a field code into an error mark on one login input. Type 1 shows a toast from a string resource
 * id, and type 2 shows or dismisses the progress dialog. Any other type opens the next screen and
 * finishes the login activity. Each branch casts the emitted value to Integer or Boolean, so each
 * LiveData must emit the type its branch expects.
 */
package app.ui2;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.ImportActivity;
import com.velbevel.devplayer.activities.MultiUserActivity;
import com.velbevel.devplayer.fragments.LoginFragment;
import com.velbevel.vultureplay.R;

import kotlin.jvm.internal.Intrinsics;
import app.core.ProgressDialogHelper;
import app.core.ToastHelper;

public final class NavigationEventObserver implements Observer {

    public final int type;
    public final LoginFragment fragment;

    public NavigationEventObserver(
        final LoginFragment fragment,
        final int type
    ) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(
        final Object o
    ) {
        switch (this.type) {
            case 0: {
                final LoginFragment fragment = this.fragment;
                // The codes map as follows: 0 marks et_name, 1 marks et_p1, 2 marks et_p2 and 3
                // marks et_p3, all with true. Code 4 passes false for et_p3. A null value or any
                // other code does nothing.
                final Integer n = (Integer) o;
                if (n == null || n.intValue() != 0) {
                    if (n == null || n.intValue() != 1) {
                        if (n == null || n.intValue() != 2) {
                            if (n == null || n.intValue() != 3) {
                                if (n != null && n.intValue() == 4) {
                                    fragment.showFieldError((EditText) fragment.findCachedView(R.id.et_p3), false);
                                }
                            } else {
                                fragment.showFieldError((EditText) fragment.findCachedView(R.id.et_p3), true);
                            }
                        } else {
                            fragment.showFieldError((EditText) fragment.findCachedView(R.id.et_p2), true);
                        }
                    } else {
                        fragment.showFieldError((EditText) fragment.findCachedView(R.id.et_p1), true);
                    }
                } else {
                    fragment.showFieldError((EditText) fragment.findCachedView(R.id.et_name), true);
                }
                return;
            }
            case 1: {
                final Fragment fragment = this.fragment;
                final Integer n = (Integer) o;
                // A null value throws here, before getString would try to unbox it.
                Intrinsics.checkNotNullExpressionValue(n, "it");
                // The emitted integer is used as a string resource id, not as text.
                final String message = fragment.getString(n);
                // The toast uses the application context from AppActivity rather than the
                // fragment's context.
                ToastHelper.makeText(AppActivity.getAppContext(), message, 3000, 3).show();
                return;
            }
            case 2: {
                final Fragment fragment = this.fragment;
                final Boolean b = (Boolean) o;
                Intrinsics.checkNotNullExpressionValue(b, "isProgressbarShow");
                if (b) {
                    final FragmentActivity activity = fragment.getActivity();
                    if (activity != null) {
                        // The progress dialog is shown only while an activity is attached, but
                        // dismissProgress runs whatever the fragment's state.
                        ProgressDialogHelper.showProgress(activity);
                    }
                } else {
                    ProgressDialogHelper.dismissProgress();
                }
                return;
            }
            default: {
                final Fragment fragment = this.fragment;
                final Boolean b = (Boolean) o;
                Intrinsics.checkNotNullExpressionValue(b, "it");
                Intent intent;
                // True opens MultiUserActivity and false opens ImportActivity.
                if (b) {
                    intent = new Intent(fragment.getActivity(), MultiUserActivity.class);
                } else {
                    intent = new Intent(fragment.getActivity(), ImportActivity.class);
                }
                // The value 268468224 equals FLAG_ACTIVITY_NEW_TASK (268435456) plus
                // FLAG_ACTIVITY_CLEAR_TASK (32768), so the new screen starts a fresh task and
                // earlier activities are cleared.
                intent.setFlags(268468224);
                final Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.startActivity(intent);
                }
                final Activity activity2 = fragment.getActivity();
                if (activity2 != null) {
                    // The current activity is finished after the start call, so the login screen
                    // does not stay on the back stack.
                    activity2.finish();
                }
                return;
            }
        }
    }
}
