/*
 * Fills each list row with a StoreUser's image, user name and formatted upload time. It uses a
 * fixed row layout and hands the common adapter base no initial data.
 */
package com.welnoto.swipe.module;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welnoto.swipe.GlideApp;
import com.welnoto.swipe.R;
import com.welnoto.swipe.base.adapter.CommonRecyclerAdapter;
import com.welnoto.swipe.base.adapter.CommonRecyclerHolder;
import com.welnoto.swipe.model.StoreUser;
import com.welnoto.swipe.util.TimeUtil;

public class MainInfoAdapter extends CommonRecyclerAdapter<StoreUser> {


    private Context mContext;

    public MainInfoAdapter( Context context ) {
        super(context, null, R.layout.layout_main_info_item);
        this.mContext = context;

    }

    @Override
    public void convert(CommonRecyclerHolder holder, StoreUser item) {
        if (item != null) {

            ImageView image = (ImageView) holder.getView(R.id.avatar);
            // Disk and memory caching are both turned off, so an image saved again at the same
            // path is read fresh rather than shown from a cached copy.
            GlideApp.with(mContext)
                    .load(item.getPath())
                    .placeholder(R.mipmap.ic_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(image);
            holder.setTextViewText(R.id.name, item.getUsername());
            // The stored time is multiplied by 1000, so it is read as seconds. For example,
            // 1700000000 becomes 1700000000000 milliseconds; the 1000L keeps the product in long
            // arithmetic.
            holder.setTextViewText(R.id.date, TimeUtil.long2Str3(item.getUptime()*1000L));
        }
    }


}
