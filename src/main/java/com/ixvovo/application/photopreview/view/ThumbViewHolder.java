/*
 * Keeps a RecyclerView row's two image views, looked up by id once when the holder is created, so
 * binding code reaches them without further lookups.
 */
package com.ixvovo.application.photopreview.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.ixvovo.usee.R;

public class ThumbViewHolder extends RecyclerView.ViewHolder {
    public ImageView iv;
    public ImageView ivBig;

    public ThumbViewHolder(View inflate) {
        super(inflate);
        iv = (ImageView) inflate.findViewById(R.id.photo_preview_thumb);
        ivBig = (ImageView) inflate.findViewById(R.id.photo_preview_thumb_big);
    }
}
