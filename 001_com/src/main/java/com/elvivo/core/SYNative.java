/*
 * Serves as a singleton bridge between the Cocos2d-x Lua layer and Android. Static entry points
 * mostly forward to the matching instance method and hand a string (often "1") back to Lua. init
 * must run first to store the activity, since almost every instance method dereferences it.
 * Results that arrive later are delivered by posting a Lua function call to the GL thread through
 * callbackLuaFunc or callbackLuaFuncNRelease. The class covers memory, battery and device queries,
 * a named local-notification list that is resent whole to LocalPushService after each change,
 * clipboard access, location, display metrics supplied by Lua, and a full-screen asset movie
 * player whose state lives in instance fields shared by UI-thread runnables and MediaPlayer
 * listeners.
 */
package com.elvivo.core;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class SYNative {
    /**
     * Holds the activity set by init; it is null before init and after Clean, and most instance
     * methods dereference it without a check.
     */
    private Cocos2dxActivity mContext = null;
    /**
     * Lua function id for memory warnings; 0 means none is registered.
     */
    private int mMemoryWarningFuncId = 0;
    /**
     * Lua function id for keyboard state changes; only values above 0 trigger a callback.
     */
    private int m_keyboardstateFunId = 0;

    /**
     * Both location fields are overwritten on every getLocation_ call.
     */
    private LocationManager locationManager;
    private String locationProvider;

    /*****视频播放*******/
    private SurfaceView m_sv = null;
    /**
     * Created in surfaceCreated, then stopped, released and set to null on completion, skip or a
     * setup failure.
     */
    private MediaPlayer m_mp = null;
    private String mvPath ;
    /**
     * True from onPrepared until teardown; the skip-button timer hides the button only while this
     * is true.
     */
    private boolean isplaying = false;
    /**
     * Cleared when a movie overlay is built and set again when the timer hides the skip button.
     */
    private boolean cancount = true;
    private View MovieLayout;
    private TextView m_tvstop;
    /**
     * One-shot Lua function id for the movie result; it is released after one report and then
     * reset to 0.
     */
    private int mvCompleteCallBack = 0;
    /**
     * Playback position in milliseconds to seek to when a new player is prepared; -1 means no
     * pending seek. Because it is static, it is shared across instances.
     */
    public static int pausePoint = -1;
    /**
     * Serves as both the Handler message code and the delay in milliseconds, so the skip button
     * hides after 10 seconds.
     */
    public static final int BUTTONTIMEUP = 10000;
    /**
     * A value of 1 shows the skip button; any other value hides it.
     */
    private int mvCanJump = 1;
    /****************/
    /**
     * 软键盘高度
     */
    private int mkeyBoardHeight = 0;
    /**
     * 导航条高度
     */
    private int mnaviHeight = 0;
    /**
     * 状态栏高度
     */
    private int mstatusHeight = 0;
    /**
     * 显示宽度
     */
    private int mtotalWidth = 640;
    /**
     * 显示高度
     */
    private int mtotalHeight = 960;

    /** 本地推送 **/
    private List<LocalPushData> mLocalPushDatas = new ArrayList<LocalPushData>();

    /**
     * getInstance creates this lazily and Clean resets it to null, so the next getInstance builds
     * a fresh object that needs init again.
     */
    private static SYNative s_Instance;

    /**
     * Must be called before any method that touches the activity; it also passes the app name to
     * LocalPushService through a static field.
     */
    public void init(Cocos2dxActivity context,String appname){
        mContext= context;
        LocalPushService.mAppname = appname;
    }

    public Cocos2dxActivity getContext() {
        return mContext;
    }

    public static SYNative getInstance() {
        if(s_Instance == null) {
            s_Instance = new SYNative();
        }
        return s_Instance;
    }

    /**
     * After this runs, updateNotification does nothing on the dropped object because of its null
     * checks.
     */
    public void Clean(){
        mLocalPushDatas = null;
        mContext = null;
        if(s_Instance != null) {
            s_Instance = null;
        }
    }

    /**
     * Lua bridge calls are posted to the GL thread. The function id stays registered, so the same
     * id can be called again later.
     */
    public void callbackLuaFunc(final int luaFunctionId, final String strResult){
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        luaFunctionId, strResult);
            }
        });
    }

    /**
     * Releases the id right after the call, making the callback one-shot; callers must not use the
     * id again.
     */
    public void callbackLuaFuncNRelease(final int luaFunctionId, final String strResult){
        mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                        luaFunctionId, strResult);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFunctionId);
            }
        });
    }
    public void setMemoryWarningFuncId(int funcId){
        this.mMemoryWarningFuncId = funcId;
    }

    /**
     * Sends an empty string, and only when an id has been registered.
     */
    public void ReceiveMemoryWarning(){
        if(mMemoryWarningFuncId!=0){
            callbackLuaFunc(mMemoryWarningFuncId,"");
        }
    }

    public static String startListenMemoryWarning(int functionId){
        SYNative.getInstance().setMemoryWarningFuncId(functionId);
        return "1";
    }



    /**
     * Reads the first line of /proc/meminfo and keeps its digits. For "MemTotal: 3881244 kB" this
     * gives 3881244, which times 1024 is 3974393856 bytes. Returns 0 when the file cannot be read.
     */
    public long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        long totalMemory = 0;


        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader reader = new BufferedReader(
                    fileReader, 8192);
            firstLine = reader.readLine();// 读取meminfo第一行，系统内存大小

            // 只保留数字部分，单位是KB
            String digits = "";
            // Every digit in the line is kept, in order, wherever it appears.
            for (int i = 0; i < firstLine.length(); i++) {
                int c = firstLine.charAt(i);
                if (c >= '0' && c <= '9') {
                    digits += (char) c;
                }
            }


            // Converts kilobytes to bytes.
            totalMemory = Long.valueOf(digits) * 1024;

            reader.close();

        } catch (IOException e) {
        }

        return totalMemory;
    }

    /**
     * Returns "total,available,0.00" in MiB with two decimals. For example, 3974393856 total bytes
     * divided by 1048576 gives "3790.28". The getMemoryClass result is discarded.
     */
    public static String getMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) SYNative.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        // 获取MemoryInfo对象
        activityManager.getMemoryInfo(memoryInfo);

        // 获得最大内存
        activityManager.getMemoryClass();

        // This value is a double so the divisions below are done in floating point rather than as
        // truncating long division.
        double bytesPerMiB = 1024*1024;

        // 获得系统可用内存，保存在MemoryInfo对象上
        long availMemory = memoryInfo.availMem;
        long totalMemory = SYNative.getInstance().getTotalMemory();

        // The third field is always 0.00 here; getFullMemoryInfo fills it with the process's own
        // use.
        return String.format("%.2f,%.2f,%.2f", totalMemory / bytesPerMiB, availMemory / bytesPerMiB,0.0);
    }

    /**
     * Uses the same format as getMemoryInfo, but the third field is this process's total PSS.
     * Debug.MemoryInfo reports it in kB, so 153600 kB divided by 1024 becomes "150.00" MiB.
     */
    public static String getFullMemoryInfo() {
        ActivityManager activityManager = (ActivityManager) SYNative.getInstance().getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        // 获取MemoryInfo对象
        activityManager.getMemoryInfo(memoryInfo);

        // 获得最大内存
        activityManager.getMemoryClass();

        Debug.MemoryInfo processMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(processMemoryInfo);
        int selfUse = processMemoryInfo.getTotalPss();



        double bytesPerMiB = 1024*1024;

        // 获得系统可用内存，保存在MemoryInfo对象上
        long availMemory = memoryInfo.availMem;
        long totalMemory = SYNative.getInstance().getTotalMemory();

        return String.format("%.2f,%.2f,%.2f", totalMemory / bytesPerMiB, availMemory / bytesPerMiB,(double)selfUse/1024);
    }

    /**
     *  本地推送
     */
    public static String createSettingNotification(String collect) {

        // Always returns "OK", even when the input is empty or has too few fields and nothing is
        // scheduled.
        getInstance().createSettingNotification_(collect);

        return "OK";

    }

    /**
     * Splits a comma-separated description and schedules it. For example, "daily,Come back,1,3600"
     * gives repeat type 1, push time 3600 and a random group, while a fifth field "7" gives group
     * 7. A comma inside the message splits it and shifts the later fields.
     */
    public void createSettingNotification_(String collect) {
        if (collect==null||"".equals(collect.trim())) {
            return;
        }

        // Fields: name, message, repeat type, push time in seconds, and an optional group.
        String[] fields = collect.split(",");
        // Input with fewer than four fields is ignored silently.
        if (fields.length < 4) {
            return;
        }
        // Numeric fields that cannot be parsed become 0 through paserTime.
        int group = fields.length > 4 ? (int) paserTime(fields[4], 0) : (int) (Math.random() * 100);
        createLocalNotification_(fields[0], fields[1], (int) paserTime(fields[2], 0), paserTime(fields[3], 0), group);
    }

    /**
     * Trims the text and parses it as a long, so " 3600 " gives 3600. Null, empty or non-integer
     * text such as "1.5" returns defNum. The logging Long.valueOf fails first on bad text, and the
     * same catch handles it.
     */
    public static long paserTime(String numStr,long defNum){
        Log.i("  paserTime ==== " , "" + numStr);
        if(numStr != null){
            numStr = numStr.trim();
            try {
                Log.i("  paserTime ==== " , "" + Long.valueOf(numStr));
                return Long.parseLong(numStr);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return defNum;
    }

    /**
     * @param repeatType 重复类型
     * @param pushTime 推送时间
     */
    public static String createLocalNotification(String name, String msg,int repeatType,float pushTime,int group) {

        // The float push time is widened to double for the instance method.
        getInstance().createLocalNotification_(name,msg,repeatType,pushTime,group);
        return "1";
    }

    public static String createLocalNotification(String name, String msg,int repeatType,float pushTime) {

        // When no group is given, a random group from 0 to 99 is picked.
        int group = (int)(Math.random()*100);
        getInstance().createLocalNotification_(name,msg,repeatType,pushTime,group);
        return "1";
    }

    /**
     * The name is the key: an existing entry with the same name is replaced in place and keeps its
     * position, otherwise the entry is appended. The name must not be null, because name.equals is
     * called on it. The full list is then resent.
     */
    public void createLocalNotification_(String name, String msg,int repeatType,double pushTime,int group){

        Log.i("SyNative","createLocalNotification_===name:" + name + " msg:" + msg + " pushTime:" + pushTime);
        LocalPushData localPushData = new LocalPushData(name,msg,repeatType,pushTime,group);
        int findIdx = -1;
        for(int i = 0 ; i < mLocalPushDatas.size() ; i++){
            LocalPushData pushData = mLocalPushDatas.get(i);
            if(name.equals(pushData.mNameString)){
                findIdx = i;
                break;
            }
        }

        if(findIdx ==-1) {
            mLocalPushDatas.add(localPushData);
        } else{
            mLocalPushDatas.set(findIdx,localPushData);
        }

        // The service is always handed the complete current list, not just the change.
        updateNotification();

    }


    public static String deleteLocalNotification(String name) {

        getInstance().deleteLocalNotification_(name);
        return "1";
    }


    /**
     * Removes only the first entry whose name matches; TextUtils.equals also lets a null name
     * match a null entry name. The list is resent even when nothing matched.
     */
    public void deleteLocalNotification_(String name){

        for(int i = 0 ; i < mLocalPushDatas.size() ; i++) {
            LocalPushData pushData = mLocalPushDatas.get(i);
            if (TextUtils.equals(pushData.mNameString, name)) {
                mLocalPushDatas.remove(i);
                break;
            }
        }
        updateNotification();
    }

    public static String deleteAllNotification() {
        return getInstance().deleteAllNotification_();
    }

    /**
     * Replacing the list with an empty one makes updateNotification send size 0, which hands the
     * service an empty set.
     */
    public String deleteAllNotification_(){
        Log.i("SyNative","deleteAllNotification_===");
        mLocalPushDatas =  new ArrayList<LocalPushData>();
        updateNotification();
        return "1";

    }



    /**
     * Packs each entry as an extra keyed by its index, plus a "size" count, and starts
     * LocalPushService with them. With three entries the keys are data0, data1, data2 and size is
     * 3. Nothing is sent when there is no activity or no list.
     */
    public void updateNotification(){
        if(mContext !=null&&mLocalPushDatas!=null) {

            Intent intent = new Intent() ;
            int size = 0;
            if(mLocalPushDatas !=null){
                size = mLocalPushDatas.size();
                for(int i = 0 ; i < mLocalPushDatas.size() ; i++){
                    intent.putExtra(String.format("data%d",i),mLocalPushDatas.get(i));
                }
            }
            intent.putExtra("size" , size );
            intent.setClass(mContext,LocalPushService.class);
            mContext.startService(intent);
        }
    }




    /**
     * Shows a confirmation dialog on the UI thread and returns "1" at once, before the user
     * answers. It relies on s_Instance already existing and holding an activity.
     */
    public static String reqExitGame() {
        s_Instance.getContext().runOnUiThread(new Runnable(){
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(s_Instance.getContext());
                builder.setMessage("您确定退出游戏吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The activity is finished and then the process is ended with System.exit.
                        s_Instance.getContext().finish();
                        System.exit(0);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        });
        return "1";
    }

    /**
     * Exits immediately, without confirmation.
     */
    public static String exitGame(){
        getInstance().mContext.finish();
        System.exit(0);
        return "1";
    }


    /**
     * 获取application 设置的元素
     */
    public String getAppChannelInfo_(String key,String defValue) {

        String value = defValue;
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            // The keys versionCode and versionName are read from PackageInfo. String.valueOf never
            // yields null, so versionCode always returns here; a null versionName falls through to
            // the meta-data lookup.
            if("versionCode".equals(key)) {
                value = String.valueOf(pInfo.versionCode);
                if (value != null) {
                    return value;
                }
            }else if("versionName".equals(key)){
                value = pInfo.versionName;

                if (value != null) {
                    return value;
                }
            }



            Log.i("getAppChannelInfo_     ",key);
            // Any other key is looked up in the manifest meta-data, and its value is turned into
            // text, so an integer 123 comes back as "123". A missing key gives defValue.
            ApplicationInfo appinfo = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            // If there is no meta-data block, metaData is null; the resulting exception is caught
            // below and defValue is returned.
            Object obj = appinfo.metaData.get(key);
            if (obj == null) {
                value = defValue;
            } else {
                value = String.valueOf(obj);
            }
        } catch (Exception ex) {
            // Any failure, including a missing package or null meta-data, ends with defValue.
            ex.printStackTrace();
            value = defValue;
        }

        return value;
    }

    public static String getAppChannelInfo(String key,String defValue) {
        return getInstance().getAppChannelInfo_(key,defValue);
    }

    public void _initKeyBoardCallBack(int fid){
        m_keyboardstateFunId = fid;
    }

    public static String initKeyBoardCallBack(int fid){
        Log.i("注册了软键盘 监听 " , "  注册了软键盘 监听   " + fid);
        getInstance()._initKeyBoardCallBack(fid);
        return "1";
    }

    /**
     * Calls AppOpsManager.checkOp(int, int, String) through reflection with the op code, the
     * calling uid and this package, and returns the mode integer it gives. Returns -1 below API 19
     * or when the reflective call fails.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public int checkPerMission_(int op) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Object appOps = mContext.getSystemService(Context.APP_OPS_SERVICE);
            Class appOpsClass = appOps.getClass();

            try {
                Class[] paramTypes = new Class[3];
                paramTypes[0] = int.class;
                paramTypes[1] = int.class;
                paramTypes[2] = String.class;
                Method checkOp = appOpsClass.getDeclaredMethod("checkOp", paramTypes);
                // The Integer result is unboxed into the int return value.
                return (Integer) checkOp.invoke(appOps, op, Binder.getCallingUid(), mContext.getPackageName());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return -1;
    }

    public static int checkPerMission(int op){
        return getInstance().checkPerMission_(op);
    }

    /**
     * Posts to the GL thread a runnable that itself calls callbackLuaFunc, which posts once more,
     * so Lua runs on a later GL-thread turn. The state is passed as a decimal string, and the id
     * is not released, so every change reuses it.
     */
    public void _KeyBoardStateChange(final int k_state){

        Log.i("SyNative" , "====>k_state: " + k_state + " m_keyboardstateFunId:" + m_keyboardstateFunId);
        // An id of 0 or less only logs an error; no callback is made.
        if(m_keyboardstateFunId>0) {
            mContext.runOnGLThread(new Runnable() {

                @Override
                public void run() {
                    callbackLuaFunc(m_keyboardstateFunId, String.valueOf(k_state));

                }
            });

        }else{
            Log.e("初始化设置错误" , " 没有设置 软键盘状态监听 回调的 函数 ！！！");
        }
    }

    public static String openAppManager(){
        return  getInstance().openAppManager_();
    }

    /**
     * Opens the system details page for this app, using a "package" URI built from the package
     * name.
     */
    public String openAppManager_(){


        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
        intent.setData(uri);
        getContext().startActivity(intent);

        return "1";
    }

    public static void KeyBoardStateChange(final int k_state){
        getInstance()._KeyBoardStateChange(k_state);
    }



    /**
     * Subtracts the navigation bar height only when a bar is reported. For example, a keyboard of
     * 700 with a bar of 96 gives 604, and with no bar it gives 700. Each call checks the bar again
     * through resources and a system property.
     */
    public int _getSysKeyboardHeight(){
        return  "0".equals(hasDeviceNavigationBar())?mkeyBoardHeight:mkeyBoardHeight-mnaviHeight;
    }

    public int _getNaviHeight() {
        return mnaviHeight;
    }

    public int _getStatusHeight(){
        return  mstatusHeight;
    }

    public int _getDisplayHeightPix(){
        return  mtotalHeight;
    }

    public int _getDisplayWidthPix(){
        return mtotalWidth;
    }

    /**
     * Negative inset values are clamped to 0. The totals change only when positive, so 0 keeps the
     * previous value (640 by 960 at first). For example, (-5, 96, 48, 0, 1080) stores keyboard 0,
     * navigation 96, status 48, leaves the height unchanged and sets the width to 1080.
     */
    public String _setDisplayPixConfig(int keyboardHeight,int nvHeight,int  statusHeight,int totalHeight,int totalWidth){
        if(keyboardHeight < 0){
            keyboardHeight = 0;
        }
        if(nvHeight < 0){
            nvHeight = 0;
        }
        if(statusHeight < 0){
            statusHeight = 0;
        }

        if(totalHeight > 0){
            mtotalHeight = totalHeight;
        }
        if(totalWidth > 0){
            mtotalWidth = totalWidth;
        }

        mkeyBoardHeight = keyboardHeight;
        mnaviHeight = nvHeight;
        mstatusHeight = statusHeight;

        return "1";
    }

    public static String setDisplayPixConfig(int keyboardHeight,int nvHeight,int  statusHeight,int totalHeight,int totalWidth){
        return getInstance()._setDisplayPixConfig(keyboardHeight,nvHeight,statusHeight,totalHeight,totalWidth);
    }

    public static int getSysKeyboardHeight(){
        return  getInstance()._getSysKeyboardHeight();
    }

    public static int getNaviHeight() {
        return   getInstance()._getNaviHeight();
    }

    public static int getStatusHeight(){
        return  getInstance()._getStatusHeight();
    }

    public static int getDisplayHeightPix(){
        return  getInstance()._getDisplayHeightPix();
    }

    public static int getDisplayWidthPix(){
        return getInstance()._getDisplayWidthPix();
    }


    public static int getDefaultDisplayWidth(){
        return getInstance()._getDefaultDisplayWidth();
    }
    public static int getDefaultDisplayHeight(){
        return getInstance()._getDefaultDisplayHeight();
    }


    /**
     * Returns 0 when there is no activity; otherwise it returns the current default display size.
     */
    public int _getDefaultDisplayHeight(){
        return  mContext !=null? mContext.getWindowManager().getDefaultDisplay().getHeight():0;
    }

    public int _getDefaultDisplayWidth(){
        return  mContext !=null? mContext.getWindowManager().getDefaultDisplay().getWidth():0;
    }




    public static String copyToPasteboard(String text){

        return getInstance().copyToPasteboard_(text);
    }


    /**
     * The copy runs on the UI thread, and "1" is returned before it happens. From API 11 a
     * plain-text ClipData labelled "data" is used; earlier versions use the text ClipboardManager.
     */
    public String copyToPasteboard_(final String text){


        mContext.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                   if(clipboard !=null) {
                       ClipData data = ClipData.newPlainText("data",text);
                       clipboard.setPrimaryClip(data);
                   }
                }else {
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) mContext
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    if(clipboard !=null) {
                        clipboard.setText(text);
                    }
                }
            }

        });

        return "1";
    }


    /**
     * Always returns an empty string; the actual text goes to the one-shot Lua callback cbfid. The
     * text is cut to maxlength characters, so "abcdef" with 4 sends "abcd". An empty clipboard
     * sends "", and a cbfid of 0 or less gets no callback.
     */
    public String getPasteboardText_(final int maxlength,final int cbfid){


        mContext.runOnUiThread(new Runnable(){
            @Override
            public void run( ){
                android.text.ClipboardManager cbm = (android.text.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                CharSequence cs = cbm.getText();
                boolean isback = false;
                if(cs!=null){
                    StringBuffer sb = new StringBuffer(cs);
                    String str = sb.toString();
                    if(str!=null){
                        if(str.length()>maxlength){
                            str = str.substring(0,maxlength);
                        }
                    }
                    if(cbfid>0) {
                        isback = true;
                        callbackLuaFuncNRelease(cbfid,str);
                    }
                }
                // Together with the branch above, this sends exactly one callback whenever cbfid
                // is positive.
                if(!isback && cbfid > 0) {
                    callbackLuaFuncNRelease(cbfid, "");
                }


            }
        });

        return "";
    }

    public String getLocation_(){
        // "latitude,longitude" of the best enabled provider's last fix, or "0" when there is none.
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // Passing true limits the choice to enabled providers. A fix is returned as text such as
        // "31.23,121.47".
        locationProvider = locationManager.getBestProvider(new Criteria(), true);
        if (locationProvider == null) {
            return "0";
        }
        try {
            Location location = locationManager.getLastKnownLocation(locationProvider);
            return location == null ? "0" : location.getLatitude() + "," + location.getLongitude();
        } catch (SecurityException e) {
            return "0";
        }
    }



    public static String getPasteboardText(final int maxlength,final int cbfid){

         return getInstance().getPasteboardText_(maxlength,cbfid);
    }

    public static String getLocation(){
        return getInstance().getLocation_();
    }

    public static String playMovie(String moviePath,final int finishListener,int canSkip){
        return  getInstance().playMovie_(moviePath,finishListener,canSkip);
    }


    /**
     * Builds a black full-screen overlay with a SurfaceView and an optional skip button on the UI
     * thread, and returns "1" before playback starts. The player itself is created in
     * surfaceCreated, started in onPrepared and torn down in cl.
     */
    public String playMovie_(final String moviePath,final int finishListener,final int canSkip){
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // These fields are read later by the surface callback and the listeners, so a
                // second call before completion overwrites them.
                mvPath = moviePath;
                mvCompleteCallBack = finishListener;
                mvCanJump = canSkip;
                FrameLayout layout = new FrameLayout(mContext);
                layout.setBackgroundColor(Color.BLACK);
                m_sv = new SurfaceView(mContext);
                m_sv.getHolder().addCallback(svcb);
                m_sv.setKeepScreenOn(true);
                layout.addView(m_sv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                m_tvstop = new TextView(mContext);
                m_tvstop.setText("跳过");
                m_tvstop.setTextColor(Color.WHITE);
                m_tvstop.setPadding(30, 20, 30, 20);
                // Skipping reports false, then tears the player down as completion does; the
                // callback is cleared first so completion reports nothing more.
                m_tvstop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mvCallback(false);
                        mvCompleteCallBack = 0;
                        cl.onCompletion(m_mp);
                    }
                });
                m_tvstop.setVisibility(mvCanJump == 1 ? View.VISIBLE : View.GONE);
                layout.addView(m_tvstop, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                MovieLayout = layout;
                mContext.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                cancount = false;
                // Any pending timer is removed first so only the latest movie's timer can hide the
                // button, 10 seconds after the overlay is built.
                mhandler.removeMessages(BUTTONTIMEUP);
                mhandler.sendEmptyMessageDelayed(BUTTONTIMEUP, BUTTONTIMEUP);
            }
        });
        return "1";
    }
    /**
     * Records a resume point 1.5 seconds before the current position, clamped at 0. For example,
     * 4200 ms gives 2700 and 900 ms gives 0; with no player the point becomes -1.
     */
    public void pauseMedia(){
        if(m_mp !=null){
            m_mp.pause();
            pausePoint = m_mp.getCurrentPosition()-1500;
            if(pausePoint <0){
                pausePoint = 0;
            }
        }else{
            pausePoint = -1;
        }
    }

    /**
     * Restarts the existing player only when a pause point was recorded; the seek to pausePoint is
     * applied only when a new player is prepared.
     */
    public void resumeMedia(){
        if(m_mp !=null&&pausePoint>=0){
            m_mp.start();
        }
    }

    /**
     * Sends a Lua chunk, " return { true }" or " return { false }", and then releases the id. The
     * field itself is not cleared here, so callers reset it to 0.
     */
    public  void mvCallback(boolean result){
        if(mvCompleteCallBack>0){
            String strresult = " return { true }";
            if(!result){
                strresult = " return { false }";
            }
            callbackLuaFuncNRelease(mvCompleteCallBack,strresult);

        }
    }

    /**
     * Each time the surface is created, for example when the view is first shown, any old player
     * is released and a new one is built from the asset at mvPath.
     */
    public SurfaceHolder.Callback svcb = new SurfaceHolder.Callback(){
        @Override
        public void surfaceCreated(SurfaceHolder holder) {


            if (m_mp != null) {
                m_mp.stop();
                m_mp.reset();
                m_mp.release();
                m_mp = null;
            }
            if (m_mp == null) {
                AssetFileDescriptor afd = null;
                try {
                    AssetManager am = getContext().getAssets();
                    // AssetManager.openFd works only for assets stored uncompressed in the APK.
                    afd = am.openFd(mvPath);

                    m_mp = new MediaPlayer();

                    m_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    m_mp.setDisplay(m_sv.getHolder());

                    // The offset and length select the asset's bytes inside the APK file that the
                    // descriptor refers to.
                    m_mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
                    // MediaPlayer allows the caller to close the descriptor once setDataSource
                    // returns.
                    afd.close();

                    m_mp.setOnPreparedListener(pl);


                    m_mp.setOnCompletionListener(cl);
                    m_mp.setLooping(false);

                    // Preparation is asynchronous; playback starts in pl once it finishes.
                    m_mp.prepareAsync();
                } catch (Exception e) {
                    e.printStackTrace();
                    // On any setup failure, Lua gets false, and then the player and overlay are
                    // torn down the same way completion does.
                    mvCallback(false);
                    if(m_mp !=null){
                        m_mp.stop();
                        m_mp.reset();
                        m_mp.release();
                        m_mp = null;
                    }
                    if(MovieLayout!=null) {
                        if (m_sv != null) {
                            m_sv.setKeepScreenOn(false);
                        }
                        ViewParent vp = MovieLayout.getParent();
                        if (vp != null) {
                            ((ViewGroup) vp).removeView(MovieLayout);
                        }
                        MovieLayout = null;
                        m_tvstop = null;
                    }
                    isplaying = false;
                    if (afd != null) {
                        try { afd.close(); } catch (IOException e2) { }
                    }
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {

        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {

        }
    };

    /**
     * When a pause point above 0 is pending, the new player seeks there first and the point is
     * cleared. For example, a pause at 2700 ms followed by a new surface resumes at 2700.
     */
    public MediaPlayer.OnPreparedListener pl = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {
            if(pausePoint>0) {
                m_mp.seekTo(pausePoint);
                pausePoint = -1;
            }
            m_mp.start();//调用start  开始播放
            isplaying = true;
        }
    };

    /**
     * Tears down the player and overlay on the UI thread. It reports true unless the skip handler
     * has already cleared the callback id, then resets the skip flag to its default of 1.
     */
    public MediaPlayer.OnCompletionListener cl = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
            getContext().runOnUiThread(new Runnable(){
                @Override
                public void run() {
                    if (m_mp != null) {
                        m_mp.stop();
                        m_mp.reset();
                        m_mp.release();
                        m_mp = null;
                    }
                    if (MovieLayout != null) {
                        if (m_sv != null) {
                            m_sv.setKeepScreenOn(false);
                        }
                        ViewParent vp = MovieLayout.getParent();
                        if (vp != null) {
                            ((ViewGroup) vp).removeView(MovieLayout);
                        }
                        MovieLayout = null;
                        m_tvstop = null;
                    }
                    isplaying = false;
                    mvCallback(true);
                    mvCompleteCallBack = 0;
                    mvCanJump = 1;
                }
            });

        }
    };

    /**
     * Handler() binds to the looper of the thread that constructs the instance. If the timer fires
     * before playback has started, the skip button stays visible.
     */
    public Handler mhandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(BUTTONTIMEUP == msg.what){
                if(m_tvstop!=null&&isplaying){
                    m_tvstop.setVisibility(View.GONE);
                    cancount = true;
                }
            }
        }
    };


    public MediaPlayer getCGMediaPlay() {
        return m_mp;
    }

	/**
	 * Always returns "1".
	 */
	public static String canPlayCG(){
		return "1";
	}



    public static String getBatteryInfo(){
        String result =  getInstance().getBatteryInfo_();
        Log.i("SYNative ==>>" , "getBatteryInfo_ : " + result);
        return result;
    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns the last battery intent
     * without registering anything. The result is "level,type", where type is 2 when charging
     * below 100, 1 when not charging, 3 when full and 0 otherwise; for example, 57 and charging
     * gives "57,2". The level is the raw extra, not scaled.
     */
    public String getBatteryInfo_(){
        Intent batteryIntent = mContext.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra("level",-1);
        int status = batteryIntent.getIntExtra("status",0);

        int sType = 0;
        if(status == BatteryManager.BATTERY_STATUS_CHARGING&&level<100){
            sType = 2;
        }else if(status == BatteryManager.BATTERY_STATUS_NOT_CHARGING){
            sType = 1;
        }else if(status == BatteryManager.BATTERY_STATUS_FULL){
            sType = 3;
        }

        return String.format("%d,%d",level,sType);
    }
    /**
     * Returns the external storage directory when it is mounted, otherwise the app's internal
     * files directory.
     */
    public static String getSDCardPath(){
        boolean exist = "mounted".equals(android.os.Environment.getExternalStorageState());
        return  exist ? Environment.getExternalStorageDirectory().toString() :SYNative.getInstance().getContext().getFilesDir().getAbsolutePath();
    }


    /**
     * Returns without changing anything when no navigation bar is reported. On API 19 and above it
     * hides both the navigation and status bars in sticky immersive mode; below API 19 the flags
     * are not set.
     */
    public void setDeviceFullScrene_(){

        String hasBar = hasDeviceNavigationBar_();
        if("0".equals(hasBar)){
            return;
        }
        mContext.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                View decorView = mContext.getWindow().getDecorView();
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
                    int uiOptions =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;




                    decorView.setSystemUiVisibility(uiOptions);

                }

            }

        });


    }

    public static String setDeviceFullScrene(){
        getInstance().setDeviceFullScrene_();
        return "1";
    }

    /**
     * Starts from the framework resource config_showNavigationBar. The qemu.hw.mainkeys system
     * property, read through reflection on SystemProperties.get, overrides it: "1" means no bar
     * and "0" forces a bar. Any other value or a reflection failure keeps the resource value. The
     * result is "1" or "0".
     */
    public String hasDeviceNavigationBar_() {
        boolean hasNavigationBar = false;
        Resources rs = mContext.getResources();
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");

            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {

        }

        return hasNavigationBar?"1":"0";
    }
    public static String hasDeviceNavigationBar(){
        return getInstance().hasDeviceNavigationBar_();
    }



    /**
     * Starts the activity of the given class name inside the settings package, so action must be a
     * full class name.
     */
    public String openSystenView_(String action){
        Intent intent = new Intent();
        ComponentName cm = new ComponentName("com.android.settings",action);
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        mContext.startActivity(intent);
        return  "1";
    }

    public static String openSystenView(String action){
        return getInstance().openSystenView_(action);
    }


    public static String getSystemVer(){
        return getInstance().getSystemVer_();
    }

    public String getSystemVer_(){
        Log.i("SYNative ======" , "getSystemVer_  " + android.os.Build.VERSION.RELEASE);
        // Returns the Android release string.
        return android.os.Build.VERSION.RELEASE;

    }

    public static String getDeviceName(){
        return getInstance().getDeviceName_();
    }

    public String getDeviceName_(){
        // Returns the device model string.
        return android.os.Build.MODEL;
    }

    /**
     * Its onReceive ignores every broadcast.
     */
    public  BroadcastReceiver m_br = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    /**
     * Returns the MAC address from the current Wi-Fi connection info, or null when there is no
     * connection info.
     */
    private static String getMacAddress(){
        WifiManager wifi = (WifiManager) getInstance().getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);

        WifiInfo info = wifi.getConnectionInfo();

        return info==null?null:info.getMacAddress();
    }

}
