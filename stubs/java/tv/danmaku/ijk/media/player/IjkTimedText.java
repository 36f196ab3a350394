// Stand-in for ijkplayer's IjkTimedText (tv.danmaku.ijk.media.player): one subtitle line that the
// stand-in IjkMediaPlayer passes on from android.media.TimedText.
package tv.danmaku.ijk.media.player;

public final class IjkTimedText {
    private final String text;

    /**
     * Unlike ijkplayer's, this takes and keeps no bounds Rect, only the text.
     */
    public IjkTimedText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
