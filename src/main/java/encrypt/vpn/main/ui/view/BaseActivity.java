/*
 * Measures the display once in onCreate. Subclasses must call super.onCreate before using any size
 * helper; until then the sizes are 0 and every scaled value is 0.
 */
package encrypt.vpn.main.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

/**
 * Screen sizes for the code-built layouts. Sizes are designed on a 375 x 667 screen and scaled to
 * this one by scaleWidth and scaleHeight.
 */
public class BaseActivity extends Activity {
    public int screenWidth;
    public int screenHeight;
    // the height below the status bar
    public int contentHeight;
    public final int matchParent = ViewGroup.LayoutParams.MATCH_PARENT;
    public final int wrapContent = ViewGroup.LayoutParams.WRAP_CONTENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // If the status bar height resource is missing, contentHeight equals the full screen
        // height.
        contentHeight = screenHeight - getStatusBarHeight();
    }

    public int scaleWidth(int n) {
        // Multiplying before dividing keeps precision in integer math: 100 on a 1080-pixel-wide
        // screen gives 100*1080/375 = 288.
        return n * screenWidth / 375;
    }

    public int scaleHeight(int n) {
        return n * screenHeight / 667;
    }

    public int widthPercent(int percent) {
        return screenWidth * percent / 100;
    }

    public int heightPercent(int percent) {
        return screenHeight * percent / 100;
    }

    public int dp(int n) {
        // Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.625 gives 26.25 +
        // 0.5, truncated to 26.
        return (int) (n * getResources().getDisplayMetrics().density + 0.5f);
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A zero id means the system has no such resource.
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public void applyLayoutParams(View view, ViewGroup.LayoutParams params) {
        view.setLayoutParams(params);
    }
}
