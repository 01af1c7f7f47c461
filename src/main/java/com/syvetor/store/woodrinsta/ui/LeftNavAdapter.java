/*
 * Feeds DrawerMenuItem rows to a list view and marks one of them as selected. The selected index
 * lives only in this adapter. setSelection stores it and asks the list to redraw, and getView
 * compares each row position with it to choose text colour, icon and background. The starting
 * index -1 matches no row.
 */
package com.syvetor.store.woodrinsta.ui;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvetor.store.woodrinsta.R;
import com.syvetor.store.woodrinsta.model.DrawerMenuItem;

import java.util.List;

/**
 * The drawer's menu rows: icon and title, the selected row marked with the main colour and its
 * white icon.
 */
public class LeftNavAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<DrawerMenuItem> mItems;
    private int mSelection = -1;

    public LeftNavAdapter(Context context, List<DrawerMenuItem> items) {
        mContext = context;
        mItems = items;
    }

    public void setSelection(int selection) {
        mSelection = selection;
        // Without this call, the visible rows would keep their old highlight until they are
        // scrolled or rebuilt.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public DrawerMenuItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, which is why every colour and icon is set on each call, not
        // only for the selected row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.left_nav_item, parent, false);
        }
        DrawerMenuItem item = getItem(position);
        boolean selected = position == mSelection;
        TextView title = (TextView) convertView.findViewById(R.id.nav_title);
        ImageView icon = (ImageView) convertView.findViewById(R.id.nav_icon);
        title.setText(item.getTitle());
        title.setTextColor(ContextCompat.getColor(mContext, selected ? android.R.color.white : R.color.text_dark));
        icon.setImageResource(selected ? item.getSelectedIcon() : item.getIcon());
        // Colour 0 is fully transparent, clearing any highlight left on a recycled row.
        convertView.setBackgroundColor(selected ? ContextCompat.getColor(mContext, R.color.main_color) : 0);
        return convertView;
    }
}
