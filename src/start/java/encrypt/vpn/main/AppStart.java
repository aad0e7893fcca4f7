/*
 * Points the app at a freshly started StubBackend through the "settings" base_url and builds the
 * manifest's launcher activity through its full start-up. It then gives background work about two
 * seconds to land. Finally it draws the decor view into a bitmap, saves it as a PNG, and prints
 * the file path and the connect_state text.
 */
package encrypt.vpn.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.expressvpn.modyolo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.StubBackend;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its launcher does, in Robolectric, against the stub backend, and writes a
 * picture of the window to target/start/home.png. Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        StubBackend backend = StubBackend.start(0);
        Context context = RuntimeEnvironment.getApplication();
        // Written before the activity is built, so the launched app already sees the backend's
        // URL.
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("base_url", "http://localhost:" + backend.port()).commit();

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher is looked up from the launch intent instead of being named, so the run
        // follows whichever activity the manifest marks as launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // the server list and its pings come in the background
        for (int i = 0; i < 20; i++) {
            // Background threads post their results to the main looper, whose tasks run here only
            // when it is idled; 20 rounds of 100 ms give them about two seconds.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }

        View window = activity.getWindow().getDecorView();
        // The size comes from the layout done during setup; a zero width or height would make
        // createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        File file = new File("target/start/home.png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        FileOutputStream output = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, output);
        output.close();
        System.out.println("home screen: " + file);
        System.out.println("status: " + ((TextView) activity.findViewById(R.id.connect_state)).getText());
        backend.stop();
    }
}
