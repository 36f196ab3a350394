// Stand-in for ijkplayer's IjkTrackInfo (tv.danmaku.ijk.media.player.misc): one track of the
// stand-in IjkMediaPlayer, read from android.media.MediaPlayer.TrackInfo.
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaFormat;
import android.media.MediaPlayer;

public class IjkTrackInfo implements ITrackInfo {
    private final MediaPlayer.TrackInfo track;

    public IjkTrackInfo(MediaPlayer.TrackInfo track) {
        this.track = track;
    }

    /** The track's format, or null when MediaPlayer gives none. */
    @Override
    public IMediaFormat getFormat() {
        MediaFormat format = track.getFormat();
        return format == null ? null : new IjkMediaFormat(format);
    }

    @Override
    public String getLanguage() {
        return track.getLanguage();
    }

    @Override
    public int getTrackType() {
        return track.getTrackType();
    }

    @Override
    public String getInfoInline() {
        IMediaFormat format = getFormat();
        if (format == null) {
            return "N/A";
        }
        StringBuilder info = new StringBuilder(String.valueOf(format.getString(IMediaFormat.KEY_MIME)));
        if (getTrackType() == MEDIA_TRACK_TYPE_VIDEO && format.getInteger(IMediaFormat.KEY_WIDTH) > 0) {
            info.append(", ").append(format.getInteger(IMediaFormat.KEY_WIDTH))
                    .append('x').append(format.getInteger(IMediaFormat.KEY_HEIGHT));
        }
        return info.toString();
    }
}
