/*
 * Full-screen viewer for saved files. A pager shows one file per page, and a horizontal thumbnail
 * strip marks and selects the current page. Opening without a start position browses every saved
 * file; with one, only photos are shown. In compare mode a live camera image beside the pager is
 * fed through a handler registered with MainFrameHandleInstance, and unregistered on destroy.
 */
package com.ixvovo.application.photopreview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixvovo.application.bean.FileNode;
import com.ixvovo.application.filemanager.handler.InitCameraDataInstance;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.photopreview.adapter.PhotoPreviewAdapter;
import com.ixvovo.application.photopreview.view.ThumbViewHolder;
import com.ixvovo.usee.R;

import java.util.ArrayList;

/**
 * 档案预览：ViewPager 浏览保存的照片，下方缩略图条；对比模式下旁边显示相机实时画面
 * 不带参数打开时浏览全部保存的照片和视频
 */
public class PhotoPreviewActivity extends Activity implements PhotoPreviewAdapter.onPhotoViewClickListener {
	private ViewPager mViewPager;
	private RecyclerView mThumbList;
	private ImageView mCameraView;
	/**
	 * A private copy of the list from InitCameraDataInstance, so later changes to the source do
	 * not shift the pager's positions.
	 */
	private ArrayList<FileNode> mFileNodes;
	private boolean isCompare;

	// 对比模式：接收相机画面（what 120）
	private final Handler mCameraHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			if (msg.what == 120 && msg.obj != null) {
				mCameraView.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_preview);
		mViewPager = (ViewPager) findViewById(R.id.photo_preview_pager);
		mThumbList = (RecyclerView) findViewById(R.id.photo_preview_thumb_list);
		mCameraView = (ImageView) findViewById(R.id.photo_preview_camera);

		Bundle bundle = getIntent().getExtras();
		// The presence of the position key, not its value, selects photos-only mode. Without it
		// the pager opens at 0 over all files.
		boolean isFileShow = bundle == null || !bundle.containsKey(Constant.FILENODE_OPEN_POSITION);
		int position = bundle == null ? 0 : bundle.getInt(Constant.FILENODE_OPEN_POSITION, 0);
		isCompare = bundle != null && bundle.getBoolean(Constant.PHOTO_VIEW_COMPARE, false);

		// Hands the frame handler to the camera data singleton before reading its file lists.
		InitCameraDataInstance.getInstance().initCamerData(mCameraHandler);
		mFileNodes = new ArrayList<>(isFileShow ? InitCameraDataInstance.getInstance().getFileArray()
				: InitCameraDataInstance.getInstance().getFilePhototArray());

		PhotoPreviewAdapter adapter = new PhotoPreviewAdapter(this, mFileNodes);
		adapter.setOnPhotoViewClickListener(this);
		mViewPager.setAdapter(adapter);
		// The start position must be a valid index into the chosen list.
		mViewPager.setCurrentItem(position);

		mThumbList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		mThumbList.setAdapter(new ThumbAdapter());
		// 翻页后缩略图条标出当前页
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// A full rebind is needed because both the newly selected and the previously
				// selected thumbnails change their marker.
				mThumbList.getAdapter().notifyDataSetChanged();
			}
		});

		mCameraView.setVisibility(isCompare ? View.VISIBLE : View.GONE);
		if (isCompare) {
			// Registered only in compare mode, so other screens keep receiving frames otherwise.
			MainFrameHandleInstance.getInstance().setmCameraHandler(mCameraHandler);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isCompare) {
			// Clears the shared reference so frames are no longer routed to this destroyed
			// activity.
			MainFrameHandleInstance.getInstance().setmCameraHandler(null);
		}
	}

	/**
	 * 点击照片显示或隐藏缩略图条
	 */
	@Override
	public void onPhotoViewClick(int position) {
		// Toggles between VISIBLE and GONE. GONE lets the pager use the freed space.
		mThumbList.setVisibility(mThumbList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	private class ThumbAdapter extends RecyclerView.Adapter<ThumbViewHolder> {

		@Override
		public ThumbViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return new ThumbViewHolder(getLayoutInflater().inflate(R.layout.photo_preview_thumb_item, parent, false));
		}

		@Override
		public void onBindViewHolder(final ThumbViewHolder holder, int position) {
			Glide.with(PhotoPreviewActivity.this).load(mFileNodes.get(position).getmFilePath()).into(holder.iv);
			// The large marker is shown only on the thumbnail for the pager's current page.
			holder.ivBig.setVisibility(position == mViewPager.getCurrentItem() ? View.VISIBLE : View.GONE);
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads the position at click time rather than capturing the bound one, so a
					// recycled holder still selects the right page.
					mViewPager.setCurrentItem(holder.getAdapterPosition());
				}
			});
		}

		@Override
		public int getItemCount() {
			return mFileNodes.size();
		}
	}
}
