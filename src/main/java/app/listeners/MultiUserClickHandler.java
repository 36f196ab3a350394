/*
 * Click handler for MultiUserActivity: modes 0 and 1 both open EnterActivity, and any other mode
 * opens BackUpActivity with the action "restore". The restore screen is started through the
 * activity's result launcher rather than with startActivity, so the launcher's registered callback
 * sees how it ended.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.devplayer.activities.EnterActivity;
import com.velbevel.devplayer.activities.MultiUserActivity;


public final class MultiUserClickHandler implements View.OnClickListener {

    public final int mode;
    public final MultiUserActivity activity;

    public MultiUserClickHandler(MultiUserActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0: {
                Activity owner = activity;
                // Started on top of this activity, which stays on the back stack.
                owner.startActivity(new Intent(owner, EnterActivity.class));
                break;
            }
            case 1: {
                Activity owner = activity;
                owner.startActivity(new Intent(owner, EnterActivity.class));
                break;
            }
            default: {
                MultiUserActivity owner = activity;
                Intent intent = new Intent(owner, BackUpActivity.class);
                // The action string is the only thing that marks this launch as a restore; the
                // intent carries no extras.
                intent.setAction("restore");
                owner.getResultLauncher().launch(intent, null);
                break;
            }
        }
    }
}
