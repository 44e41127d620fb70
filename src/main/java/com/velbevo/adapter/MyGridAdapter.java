/*
 * Fills a grid of icon buttons from a list of VgoFloatBean.Info items, drawing each icon from a
 * bitmap map keyed by the item's name. A red unread dot shows unless the item's light value is
 * "0". getView recycles cells through a ViewHolder stored as the view's tag. setData swaps in a
 * new item list and asks the grid to redraw.
 */
package com.velbevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.velbevo.R;
import com.velbevo.VGoSdk;
import com.velbevo.views.VgoFloatBean;

import java.util.List;
import java.util.Map;

public class MyGridAdapter extends BaseAdapter {
    private List<VgoFloatBean.Info> list;
    private Map<String, Bitmap> icon_map;
    private Context con;
    private String isBind;


    /**
     * The list and icon map are kept by reference, so changes the caller makes to them show up on
     * the next redraw. isBind is compared with "1" to decide whether the user item gets a dot.
     */
    public MyGridAdapter(Context con, List<VgoFloatBean.Info> list, String isBind, Map<String, Bitmap> icon_map) {
        this.list = list;
        this.con = con;
        this.icon_map = icon_map;
        this.isBind = isBind;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // A fresh cell is inflated only when the grid has none to recycle. Its child views are
            // looked up once and cached in the holder tag.
            convertView = View.inflate(this.con, R.layout.layout_grid, null);
            holder = new ViewHolder();
            holder.rl = convertView.findViewById(R.id.rl);
            holder.iv_icon = convertView.findViewById(R.id.iv_icon);
            holder.iv_unread = convertView.findViewById(R.id.iv_unread);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.iv_icon.setBackground(new BitmapDrawable(VGoSdk.getInstance().mContext.getResources(), icon_map.get(list.get(position).getName())));
        // When bound, the "user" item's light is overwritten with "0" on the item itself, so its
        // dot stays hidden in every later redraw. isBind is read only for that item and must then
        // be non-null.
        if (list.get(position).getName().equals("user") && isBind.equals("1")) {
            list.get(position).setLight("0");//如果绑定 user按钮不放红点
        }
        if (list.get(position).getLight().equals("0")) {
            holder.iv_unread.setVisibility(View.GONE);
        } else {
            holder.iv_unread.setVisibility(View.VISIBLE);
        }


        // Each cell gets a fixed height of 45 dp converted to pixels, for example 90 px at a
        // density of 2, while its width wraps its content.
        convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,VGoSdk.getInstance().dip2px(VGoSdk.getInstance().mContext,45)));
        return convertView;

    }

    /**
     * Replaces the list with the bean's current list, then calls notifyDataSetChanged so that
     * getCount and getView read the new items.
     */
    public void setData(VgoFloatBean vgoFloatBean) {
        this.list = null;
        this.list = vgoFloatBean.getList();
        notifyDataSetChanged();
    }

    private class ViewHolder {
        private RelativeLayout rl;
        private ImageView iv_icon;
        private ImageView iv_unread;
    }
}
