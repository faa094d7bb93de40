/*
 * Stand-in for the AMR-NB encoder binding io.kvh.media.amr.AmrEncoder. The work is handed on to
 * Debian's libopencore-amrnb through the JNI library built from stubs/native/amrencoder.c.
 */
package io.kvh.media.amr;

import android.util.Log;

public class AmrEncoder {
    private static final String TAG = "AmrEncoder";

    static {
        System.loadLibrary("amrencoder");
    }

    /** The AMR-NB modes in their standard order; the ordinal is the mode number the encoder takes. */
    public enum Mode {
        MR475, MR515, MR59, MR67, MR74, MR795, MR102, MR122, MRDTX
    }

    /** Opens the encoder; dtx 1 lets it send silence frames. */
    public static void init(int dtx) {
        Log.d(TAG, "init " + dtx);
        nativeInit(dtx);
    }

    /** Encodes one 20 ms frame of 160 samples into out; returns the frame's byte count, or -1. */
    public static int encode(int mode, short[] in, byte[] out) {
        return nativeEncode(mode, in, out);
    }

    public static void exit() {
        Log.d(TAG, "exit");
        nativeExit();
    }

    private static native void nativeInit(int dtx);

    private static native int nativeEncode(int mode, short[] in, byte[] out);

    private static native void nativeExit();
}
