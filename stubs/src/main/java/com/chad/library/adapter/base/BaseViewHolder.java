/*
 * Stand-in for BaseViewHolder of BaseRecyclerViewAdapterHelper 2.x
 * (com.github.CymChad:BaseRecyclerViewAdapterHelper, not served on Maven Central).
 * Own code written from the app's callers: a row holder that finds views by id and sets texts.
 */
package com.chad.library.adapter.base;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        return (T) itemView.findViewById(viewId);
    }

    public BaseViewHolder setText(int viewId, CharSequence value) {
        TextView view = getView(viewId);
        view.setText(value);
        return this;
    }
}
