/*
 * Holds one static int counter, starting at zero, shared across the process.
 */
package app;

public abstract class SharedState {

    public static int sharedCounter = 0;
}
