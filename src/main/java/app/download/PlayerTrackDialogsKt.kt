/*
 * Builds the track dialogs of the two players. The IJK dialog fills three radio groups of a
 * full-screen dialog from the player's track list and stores the subtitle font size in
 * preferences. The ExoPlayer path has two steps: a settings menu whose callback opens a per-type
 * selection dialog, which finds the matching renderer and lets the OK button apply the choice to
 * the DefaultTrackSelector. The IJK player's has-track and disable-added flags are reset at the
 * start of every build, so they describe only the dialog shown last.
 */
package app.download

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import app.core.AppUtils
import app.core.CallbackClickListener
import app.core.DialogUtils
import app.core.SearchTask

import app.db.AppPreferences

import app.listeners.DialogDismissListener
import app.listeners.DialogClickListener

import callbacks.TrackTypeCallback

import com.velbevel.devplayer.player.myplayer.widget.media.IJKPlayerVOD
import com.velbevel.vultureplay.R
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.TrackSelectionView

import tracks.TrackSelectionListener
import tracks.TrackUtils

import tv.danmaku.ijk.media.player.misc.IMediaFormat
import tv.danmaku.ijk.media.player.misc.ITrackInfo
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat

/**
 * Shows the video, audio and subtitle tracks of the IJK player as radio buttons, one group per
 * type, along with a subtitle font-size spinner. ijkPlayerVOD must not be null once the dialog has
 * a window, because it is dereferenced with !!. If the player has no media player, the groups and
 * the no-track messages stay hidden, but the dialog is still shown.
 */
fun showIjkTrackDialog(context: Context, ijkPlayerVOD: IJKPlayerVOD?) {
    val dialog = Dialog(context)
    dialog.window?.attributes?.windowAnimations = R.style.DialogAnimationBottomToTop
    // Android requires window features to be requested before content is set, so this call must
    // come before setContentView.
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.subtitle_layout)
    val dialogWindow = dialog.window
    // Both dimensions are MATCH_PARENT, so the dialog fills the screen rather than wrapping its
    // content.
    dialog.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    // All of the build and the final show sit inside this check, so a dialog without a window is
    // never displayed.
    if (dialogWindow != null) {
        val radioGroupSubtitle = dialog.findViewById<RadioGroup>(R.id.subtitle_radio_group)
        val radioGroupAudio = dialog.findViewById<RadioGroup>(R.id.audio_radio_group)
        val radioGroupVideo = dialog.findViewById<RadioGroup>(R.id.video_radio_group)
        val tvNoAudioTrack = dialog.findViewById<TextView>(R.id.tv_no_audio_track)
        val tvNoSubtitleTrack = dialog.findViewById<TextView>(R.id.tv_no_subtitle_track)
        val tvNoVideoTrack = dialog.findViewById<TextView>(R.id.tv_no_video_track)
        val spinner = dialog.findViewById<Spinner>(R.id.subtitle_font_size)
        try {
            // Falls back to 20 when the shared preferences are not set up; 20 then maps to spinner
            // position 6 below.
            val subtitleSize = if (AppPreferences.sharedPreferences != null) AppPreferences.sharedPreferences!!.getInt(
                "subtitleFontSize", 20
            ) else 20
            // The spinner entries start at font size 14
            spinner.setSelection(subtitleSize - 14)
            // Each selection writes the chosen size under the same key that was read above, so the
            // next dialog opens at it.
            spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parent: AdapterView<*>?, view: View?, position: Int, id: Long
                ) {
                    // The entry's text is parsed as the font size itself, not as the position. For
                    // example, entry "18" stores 18, which reopens at position 4.
                    val strShortcutKeyIds = AppUtils.parseInt(spinner?.selectedItem.toString())
                    if (AppPreferences.editor != null) {
                        AppPreferences.editor!!.putInt("subtitleFontSize", strShortcutKeyIds)
                    }
                    // apply commits the edit in the background; without it the putInt would stay
                    // in the editor and would not be persisted.
                    if (AppPreferences.editor != null) {
                        AppPreferences.editor!!.apply()
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
        } catch (e: Exception) {
            // The catch covers only the spinner and preference setup. A failure there leaves the
            // spinner as it is and still lets the track lists be built.
            e.printStackTrace()
        }
        val mediaPlayer = ijkPlayerVOD!!.mediaPlayer
        if (mediaPlayer != null) {
            // These flags live on the player and outlast a dialog. Without the reset, a second
            // dialog would skip every Disable button and keep stale has-track values.
            ijkPlayerVOD.hasSubtitleTrack = false
            ijkPlayerVOD.hasAudioTrack = false
            ijkPlayerVOD.hasVideoTrack = false
            ijkPlayerVOD.audioDisableAdded = false
            ijkPlayerVOD.videoDisableAdded = false
            ijkPlayerVOD.subtitleDisableAdded = false
            // Each index is compared with the loop position below. A value of -1 makes the Disable
            // button of that group the checked one instead.
            val videoIndex = TrackUtils.getTrackIndex(mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_VIDEO)
            val audioIndex = TrackUtils.getTrackIndex(ijkPlayerVOD.mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_AUDIO)
            val subtitleIndex =
                TrackUtils.getTrackIndex(ijkPlayerVOD.mediaPlayer, ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
            // A null or empty list shows all three no-track messages and adds no buttons.
            val trackInfoList: Array<ITrackInfo>? = ijkPlayerVOD.mediaPlayer.trackInfo
            if (trackInfoList == null || trackInfoList.size <= 0) {
                tvNoVideoTrack.visibility = View.VISIBLE
                tvNoAudioTrack.visibility = View.VISIBLE
                tvNoSubtitleTrack.visibility = View.VISIBLE
            } else run {
                // Starting at -1 and incrementing first makes trackIndex equal the array position
                // of each entry. This includes entries skipped below, so labels and button ids
                // follow the player's own track numbering.
                var trackIndex = -1
                for (trackInfo in trackInfoList) {
                    trackIndex++
                    val trackType = trackInfo.trackType
                    val mediaFormat: IMediaFormat? = trackInfo.format
                    // Tracks whose format is missing or is not an IjkMediaFormat get no button and
                    // do not count as a track of their type, though they still use up a position.
                    if (mediaFormat != null && mediaFormat is IjkMediaFormat) {
                        when (trackType) {
                            // The first usable video track also adds a Disable button with a fixed
                            // id; every video track then adds a button labelled with its position
                            // and inline info.
                            ITrackInfo.MEDIA_TRACK_TYPE_VIDEO -> {
                                ijkPlayerVOD.hasVideoTrack = true
                                if (!ijkPlayerVOD.videoDisableAdded) {
                                    ijkPlayerVOD.videoDisableAdded = true
                                    val versionRadioButton = RadioButton(ijkPlayerVOD.playerContext)
                                    versionRadioButton.text = "Disable"
                                    versionRadioButton.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                    versionRadioButton.textSize = 18f
                                    versionRadioButton.id = 11111111
                                    versionRadioButton.setPadding(10, 10, 15, 10)
                                    // No selected video track (index -1) makes Disable the
                                    // preselected button.
                                    if (videoIndex == -1) {
                                        versionRadioButton.isChecked = true
                                        // RadioGroup.addView reports a pre-checked child to the
                                        // group's listener. Clearing the listener here keeps the
                                        // preselection from counting as a user choice, and the
                                        // listener is set again after the button is added.
                                        radioGroupVideo.setOnCheckedChangeListener(null)
                                    }
                                    versionRadioButton.tag = "2"
                                    radioGroupVideo.addView(versionRadioButton)
                                }
                                val versionRadioButton = RadioButton(ijkPlayerVOD.playerContext)
                                val name = "$trackIndex, ${trackInfo.infoInline}"
                                versionRadioButton.text = name
                                // The id is the track position, so whatever handles the checked id
                                // can tell which track was picked.
                                versionRadioButton.id = if (trackIndex == -1) 111 else trackIndex
                                versionRadioButton.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                versionRadioButton.textSize = 18f
                                versionRadioButton.setPadding(10, 10, 15, 10)
                                // Marks the track the player currently uses as checked when the
                                // dialog opens.
                                if (trackIndex == videoIndex) {
                                    versionRadioButton.isChecked = true
                                    radioGroupVideo.setOnCheckedChangeListener(null)
                                }
                                versionRadioButton.tag = "2"
                                radioGroupVideo.addView(versionRadioButton)
                                // This is reinstalled after every video button and replaced each
                                // time. The listener gets the current video index, the dialog and
                                // the type code 0; audio uses 1 and subtitles use 2.
                                radioGroupVideo.setOnCheckedChangeListener(
                                    TrackSelectionListener(
                                        ijkPlayerVOD,
                                        videoIndex,
                                        dialog,
                                        0
                                    )
                                )
                            }
                            // Follows the same pattern as the video branch, with its own fixed id
                            // for Disable. Each audio label also carries the track language.
                            ITrackInfo.MEDIA_TRACK_TYPE_AUDIO -> {
                                ijkPlayerVOD.hasAudioTrack = true
                                if (!ijkPlayerVOD.audioDisableAdded) {
                                    ijkPlayerVOD.audioDisableAdded = true
                                    val versionRadioButton = RadioButton(ijkPlayerVOD.playerContext)
                                    versionRadioButton.text = "Disable"
                                    versionRadioButton.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                    versionRadioButton.textSize = 18f
                                    versionRadioButton.id = 1111111
                                    versionRadioButton.setPadding(10, 10, 15, 10)
                                    if (audioIndex == -1) {
                                        versionRadioButton.isChecked = true
                                        radioGroupAudio.setOnCheckedChangeListener(null)
                                    }
                                    versionRadioButton.tag = "2"
                                    radioGroupAudio.addView(versionRadioButton)
                                }
                                val versionRadioButton = RadioButton(ijkPlayerVOD.playerContext)
                                val language = trackInfo.language
                                // An empty or null language shows as "und". For example, track 1
                                // without a language is labelled "1, " followed by its info and ",
                                // und".
                                val audioStr = "$trackIndex, ${trackInfo.infoInline}, ${
                                    if (TextUtils.isEmpty(language)) "und" else language
                                }"
                                versionRadioButton.text = audioStr
                                versionRadioButton.id = if (trackIndex == -1) 1111 else trackIndex
                                versionRadioButton.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                versionRadioButton.textSize = 18f
                                versionRadioButton.setPadding(10, 10, 15, 10)
                                if (trackIndex == audioIndex) {
                                    versionRadioButton.isChecked = true
                                    radioGroupAudio.setOnCheckedChangeListener(null)
                                }
                                versionRadioButton.tag = "2"
                                radioGroupAudio.addView(versionRadioButton)
                                radioGroupAudio.setOnCheckedChangeListener(
                                    TrackSelectionListener(
                                        ijkPlayerVOD,
                                        audioIndex,
                                        dialog,
                                        1
                                    )
                                )
                            }
                            // Follows the same pattern for timed-text tracks, with its own Disable
                            // id and labels without a language.
                            ITrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT -> {
                                ijkPlayerVOD.hasSubtitleTrack = true
                                if (!ijkPlayerVOD.subtitleDisableAdded) {
                                    ijkPlayerVOD.subtitleDisableAdded = true
                                    val versionRadioButton = RadioButton(ijkPlayerVOD.playerContext)
                                    versionRadioButton.text = "Disable"
                                    versionRadioButton.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                    versionRadioButton.textSize = 18f
                                    versionRadioButton.id = 111111
                                    versionRadioButton.setPadding(10, 10, 15, 10)
                                    if (subtitleIndex == -1) {
                                        versionRadioButton.isChecked = true
                                        radioGroupSubtitle.setOnCheckedChangeListener(null)
                                    }
                                    versionRadioButton.tag = "2"
                                    radioGroupSubtitle.addView(versionRadioButton)
                                }
                                val versionRadioButton = RadioButton(ijkPlayerVOD.playerContext)
                                val name = "$trackIndex, ${trackInfo.infoInline}"
                                versionRadioButton.text = name
                                versionRadioButton.id = if (trackIndex == -1) 11111 else trackIndex
                                versionRadioButton.setTextColor(ijkPlayerVOD.resources.getColor(R.color.colorPrimary))
                                versionRadioButton.textSize = 18f
                                versionRadioButton.setPadding(10, 10, 15, 10)
                                if (trackIndex == subtitleIndex) {
                                    versionRadioButton.isChecked = true
                                    radioGroupSubtitle.setOnCheckedChangeListener(null)
                                }
                                versionRadioButton.tag = "2"
                                radioGroupSubtitle.addView(versionRadioButton)
                                radioGroupSubtitle.setOnCheckedChangeListener(
                                    TrackSelectionListener(
                                        ijkPlayerVOD,
                                        subtitleIndex,
                                        dialog,
                                        2
                                    )
                                )
                            }
                        }
                    }
                }
                // The messages appear only for types with no usable track. For example, a stream
                // with video and audio but no subtitles shows only the subtitle message.
                if (!ijkPlayerVOD.hasVideoTrack) {
                    tvNoVideoTrack.visibility = View.VISIBLE
                }
                if (!ijkPlayerVOD.hasAudioTrack) {
                    tvNoAudioTrack.visibility = View.VISIBLE
                }
                if (!ijkPlayerVOD.hasSubtitleTrack) {
                    tvNoSubtitleTrack.visibility = View.VISIBLE
                }
            }
        }
        // A transparent window background leaves only the layout's own drawing visible behind the
        // dialog content.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }
}

/**
 * Opens a small menu with audio, video and subtitle entries plus Close; each entry leads to
 * showTrackSelectionDialog for one renderer type.
 */
fun showPlayerSettingsDialog(
    context: Activity,
    trackSelector: DefaultTrackSelector?,
    playerControl: SimpleExoPlayer?
) {
    // Turns a type code into a localized title and the type string that showTrackSelectionDialog
    // matches against renderers: 1 is audio, 2 is video and 3 is subtitles. Any other code does
    // nothing.
    val listener: TrackTypeCallback = object : TrackTypeCallback {
        override fun onTrackTypeSelected(trackType: Int) {
            when (trackType) {
                1 -> {
                    val track = context.getString(R.string.audio_tracks)
                    showTrackSelectionDialog(context, track, "audio", trackSelector, playerControl)
                }
                2 -> {
                    val track = context.getString(R.string.video_tracks)
                    showTrackSelectionDialog(context, track, "video", trackSelector, playerControl)
                }
                3 -> {
                    val track = context.getString(R.string.subtitles_tracks)
                    showTrackSelectionDialog(
                        context,
                        track,
                        "subtitle",
                        trackSelector,
                        playerControl
                    )
                }
            }
        }
    }

    // Any failure while building the menu is printed, and no dialog is shown.
    try {
        val dialog = DialogUtils.createDialog(context, R.layout.player_setting_dialog_layout)
        dialog.setCanceledOnTouchOutside(true)
        val tvAudioTrack = dialog.findViewById<TextView>(R.id.tvAudioTrack)
        val tvVideoTrack = dialog.findViewById<TextView>(R.id.tvVideoTrack)
        val tvSubtitleTrack = dialog.findViewById<TextView>(R.id.tvSubtitleTrack)
        val tvClose = dialog.findViewById<TextView>(R.id.tvClose)
        tvClose?.setOnClickListener(DialogDismissListener(dialog, 2))
        // The three entries share one callback and are told apart only by the index given to each
        // CallbackClickListener.
        tvAudioTrack?.setOnClickListener(CallbackClickListener(listener, dialog, 0))
        tvVideoTrack?.setOnClickListener(CallbackClickListener(listener, dialog, 1))
        tvSubtitleTrack?.setOnClickListener(
            CallbackClickListener(
                listener,
                dialog,
                2
            )
        )
        if (tvAudioTrack != null) {
            // All four entries get the same focus handler and factor, so they react alike when
            // focus moves between them.
            tvAudioTrack.onFocusChangeListener = SearchTask(tvAudioTrack, context, 1.06f)
        }
        if (tvVideoTrack != null) {
            tvVideoTrack.onFocusChangeListener = SearchTask(tvVideoTrack, context, 1.06f)
        }
        if (tvSubtitleTrack != null) {
            tvSubtitleTrack.onFocusChangeListener = SearchTask(tvSubtitleTrack, context, 1.06f)
        }
        if (tvClose != null) {
            tvClose.onFocusChangeListener = SearchTask(tvClose, context, 1.06f)
        }
        // A finishing activity can no longer attach a dialog window, so show is skipped in that
        // case.
        if (!context.isFinishing) {
            dialog.show()
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * Returns without a dialog when the selector is null, has no mapped track info yet, or has no
 * renderer matching trackType. Otherwise it shows an AlertDialog holding a TrackSelectionView for
 * the chosen renderer.
 */
fun showTrackSelectionDialog(
    context: Activity, title: String, trackType: String,
    trackSelector: DefaultTrackSelector?, playerControl: SimpleExoPlayer?
) {
    // The mapped track info stays null until the player has mapped tracks to renderers, for
    // example before playback has prepared.
    val mappedTrackInfo = trackSelector?.currentMappedTrackInfo ?: return
    // Returns quietly when no renderer matches; when several match, the last one wins.
    var rendererIndex = -1
    for (i in 0 until mappedTrackInfo.rendererCount) {
        // Renderers without track groups are skipped, so a type with no tracks leaves
        // rendererIndex at -1.
        if (mappedTrackInfo.getTrackGroups(i).length != 0) {
            // Only reached for renderers that have tracks, and playerControl must not be null
            // then. getRendererType checks the application thread first, as 2.9's checkState did.
            // Renderer track types audio, video and text are compared with "audio", "video" and
            // "subtitle".
            val result: Boolean = when (playerControl!!.getRendererType(i)) {
                C.TRACK_TYPE_AUDIO -> {
                    trackType == "audio"
                }
                C.TRACK_TYPE_VIDEO -> {
                    trackType == "video"
                }
                C.TRACK_TYPE_TEXT -> {
                    trackType == "subtitle"
                }
                else -> false
            }
            if (result) {
                rendererIndex = i
            }
        }
    }
    if (rendererIndex == -1) return
    // The value is a renderer track type, despite its name.
    val trackGroups = mappedTrackInfo.getRendererType(rendererIndex)
    // With ExoPlayer's constants, 2 is the video type, 1 is audio, and a type support of 0 means
    // no renderer has tracks of that type. Adaptive selection is therefore offered for video, and
    // for audio only when there is no video at all.
    val allowAdaptiveSelections = (trackGroups == 2
            || trackGroups == 1 && mappedTrackInfo.getTypeSupport(2) == 0)
    val builder = AlertDialog.Builder(context)
    // Inflating with the builder's context gives the view the dialog's theme. The null root is
    // needed because the AlertDialog attaches the view itself.
    val dialogView = LayoutInflater.from(builder.context).inflate(R.layout.exo_track_selection_dialog, null)
    val trackSelectionView = dialogView.findViewById<TrackSelectionView>(R.id.exo_track_selection_view)
    // In 2.14 the view no longer holds the selector: init takes the mapped tracks, the renderer
    // index, and the renderer's disabled flag and override from the selector's parameters, and
    // the OK listener gets the selector and renderer index to apply the choice to.
    val parameters = trackSelector.parameters
    // getSelectionOverride returns null when this renderer's groups have no override. The view
    // then starts from an empty override list.
    val override = parameters.getSelectionOverride(rendererIndex, mappedTrackInfo.getTrackGroups(rendererIndex))
    // The last two arguments leave out a format comparator and a listener, so the view reports
    // nothing while the user picks; the choice only reaches the selector through the OK listener.
    trackSelectionView.init(mappedTrackInfo, rendererIndex, parameters.getRendererDisabled(rendererIndex),
        if (override == null) emptyList() else listOf(override), null, null)
    val okListener = DialogClickListener(trackSelectionView, trackSelector, rendererIndex)
    // The Cancel button has no listener, so it just closes the dialog and the selector stays
    // unchanged.
    val pair = Pair.create(
        builder.setTitle(title).setView(dialogView).setPositiveButton(android.R.string.ok, okListener)
            .setNegativeButton(android.R.string.cancel, null).create(), trackSelectionView
    )
    // The Disable row lets the user turn the whole renderer off; the adaptive flag computed above
    // decides whether several tracks of a group may be picked together.
    pair.second.setShowDisableOption(true)
    pair.second.setAllowAdaptiveSelections(allowAdaptiveSelections)
    // Shown only after both view options are set, so the user sees the final layout.
    pair.first.show()
}
