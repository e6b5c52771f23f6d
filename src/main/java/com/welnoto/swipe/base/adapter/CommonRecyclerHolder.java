/*
 * Row holder that looks up child views by id on each call; setTextViewText throws a cast error if
 * that id is not a TextView.
 */
package com.welnoto.swipe.base.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class CommonRecyclerHolder extends RecyclerView.ViewHolder {

    public CommonRecyclerHolder(View itemView) {
        super(itemView);
    }

    public View getView(int id) {
        return itemView.findViewById(id);
    }

    public void setTextViewText(int id, String text) {
        ((TextView) getView(id)).setText(text);
    }
}
