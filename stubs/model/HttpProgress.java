package model;

/** Stand-in for the OkGo-like library's download progress (outside code): the part done, from 0 to 1. */
public class HttpProgress {

    public final float fraction;

    public HttpProgress(float fraction) {
        this.fraction = fraction;
    }
}
