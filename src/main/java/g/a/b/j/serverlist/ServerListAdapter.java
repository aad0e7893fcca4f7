/*
 * Fills a list with one row per ServerInfo: a flag from the country code, a VIP badge for vip type
 * 1, a highlight for the selected server, the name, and a coloured ping. Each row is inflated,
 * sized to the screen and looked up once, with its views kept in a ViewHolder tag. Every later
 * getView, fresh or recycled, rebinds the flag, badge, highlight, name and ping text.
 */
package g.a.b.j.serverlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.expressvpn.modyolo.R;

import app.core.vpn.model.ServerInfo;
import g.a.b.j.loading.PingColors;
import app.core.vpn.util.drawable.DrawableLoader;

import java.util.ArrayList;

public class ServerListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private ArrayList<ServerInfo> items;

    public ServerListAdapter(Context context, ArrayList<ServerInfo> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items != null ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it follows the row, not the server, when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        final ServerInfo server = (ServerInfo) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(this.context, R.layout.server_list_item, null);
            WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);

            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            int height = dm.heightPixels;


            RelativeLayout layout = convertView.findViewById(R.id.server_item_layout);

            // Row size scales with the screen. On a 1080x1920 display the row is 1080*330/375 =
            // 950 px wide and 1920*50/667 = 143 px high, since integer division drops the
            // fractions.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    width * 330 / 375, height * 50 / 667);

            layout.setLayoutParams(lp);

            holder.flagImage = convertView.findViewById(R.id.chann_id_img);
            holder.nameText = convertView.findViewById(R.id.chann_contry_text);
            ImageView lock_img = convertView.findViewById(R.id.server_state);

            holder.vipIcon = convertView.findViewById(R.id.img_vip);
            holder.pingText = convertView.findViewById(R.id.ping_text);

            holder.itemLayout = convertView.findViewById(R.id.server_item_layout);

            convertView.setTag(holder);

            holder.flagImage.setTag(server);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Drawable flag = DrawableLoader.getInstance().loadDrawable(context, "assets/res/country_drawable/" + server.getCountryCode() + "@2x.png");
        holder.flagImage.setImageDrawable(flag);
        if (server.getVipType() == 1) {
            Drawable vip = DrawableLoader.getInstance().loadDrawable(context, "assets/res/server_drawable/vip_server.png");
            holder.vipIcon.setImageDrawable(vip);
            holder.vipIcon.setVisibility(View.VISIBLE);
        } else {
            // The badge is hidden rather than left alone, so a recycled row from a VIP server
            // loses it.
            holder.vipIcon.setVisibility(View.GONE);
        }


        if (server.isSelected()) {
            holder.nameText.setTextColor(Color.WHITE);
            Drawable selectedBackground = DrawableLoader.getInstance().loadDrawable(context, "assets/res/server_drawable/server_clicked_bg.png");

            holder.itemLayout.setBackground(selectedBackground);
        } else {


            // Resets the background and text colour that a recycled selected row would otherwise
            // keep.
            holder.itemLayout.setBackground(null);
            holder.nameText.setTextColor(Color.BLACK);

        }

        String name = server.getName();
        holder.nameText.setText(name);
        // The unit is sp, TextView's default for setTextSize(float).
        holder.nameText.setTextSize(16);
        try {
            // The ping string is multiplied by the multiplier and cast to int. "120" with
            // multiplier 2 gives 240 and shows 240ms; 1000 or more shows --, as does a string that
            // fails to parse. The colour is set from the value before that check.
            int ping = (int) (Integer.parseInt(server.getPing()) * server.getPingMultiplier());
            holder.pingText.setTextColor(PingColors.getInstance().getColor(ping));

            if (ping >= 1000) {
                holder.pingText.setText("--");
            } else {
                holder.pingText.setText(ping + "ms");
            }
        } catch (Exception e) {
            e.printStackTrace();
            holder.pingText.setText("--");

        }

        return convertView;
    }

    /**
     * Caches the row's child views so rebinding needs no findViewById.
     */
    class ViewHolder {
        public ImageView flagImage;
        public TextView nameText;
        public ImageView vipIcon;
        public TextView pingText;
        public RelativeLayout itemLayout;
    }

}
