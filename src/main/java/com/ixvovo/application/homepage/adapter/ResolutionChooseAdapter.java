/*
 * Supplies rows for a list of camera resolutions, each showing "width * height" plus a check mark
 * when it matches the width and height of the camera config passed in. The list and the config are
 * kept as the references given, and getView reads both each time a row is drawn, so the config
 * must be non-null once rows are shown.
 */
package com.ixvovo.application.homepage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraResolution;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.usee.R;

import java.util.ArrayList;

/**
 * 分辨率列表
 */
public class ResolutionChooseAdapter extends BaseAdapter{

    /**
     * The current camera setting; each row compares its own wWidth and wHeight against this
     * object's.
     */
    private AOADeviceCameraConfig aoaDeviceCameraConfig=null;
    private ArrayList<AOADeviceCameraResolution>resolutionArray;
    private Context mContext;


    public ResolutionChooseAdapter(Context context, AOADeviceCameraConfig aoaDeviceCameraConfig,ArrayList<AOADeviceCameraResolution>resolutionArray){

        this.mContext=context;
        this.aoaDeviceCameraConfig=aoaDeviceCameraConfig;
        this.resolutionArray=resolutionArray;

    }



    @Override
    public int getCount() {

        // A null list counts as zero rows instead of throwing.
        if (resolutionArray!=null&&resolutionArray.size()>0){
            return resolutionArray.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return resolutionArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Rows are recycled: the layout is inflated and its child views cached in a ViewHolder tag
        // only for a new view, while a reused view gets its holder back from the tag.
        if(convertView==null){

            viewHolder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.subtitle_audio_dialog_item,null);
            viewHolder.contentTv= (TextView) convertView.findViewById(R.id.tv_SADialog_item_content);

            viewHolder.checkBox= (ImageView) convertView.findViewById(R.id.iv_SADialog_item);

            convertView.setTag(viewHolder);
        }else {

            viewHolder= (ViewHolder) convertView.getTag();
        }
        AOADeviceCameraResolution aoaDeviceCameraResolution=resolutionArray.get(position);
        LogWD.writeMsg(this, 2, "显示当前分辨率信息: aoaDeviceCameraResolution.toString(): " + aoaDeviceCameraResolution.toString());
        String res_resolution = aoaDeviceCameraResolution.wWidth+" * " + aoaDeviceCameraResolution.wHeight;
        viewHolder.contentTv.setText(res_resolution);
        
        // Both sides must match, e.g. a config of 1280 by 720 marks only the "1280 * 720" row;
        // INVISIBLE keeps the mark's space so the row layout does not shift.
        if(aoaDeviceCameraResolution.wWidth==aoaDeviceCameraConfig.wWidth&&aoaDeviceCameraResolution.wHeight==aoaDeviceCameraConfig.wHeight){
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setImageResource(R.drawable.ic_item_select);
        }else {
            // A recycled row may have shown the mark before, so it is hidden explicitly here.
            viewHolder.checkBox.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
    class ViewHolder{
        TextView contentTv;
        ImageView checkBox;
    }
}
