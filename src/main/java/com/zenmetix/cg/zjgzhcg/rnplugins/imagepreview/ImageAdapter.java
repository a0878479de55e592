/*
 * Binds a list of image URL strings to adapter_preview rows, loading each URL through Glide into
 * the row's iv_photo view at a 300 by 300 override size. setContext must be called before rows are
 * bound, because Glide is started from that context.
 */
package com.zenmetix.cg.zjgzhcg.rnplugins.imagepreview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.cg.zjgzhcg.R;

import java.util.List;

public class ImageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    Context context;

    public ImageAdapter(List<String> data) {
        super(R.layout.adapter_preview, data);
    }

    public void setContext(Context context){
        this.context=context;
    }


    @Override
    protected void convert(BaseViewHolder help, String url) {
        // An empty URL skips the load entirely, so no Glide request is made for that row.
        if(!url.equals("") ){
            RequestBuilder<Drawable> imgs=Glide.with(context).load(url).override(300,300);
            imgs.into((ImageView) help.getView(R.id.iv_photo));
        }
    }
}
