package decoder;

/**
 * Stand-in for the runtime of the string-hiding tool that the app was built with (outside code).
 * It decodes nothing: every hidden literal stays hidden and each call answers its data as it came.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(String data, String key) {
        return data;
    }
}
