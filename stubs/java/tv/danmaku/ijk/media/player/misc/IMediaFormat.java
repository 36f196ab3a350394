// Stand-in for ijkplayer's IMediaFormat (tv.danmaku.ijk.media.player.misc): the format of one
// track, read by key.
package tv.danmaku.ijk.media.player.misc;

public interface IMediaFormat {
    String KEY_MIME = "mime";
    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";

    String getString(String name);

    int getInteger(String name);
}
