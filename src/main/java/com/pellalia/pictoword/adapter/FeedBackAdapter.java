/*
 * Backs a list of MsgBoardInfo rows with its own ArrayList. setItems copies the given list, and
 * addItems, insertItem and removeItem change that copy. Each change calls notifyDataSetChanged so
 * the list view redraws.
 */
package com.pellalia.pictoword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.bean.MsgBoardInfo;
import com.pellalia.pictoword.util.TimeFormatUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of feedback or message board messages: the text and when it was written.
 */
public class FeedBackAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Never null, because the constructor passes through setItems, which always stores a list.
     */
    private List<MsgBoardInfo> mItems = new ArrayList<MsgBoardInfo>();

    public FeedBackAdapter(Context context, List<MsgBoardInfo> items) {
        mContext = context;
        setItems(items);
    }

    /** Replaces the rows; null empties the list. */
    public void setItems(List<MsgBoardInfo> items) {
        mItems = items == null ? new ArrayList<MsgBoardInfo>() : new ArrayList<MsgBoardInfo>(items);
        notifyDataSetChanged();
    }

    public void addItems(List<MsgBoardInfo> items) {
        if (items != null) {
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, not a copy; changing it without notifyDataSetChanged leaves
     * the view out of date.
     */
    public List<MsgBoardInfo> getItems() {
        return mItems;
    }

    /**
     * position must lie from 0 to getCount(), or ArrayList.add throws; a null item is ignored.
     */
    public void insertItem(int position, MsgBoardInfo item) {
        if (item != null) {
            mItems.add(position, item);
            notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        // An index outside the list is ignored rather than throwing.
        if (position >= 0 && position < mItems.size()) {
            mItems.remove(position);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is given; both texts are set on every call because a
        // recycled row still holds its old message.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_feedback, parent, false);
        }
        MsgBoardInfo info = mItems.get(position);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(info.getContent());
        ((TextView) convertView.findViewById(R.id.tv_time))
                .setText(TimeFormatUtils.formatTimestamp(info.getAddTime()));
        return convertView;
    }
}
