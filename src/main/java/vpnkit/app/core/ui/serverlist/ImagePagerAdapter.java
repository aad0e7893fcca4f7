/*
 * Feeds a ViewPager a fixed list of ImageViews and uses each view itself as its page's key. The
 * view is added to the container when the page is created and removed when the pager drops it.
 */
package vpnkit.app.core.ui.serverlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;

// One page per image.
public class ImagePagerAdapter extends PagerAdapter {
    private final ArrayList<ImageView> images;

    public ImagePagerAdapter(ArrayList<ImageView> images) {
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so the pager must have removed this page before
        // creating it again.
        container.addView(images.get(position));
        return images.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
