/*
 * Binds each PhotoModal to an adapter_photo row: it loads the thumbnail with Glide at 300x300 and
 * sends taps on the delete mark to a PhotoDelInterface, passing the row's current position. The
 * owner must supply the context before rows bind and the delete listener before any delete tap.
 */
package com.zenmetix.cg.zjgzhcg.choosephoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zenmetix.cg.zjgzhcg.R;

import java.io.File;
import java.util.List;

/**
 * 拍照界面底部的缩略图列表, 每张带删除标记.
 */
public class PhotoSimpleAdapter extends BaseQuickAdapter<PhotoModal, BaseViewHolder> {

    Context context;

    /**
     * Receives the adapter position of the tapped row; removing the item from the list is up to
     * the listener.
     */
    PhotoDelInterface delInterface;

    public PhotoSimpleAdapter(List<PhotoModal> data) {
        super(R.layout.adapter_photo, data);
    }

    /**
     * Must be called before any row binds, because convert passes this context to Glide.with.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public void setDelInterface(PhotoDelInterface delInterface) {
        this.delInterface = delInterface;
    }

    @Override
    protected void convert(BaseViewHolder helper, PhotoModal item) {
        // A photo taken here shows its local copy; an old photo has only its net address.
        ImageView ivPhoto = helper.getView(R.id.iv_photo);
        if (!TextUtils.isEmpty(item.getFilePath())) {
            Glide.with(context).load(new File(item.getFilePath())).override(300, 300).into(ivPhoto);
        } else if (!TextUtils.isEmpty(item.getNetAddress())) {
            // With neither a path nor an address, no load is started for this row.
            Glide.with(context).load(item.getNetAddress()).override(300, 300).into(ivPhoto);
        }
        helper.getView(R.id.tv_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays correct after rows above were removed. It is -1 if the row is no longer
                // bound.
                delInterface.delAction(helper.getAdapterPosition());
            }
        });
    }
}
