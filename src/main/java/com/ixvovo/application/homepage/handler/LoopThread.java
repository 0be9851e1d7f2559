/*
 * Runs a loop that, while the running flag is set, polls the camera SDK for a frame over USB or
 * Wi-Fi depending on Constant.IS_WIFI_CAMERA, turns the physical button state in each frame into
 * messages for a Handler, decodes and rotates the frame as a bitmap, and draws it scaled and
 * centred on the SurfaceHolder's canvas. Drawing geometry depends on the screen size read once in
 * the constructor, the isLand flag and static fields in Constant (rotation, zoom, pan offsets),
 * and the loop also writes some of them back. setRunning(true) has to come before start() or run()
 * ends at once, and setmHandler has to be called before any button press reaches the loop.
 */
package com.ixvovo.application.homepage.handler;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.jni.AOADeviceHandle.AOADeviceCameraConfig;
import com.jni.AOADeviceHandle.AOADeviceCameraData;
import com.jni.UStorageDeviceModule;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.UtilTools;
import com.ixvovo.application.logmanage.LogWD;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;

import org.videolan.libvlc.Media;

/**
 * 循环解析数据的线程
 */
public class LoopThread extends Thread {
    
    
    private SurfaceHolder surfaceHolder;
    /**
     * volatile so that setRunning from another thread is seen by the polling loop.
     */
    private volatile boolean isRunning;
    private Context context;
    private Paint paint;
    private int srceenWidth, srceenHeight;
    private boolean isLand;
    private Media media;//视频对象
    private Handler mHandler;
    /**
     * True while the record button is up: the next frame with take 2 or 3 sends a start request,
     * and once false a frame with take 0 while recording sends the stop request.
     */
    private boolean mDevViceoFirstClick = true;//录制按键是否为首次按下

    //相机数据
    private AOADeviceCameraData aoaDeviceCameraData = new AOADeviceCameraData();
    private byte[] newByte = new byte[204800];


    /**
     * Screen width and height are read only here, so later display changes do not reach the
     * drawing code.
     */
    public LoopThread(SurfaceHolder surfaceHolder, Context context) {
        this.surfaceHolder = surfaceHolder;
        this.context = context;
        this.isRunning = false;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        srceenWidth = wm.getDefaultDisplay().getWidth();
        srceenHeight = wm.getDefaultDisplay().getHeight();
        paint = new Paint();
    }

    @Override
    public void run() {
        try {
            // The flag is checked once per frame, so stopping takes effect after the current
            // doDraw returns; any exception also ends the loop, since the try wraps the whole
            // while.
            while (isRunning) {
                // Each frame is drawn while holding the holder's monitor, so other code that
                // synchronizes on the same holder cannot interleave with it.
                synchronized (surfaceHolder) {
                    doDraw();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doDraw() {
        com.filemanagersdk.logmanage.LogWD.writeMsg(this, 8, "请求画面");
        int nRetNum = 0;
        if (!Constant.IS_WIFI_CAMERA) {

            //poll
            nRetNum = UStorageDeviceCommandAPI.getInstance().cameraGet(aoaDeviceCameraData);
        } else {
            nRetNum = UStorageDeviceCommandAPI.getInstance().cameraWifiGet(aoaDeviceCameraData);
        }


        // A result above 0 is a frame and draws. Any other result returns at once and the loop
        // polls again without sleeping.
        if (nRetNum > 0) { // 輪詢
            // A frame without data waits 10 ms before the next poll.
            if (aoaDeviceCameraData.data == null) {
                LogWD.writeMsg(this, 2, "没有数据");
                SystemClock.sleep(10);
            } else {
                // Locks the whole surface; it is posted back either after a failed decode or after
                // drawing.
                Canvas canvas = surfaceHolder.lockCanvas(null);
                LogWD.writeMsg(this, 2, "aoaDeviceCameraData.data.length：" + aoaDeviceCameraData.data.length);
                // take 1 and 3 count as a capture press, take 2 and 3 as a record press; message 5
                // carries the shared data field itself, not a copy.
                if (aoaDeviceCameraData.take == 1 || aoaDeviceCameraData.take == 3) {
                    LogWD.writeMsg(this, 2, "物理拍摄按键按下");
                    Message message = Message.obtain();
                    message.what = 5;
                    message.obj = aoaDeviceCameraData;
                    mHandler.sendMessage(message);
                }
                // poll 录制数据
                if (aoaDeviceCameraData.take == 2 || aoaDeviceCameraData.take == 3) {
                    LogWD.writeMsg(this, 2, "物理录制按键按下");

                    // Only the first frame of a press sends code 7: take 2, 2, 2 sends one
                    // message, and the flag stays false until a frame with take 0.
                    if (mDevViceoFirstClick) {//录制请求
                        Message message = Message.obtain();
                        message.what = 7;
                        mHandler.sendMessage(message);
                    }
                    mDevViceoFirstClick = false;
                }
                // 物理按键摁松开
                if (aoaDeviceCameraData.take == 0) {
                    // The same code 7 is used for the stop request, sent only when a press was
                    // seen and Constant.IS_RECODER_VIDEO is set.
                    if (mDevViceoFirstClick != true && Constant.IS_RECODER_VIDEO == true) {//停止录制
                        LogWD.writeMsg(this, 2, "物理录制按键按下");
                        Message message = Message.obtain();
                        message.what = 7;
                        mHandler.sendMessage(message);
                    }
                    mDevViceoFirstClick = true;
                }

                sendRecoderData(aoaDeviceCameraData.data);

                Bitmap bitmap = byteToBitmap(aoaDeviceCameraData.data);
                // A frame that does not decode is skipped: the canvas goes back unchanged.
                if (bitmap == null) {
                    surfaceHolder.unlockCanvasAndPost(canvas);
                    return;
                }
                LogWD.writeMsg(this, 2, "转化完成");
                int bitmapwidth = bitmap.getWidth();
                int bitmapheight = bitmap.getHeight();

                //保存录制分辨率，旋转90度或270度时宽高互换
                if (Constant.CAMERA_ROTATE_TIMES == 0 || Constant.CAMERA_ROTATE_TIMES == 2) {
                    Constant.RECODER_VIDEO_WIDTH = bitmapwidth;
                    Constant.RECODER_VIDEO_HEIGHT = bitmapheight;
                } else if (Constant.CAMERA_ROTATE_TIMES == 1 || Constant.CAMERA_ROTATE_TIMES == 3) {
                    Constant.RECODER_VIDEO_WIDTH = bitmapheight;
                    Constant.RECODER_VIDEO_HEIGHT = bitmapwidth;
                }


                LogWD.writeMsg(this, 2, "srceenHeight" + srceenHeight + "---width: " + bitmapwidth + "---height" + bitmapheight);
                // 横屏旋转时按屏幕高度缩放
                if (Constant.IS_ROTATE_LAND) {
                    bitmapwidth = (int) (bitmapwidth * UtilTools.getRoundDecimal(srceenHeight, bitmapheight, 4));
                    bitmapheight = (int) (bitmapheight * UtilTools.getRoundDecimal(srceenHeight, bitmapheight, 4));
                    LogWD.writeMsg(this, 2, "width: " + bitmapwidth + "---height" + bitmapheight);
                }
                //画面的缩放情况
                float roateX = 0.0f, roateY = 0.0f;
                // Zoom above 1 enlarges the frame and applies the stored pan offsets; otherwise
                // the offsets are reset so a later zoom starts centred.
                if (Constant.CAMERA_SCALING > 1) {
                    bitmapwidth = (int) (bitmapwidth * Constant.CAMERA_SCALING);
                    bitmapheight = (int) (bitmapheight * Constant.CAMERA_SCALING);
                    roateX = Constant.roateX;
                    roateY = Constant.roateY;
                } else {
                    Constant.roateX = 0.0f;
                    Constant.roateY = 0.0f;
                }

                // SRC mode with a transparent colour wipes the previous frame so the bars around a
                // smaller picture do not keep old pixels.
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.SRC); //清除画布


                // Width-fit factor from screen width and the possibly already scaled bitmap width,
                // rounded to 4 places; the branches below compare the zoom against it plus a 0.1
                // margin.
                double roundDecimal = UtilTools.getRoundDecimal(srceenWidth, bitmapwidth, 4);
                // In landscape, unless zoomed past the fit, the frame fills the full width and is
                // centred vertically, with no pan; e.g. with a factor of 1.5, a 720 high frame
                // becomes 1080 and on a 1080 high screen its top is (1080 - 1080) / 2 = 0.
                if (isLand && !(Constant.CAMERA_SCALING > roundDecimal + 0.1)) {
                    LogWD.writeMsg(this, 2, "roundDecimal: " + roundDecimal);
                    bitmapheight = (int) (bitmapheight * roundDecimal);
                    LogWD.writeMsg(this, 2, "width: " + bitmapwidth + "---height" + bitmapheight);
                    canvas.drawBitmap(bitmap, null, new RectF(0, (srceenHeight - bitmapheight) / 2, srceenWidth, bitmapheight + (srceenHeight - bitmapheight) / 2), paint);
                } else if (Constant.IS_ROTATE_LAND) {//横屏旋转
                    LogWD.writeMsg(this, 2, "roundDecimal: " + roundDecimal);
                    LogWD.writeMsg(this, 2, "srceenWidth: " + srceenWidth + "---srceenHeight" + srceenHeight);
                    LogWD.writeMsg(this, 2, "width: " + bitmapwidth + "---height" + bitmapheight);

                    // A frame shorter than the screen and not zoomed past the fit is stretched to
                    // the full screen height and centred horizontally, shifted by the pan offsets.
                    if (srceenHeight > bitmapheight && (Constant.CAMERA_SCALING < roundDecimal + 0.1 || Constant.CAMERA_SCALING <= 1)) {
                        canvas.drawBitmap(bitmap, null, new RectF((srceenWidth - bitmapwidth) / 2 + roateX, 0 + roateY, (srceenWidth + bitmapwidth) / 2 + roateX, srceenHeight + roateY), paint);
                        LogWD.writeMsg(this, 2, "111Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING + "---roundDecimal: " + roundDecimal);
                    } else {
                        // Otherwise it is centred both ways at its scaled size; the bottom edge
                        // equals (srceenHeight + bitmapheight) / 2 apart from integer rounding.
                        canvas.drawBitmap(bitmap, null, new RectF((srceenWidth - bitmapwidth) / 2 + roateX, (srceenHeight - bitmapheight) / 2 + roateY, (srceenWidth + bitmapwidth) / 2 + roateX, (bitmapheight - srceenHeight) / 2 + srceenHeight + roateY), paint);
                        LogWD.writeMsg(this, 2, "222Constant.CAMERA_SCALING: " + Constant.CAMERA_SCALING + "---roundDecimal: " + roundDecimal);
                    }
                } else if ((srceenWidth > bitmapwidth && Constant.CAMERA_SCALING < roundDecimal + 0.1) || (srceenWidth < bitmapwidth && Constant.CAMERA_SCALING <= 1)) {
                    LogWD.writeMsg(this, 2, "roundDecimal: " + roundDecimal);
                    bitmapheight = (int) (bitmapheight * roundDecimal);
                    LogWD.writeMsg(this, 2, "srceenWidth: " + srceenWidth + "---srceenHeight" + srceenHeight);
                    LogWD.writeMsg(this, 2, "width: " + bitmapwidth + "---height" + bitmapheight);
                    LogWD.writeMsg(this, 2, "v: " + ((srceenHeight - bitmapheight) / 2 + roateY) + "---v1" + ((srceenHeight + bitmapheight) / 2 + roateY) + "---y" + roateY);
                    canvas.drawBitmap(bitmap, null, new RectF(0 + roateX, (srceenHeight - bitmapheight) / 2 + roateY, srceenWidth + roateX, (srceenHeight + bitmapheight) / 2 + roateY), paint);
                } else {
                    // Any other case draws the frame at its scaled size, centred and shifted by
                    // the pan offsets.
                    canvas.drawBitmap(bitmap, null, new RectF((srceenWidth - bitmapwidth) / 2 + roateX, (srceenHeight - bitmapheight) / 2 + roateY, (srceenWidth + bitmapwidth) / 2 + roateX, (srceenHeight + bitmapheight) / 2 + roateY), paint);
                }

                surfaceHolder.unlockCanvasAndPost(canvas); //结束锁定画图，并提交改变。
            }
        }
    }

    /**
     * 切换录制数据标志
     */
    private void sendRecoderData(byte[] data) {
        // While recording, the flag alternates 0, 1, 0, 1 across successive drawn frames.
        if (Constant.IS_RECODER_VIDEO) {
            if (Constant.IS_RECODER_DATA == 0) {
                Constant.IS_RECODER_DATA = 1;
            } else {
                Constant.IS_RECODER_DATA = 0;
            }
        }
    }

    //数组转换成bitmap
    public Bitmap byteToBitmap(byte[] imgByte) {
        // A sample size of 1 decodes at full resolution.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        InputStream input = new ByteArrayInputStream(imgByte);
        // decodeStream returns null for bytes that are not a decodable image, which doDraw handles
        // by skipping the frame; get() at once returns the strong reference it was built with.
        Bitmap bitmap = new SoftReference<Bitmap>(BitmapFactory.decodeStream(input, null, options)).get();
        try {
            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // CAMERA_ROTATE is passed to Matrix.setRotate as degrees, and 0 skips the extra bitmap
        // copy.
        if (Constant.CAMERA_ROTATE == 0) {
            return bitmap;
        }
        return rotateBitmap(bitmap, Constant.CAMERA_ROTATE);
    }

    //旋转图片
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        if (origin == null) {
            return null;
        }

        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        matrix.setRotate(alpha);
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        // createBitmap can return the source itself when nothing changes, so the source is
        // recycled only when a separate bitmap came back.
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }


    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }

    public boolean isLand() {
        return isLand;
    }

    public void setLand(boolean isLand) {
        this.isLand = isLand;
    }

    /**
     * The config query fills a new object that is local to the thread, so nothing from it is kept
     * in this class.
     */
    public void setMedia(Media media) {
        this.media = media;
        // The config query runs on its own thread, so the caller does not wait for the device.
        new Thread() {
            @Override
            public void run() {
                AOADeviceCameraConfig aoaDeviceCameraConfig = new AOADeviceCameraConfig();
                UStorageDeviceModule.getInstance().gStorageCommandHandle.cameraConfigGet(aoaDeviceCameraConfig, Constant.CAMERA_MARK);
            }
        }.start();
    }

    /**
     * Receives code 5 for a capture press and code 7 for record start and stop requests.
     */
    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }


}
