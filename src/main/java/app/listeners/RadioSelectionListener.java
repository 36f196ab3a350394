/*
 * Reacts to radio button changes on three screens through one listener class: each constructor
 * stores its activity and a kind, and onCheckedChanged casts the target back for that kind. On the
 * theme screen the choice is saved as a theme number and the screen is recreated. On the VPN
 * import screen it switches between the file and URL input sections and relabels the action
 * button. On the VPN connect screen it shows or hides the username and password rows.
 */
package app.listeners;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.velbevel.devplayer.activities.ThemeActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity;
import com.velbevel.vultureplay.R;

import app.core.AppFlags;
import app.db.AppPreferences;
import xyz.velbevel.openvpn.VPNModel;

/**
 * RadioGroup listener shared by the theme and VPN screens; {@code kind} selects the screen.
 */
public final class RadioSelectionListener implements RadioGroup.OnCheckedChangeListener {

    public final int kind;
    /**
     * Held as Object for all three screens; each cast holds only because each constructor sets
     * kind and target together.
     */
    public final Object target;

    public RadioSelectionListener(ThemeActivity target) {
        this.target = target;
        this.kind = 0;
    }

    public RadioSelectionListener(ImportVpnActivity target) {
        this.target = target;
        this.kind = 1;
    }

    public RadioSelectionListener(VPNConnectActivity target) {
        this.target = target;
        this.kind = 2;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (kind) {
            case 0: {
                ThemeActivity target = (ThemeActivity) this.target;
                // The flag is raised before the value is stored and even when the editor is null,
                // so it can be set while the stored theme stays the same.
                AppFlags.isThemeChanged = true;
                // Buttons theme2 to theme5 store their own number and any other id stores 1; for
                // example checking radio_theme4 stores 4.
                switch (checkedId) {
                    case R.id.radio_theme2:
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.putInt("themes", 2);
                        }
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.apply();
                        }
                        break;
                    case R.id.radio_theme3:
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.putInt("themes", 3);
                        }
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.apply();
                        }
                        break;
                    case R.id.radio_theme4:
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.putInt("themes", 4);
                        }
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.apply();
                        }
                        break;
                    case R.id.radio_theme5:
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.putInt("themes", 5);
                        }
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.apply();
                        }
                        break;
                    default:
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.putInt("themes", 1);
                        }
                        if (AppPreferences.editor != null) {
                            AppPreferences.editor.apply();
                        }
                        break;
                }
                // Recreate runs after apply, so the new activity instance is built once the theme
                // value is already in memory.
                target.recreate();
                break;
            }
            case 1: {
                ImportVpnActivity activity = (ImportVpnActivity) this.target;
                // The file choice shows the file section, hides the URL section and labels the
                // button with the save string; the URL choice does the reverse with the imports
                // string. Any other id changes nothing.
                if (checkedId == R.id.radio_file) {
                    ((RelativeLayout) activity.findCachedView(R.id.llFile)).setVisibility(View.VISIBLE);
                    ((LinearLayout) activity.findCachedView(R.id.llUrl)).setVisibility(View.GONE);
                    Button btnImport = (Button) activity.findCachedView(R.id.btn_positive);
                    if (btnImport != null) {
                        btnImport.setText(activity.getString(R.string.save));
                    }
                } else if (checkedId == R.id.radio_url) {
                    ((RelativeLayout) activity.findCachedView(R.id.llFile)).setVisibility(View.GONE);
                    ((LinearLayout) activity.findCachedView(R.id.llUrl)).setVisibility(View.VISIBLE);
                    Button btnImport = (Button) activity.findCachedView(R.id.btn_positive);
                    if (btnImport != null) {
                        btnImport.setText(activity.getString(R.string.imports));
                    }
                }
                break;
            }
            default: {
                // Kind 2 and any other kind reach this branch.
                VPNConnectActivity activity = (VPNConnectActivity) this.target;
                VPNModel vpnModel = VPNConnectActivity.vpnLoader;
                // radioPrivateKey shows only the password row, radio_no hides both rows, and
                // radio_yes shows both; any other id leaves the rows as they were.
                if (checkedId == R.id.radioPrivateKey) {
                    ((LinearLayout) activity.findCachedView(R.id.llPassword)).setVisibility(View.VISIBLE);
                    ((LinearLayout) activity.findCachedView(R.id.llUsername)).setVisibility(View.GONE);
                } else if (checkedId == R.id.radio_no) {
                    ((LinearLayout) activity.findCachedView(R.id.llPassword)).setVisibility(View.GONE);
                    ((LinearLayout) activity.findCachedView(R.id.llUsername)).setVisibility(View.GONE);
                } else if (checkedId == R.id.radio_yes) {
                    ((LinearLayout) activity.findCachedView(R.id.llPassword)).setVisibility(View.VISIBLE);
                    ((LinearLayout) activity.findCachedView(R.id.llUsername)).setVisibility(View.VISIBLE);
                }
                break;
            }
        }
    }
}
