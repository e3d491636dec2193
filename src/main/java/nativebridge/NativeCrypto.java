package nativebridge;

import y1.dcc.protect.EntryPoint;

/**
 * Bridge to routines implemented in native code.
 */
public final class NativeCrypto {

    static {
        EntryPoint.stub(23);
    }

    public static native byte[] b(byte[] payload, byte[] key);

    public native String a(byte[] data, byte[] salt);
}
