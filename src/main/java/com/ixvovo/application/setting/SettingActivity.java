/*
 * Hosts the settings screen as a stack of CenterView panels inside one RelativeLayout, showing
 * only the top panel and its title. onCreate registers a broadcast receiver, fixes the orientation
 * and finds the views, then pushes the WsMainCv root panel, whose handler messages let panels push
 * or pop further panels. The back key and the top-bar back button both pop the stack, or close the
 * screen when only the root remains. Broadcasts can reload the main frame, close the screen or
 * refresh the root panel. An overlay-permission result may switch the floating window off.
 */
package com.ixvovo.application.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.function.FunctionSwitch;
import com.ixvovo.application.i4seasonUtil.AppSrceenInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.setting.maincv.WsMainCv;
import com.ixvovo.application.setting.maincv.WsWifiCameraCv;
import com.ixvovo.application.setting.view.CenterView;
import com.ixvovo.usee.R;

import java.util.LinkedList;

public class SettingActivity extends Activity implements View.OnClickListener {

    /**
     * mHandler message codes: ADD carries the CenterView to show in msg.obj, and REMOVE pops the
     * top panel.
     */
    public static final int HANDLER_MESSAGE_CONTENTVIEW_ADD = 0;
    public static final int HANDLER_MESSAGE_CONTENTVIEW_REMOVE = 1;
    private ImageView mTopBack;
    private TextView mTopTitle;

    /**
     * Holds exactly one panel at a time: the top of mShowViewArray.
     */
    private RelativeLayout mShowContentView;
    // 保存正在显示的view
    private CenterView mShowView=null;
    /**
     * The panel stack, with the root first and the visible panel last.
     */
    private LinkedList<CenterView> mShowViewArray = new LinkedList<CenterView>();

    private SpUtils spUtils;

    private WsMainCv wsMainCv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        registerBoadcastReceiverHandle();
        setPhoneOrLand();
        // initView must run before initData, because initData pushes the root into
        // mShowContentView and sets mTopTitle.
        initView();
        initData();
        initListener();
    }


    /*********************** 重修onKeyDown开始 ****************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // A size of 1 means only the root panel is left, so back closes the screen instead
                // of popping.
                if (mShowViewArray.size() == 1){
                    finish();
                }else {
                    removeNewContentView();
                }
                // Returning true consumes back, so the system does not also finish the activity.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
    /*********************** 重修onKeyDown结束 ****************************/

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. clearPropertyInfo then empties and nulls the
        // stack, so no panel operation may follow.
        unregisterReceiver(mRegisterBoadcastReceiver);
        clearPropertyInfo();
    }
 /*
       ============================================
       以下的所有代码都属于各个activity独有的方法
       ============================================
    */


    private void initView() {
        mTopBack = findViewById(R.id.app_topbar_left_image);
        mTopTitle = findViewById(R.id.app_topbar_center_text);
        mShowContentView = findViewById(R.id.show_content_view);

        mTopBack.setVisibility(View.VISIBLE);
        mTopBack.setImageResource(R.drawable.app_back_selecter);

    }

    private void initData() {
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(this, Strings.getString(R.string.App_CenterProgress_Loading, this), null);
        spUtils = new SpUtils(this);


        wsMainCv = new WsMainCv(SettingActivity.this, mHandler);
        wsMainCv.setCvTitle(R.string.Settings_Label);
        addNewContentView(wsMainCv);
        mTopTitle.setText(Strings.getString(R.string.Settings_Label,this));


    }

    private void initListener() {
        mTopBack.setOnClickListener(this);
    }

    private void addNewContentView(CenterView newView) {
        // removeView followed by removeAllViews leaves the container empty before the new top is
        // added.
        mShowContentView.removeView(mShowView);
        mShowContentView.removeAllViews();
        // addNewView pushes only panels not already stacked and returns the top. For example, with
        // stack [A,B], adding A leaves [A,B] and shows B again.
        mShowView = addNewView(newView);
        mShowContentView.addView(mShowView);
        mTopTitle.setText(mShowView.getStrTitle());
    }

    private void removeNewContentView() {
        mShowContentView.removeView(mShowView);
        mShowContentView.removeAllViews();
        // The back paths call this only with two or more panels stacked, so after the pop
        // getLastView returns a panel there.
        mShowViewArray.removeLast();
        mShowView = getLastView();
        mShowContentView.addView(mShowView);
        // The title is resolved here through getTitleId and Strings, while addNewContentView uses
        // getStrTitle.
        mTopTitle.setText(Strings.getString(mShowView.getTitleId(),this));
        //重新获取焦点
        mShowContentView.requestFocus();
        mShowContentView.requestFocusFromTouch();
        // After every pop, WsWifiCameraCv's static handler, when set, gets an empty message 0.
        if(null!=WsWifiCameraCv.mWeakHandler) {
            WsWifiCameraCv.mWeakHandler.sendEmptyMessage(0);
        }

    }


    // 切换显示的内容视图
    protected Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MESSAGE_CONTENTVIEW_ADD:
                    addNewContentView((CenterView) msg.obj);
                    break;
                case HANDLER_MESSAGE_CONTENTVIEW_REMOVE:
                    removeNewContentView();
                    break;
                default:
                    break;
            }
        }

    };



    @Override
    public void onClick(View v) {

       switch (v.getId()){

           case R.id.app_topbar_left_image:
               if (mShowViewArray.size() == 1){
                   finish();
               }else {
                   removeNewContentView();
               }
               break;
       }



    }

    /**
     * The return value is always the current top, which is not necessarily newView.
     */
    protected CenterView addNewView(final CenterView newView) {
        if (!isExistView(newView)) {
            mShowViewArray.addLast(newView);
        }
        return getLastView();
    }

    /**
     * Compares by reference with ==, so only the very same panel object counts as present.
     */
    protected boolean isExistView(CenterView theView) {
        boolean ret = false;
        for (int i = 0; i < mShowViewArray.size(); i++) {
            if (theView == mShowViewArray.get(i)) {
                ret = true;
                break;
            }
        }
        return ret;
    }


    protected CenterView getLastView() {
        // Returns null when the stack is empty.
        return (mShowViewArray.size() > 0? mShowViewArray.getLast() : null);
    }
/************************** 注册广播 **********************************/
    private SettingRegisterReceiver mRegisterBoadcastReceiver = null;

    /**
     * Listens for three custom action strings, matched in SettingRegisterReceiver.
     */
    public void registerBoadcastReceiverHandle(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DeviceStatusChangeNotifyReflash");
        intentFilter.addAction("languageChangeNotify");
        intentFilter.addAction("DeviceInsert");
        mRegisterBoadcastReceiver = new SettingRegisterReceiver();
        registerReceiver(mRegisterBoadcastReceiver,intentFilter);
    }
    private class SettingRegisterReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
            switch (action) {
                case "DeviceStatusChangeNotifyReflash": //通知刷新主界面

                    // Hands this activity to MainFrameHandleInstance.showInitActivity.
                    MainFrameHandleInstance.getInstance().showInitActivity(SettingActivity.this);
                    break;
                case "DeviceInsert":
                    // An inserted device closes the settings screen.
                    finish();
                    break;
                case "languageChangeNotify":
                    // A language change refreshes only the root panel's list through
                    // reflsahAdapter.
                    setCompanentValue();
                    break;
                default:
                    break;

            }
        }
    }
    private void setCompanentValue() {
        wsMainCv.reflsahAdapter();

    }

    private void setPhoneOrLand(){

        // Phone layouts are locked to portrait, and all others to landscape.
        if (AppSrceenInfo.getInstance().isPhoneVersion()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }
    /**
     * Ignores null. A view that is not a CenterView fails the cast, and the ClassCastException is
     * logged instead of thrown.
     */
    public void clearViewAtMemory(View view){
        if (view == null){
            return;
        }
        try {
            CenterView centerView = (CenterView)view;
            centerView.deleteObject();
        }catch (Exception e){
            LogWD.writeMsg(e);
        }

    }

    public void clearPropertyInfo(){
        if (null != mShowViewArray) {
            mShowViewArray.clear();
            mShowViewArray = null;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Settings.canDrawOverlays exists only from API 23, hence the version check; resultCode is
        // not used. If the permission is still missing, the floating window is turned off in
        // FunctionSwitch and in preferences, a toast is shown and the list is refreshed. If it was
        // granted, nothing changes here.
        if (requestCode == WsMainCv.REQUEST_OVERLAY_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                FunctionSwitch.SHOW_WINDOE_VIEW = false;
                spUtils.putBoolean(Constant.WINDOW_VIEW_SWITCH, false);
                UtilTools.showToast(this, Strings.getString(R.string.Settings_Label_Window_View_ERROR,this));
                wsMainCv.reflsahAdapter();
            }
        }
    }




}
