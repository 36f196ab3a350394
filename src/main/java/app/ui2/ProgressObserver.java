/*
 * Observes values for an AutoPlayDialogFragment: kind 0 treats any emitted value as a cancel, and
 * any other kind shows the value as progress on the fab button.
 */
package app.ui2;

import android.app.Dialog;

import androidx.lifecycle.Observer;

import com.velbevel.devplayer.utils.fabbutton.FabButton;
import com.velbevel.vultureplay.R;

public final class ProgressObserver implements Observer {

	public final int kind;
	public final AutoPlayDialogFragment owner;

	@Override
	public final void onChanged(Object value) {
		switch (this.kind) {
			case 0 -> {
				AutoPlayDialogFragment.AutoPlayListener listener = owner.listener;
				if (listener != null)
					listener.onCancel();
				Dialog dialog = owner.getDialog();
				if (dialog != null)
					dialog.dismiss();
			}
			default -> {
				// The value must be a Float, because any other type fails the cast.
				FabButton button = (FabButton) owner.findCachedView(R.id.fabButton);
				if (button != null)
					button.setProgress((Float) value);
			}
		}
	}

	public ProgressObserver(AutoPlayDialogFragment owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
}
