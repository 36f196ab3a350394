// Stand-in for ijkplayer's ITrackInfo (tv.danmaku.ijk.media.player.misc): one track of the
// playing source, as the IJK track dialog lists them. The type numbers are
// android.media.MediaPlayer.TrackInfo's, since the stand-in engine is MediaPlayer.
package tv.danmaku.ijk.media.player.misc;

public interface ITrackInfo {
    int MEDIA_TRACK_TYPE_VIDEO = 1;
    int MEDIA_TRACK_TYPE_AUDIO = 2;
    int MEDIA_TRACK_TYPE_TIMEDTEXT = 3;

    IMediaFormat getFormat();

    String getLanguage();

    int getTrackType();

    /** A one-line description of the track for lists, e.g. "video/avc, 1280x720". */
    String getInfoInline();
}
