package util;

/** Stand-in for the OkGo-like library's argument check (outside code). */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T object, String message) {
        if (object == null) {
            throw new NullPointerException(message);
        }
        return object;
    }
}
