/*
 * List adapter that inflates one layout for every row and hands each row's item to the subclass's
 * convert. It keeps its own copy of the items, so changes to the caller's list show only after
 * setData. setData replaces that copy and redraws all rows.
 */
package com.welnoto.swipe.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器：每行使用同一布局，由子类在 convert 中填充数据
 */
public abstract class CommonRecyclerAdapter<T> extends RecyclerView.Adapter<CommonRecyclerHolder> {

    private final LayoutInflater mInflater;
    private final int mLayoutId;
    private final List<T> mData = new ArrayList<>();

    public CommonRecyclerAdapter(Context context, List<T> data, int layoutId) {
        mInflater = LayoutInflater.from(context);
        mLayoutId = layoutId;
        // A null list, here or in setData, leaves the adapter empty instead of failing.
        if (data != null) {
            mData.addAll(data);
        }
    }

    public abstract void convert(CommonRecyclerHolder holder, T item);

    public void setData(List<T> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public CommonRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CommonRecyclerHolder(mInflater.inflate(mLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(CommonRecyclerHolder holder, int position) {
        convert(holder, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
