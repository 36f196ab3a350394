package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.velbevel.devplayer.activities.MovieDetailActivity;
import com.velbevel.vultureplay.R;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.TrackSelectionView;

import java.util.HashMap;
import java.util.Map;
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

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0: {
                MovieDetailActivity activity = (MovieDetailActivity) this.target;
                int marker = MovieDetailActivity.INIT_MARKER;
                g3.g_2.e(activity, "this$0");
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
                int marker = MovieDetailActivity.INIT_MARKER;
                g3.g_2.e(activity, "this$0");
                activity.checkPermissionAndDownload();
                dialog.dismiss();
                return;
            }
            default: {
                TrackSelectionView view = (TrackSelectionView) this.target;
                DefaultTrackSelector.Parameters parameters = view.i.g();
                SparseArray currentOverrides = parameters.a;
                SparseArray overrides = new SparseArray<>();
                // Each inner map is copied, so editing overrides leaves the current parameters
                // untouched.
                for (int index = 0; index < currentOverrides.size(); index++) {
                    overrides.put(currentOverrides.keyAt(index), new HashMap<>((Map) currentOverrides.valueAt(index)));
                }

                // The flags are cloned for the same reason before they are changed.
                SparseBooleanArray flags = parameters.b.clone();
                int selectionKey = view.j;
                boolean selected = view.l;
                // A true flag is stored and a false one is deleted, so only set keys stay in the
                // array.
                if (flags.get(selectionKey) != selected) {
                    if (selected) {
                        flags.put(selectionKey, true);
                    } else {
                        flags.delete(selectionKey);
                    }
                }

                DefaultTrackSelector.SelectionOverride override = view.m;
                if (override != null) {
                    int overrideKey = view.j;
                    TrackGroupArray groups = view.k;
                    Map map = (Map) overrides.get(overrideKey);
                    if (map == null) {
                        map = new HashMap<>();
                        overrides.put(overrideKey, map);
                    }

                    // The override is written only when it is missing or differs from the stored
                    // one.
                    if (!map.containsKey(groups) || !o7.y_2.a(map.get(groups), override)) {
                        map.put(groups, override);
                    }
                } else {
                    int overrideKey = view.j;
                    Map map = (Map) overrides.get(overrideKey);
                    // With no override selected, the renderer's whole override map is dropped.
                    if (map != null && !map.isEmpty()) {
                        overrides.remove(overrideKey);
                    }
                }

                DefaultTrackSelector trackSelector = view.i;
                Objects.requireNonNull(trackSelector);
                // Parameters are rebuilt from the edited copies and every other unchanged field,
                // then handed to the selector.
                trackSelector.l(new DefaultTrackSelector.Parameters(overrides, flags, parameters.c, parameters.d,
                        parameters.e, parameters.f, parameters.o, parameters.p, parameters.q, parameters.r,
                        parameters.g, parameters.h, parameters.i, parameters.j, parameters.k, parameters.s,
                        parameters.l, parameters.m, parameters.n, parameters.t));
                return;
            }
        }
    }

    public DialogClickListener(MovieDetailActivity activity, int kind) {
        this.kind = kind;
        this.target = activity;
    }

    public DialogClickListener(TrackSelectionView view) {
        // This constructor always sets kind 2, the track selection branch.
        this.kind = 2;
        this.target = view;
    }
}
