/*
 * Base callback for upload work that runs off the main thread. The worker calls progress, success
 * and failure, and each one posts the matching overridable hook to the main looper of the context
 * given at construction. Subclasses override the hooks and may hold a dialog for them to close.
 */
package cn.milalia.biz;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;

import java.util.concurrent.CountDownLatch;

/** 服务器请求的回调，均在主线程执行 */
public class ActionCallback {

    private final Handler handler;
    protected Dialog dialog;

    public ActionCallback(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
    }

    public void onProgress(int progress) {
    }

    public void onSuccess(Object res) {
    }

    public void onFailure(Throwable t) {
    }

    /** 在主线程报告进度，等它执行完再继续上传 */
    final void progress(final int progress) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        handler.post(new Runnable() {
            public void run() {
                try {
                    onProgress(progress);
                } finally {
                    done.countDown();
                }
            }
        });
        // Blocks the worker until the posted hook has run, so the upload goes on only after the
        // progress is shown. The countDown sits in finally, so the waiting thread is released even
        // if onProgress throws.
        done.await();
    }

    final void success(final Object res) {
        handler.post(new Runnable() {
            public void run() {
                onSuccess(res);
            }
        });
    }

    final void failure(final Throwable t) {
        handler.post(new Runnable() {
            public void run() {
                onFailure(t);
            }
        });
    }

}
