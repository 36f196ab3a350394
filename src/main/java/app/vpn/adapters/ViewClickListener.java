package app.vpn.adapters;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.velbevel.devplayer.vpn.activties.AddedVpnCertificateActivity;
import com.velbevel.devplayer.vpn.activties.ConnectVpnActivity;
import com.velbevel.devplayer.vpn.activties.VpnLoginActivity;
import com.velbevel.devplayer.vpn.models.VpnModel;

import app.db.VpnDatabase;

/**
 * Clicks on one certificate row of VpnCertificateAdapter. Kind 0 (the row) and 1 (the next icon)
 * connect with the certificate, 2 deletes it, 3 opens it in the profile screen again (with its row
 * id, so saving there updates the row).
 */
public final class ViewClickListener implements View.OnClickListener {
    public final VpnCertificateAdapter adapter;
    public final VpnModel certificate;
    public final int kind;

    public ViewClickListener(VpnCertificateAdapter adapter, VpnModel certificate, int kind) {
        this.adapter = adapter;
        this.certificate = certificate;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        // getContext returns the activity type itself, so rows only work inside
        // AddedVpnCertificateActivity.
        AddedVpnCertificateActivity activity = adapter.getContext();
        // Kind 3 and any other value take the default branch.
        switch (kind) {
            case 0:
            case 1: {
                // ConnectVpnActivity reads the certificate from its "model" extra.
                Intent intent = new Intent(activity, ConnectVpnActivity.class);
                intent.putExtra("model", certificate);
                activity.startActivity(intent);
                return;
            }
            case 2: {
                VpnDatabase database = new VpnDatabase(activity);
                try {
                    SQLiteDatabase db = database.getWritableDatabase();
                    // Kept in database.db so the finally block closes it; if opening throws,
                    // nothing newly opened is there to close.
                    database.db = db;
                    // No row with that id just deletes nothing.
                    db.delete("vpntable", "id=?", new String[]{String.valueOf(certificate.id)});
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (database.db != null) {
                        database.db.close();
                    }
                }
                // The reload shows the add prompt again once the last certificate is gone.
                activity.loadCertificates();
                // The list is reloaded even if the delete failed, so it shows the table as it now
                // is.
                return;
            }
            default: {
                // Request code 300 reloads the list when the profile screen saves.
                Intent intent = new Intent(activity, VpnLoginActivity.class);
                intent.putExtra("filename", certificate.fileName);
                intent.putExtra("filepath", certificate.filePath);
                intent.putExtra("id", certificate.id);
                // Always "file" here, whatever way the certificate was first added.
                intent.putExtra("type", "file");
                activity.startActivityForResult(intent, 300);
                return;
            }
        }
    }
}
