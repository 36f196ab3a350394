/*
 * Handles clicks on the login screen, with the action chosen by type. Type 0 flips the fragment's
 * passwordVisible flag and switches the et_p2 field between plain and masked text, changing the
 * eye icon to match. Any other type opens VPNConnectActivity.
 */
package app.ui2;

import android.content.Context;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.velbevel.devplayer.fragments.LoginFragment;
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.vultureplay.R;

import androidx.core.content.ContextCompat;

public final class PasswordToggleListener implements View.OnClickListener {

    public final int type;
    public final LoginFragment fragment;

    public PasswordToggleListener(
        final LoginFragment fragment,
        final int type
    ) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(
        final View view
    ) {
        switch (this.type) {
            case 0: {
                final LoginFragment fragment = this.fragment;
                // XOR-assigning true toggles the flag and tests its new value. For example, when
                // the flag was false it becomes true and the text is revealed.
                if (fragment.passwordVisible ^= true) {
                    final EditText editText = (EditText) fragment.findCachedView(R.id.et_p2);
                    if (editText != null) {
                        // HideReturnsTransformationMethod displays the characters as typed.
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    final Context context = fragment.getContext();
                    // The icon is changed only when the fragment has a context, but the text field
                    // is switched either way.
                    if (context != null) {
                        final ImageView imageView = (ImageView) fragment.findCachedView(R.id.ic_eyes);
                        if (imageView != null) {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_eye));
                        }
                    }
                } else {
                    // In the masking path the icon is swapped to the hidden-eye drawable first,
                    // and then the field is masked.
                    final Context context = fragment.getContext();
                    if (context != null) {
                        final ImageView imageView = (ImageView) fragment.findCachedView(R.id.ic_eyes);
                        if (imageView != null) {
                            imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_eye_hide));
                        }
                    }
                    final EditText editText = (EditText) fragment.findCachedView(R.id.et_p2);
                    if (editText != null) {
                        // PasswordTransformationMethod replaces each displayed character with a
                        // dot while keeping the real text.
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                }
                return;
            }
            default: {
                final Fragment fragment = this.fragment;
                // The intent is built from the fragment's context and launched through the
                // fragment.
                fragment.startActivity(new Intent(fragment.getContext(), VPNConnectActivity.class));
                return;
            }
        }
    }
}
