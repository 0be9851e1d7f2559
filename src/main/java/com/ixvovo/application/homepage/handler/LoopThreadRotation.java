/*
 * Polls an attached camera for frames in an endless loop and turns each reply into UI and recorder
 * work. Each frame is decoded into a Bitmap and rotated by Constant.CAMERA_ROTATE. While
 * Constant.IS_RECODER_VIDEO is set, the frame is handed to the recorder. It is then posted to the
 * main frame's camera handler, or to the bound handler if that is null. The same poll reports
 * online/offline transitions to a delegate and turns the device's take and zoom flags into handler
 * messages. setLoopThreadRotationParametes must run before start, since the loop uses the handler
 * and data object unchecked, and setRunning(false) ends the loop.
 */
package com.ixvovo.application.homepage.handler;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.serenegiant.usb.Video;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.logmanage.LogWD;
import com.ixvovo.application.mainframe.MainFrameHandleInstance;
import com.ixvovo.application.recoder.I4seasonRecoderInstanse;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.videolan.libvlc.Media;

/**
 * Because this is a Thread kept as one shared instance, it can be started only once; a second
 * start throws IllegalThreadStateException.
 */
public class LoopThreadRotation extends Thread {
    /**
     * Called only when CURRENT_DEVICE_STATUS changes, so a run of good frames or of failures gives
     * one callback each.
     */
    private DeviceStatusDelegate deviceStatusDelegate;//代理
    public interface DeviceStatusDelegate {
        public void deviceStatusChange(int deviceStatus);
    }
    public final static  int ONLINE_STATUS = 0;//在线状态
    public final static  int OFFLINE_STATUS = 1;//离线状态，默认离线状态
    /**
     * Starts offline, so the first successful frame produces the ONLINE callback.
     */
    public int CURRENT_DEVICE_STATUS=OFFLINE_STATUS;//设备状态
    private Handler mHandler;

    private Media media;

    /**
     * Codes sent to mHandler; the loop also sends the literal codes 5 (capture) and 7 (record
     * toggle), and 120 to the camera handler.
     */
    public static final int REFLASH_IMAGE_SHOW = 100;
    public static final int TAKE_VIDEO_RECODER_ERROR = 101;
    public static final int DEVICE_OFFLINE = 102;
    public static final int IMAGE_ZOOM_SMALL = 301;
    public static final int IMAGE_ZOOM_BIG = 302;


    private static   LoopThreadRotation instance;
    private static Lock mLock = new ReentrantLock();
    /**
     * The null check is repeated inside the lock so two threads racing past the first check still
     * create one instance.
     */
    public static LoopThreadRotation getInstance() {
        if(instance==null){
            mLock.lock();
            if(instance==null){
                instance = new LoopThreadRotation();
            }
            mLock.unlock();
        }
        return instance;
    }

    private byte[] newByte = new byte[1024 * 200];

    private AOADeviceCameraData aoaDeviceCameraData;

    /**
     * True while the record key is up; it lets a held key send one toggle on press and one on
     * release.
     */
    private boolean mDevViceoFirstClick = true;
  public  void setDeviceStatusDelegate(DeviceStatusDelegate delegate){
      this.deviceStatusDelegate=delegate;
    }
    private LoopThreadRotation(){

    }

    /**
     * Both values are used by acceptImageData without null checks, so this must be called before
     * the thread starts.
     */
    public void setLoopThreadRotationParametes(Handler mHandler,AOADeviceCameraData aoaDeviceCameraData) {
        this.mHandler = mHandler;
        this.aoaDeviceCameraData = aoaDeviceCameraData;
    }

    /**
     * Volatile so that setRunning(false) from another thread is seen; the loop stops after the
     * poll in progress.
     */
    private volatile boolean isRunning = true;

    private boolean mIsStart = false;


    @Override
    public void run() {
        // Set once and never cleared, so ismIsStart reports whether run has ever begun.
        mIsStart = true;
        try {
            while(isRunning) {
                try {
                    // Errors, including OutOfMemoryError, are logged per poll and the loop
                    // continues with the next request.
                    acceptImageData();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogWD.writeMsg(e);
                } catch (OutOfMemoryError E) {
                    LogWD.writeMsg(E);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 接受图像数据
     */
    private void acceptImageData() {
        int errCode;
        LogWD.writeMsg(this, 2, "请求画面");
        // Both calls fill aoaDeviceCameraData in place; the flag picks the wifi or the wired path.
        if (!Constant.IS_WIFI_CAMERA) {
            errCode = UStorageDeviceCommandAPI.getInstance().cameraGet(
                    aoaDeviceCameraData);
        } else {
            errCode = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(
                    aoaDeviceCameraData);
        }
        LogWD.writeMsg(this, 2, "请求画面 errCode: "
                + errCode);
        // Positive means a reply arrived, 0 means nothing yet (retry after 20 ms), negative means
        // the link is down (retry after 500 ms).
        if (errCode > 0) {
            if (aoaDeviceCameraData.data == null) {
                LogWD.writeMsg(this, 2, "没有数据");
                SystemClock.sleep(10);// 10毫秒
            } else {///成功回调一次---》更新设备状态为在线
                // Skipped when Constant.IS_OTGCAMERA_HIGH is set. With no handler bound, the frame
                // is dropped right after the status change.
                if (deviceStatusDelegate != null&&CURRENT_DEVICE_STATUS==OFFLINE_STATUS&&!Constant.IS_OTGCAMERA_HIGH) {
                    CURRENT_DEVICE_STATUS=ONLINE_STATUS;
                    deviceStatusDelegate.deviceStatusChange(ONLINE_STATUS);
                    if(mHandler==null){
                        return;
                    }
                }
                // Message 5 is sent for every polled frame that carries take 1 or 3, not only on
                // the first one.
                if ((aoaDeviceCameraData.take == 1) ||aoaDeviceCameraData.take == 3) {
                    LogWD.writeMsg(this,2, "物理拍摄按键按下");
                    Message message = Message.obtain();
                    message.what = 5;
                    mHandler.sendMessage(message);
                }
                // Example: take values 2, 2, 2, 0 send message 7 on the first 2 only. The 0 sends
                // a second 7 only if recording is on, which stops it.
                if (aoaDeviceCameraData.take == 2||aoaDeviceCameraData.take == 3) {
                    LogWD.writeMsg(this,2, "物理录制按键按下 2|3:  "+ aoaDeviceCameraData.take);
                    Log.d("CameraDebug","物理录制按键按下 2|3: "+ aoaDeviceCameraData.take);
                    if (mDevViceoFirstClick == true) {
                        Message message = Message.obtain();
                        message.what = 7;
                        mHandler.sendMessage(message);
                    }
                    mDevViceoFirstClick = false;

                }
                if (aoaDeviceCameraData.take == 0) {
                    if (mDevViceoFirstClick == false&& Constant.IS_RECODER_VIDEO) {
                        LogWD.writeMsg(this,2, "物理录制按键按下  0");
                        Log.d("CameraDebug","物理录制按键按下 0");

                        Message message = Message.obtain();
                        message.what = 7;
                        mHandler.sendMessage(message);

                    }
                    mDevViceoFirstClick = true;
                }

                // Zoom messages are sent for every frame carrying the flag, so a held key repeats
                // once per poll.
                if (aoaDeviceCameraData.zoom == 1) {
                    LogWD.writeMsg(this,2, "缩小");
                    mHandler.sendEmptyMessage(IMAGE_ZOOM_SMALL);
                }
                if (aoaDeviceCameraData.zoom == 2) {
                    LogWD.writeMsg(this,2, "放大");
                    mHandler.sendEmptyMessage(IMAGE_ZOOM_BIG);
                }
                // A frame that fails to decode gives null, and getWidth then throws; run logs it
                // and the frame is skipped.
                Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
                // The recording size follows the rotated frame, so a 640x480 frame rotated 90
                // degrees records as 480x640.
                Constant.RECODER_VIDEO_WIDTH = bitmap.getWidth();
                Constant.RECODER_VIDEO_HEIGHT = bitmap.getHeight();
                videoRecorder(bitmap);
                // Only one receiver gets the bitmap: the main frame's camera handler takes
                // precedence over mHandler.
                Handler mCameraHandler= MainFrameHandleInstance.getInstance().getmCameraHandler();
                if(mCameraHandler!=null){
                    Message message=Message.obtain();
                    message.what=120;
                    message.obj=bitmap;
                    mCameraHandler.sendMessage(message);
                }else{
                        Message message = Message.obtain();
                        message.what = REFLASH_IMAGE_SHOW;
                        message.obj = bitmap;
                        mHandler.sendMessage(message);
                }
            }
        } else if (errCode == 0) {
            SystemClock.sleep(20);// 20毫秒
        } else if (errCode < 0) {
            LogWD.writeMsg(this,16, "wifi掉线");
            if (deviceStatusDelegate != null&&CURRENT_DEVICE_STATUS==ONLINE_STATUS) {
                CURRENT_DEVICE_STATUS=OFFLINE_STATUS;
                deviceStatusDelegate.deviceStatusChange(OFFLINE_STATUS);
            }
            SystemClock.sleep(500);
        }
    }

    /**
     * 尝试录制
     * @param bitmap
     */
    private void videoRecorder(Bitmap bitmap){
        LogWD.writeMsg(this, 16, "videoRecorder: "+ Constant.IS_RECODER_VIDEO);
        if(Constant.IS_RECODER_VIDEO){
            I4seasonRecoderInstanse.getInstance().addRecoderFrame(bitmap);
        }
    }
    /**
     * 发送录制数据
     * @param bitData
     */
    private void sendRecoderData(byte[] bitData) {
        if(Constant.IS_RECODER_VIDEO){
            if(Constant.IS_RECODER_DATA==0){
                Constant.IS_RECODER_DATA=1;

                int errCode=0;
                Video.getInstance().setRawYuv(bitData);
                LogWD.writeMsg(this, 16, "jpeg2videoWrite errCode: "+errCode);
            }else{
                Constant.IS_RECODER_DATA=0;
            }
        }



    }

    //byte[]转bitmap
    public Bitmap byteToBitmap(byte[] byteArray) {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inSampleSize = 1;
        Bitmap bm = null;
        InputStream stream = new ByteArrayInputStream(byteArray);
        SoftReference<Bitmap> softReference = new SoftReference<Bitmap>(
                BitmapFactory.decodeStream(stream, null, option));
        bm = softReference.get();
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Constant.CAMERA_ROTATE == 0.0f ? bm : rotateBitmap(bm,
                Constant.CAMERA_ROTATE);
    }

    //旋转bitmap
    private Bitmap rotateBitmap(Bitmap bb, float angel) {
        if (bb == null) {
            return null;
        }
        int width = bb.getWidth();
        int height = bb.getHeight();
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.setRotate(angel);
        Bitmap newBitmap = Bitmap.createBitmap(bb, 0, 0, width, height,
                rotateMatrix, false);
        // createBitmap can hand back the source itself when the transform changes nothing.
        // Recycling it then would invalidate the returned bitmap.
        if (newBitmap.equals(bb)) {
            return newBitmap;
        }
        bb.recycle();
        return newBitmap;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    /**
     * The config query runs on its own thread, so it does not block the caller; the result is
     * only logged, and only on errCode 0.
     */
    public void setMedia(Media media) {
        this.media = media;
        new Thread() {
            @Override
            public void run() {
                try {
                    AOADeviceCameraConfig config = new AOADeviceCameraConfig();
                    int errCode = UStorageDeviceModule.getInstance().gStorageCommandHandle
                            .cameraConfigGet(config, Constant.CAMERA_MARK);
                    if (errCode == 0) {
                        LogWD.writeMsg(this, 2, "yuv转化初始化： "
                                + errCode + config.wWidth + " " + config.wHeight);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public AOADeviceCameraData getAoaDeviceCameraData() {
        return aoaDeviceCameraData;
    }

    public void setAoaDeviceCameraData(AOADeviceCameraData aoaDeviceCameraData) {
        this.aoaDeviceCameraData = aoaDeviceCameraData;
    }

    public boolean ismIsStart() {
        return mIsStart;
    }

    public boolean ismDevViceoFirstClick() {
        return mDevViceoFirstClick;
    }
}
