package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.velbevel.devplayer.activities.MovieDetailActivity;
import com.velbevel.vultureplay.R;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.List;
import java.util.Objects;

/**
 * Dialog click listener for MovieDetailActivity (permission settings, download)
 * and for applying a TrackSelectionView's selection to its track selector.
 */
public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 opens the app settings, 1 starts a download, 2 applies a TrackSelectionView selection;
     * target's type must match kind.
     */
    public final int kind;
    public final Object target;
    /** Kind 2: the selector and renderer the view's choice applies to (2.14's view holds neither). */
    public DefaultTrackSelector trackSelector;
    public int rendererIndex;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                MovieDetailActivity activity = (MovieDetailActivity) this.target;
                try {
                    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    // Request code 101 lets MovieDetailActivity recognise the return from the
                    // settings screen.
                    activity.startActivityForResult(intent, 101);
                    Toast.makeText(activity, activity.getString(R.string.grant_the_permission), 1).show();
                } catch (Exception e) {
                }

                dialog.dismiss();
                return;
            }
            case 1: {
                MovieDetailActivity activity = (MovieDetailActivity) this.target;
                activity.checkPermissionAndDownload();
                dialog.dismiss();
                return;
            }
            default: {
                TrackSelectionView view = (TrackSelectionView) this.target;
                // 2.9 copied the selector's override maps and disabled flags, edited the copies
                // and built new Parameters from them. 2.14 keeps those private, so the same edit
                // goes through a ParametersBuilder on the current parameters, as ExoPlayer's
                // TrackSelectionDialogBuilder does.
                DefaultTrackSelector trackSelector = this.trackSelector;
                Objects.requireNonNull(trackSelector);
                int rendererIndex = this.rendererIndex;
                DefaultTrackSelector.ParametersBuilder builder = trackSelector.getParameters().buildUpon();
                // The renderer's disabled flag follows the view.
                builder.setRendererDisabled(rendererIndex, view.getIsDisabled());
                List<DefaultTrackSelector.SelectionOverride> overrides = view.getOverrides();
                if (!overrides.isEmpty()) {
                    // The override is stored for the renderer's track groups, beside any others
                    // the renderer has.
                    TrackGroupArray groups = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(rendererIndex);
                    builder.setSelectionOverride(rendererIndex, groups, overrides.get(0));
                } else {
                    // With no override selected, the renderer's whole override map is dropped.
                    builder.clearSelectionOverrides(rendererIndex);
                }
                trackSelector.setParameters(builder);
                return;
            }
        }
    }

    public DialogClickListener(MovieDetailActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    public DialogClickListener(TrackSelectionView view, DefaultTrackSelector trackSelector, int rendererIndex) {
        // This constructor always sets kind 2, the track selection branch.
        this.kind = 2;
        this.target = view;
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
    }
}
