/*
 * Caches one ConstantState per asset path and builds a fresh Drawable from it on each call. A
 * failed load is logged, not cached, and returns null, so the next call tries again.
 */
package app.core.vpn.util.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;
import java.util.HashMap;

import app.core.vpn.util.Logger;

/**
 * Loads "assets/res/..." images from the app's assets. Each image is decoded once; every call gets
 * its own Drawable, so one image can back several views.
 */
public class DrawableLoader {
    private static DrawableLoader instance;
    private final HashMap<String, Drawable.ConstantState> cache = new HashMap<String, Drawable.ConstantState>();

    public static DrawableLoader getInstance() {
        if (instance == null) {
            instance = new DrawableLoader();
        }
        return instance;
    }

    public Drawable loadDrawable(Context context, String path) {
        Drawable.ConstantState state = cache.get(path);
        if (state == null) {
            try {
                // The "assets/" prefix is cut because AssetManager paths are relative to the
                // assets folder; "assets/res/flag.png" opens "res/flag.png".
                InputStream input = context.getAssets().open(path.substring("assets/".length()));
                try {
                    // An undecodable stream gives a null Drawable, which throws here and lands in
                    // the catch.
                    state = Drawable.createFromStream(input, path).getConstantState();
                } finally {
                    input.close();
                }
                cache.put(path, state);
            } catch (Exception e) {
                Logger.error(e);
                return null;
            }
        }
        return state.newDrawable(context.getResources());
    }
}
