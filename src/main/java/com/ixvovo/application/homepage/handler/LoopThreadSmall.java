/*
 * Draws camera frames straight onto a SurfaceView's surface from a polling loop. Each pass holds
 * the SurfaceHolder's monitor and asks the device for a frame over the wired or the wifi call. It
 * decodes the frame at half resolution, clears the canvas and draws the frame at the top-left. A
 * pressed capture key (take 1) is posted to the handler as message 5 along with the data object.
 * isRunning starts false, so setRunning(true) must come before start, and setmHandler must be
 * called before a capture press can arrive.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.logmanage.LogWD;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.i4seasonUtil.Constant;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.videolan.libvlc.Media;

public class LoopThreadSmall extends Thread {
    /**
     * Only stored and returned here; drawing does not read it.
     */
    private boolean isLand;

    private Media media;

    private Handler mHandler;

    private AOADeviceCameraData aoaDeviceCameraData;

    private byte[] newByte = new byte[1024 * 200];

    private SurfaceHolder surfaceHolder;

    private volatile boolean isRunning;

    private Context context;

    /**
     * Display size read once in the constructor; later rotation does not update it.
     */
    private int srceenWidth;

    private int srceenHeight;

    private Paint paint;

    public LoopThreadSmall(SurfaceHolder surfaceHolder, Context context) {
        this.aoaDeviceCameraData = new AOADeviceCameraData();
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        // With this false, run returns at once unless setRunning(true) is called before start.
        this.isRunning = false;
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        this.srceenWidth = wm.getDefaultDisplay().getWidth();
        this.srceenHeight = wm.getDefaultDisplay().getHeight();
        paint = new Paint();
    }

    @Override
    public void run() {
        try {
            while (isRunning) {
                // Locking the holder keeps other code that locks the same holder from running
                // during a draw.
                synchronized (surfaceHolder) {
                    doDraw();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doDraw() {
        int errCode;
        LogWD.writeMsg(this, 8, "请求画面");
        if (!Constant.IS_WIFI_CAMERA) {
            errCode = UStorageDeviceCommandAPI.getInstance().cameraGet(
                    aoaDeviceCameraData);
        } else {
            errCode = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(
                    aoaDeviceCameraData);
        }

        // Only an errCode above 0 (a frame) draws here; any other code returns with no sleep, so
        // the loop retries at once.
        if (errCode > 0) {
            if (aoaDeviceCameraData.data == null) {
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "没有数据");
                SystemClock.sleep(10);// 10毫秒
            } else {
                // Locks the whole surface. Every path below posts the canvas back, so the surface
                // is not left locked.
                Canvas canvas = surfaceHolder.lockCanvas(null);
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2,
                        "aoaDeviceCameraData.data.length："
                                + aoaDeviceCameraData.data.length);
                if (aoaDeviceCameraData.take == 1) {
                    com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2,
                            "物理拍摄按键按下");
                    Message message = Message.obtain();
                    message.what = 5;
                    // The object passed is the one this thread refills on the next poll, so the
                    // receiver sees whatever it holds when it handles the message.
                    message.obj = aoaDeviceCameraData;
                    mHandler.sendMessage(message);
                }
                // In this class the call only toggles the recording flag; the bytes are not used.
                sendRecoderData(aoaDeviceCameraData.data);
                Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
                // A frame that does not decode is skipped: the canvas goes back unchanged.
                if (bitmap == null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    return;
                }
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "转化完成");
                com.ixvovo.application.logmanage.LogWD.writeMsg(this, 2, "width: "
                        + bitmap.getWidth() + "---height" + bitmap.getHeight());
                // Clearing with SRC mode erases the previous frame, so a smaller frame leaves no
                // remnants around it.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC);
                // Drawn unscaled at the origin; a 1280x720 frame arrives here as 640x360 because
                // of the half-size decode.
                canvas.drawBitmap(bitmap, 0, 0, paint);
                surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Flips IS_RECODER_DATA between 0 and 1 on each frame while recording; the data argument is
     * not read.
     */
    private void sendRecoderData(byte[] bitData) {
        if (Constant.IS_RECODER_VIDEO) {
            if (Constant.IS_RECODER_DATA == 0) {
                Constant.IS_RECODER_DATA = 1;
            } else {
                Constant.IS_RECODER_DATA = 0;
            }
        }
    }

    // byte[]转bitmap
    public Bitmap byteToBitmap(byte[] byteArray) {
        // Returns null when the bytes cannot be decoded, which doDraw treats as a frame to skip.
        BitmapFactory.Options option = new BitmapFactory.Options();
        // 只加载原来的一半
        option.inSampleSize = 2;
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
        return bm;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        // Volatile so a stop request from another thread ends the loop after the current frame.
        this.isRunning = isRunning;
    }

    public boolean isLand() {
        return isLand;
    }

    public void setLand(boolean isLand) {
        this.isLand = isLand;
    }

    /**
     * The config query runs on its own thread, so it does not block the caller; its result is
     * dropped.
     */
    public void setMedia(Media media) {
        this.media = media;
        new Thread() {
            @Override
            public void run() {
                AOADeviceCameraConfig config = new AOADeviceCameraConfig();
                UStorageDeviceModule.getInstance().gStorageCommandHandle
                        .cameraConfigGet(config, Constant.CAMERA_MARK);
            };
        }.start();
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

}
