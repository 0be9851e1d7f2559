/*
 * Reports app and phone details, and checks a device serial number, against a statistics server
 * through NoHttp POST requests, and stores the server's answers in SpUtils preferences. Both
 * requests send a UUID: the phone's MAC address without colons, followed by a random string.
 * acceptAndUploadServer keeps that string both as a file name under the app's storage folder and
 * in the SERVER_RANDOM preference, and restores whichever copy is missing. The report's reply sets
 * the advert and hotfix switches and resets a failure counter; each failed report increments that
 * counter, and the next report sends it as FailTimes. The serial check stores an availability flag
 * keyed by the serial itself, together with a timestamp.
 */
package com.ixvovo.application.serverstatistics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ixvovo.application.Language.Strings;
import com.ixvovo.application.i4seasonUtil.AppPathInfo;
import com.ixvovo.application.i4seasonUtil.Constant;
import com.ixvovo.application.i4seasonUtil.GetPhoneMac;
import com.ixvovo.application.i4seasonUtil.SpUtils;
import com.ixvovo.application.logmanage.LogWD;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ServerStatisticsInstance {
    /**
     * The statistics and licence server. Runs and tests point it at a server on this machine.
     */
    public static String SERVER_URL = "http://www.stats-server.example";
    /**
     * Created lazily by getInstance; mLock guards its creation.
     */
    private static ServerStatisticsInstance instance;
    private static Lock mLock = new ReentrantLock();
    private ServerStatisticsInstance() {
    }

    /**
     * Checks instance both before and after taking mLock. Once the object exists, callers skip the
     * lock, and the second check under the lock stops two racing callers from each building one.
     */
    public static ServerStatisticsInstance getInstance() {
        if (instance == null) {
            mLock.lock();
            if (instance == null) {
                instance = new ServerStatisticsInstance();
            }
            mLock.unlock();
        }
        return instance;
    }

    /**
     * Set at the start of acceptAndUploadServer, which returns at once while it is true. It is
     * cleared only on the empty-UUID path, so otherwise a report goes out at most once per
     * instance.
     */
    private boolean isUploadData = false;


    public void acceptAndUploadServer(Context context) {
        if(isUploadData){
            return;
        }
        isUploadData=true;
        final SpUtils spUtils = new SpUtils(context);
        String mobVer = Build.VERSION.RELEASE;
        final String appVer = getAppVersion(context);
        final String AppName = Strings.getAppName(context);
        String model = Build.MODEL;
        String brand = Build.BRAND;

        String macStr = GetPhoneMac.recupAdresseMAC(context);
        String macOther = macStr.replace(":", "");
        // The file on storage is checked first, then the preference, and only then is a new string
        // made.
        String random = getRondomString2SdCard();
        // With no file, the value comes from the preference or is freshly made and stored. It is
        // then written back as a file name so the next run finds it on storage.
        if (TextUtils.isEmpty(random)) {
            random = spUtils.getString(Constant.SERVER_RANDOM, "");
            if (TextUtils.isEmpty(random)) {
                random = getRandomStraing();
                spUtils.putString(Constant.SERVER_RANDOM, random);

            }
            writeRondomFile(random);
        } else {
            // The file's value wins and is copied into the preference, so uploadLisenseAndSn,
            // which reads only the preference, sends the same UUID.
            spUtils.putString(Constant.SERVER_RANDOM, random);
        }
        // Example: MAC "AA:BB:CC:DD:EE:FF" with random "12345678901234567890" gives
        // "AABBCCDDEEFF12345678901234567890".
        String UUID = macOther + random;
        if (TextUtils.isEmpty(UUID)) {
            isUploadData=false;
            return;
        }

        // The number of failed reports since the last successful reply, sent as text with this
        // report.
        int uploadFaitTime = spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0);
        String fail = uploadFaitTime + "";

        RequestQueue requestQueue = NoHttp.newRequestQueue();
        Request<String> request = NoHttp.createStringRequest(SERVER_URL + "/api/report/app/status", RequestMethod.POST);
        request.add("MobVer", mobVer);
        request.add("AppVer", appVer);
        request.add("AppName", AppName);
        request.add("UUID", UUID);
        request.add("MobVendor",brand);
        request.add("MobModel",model);
        request.add("MobType","Android");

        request.add("FailTimes", fail);
        // The "what" value 1 tags this request for the listener. The callbacks capture spUtils and
        // write the results when the queue delivers a response.
        requestQueue.add(1, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                try {
                    String responseStr = response.get();
                    // Gson maps the JSON fields ShowAd and HotUpdate by name.
                    SeaverStatistics seaverStatistics = new Gson().fromJson(responseStr, SeaverStatistics.class);
                    // An empty answer parses to null and changes nothing.
                    if (seaverStatistics == null) {
                        return;
                    }
                    // Only the value 1 turns a switch on; any other number turns it off. A parsed
                    // reply also resets the failure counter.
                    spUtils.putBoolean(Constant.ADVERT_SWITCH, (seaverStatistics.ShowAd == 1));
                    spUtils.putBoolean(Constant.HOTFIX_SWITCH, (seaverStatistics.HotUpdate == 1));
                    spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL, 0);


                } catch (JsonSyntaxException e) {
                    // Malformed JSON leaves both switches and the counter unchanged.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {
                // Rereads the stored count rather than the value that was sent, so each failure
                // adds exactly one to whatever is stored now.
                int uploadFaitTime = spUtils.getInt(Constant.ADVERT_UPLOAD_FAIL, 0);
                uploadFaitTime += 1;
                spUtils.putInt(Constant.ADVERT_UPLOAD_FAIL,uploadFaitTime);
            }

            @Override
            public void onFinish(int what) {
            }
        });


    }

    /**
     * Stores the value as the name of an empty file. If a file with that name already exists,
     * createNewFile leaves it as it is.
     */
    private void writeRondomFile(String display) {
        String hidden_file = AppPathInfo.app_sdcard + AppPathInfo.hide_folder;
        try {
            File file = new File(hidden_file);
            if (!file.exists()) {
                file.mkdirs();
            }
            File hiddenFile = new File(hidden_file + File.separator + display);
            hiddenFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the name of the first entry that listFiles gives, or "" when the folder is absent or
     * empty. listFiles has no fixed order, so with several files any one of them may be returned.
     */
    private String getRondomString2SdCard() {
        String hidden_file = AppPathInfo.app_sdcard + AppPathInfo.hide_folder;
        File file = new File(hidden_file);
        if (file.exists()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                File file1 = files[0];
                return file1.getName();
            }else{
                return "";
            }
        }else{
        return "";
        }
    }


    /**
     * Sends the serial with the same UUID scheme. It reads the random part only from the
     * preference and, if that is missing, makes and stores a new one without writing the file.
     */
    public void uploadLisenseAndSn(Context context, final String sn) {

        final SpUtils spUtils = new SpUtils(context);
        String mac = GetPhoneMac.recupAdresseMAC(context);
        String macOther = mac.replace(":", "");
        String random = spUtils.getString(Constant.SERVER_RANDOM, "");
        if (TextUtils.isEmpty(random)) {
            random = getRandomStraing();
            spUtils.putString(Constant.SERVER_RANDOM, random);

        }
        String UUID = macOther + random;
        // acceptDevice may return null when nothing is attached.
        UsbDevice usbDevice = acceptDevice(context);
        String usbString = "";
        try{
            // A NoSuchMethodError leaves DevMode empty; getProductName exists only from API 21.
            // Any other exception, such as the NullPointerException from a missing device, sends
            // "error".
            usbString = usbDevice.getProductName();
        }catch (NoSuchMethodError ex){

        }catch (Exception e){
            e.printStackTrace();
            usbString="error";
        }

        final String AppName = Strings.getAppName(context);


        RequestQueue requestQueue = NoHttp.newRequestQueue();
        Request<String> request = NoHttp.createStringRequest(SERVER_URL + "/api/report/dev/check", RequestMethod.POST);
        request.add("SN", sn);
        request.add("UUID", UUID);
        request.add("DevMode", usbString);
        request.add("AppName", AppName);
        // The "what" value 2 tags this check.
        requestQueue.add(2, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {

                String responseStr = response.get();
                SeaverStatistics seaverStatistics = new Gson().fromJson(responseStr, SeaverStatistics.class);
                if (seaverStatistics == null) {
                    return;
                }
                // The serial string itself is the preference key, so each serial keeps its own
                // flag. The flag is true only when Available is 1.
                spUtils.putBoolean(sn, (seaverStatistics.Available == 1));
                spUtils.putLong(Constant.LICENSE_UPLOAD_TIME,System.currentTimeMillis());


            }

            @Override
            public void onFailed(int what, Response<String> response) {
            }

            @Override
            public void onFinish(int what) {
            }
        });


    }


    /**
     * Returns the first device from iterating the manager's map, or null when no device is
     * attached. HashMap iteration order is unspecified, so with several devices any one may come
     * back.
     */
    private UsbDevice acceptDevice(Context context) {
        UsbDevice device = null;
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        if (deviceList.size() > 0) {
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            while (deviceIterator.hasNext()) {
                device = deviceIterator.next();
                return device;

            }
        }
        return device;
    }


    /**
     * 获取应用版本号
     */
    private String getAppVersion(Context context) {
        // Returns versionName of this app's own package, or "" after logging when the lookup
        // throws.
        String pkName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            pkName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogWD.writeMsg(e);
            pkName = "";
        }
        return pkName;

    }

    /**
     * Builds 20 characters, each a decimal digit. Math.random() lies in [0,1), so times 10 and
     * truncated it gives 0 to 9; for example, 0.73 becomes 7.
     */
    private String getRandomStraing() {
        String random = "";
        for (int i = 0; i < 20; i++) {
            random += String.valueOf((int) (Math.random() * 10));

        }
        return random;
    }


}
