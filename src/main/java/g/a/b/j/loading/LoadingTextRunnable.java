/*
 * Animates a loading label: each run bumps the counter shared on the LoadingScreen and sets the
 * text view to the loading string plus one, two or three dots, chosen by counter mod 3.
 */
package g.a.b.j.loading;

import com.expressvpn.modyolo.R;

class LoadingTextRunnable implements Runnable {
    final LoadingScreen.LoadingTask loadingTask;

    LoadingTextRunnable(LoadingScreen.LoadingTask loadingTask) {
        this.loadingTask = loadingTask;
    }

    @Override
    public void run() {
        // E.g. counter 4 gives 4 % 3 = 1, so two dots; the next run shows three.
        loadingTask.loadingScreen.counter += 1;
        String ellipsis;
        if (loadingTask.loadingScreen.counter % 3 == 0) {
            ellipsis = ".";

            loadingTask.textView.setText(loadingTask.loadingScreen.context.getString(R.string.loading) + ellipsis);
        } else if (loadingTask.loadingScreen.counter % 3 == 1) {
            ellipsis = "..";

            loadingTask.textView.setText(loadingTask.loadingScreen.context.getString(R.string.loading) + ellipsis);
        } else if (loadingTask.loadingScreen.counter % 3 == 2) {

            ellipsis = "...";

            loadingTask.textView.setText(loadingTask.loadingScreen.context.getString(R.string.loading) + ellipsis);

        }
    }
}
