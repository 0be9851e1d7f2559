/*
 * Backs a ViewPager with one page per FileNode: each page inflates a layout, Glide fills its
 * ImageView from the node's file path, and a tap sends the page position to the registered
 * listener. The inflated view doubles as the page key, and the list can be swapped through the
 * setter.
 */
package com.ixvovo.application.photopreview.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.usee.R;

import java.util.List;

public class PhotoPreviewAdapter extends PagerAdapter {

    private Context mContext;
    List<FileNode> fileNodeArray;
    public PhotoPreviewAdapter(Context mContext, List<FileNode> fileNodeArray) {
        this.mContext = mContext;
        this.fileNodeArray = fileNodeArray;
    }

    @Override
    public int getCount() {
        // A null or empty list gives zero pages, so no page is built and the list is not indexed.
        if (fileNodeArray==null||fileNodeArray.size()==0){
            return 0;
        }else {
            return fileNodeArray.size();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated view itself as the key, so an identity check
        // matches page to key.
        return view == object;
    }

    @Override
    public View instantiateItem(ViewGroup container, final int position) {
        View view = View.inflate(mContext, R.layout.photo_preview_detail_item, null);
        ImageView photoView = (ImageView) view.findViewById(R.id.photo_preview);
        setThumb(fileNodeArray.get(position),photoView);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so one set after the page was built
                // still receives the click.
                listener.onPhotoViewClick(position);
            }
        });
        container.addView(view);
        return view;
    }

    private void setThumb(FileNode fileNode,ImageView imageView) {
        Glide.with(mContext)
                .load(fileNode.getmFilePath())
                .thumbnail(0.4f)
                .dontAnimate()
                .into(imageView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }

    private onPhotoViewClickListener listener;

    public interface onPhotoViewClickListener {
        public void onPhotoViewClick(int position);
    }

    public void setOnPhotoViewClickListener(onPhotoViewClickListener l) {
        listener = l;
    }

    public List<FileNode> getFileNodeArray() {
        return fileNodeArray;
    }

    /**
     * Swapping the list does not rebuild existing pages; getCount only reads the new list once the
     * pager is told the data changed.
     */
    public void setFileNodeArray(List<FileNode> fileNodeArray) {
        this.fileNodeArray = fileNodeArray;
    }
}
