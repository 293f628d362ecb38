package com.mivinor;

/**
 * Native entry points from the library loaded below. Each class shown calls classes2ab0 from its
 * static initializer with its own number.
 */
public class WjdlryoJ {
    public static native void classesab0(int i);

    public static native void classes2ab0(int i);

    public static native void classes3ab0(int i);

    public static native void classes4ab0(int i);

    public static native void classes5ab0(int i);

    public static native void classes6ab0(int i);

    public static native void classes7ab0(int i);

    public static native void classes8ab0(int i);

    public static native void classes9ab0(int i);

    public static native void classes10ab0(int i);

    public static native void classes11ab0(int i);

    public static native void classes12ab0(int i);
    static {
        // Runs on the class's first use, so the library is loaded before any of these methods is
        // called.
        System.loadLibrary("bEszJAqD");
    }
}
