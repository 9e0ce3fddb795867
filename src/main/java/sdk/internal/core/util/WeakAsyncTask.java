package sdk.internal.core.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread for a target held weakly, so a finished or forgotten target is
 * never kept alive by its task. onPrepare runs on the caller's thread, onFinishFetch on the main
 * thread.
 */
public abstract class WeakAsyncTask<Params, Progress, Result, Target> {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private final WeakReference<Target> targetRef;

    public WeakAsyncTask(Target target) {
        targetRef = new WeakReference<>(target);
    }

    protected void onPrepare(Target target) {}

    protected abstract Result fetchFileInBackground(Target target, Params... params);

    protected void onFinishFetch(Target target, Result result) {}

    @SafeVarargs
    public final void execute(Params... params) {
        Target target = targetRef.get();
        if (target == null) {
            return;
        }
        onPrepare(target);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Target current = targetRef.get();
            if (current == null) {
                return;
            }
            Result result = fetchFileInBackground(current, params);
            mainHandler.post(() -> {
                Target last = targetRef.get();
                if (last != null) {
                    onFinishFetch(last, result);
                }
            });
        });
    }
}
