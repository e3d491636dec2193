/*
 * Holds three int constants fixed once by a static initializer; abstract, so never instantiated
 * directly.
 */
package app.res;

public abstract class ResourceIds {
    public static final int RES_ID_FIRST;
    public static final int RES_ID_SECOND;
    public static final int RES_ID_THIRD;

    static {
        RES_ID_FIRST = 2130968617;
        RES_ID_SECOND = 2130968811;
        RES_ID_THIRD = 2130968923;
    }
}
