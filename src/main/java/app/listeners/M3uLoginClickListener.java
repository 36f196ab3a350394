/*
 * Submits the playlist login form. It reads the URL and name fields, trims both, and passes them
 * to the activity only when the activity accepts the URL. Both type branches run identical steps,
 * so the type does not change behaviour.
 */
package app.listeners;

import android.view.View;
import android.widget.EditText;

import com.velbevel.devplayer.activities.M3uLoginActivity;
import com.velbevel.vultureplay.R;

public final class M3uLoginClickListener implements View.OnClickListener {
    public final int type;
    public final M3uLoginActivity activity;

    public M3uLoginClickListener(M3uLoginActivity m3uLoginActivity, int type) {
        this.type = type;
        this.activity = m3uLoginActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                M3uLoginActivity activity = this.activity;

                // The URL field is read without a null check, but the name field may be absent.
                // String.valueOf on a null Editable yields the text "null", so a missing name
                // field submits the name "null".
                String inputUrl = kotlin.text.StringsKt.trim(((EditText) activity._$_findCachedViewById(R.id.et_p3)).getText().toString()).toString();
                EditText nameField = (EditText) activity._$_findCachedViewById(R.id.et_name);
                String name = kotlin.text.StringsKt.trim(String.valueOf(nameField != null ? nameField.getText() : null)).toString();

                // When isValidInput rejects the URL, this listener does nothing further.
                if (activity.isValidInput(inputUrl)) {
                    activity.submitUrl(inputUrl, name);
                    return;
                }
                return;
            default:
                M3uLoginActivity activity2 = this.activity;

                String inputUrl2 = kotlin.text.StringsKt.trim(((EditText) activity2._$_findCachedViewById(R.id.et_p3)).getText().toString()).toString();
                EditText nameField2 = (EditText) activity2._$_findCachedViewById(R.id.et_name);
                String name2 = kotlin.text.StringsKt.trim(String.valueOf(nameField2 != null ? nameField2.getText() : null)).toString();

                if (activity2.isValidInput(inputUrl2)) {
                    activity2.submitUrl(inputUrl2, name2);
                    return;
                }
                return;
        }
    }
}
