package y1.dcc.protect;

/** The loader of a native code-protection library (outside code): a plain stand-in; there is no native part to load here. */
public final class EntryPoint {

    private EntryPoint() {
    }

    public static void stub(int index) {
    }
}
