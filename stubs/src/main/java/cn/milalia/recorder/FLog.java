// Stands in for the video-recorder SDK's logger (cn.milalia.recorder.FLog), on android.util.Log.
package cn.milalia.recorder;

import android.util.Log;

public class FLog {

    private static final FLog INSTANCE = new FLog();

    public static FLog getInstance() {
        return INSTANCE;
    }

    public void w(Throwable t) {
        Log.w("FLog", String.valueOf(t), t);
    }
}
