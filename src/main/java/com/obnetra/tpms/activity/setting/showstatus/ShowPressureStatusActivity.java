/*
 * Shows a fixed, read-only legend of tyre status indicators. Each row pairs a status title, an
 * optional explanation and a status image. initView builds the rows from three parallel arrays in
 * resource order, and an inner BaseAdapter draws them in the ListView using cached row views.
 * Apart from the title bar's back action, no clicks are handled.
 */
package com.obnetra.tpms.activity.setting.showstatus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnetra.tpms.R;
import com.obnetra.tpms.util.StringUtils;
import com.obnetra.tpms.base.BaseActivity;
import com.obnetra.tpms.bean.TireStatusItem;
import com.obnetra.tpms.widget.AppTitleBar;

import java.util.ArrayList;

public class ShowPressureStatusActivity extends BaseActivity {

    private AppTitleBar titleBar;

    private ListView listView;

    private ArrayList<TireStatusItem> statusItems;

    private PressureStatusAdapter adapter;

    @Override
    public void initView() {
        statusItems = new ArrayList<>();
        // The three arrays are parallel: index i of each belongs to the same row. Adding a status
        // therefore means adding an entry at the same position in all three.
        String[] strTip = new String[]{
                getResources().getString(R.string.show_status_tip_normal),
                getResources().getString(R.string.show_status_tip_nodata),
                getResources().getString(R.string.show_status_tip_press_high),
                getResources().getString(R.string.show_status_tip_press_low),
                getResources().getString(R.string.show_status_tip_press_sup_low),
                getResources().getString(R.string.show_status_tip_press_fast),
                getResources().getString(R.string.show_status_tip_temp_high),
                getResources().getString(R.string.show_status_tip_sensor_error),
                getResources().getString(R.string.show_status_tip_power_low),};
        // The first two statuses have empty explanations, and the adapter hides the content text
        // for those rows.
        String[] strContent = new String[]{
                "",
                "",
                getResources().getString(R.string.show_status_content_press_high),
                getResources().getString(R.string.show_status_content_press_low),
                getResources().getString(R.string.show_status_content_press_sup_low),
                getResources().getString(R.string.show_status_content_press_fast),
                getResources().getString(R.string.show_status_content_temp_high),
                getResources().getString(R.string.show_status_content_sensor_error),
                getResources().getString(R.string.show_status_content_power_low)};
        int[] statusImage = new int[]{
                R.mipmap.image_tire_status_normal,
                R.mipmap.image_tire_status_nodata,
                R.mipmap.image_tire_status_pressure_high,
                R.mipmap.image_tire_status_pressure_low,
                R.mipmap.image_tire_status_pressure_sup_low,
                R.mipmap.image_tire_status_fast,
                R.mipmap.image_tire_status_temp_high,
                R.mipmap.image_tire_status_sensor_error,
                R.mipmap.image_tire_status_power_low};

        // The loop bound is strTip.length, so the other two arrays need at least that many entries
        // or the indexing throws ArrayIndexOutOfBoundsException. With nine entries in each array,
        // nine rows are built.
        for (int i = 0; i < strTip.length; i++) {
            statusItems.add(new TireStatusItem(strTip[i], strContent[i], statusImage[i]));
        }
        adapter = new PressureStatusAdapter(this, statusItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleClick(int id) {

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_show_status);
        listView = (ListView) findViewById(R.id.lv_status);
        titleBar = (AppTitleBar) findViewById(R.id.titlebar);
    }

    @Override
    public void initListener() {
        titleBar.setOnTitleClickListener(new AppTitleBar.TitleBarClickListener() {
            @Override
            public void onLeftClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });
    }

    /**
     * Keeps the same list reference it was given, so rows follow changes to statusItems once the
     * adapter is notified.
     */
    private class PressureStatusAdapter extends BaseAdapter {
        private Context context;
        private ArrayList<TireStatusItem> items;

        public PressureStatusAdapter(Context context, ArrayList<TireStatusItem> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position also serves as the id, since rows here are never reordered or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and caches the child views only for new rows; a recycled convertView
            // already carries its ViewHolder in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(context, R.layout.item_show_status, null);
                holder.tvTip = (TextView) convertView.findViewById(R.id.tv_tip);
                holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
                holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TireStatusItem item = items.get(position);
            holder.tvTip.setText(item.getTip());
            // Visibility is set in both branches because a recycled row may have been hidden for
            // an earlier empty item. For example, a view first used for the no-data row and then
            // reused for the high-pressure row must be made visible again.
            if (StringUtils.isEmpty(item.getContent())) {
                holder.tvContent.setVisibility(View.GONE);
            } else {
                holder.tvContent.setVisibility(View.VISIBLE);
                holder.tvContent.setText(item.getContent());
            }
            // The image resource id comes from the item, so it matches the statusImage entry at
            // the same index.
            holder.ivStatus.setImageDrawable(getResources().getDrawable(item.getImageRes()));
            return convertView;
        }
    }

    /**
     * Holds a row's three child views so getView can skip repeated findViewById lookups on
     * recycled rows.
     */
    public static class ViewHolder {

        public TextView tvTip, tvContent;
        public ImageView ivStatus;
    }
}
