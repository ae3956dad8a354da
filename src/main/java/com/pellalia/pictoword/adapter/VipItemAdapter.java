/*
 * Lists VIP plans by title and highlights the row at mSelectedPosition with white text on
 * mainColor, while every other row gets black text on white. setData and setSelectedPosition both
 * trigger a redraw, and the list is kept as given.
 */
package com.pellalia.pictoword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.bean.VipBuyInfo;

import java.util.List;

/**
 * VIP套餐列表，选中的一项高亮
 */
public class VipItemAdapter extends BaseAdapter {

    private Context mContext;
    private List<VipBuyInfo> mList;
    /**
     * -1 means nothing is highlighted, and any value that is not a row index has the same effect.
     */
    private int mSelectedPosition = -1;

    public VipItemAdapter(Context context, List<VipBuyInfo> list) {
        mContext = context;
        mList = list;
    }

    public void setData(List<VipBuyInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<VipBuyInfo> getData() {
        return mList;
    }

    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vip_item, parent, false);
        }
        TextView titleText = (TextView) convertView.findViewById(R.id.tv_vip_title);
        titleText.setText(mList.get(position).getVipTitle());
        // Selection, text colour and background are set on every call, because a recycled row
        // would otherwise keep the highlight of the row it showed before. Example: with
        // mSelectedPosition 2, row 2 is white on mainColor and rows 0, 1 and 3 are black on white.
        boolean selected = position == mSelectedPosition;
        convertView.setSelected(selected);
        titleText.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.text_black));
        convertView.setBackgroundResource(selected ? R.color.mainColor : R.color.white);
        return convertView;
    }
}
