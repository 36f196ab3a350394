/*
 * Runnable that hides the given linear layout when run, whatever mode it was built with.
 */
package app.download;

import android.widget.LinearLayout;

public final class LayoutHider implements Runnable {
    public final int mode;
    public final LinearLayout aspectRatioLayout;

    @Override
    public final void run() {
        // Each mode comes from a different player screen; all of them hide the aspect ratio panel (8 = GONE).
        switch (mode) {
            case 0: {
                LinearLayout layout = this.aspectRatioLayout;
                layout.setVisibility(8);
                return;
            }
            case 1: {
                LinearLayout layout = this.aspectRatioLayout;
                layout.setVisibility(8);
                return;
            }
            case 2: {
                LinearLayout layout = this.aspectRatioLayout;
                layout.setVisibility(8);
                return;
            }
            default: {
                LinearLayout layout = this.aspectRatioLayout;
                layout.setVisibility(8);
                return;
            }
        }
    }

    /**
     * Takes the layout first and the mode second. Any int is accepted, because unknown modes fall
     * to the default branch.
     */
    public LayoutHider(LinearLayout aspectRatioLayout, int mode) {
        this.mode = mode;
        this.aspectRatioLayout = aspectRatioLayout;
    }

}
