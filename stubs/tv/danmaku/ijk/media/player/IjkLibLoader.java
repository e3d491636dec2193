package tv.danmaku.ijk.media.player;

/** IjkPlayer's native-library loader (outside code, part of a native decoder): a plain stand-in. */
public interface IjkLibLoader {

    void loadLibrary(String libName);
}
