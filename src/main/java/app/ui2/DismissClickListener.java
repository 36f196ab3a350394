/*
 * Handles the buttons of an AutoPlayDialogFragment, telling its listener which choice was made and
 * closing the dialog.
 */
package app.ui2;

import android.app.Dialog;
import android.view.View;


public final class DismissClickListener implements View.OnClickListener {

	public final int kind;
	public final AutoPlayDialogFragment owner;

	@Override
	public final void onClick(View view) {
		switch (this.kind) {
			// Kinds 0 and 1 both cancel: the listener is told first, then the dialog closes.
			case 0 -> {
				AutoPlayDialogFragment.AutoPlayListener listener = owner.listener;
				if (listener != null)
					listener.onCancel();
				Dialog dialog = owner.getDialog();
				if (dialog != null)
					dialog.dismiss();
			}
			case 1 -> {
				AutoPlayDialogFragment.AutoPlayListener listener = owner.listener;
				if (listener != null)
					listener.onCancel();
				Dialog dialog = owner.getDialog();
				if (dialog != null)
					dialog.dismiss();
			}
			// Any other kind accepts auto-play, closing the dialog before the listener is told.
			default -> {
				Dialog dialog = owner.getDialog();
				if (dialog != null)
					dialog.dismiss();
				AutoPlayDialogFragment.AutoPlayListener listener = owner.listener;
				if (listener != null)
					listener.onAutoPlay();
			}
		}
	}

	public DismissClickListener(AutoPlayDialogFragment owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}
}
