/*
 * Shows radio station display names as square TextViews in a list or grid, sized from the px
 * passed in.
 */
package com.landavo.base.v5.activity.booking.homescreen;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landavo.api.ro.MediaBroadcast;
import com.landavo.base.v5.R;

import java.util.ArrayList;

public class RadioStationAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<MediaBroadcast> mediaBroadcasts = new ArrayList<>();
    int px;

    /**
     * The list is kept as passed, so the caller's later changes show up once the adapter is told
     * to refresh.
     */
    public RadioStationAdapter(Context context, ArrayList<MediaBroadcast> mediaBroadcasts, int px) {
        mContext = context;
        this.px = px;
        this.mediaBroadcasts = mediaBroadcasts;
    }

    @Override
    public int getCount() {
        return mediaBroadcasts.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup)
    {
        TextView txtView;
        // New views get fixed styling once, with a px by px square layout; recycled views keep
        // that styling.
        if (view == null) {
            txtView = new TextView(mContext);
            txtView.setLayoutParams(new AbsListView.LayoutParams(px, px));
            txtView.setTextColor(Color.WHITE);
            txtView.setTextSize(10);
            txtView.setGravity(Gravity.CENTER);
            txtView.setBackground(mContext.getResources().getDrawable(R.drawable.border_white_transparentbg_all_corners));
            txtView.setPadding(4, 4, 4, 4);
        } else {
            txtView = (TextView) view;
        }
        // Text is set on every call because a recycled view still holds the name from its previous
        // position.
        txtView.setText(mediaBroadcasts.get(index).displayName);

        return txtView;
    }
}
