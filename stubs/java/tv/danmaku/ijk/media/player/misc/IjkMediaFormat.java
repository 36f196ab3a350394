// Stand-in for ijkplayer's IjkMediaFormat (tv.danmaku.ijk.media.player.misc): the track format
// the stand-in IjkMediaPlayer reports, read from android.media.MediaFormat.
package tv.danmaku.ijk.media.player.misc;

import android.media.MediaFormat;

public class IjkMediaFormat implements IMediaFormat {
    private final MediaFormat format;

    public IjkMediaFormat(MediaFormat format) {
        this.format = format;
    }

    /** The value of name, or null when the format does not carry it. */
    @Override
    public String getString(String name) {
        if (!format.containsKey(name)) {
            return null;
        }
        try {
            return format.getString(name);
        } catch (ClassCastException e) {
            // numeric keys (width, sample-rate...) are given as text
            return String.valueOf(format.getInteger(name));
        }
    }

    /** The value of name, or 0 when the format does not carry it. */
    @Override
    public int getInteger(String name) {
        return format.containsKey(name) ? format.getInteger(name) : 0;
    }
}
