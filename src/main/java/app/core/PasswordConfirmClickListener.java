/*
 * Validates a password dialog in one of two modes fixed at construction. In confirm mode both
 * fields must be non-empty and equal, after which the password is saved through
 * CategoryRepository; otherwise the single input must equal the password passed in. Each failed
 * check marks only the first failing field with an error, shakes it and focuses it; success calls
 * the refresh callback and then dismisses the dialog.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.vultureplay.R;

import app.db.CategoryRepository;

import app.callbacks.RefreshListener;

import kotlin.jvm.internal.Intrinsics;

public final class PasswordConfirmClickListener implements View.OnClickListener {

    public final EditText input;
    /**
     * True when setting a new password with a confirmation field; false when checking the input
     * against password.
     */
    public final boolean isConfirmMode;
    public final EditText confirmInput;
    public final Context context;
    public final RefreshListener callback;
    public final Dialog dialog;
    /**
     * The password compared against outside confirm mode; areEqual treats a null here as never
     * matching a typed value.
     */
    public final String password;

    public PasswordConfirmClickListener(EditText input, boolean isConfirmMode, EditText confirmInput, Context context, RefreshListener callBack, Dialog dialog, String password) {
        this.input = input;
        this.isConfirmMode = isConfirmMode;
        this.confirmInput = confirmInput;
        this.context = context;
        this.callback = callBack;
        this.dialog = dialog;
        this.password = password;
    }

    @Override
    public final void onClick(View it) {
        String pass = input.getText().toString();
        if (isConfirmMode) {
            String confirmPass = confirmInput.getText().toString();
            if (TextUtils.isEmpty(pass)) {
                input.setError(context.getString(R.string.required));
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                input.startAnimation(animation);
                input.requestFocus();
                input.requestFocusFromTouch();
            } else if (TextUtils.isEmpty(confirmPass)) {
                confirmInput.setError(context.getString(R.string.required));
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                confirmInput.startAnimation(animation);
                confirmInput.requestFocus();
                confirmInput.requestFocusFromTouch();
            } else if (!Intrinsics.areEqual(pass, confirmPass)) {
                confirmInput.setError(context.getString(R.string.mismatch));
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
                confirmInput.startAnimation(animation);
                confirmInput.requestFocus();
                confirmInput.requestFocusFromTouch();
            } else {
                // Only the password is set on the new category model before it is saved with the
                // flag true.
                CategoryModel category = new CategoryModel();
                category.password = pass;
                new CategoryRepository(context).save(category, true);
                callback.onRefresh();
                dialog.dismiss();
            }
        } else if (TextUtils.isEmpty(pass)) {
            input.setError(context.getString(R.string.required));
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
            input.startAnimation(animation);
            input.requestFocus();
            input.requestFocusFromTouch();
        } else if (!Intrinsics.areEqual(pass, password)) {
            input.setError(context.getString(R.string.invalid_password));
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.shake);
            input.startAnimation(animation);
            input.requestFocus();
            input.requestFocusFromTouch();
        } else {
            // In both success paths the refresh callback runs before the dialog is dismissed.
            callback.onRefresh();
            dialog.dismiss();
        }
    }
}
