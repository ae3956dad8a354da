/*
 * Shows OcrDocInfo rows, title and formatted time, straight from the caller's list with no copy.
 * Removals here therefore also change the list the screen holds, and setList swaps in a different
 * one. A null list shows no rows.
 */
package com.pellalia.pictoword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pellalia.pictoword.R;
import com.pellalia.pictoword.bean.OcrDocInfo;
import com.pellalia.pictoword.util.TimeFormatUtils;

import java.util.List;

/**
 * 文档列表：标题和时间。保留传入的 list 本身，removeItem 直接从它删除
 */
public class OcrDocAdapter extends BaseAdapter {

    private Context mContext;
    private List<OcrDocInfo> mList;

    public OcrDocAdapter(Context context, List<OcrDocInfo> list) {
        mContext = context;
        mList = list;
    }

    public void setList(List<OcrDocInfo> list) {
        mList = list;
        notifyDataSetChanged();
    }

    public List<OcrDocInfo> getList() {
        return mList;
    }

    /**
     * position must be a valid index of a non-null list, or List.remove throws. The entry leaves
     * only this list; nothing here deletes it from LitePal storage.
     */
    public void removeItem(int position) {
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ocr_doc, parent, false);
        }
        OcrDocInfo info = mList.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(info.getTitle());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(TimeFormatUtils.formatTimestamp(info.getTime()));
        return convertView;
    }
}
