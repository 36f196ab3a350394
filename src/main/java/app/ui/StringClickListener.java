/*
 * Passes a season label from a tapped row to the adapter's listener through setType. Both branches
 * are identical. A null label is sent as an empty string, so this listener never passes null on.
 */
package app.ui;

import android.view.View;

public final class StringClickListener implements View.OnClickListener {
    public final int kind;
    public final SeasonCategoryAdapter owner;
    public final String text;
    public StringClickListener(SeasonCategoryAdapter owner, String text, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.text = text;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                owner.listener.setType(text != null ? text : "");
                break;
            default:
                owner.listener.setType(text != null ? text : "");
                break;
        }
    }
}
