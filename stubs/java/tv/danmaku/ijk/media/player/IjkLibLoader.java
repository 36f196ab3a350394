// Stand-in for ijkplayer's IjkLibLoader: the hook through which IjkMediaPlayer loads its native
// libraries. The stand-in engine is android.media.MediaPlayer, which needs none; see
// IjkMediaPlayer.loadLibrariesOnce.
package tv.danmaku.ijk.media.player;

public interface IjkLibLoader {
    void loadLibrary(String libName);
}
