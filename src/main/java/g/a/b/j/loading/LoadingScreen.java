/*
 * Holds a main-looper handler that reposts LoadingTask every 500 ms. The counter and context are
 * package-visible and shared with LoadingTextRunnable. start resets the counter to 0, and stop
 * removes the pending task.
 */
package g.a.b.j.loading;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

/**
 * Animates "Loading" with one to three dots in a text view: every 500 ms its task posts a
 * LoadingTextRunnable, from start until stop.
 */
public class LoadingScreen {
    private static final long TICK = 500;

    final Context context;
    int counter = 0;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LoadingTask task;

    public LoadingScreen(Context context, TextView textView) {
        this.context = context;
        this.task = new LoadingTask(this, textView);
    }

    public void start() {
        counter = 0;
        // Removing first keeps a second start from running two loops at once.
        handler.removeCallbacks(task);
        handler.post(task);
    }

    public void stop() {
        handler.removeCallbacks(task);
    }

    class LoadingTask implements Runnable {
        final LoadingScreen loadingScreen;
        final TextView textView;

        LoadingTask(LoadingScreen loadingScreen, TextView textView) {
            this.loadingScreen = loadingScreen;
            this.textView = textView;
        }

        @Override
        public void run() {
            // The text update is posted as its own message, so it runs after this tick on the main
            // thread.
            handler.post(new LoadingTextRunnable(this));
            // Rescheduling itself keeps the loop going until stop removes it.
            handler.postDelayed(this, TICK);
        }
    }
}
