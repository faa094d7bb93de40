/*
 * Hosts the Cocos2d-x game activity and connects its native code to Android and SDK services.
 * onCreate loads the game's native library, installs a Java crash handler that writes a device
 * report and uploads it over FTPS, checks the screen size and free memory, and registers the SDKs.
 * Native code calls the static methods here to log in, pay, fetch friends, nearby players or
 * profiles, share, play videos and open web pages; most of these run on the UI thread. The SDK
 * callback objects return results through native methods such as SetAccountInfo and
 * GetNearByPlayerListRst, and those results reach the GL thread where the game runs. Almost all
 * state is static and depends on m_MainActivity, so every static entry point relies on onCreate
 * having already run.
 */
package com.pelrotia.game.mmzb2;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.talvetra.gamesdk.api.MDKInfo;
import com.talvetra.gamesdk.api.MDKMomo;
import com.talvetra.gamesdk.api.MDKOperate;
import com.talvetra.gamesdk.bean.MDKPersional;
import com.talvetra.gamesdk.bean.MDKSocietyShareImageObject;
import com.talvetra.gamesdk.bean.MDKSocietyShareTextObject;
import com.talvetra.gamesdk.bean.MDKUser;
import com.talvetra.gamesdk.crash.MomoCrashReport;
import com.talvetra.gamesdk.exception.MDKException;
import com.talvetra.gamesdk.http.HttpCallBack;
import com.talvetra.gamesdk.trade.MDKTrade;
import com.talvetra.gamesdk.trade.MDKTradeType;
import com.talvetra.gamesdk.trade.TradeIntentCallBack;
import com.talvetra.gamesdk.util.MDKAuthType;
import com.talvetra.gamesdk.util.MDKConstellationType;
import com.talvetra.gamesdk.util.MDKSexType;
import com.talvetra.gamesdk.util.MDKSocietyShareType;
import com.talvetra.gamesdk.util.MDKTimeType;
import com.talvetra.gamesdk.utils.StringUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.yunva.im.sdk.lib.YvLoginInit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.FTPReply;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxSound;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single game activity whose static fields are shared by the native bridge methods, SDK callbacks
 * and UI runnables below; a second instance would overwrite m_MainActivity and the view fields.
 */
public class dpsg4android extends Cocos2dxActivity 
{
    private static final String CallBackId = "U123";

    /**
     * Message code handled by sHandler; sHandler is created in onCreate, so it handles messages on
     * the main thread's looper.
     */
    private static final int	MSG_LOGOUT	= 1;

    /**
     * Receives a logout broadcast and acts only when the action is the Scheme package name plus
     * the fixed logout suffix. It tells the native side on the GL thread, the thread the other
     * native callbacks here also use. It reads m_MainActivity, so a broadcast that arrives before
     * onCreate would find it null.
     */
    public static class LogoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Scheme + ".com.talvetra.com.LOGOUT")) {
                dpsg4android.m_MainActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        dpsg4android.SDKLoginOut();
                    }
                });
            }
        }
    }

    private static final int REQUEST_SHARE_UI = 0x7d2;
    private static final String Scheme = "com.pelrotia.game.mmzb2";
    // 登录类型
    static final int PlatformCount = 0x1;
    static final int Platform_Facebook = 0x1;
    private static int m_Platform = 0x0;
    // SharedPreferences
    protected static SharedPreferences m_sPerf;
    /**
     * Set by BuyGems and read later by its UI-thread runnable, so the runnable uses whatever
     * values the most recent call stored when it runs.
     */
    private static String m_OrderString = null;
    private static String m_ItemId = null;

    /**
     * Set in onCreate; static methods, receivers and SDK callbacks reach the activity, its UI
     * thread and its GL thread only through this field.
     */
    private static dpsg4android m_MainActivity = null;
    private static Boolean m_isSend = false;
    /**
     * Becomes false in onCreate when the screen or free memory is below the minimum; UserLogin and
     * UploadPlayerInfo then do nothing.
     */
    private static Boolean m_bDeviceSupport = true;
    protected static Context m_Ctx = null;
    /**
     * Close button of the embedded web view; ShowWebBrowser creates it only while this is null,
     * and CloseWebWindow clears it so the next page gets a new one.
     */
    protected static ImageButton m_pCloseBtn = null;
    /**
     * Holder of the current embedded web view, replaced on each ShowWebBrowser call and cleared by
     * CloseWebWindow.
     */
    public static ViewGroup m_WebContainer = null;
    private static String m_cUnionid = "";
    private static String m_cUnion_name = "";
    private static String m_cZoneid = "";
    private static String m_cSignature = "";
    private static String m_cKey = "";
    //视频相关
    private static ViewGroup m_clVideoContainer = null;
    private static VideoView m_clVideoView = null;
    private static Button m_clJumpBtn = null;
    private static LayoutInflater m_clInflater = null;
    private static RelativeLayout m_clLayout = null;
    /**
     * Makes sure CloseVideo's native follow-up runs once per video. PlayVideo sets it to false,
     * and the first CloseVideo GL step sets it to true.
     */
    private static Boolean m_bUserGuide = false;
    /**
     * Tells CloseVideo which native step follows the video and tells PlayVideo whether to show the
     * skip button; true means the first-login video.
     */
    private static Boolean m_bForFirst = false;

    /**
     * Random id made in each onCreate; it begins the crash report file name, so each launch writes
     * at most one Java crash report.
     */
    public static String m_uuid = "";

    /**
     * Runs SDKLoginOut for MSG_LOGOUT messages; it is built in onCreate and bound to the main
     * thread's looper.
     */
    private static Handler sHandler = null;
    
    // load yunva so
    static {  
        // Loads the voice SDK's native library when the class is first loaded, before onCreate and
        // before the game library.
        System.loadLibrary("YvImSdk");  
    } 

    /**
     * Registered in onCreate as the SDK's logout listener. A successful logout notice is forwarded
     * to native SDKLoginOut on the GL thread; failure and cancel are ignored.
     */
    static HttpCallBack loginOutCallBack = new HttpCallBack() {

        @Override
        public void doSucess(Object response, String... params)
        {
            m_MainActivity.runOnGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    SDKLoginOut();
                }
            });
        }

        @Override
        public void doFailure(Exception error, int errorCode)
        {

        }

        @Override
        public void doCancel()
        {

        }
    };

    /**
     * Passed to every SDK login call. On success, the first extra string parameter becomes the
     * token and the profile's id, user type flag and photo URL go to the native account setup
     * together with m_Platform. Failure or cancel shows a toast and asks native code to show the
     * login button again.
     */
    static HttpCallBack<MDKPersional> loginCallBack = new HttpCallBack<MDKPersional>()
    {

        @Override
        public void doSucess(MDKPersional data, String... params)
        {
            String headUrl = data.getPhoto();
            // Reads params[0] without a length check, so it requires the SDK to supply at least
            // one extra string.
            LetUserLogin(params[0], data.getUserId(), data.getUserType().getFlag(), m_Platform, headUrl);
        }

        @Override
        public void doFailure(Exception exception, int errorCode)
        {
            Toast.makeText(m_MainActivity, R.string.LoginFailed, Toast.LENGTH_SHORT).show();

            ShowLoginButton();
        }

        @Override
        public void doCancel()
        {
            Toast.makeText(m_MainActivity, R.string.LoginCancel, Toast.LENGTH_SHORT).show();
            ShowLoginButton();
        }
    };

    /**
     * Result handler for BuyGems. Success status 8 shows the friend-pay message and any other
     * success code shows the normal one; failures show the SDK's error text. It only shows toasts
     * and sends nothing to native code.
     */
    static TradeIntentCallBack payCallBack = new TradeIntentCallBack()
    {

        @Override
        public void doSuccess(int statusCode, Intent data, Context context)
        {
            if (statusCode == 8)
            {
                Toast.makeText(m_MainActivity, R.string.FriendPaySuccess, Toast.LENGTH_SHORT).show();;
            }
            else
            {
                Toast.makeText(m_MainActivity, R.string.PaySuccess, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void doFail(int errorCode, String errorMsg, Context context)
        {
            //errorMsg是错误描述
            Toast.makeText(m_MainActivity, errorMsg, Toast.LENGTH_SHORT).show();;
        }

        @Override
        public void doCancel(Context context)
        {
            Toast.makeText(m_MainActivity, R.string.PayCancel, Toast.LENGTH_SHORT).show();;
        }

    };

    /**
     * Turns the friend list into an array of user ids for native code. A null or empty list sends
     * nothing, so the native side gets no reply in that case; on failure it shows the exception
     * message as a toast.
     */
    static HttpCallBack<List<MDKUser>> infofriendListCallBack = new HttpCallBack<List<MDKUser>>()
    {

        @Override
        public void doSucess(List<MDKUser> data, String... params)
        {
            if(null != data && data.size() > 0)
            {
                // 填充数组
                String momoUids[] = new String[data.size()];
                for(int i=0;i<data.size();++i)
                {
                    momoUids[i] = data.get(i).getUserId();
                }
                GetThirdFriendListRst(momoUids);
            }

        }

        @Override
        public void doFailure(Exception exception, int errorCode)
        {
            // 取好友失败
            Toast.makeText(m_MainActivity, exception.getMessage(), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void doCancel()
        {

        }
    };

    /**
     * Result handler for ApplyFriend; only success gives feedback, a long toast, while failure and
     * cancel are silent.
     */
    static HttpCallBack<Object> applyBeFriendsCallBack = new HttpCallBack<Object>()
    {

        @Override
        public void doSucess(Object data, String... params)
        {
            Toast.makeText(m_MainActivity, R.string.ApplySuccess, Toast.LENGTH_LONG).show();
        }

        @Override
        public void doFailure(Exception exception, int errorCode)
        {

        }

        @Override
        public void doCancel()
        {

        }
    };

    /**
     * Splits the nearby-player list into nine parallel arrays, where index i of each array
     * describes the same player. For example, three players give nine arrays of length 3. A null
     * or empty list sends nothing.
     */
    static HttpCallBack<List<MDKUser>> infonearbylistCallBack = new HttpCallBack<List<MDKUser>>()
    {

        @Override
        public void doSucess(List<MDKUser> data, String... params)
        {
            if(null != data && data.size() > 0)
            {
                // 填充数组
                String momoUids[] = new String[data.size()];
                String names[] = new String[data.size()];
                String signs[] = new String[data.size()];
                String cities[] = new String[data.size()];
                String distances[] = new String[data.size()];
                int ages[] = new int[data.size()];
                int sexs[] = new int[data.size()];
                int constels[] = new int[data.size()];
                String headurls[] = new String[data.size()];
                for(int i=0;i<data.size();++i)
                {
                    momoUids[i] = data.get(i).getUserId();
                    names[i] = data.get(i).getName();
                    signs[i] = data.get(i).getSign();
                    cities[i] = data.get(i).getCity();
                    distances[i] = data.get(i).getDistance();
                    ages[i] = data.get(i).getAge();
                    MDKSexType sexType = data.get(i).getSexType();
                    // Sex code sent to native: 0 for Male, 1 for Female, 2 for any other value.
                    int sex = 2;
                    if(sexType == MDKSexType.Male)
                    {
                        sex = 0;
                    }
                    else if(sexType == MDKSexType.Female)
                    {
                        sex = 1;
                    }
                    sexs[i] = sex;
                    MDKConstellationType constel = data.get(i).getConstellation();
                    // The constellation is sent as its enum ordinal, so the native side depends on
                    // the order in which the SDK enum declares its values.
                    int constelnum = constel.ordinal();
                    constels[i] = constelnum;
                    headurls[i] = data.get(i).getPhoto();
                }
                GetNearByPlayerListRst(momoUids, names, signs, cities, distances, ages, sexs, constels, headurls);
            }
        }

        @Override
        public void doFailure(Exception exception, int errorCode)
        {
            Toast.makeText(m_MainActivity, exception.getMessage(), Toast.LENGTH_SHORT).show();

        }

        @Override
        public void doCancel()
        {

        }
    };

    /**
     * Sends one profile to native code with the same sex and constellation encoding as the nearby
     * list. Null data sends nothing.
     */
    static HttpCallBack<MDKUser> getuserinfoCallBack = new HttpCallBack<MDKUser>()
    {

        @Override
        public void doSucess(MDKUser data, String... params)
        {
            if(null != data)
            {
                MDKSexType sexType = data.getSexType();
                int sex = 2;
                if(sexType == MDKSexType.Male)
                {
                    sex = 0;
                }
                else if(sexType == MDKSexType.Female)
                {
                    sex = 1;
                }
                String headurl = data.getPhoto();
                GetUserInfoRst(data.getUserId(), data.getName(), data.getSign(), data.getCity(), data.getDistance(), data.getAge(), sex, data.getConstellation().ordinal(), headurl);
            }
        }

        @Override
        public void doFailure(Exception exception, int errorCode)
        {
            // Failure still replies, with empty strings and zeros; note that sex 0 here is the
            // same code the success path uses for Male.
            GetUserInfoRst("", "", "", "", "", 0, 0, 0, "");
        }

        @Override
        public void doCancel()
        {

        }
    };

    /**
     * Shared result handler for SharePicture and ShareToFriend. Success shows a fixed toast;
     * failure shows a toast only when the exception message is not empty.
     */
    static HttpCallBack<Object> shareCallBack = new HttpCallBack<Object>()
    {

        @Override
        public void doSucess(Object data, String... params)
        {
            Toast.makeText(m_MainActivity, "分享成功", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void doFailure(Exception error, int errorCode)
        {
            if (!StringUtils.isEmpty(error.getMessage()))
            {
                Toast.makeText(m_MainActivity, error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void doCancel()
        {

        }
    };

    /**
     * Called with a native dump path. It builds a report of device build fields followed by the
     * current Java stack, then starts CrashHandler with the path, the report and a new UUID. Any
     * failure is only logged.
     */
    public static void onNativeCrashed(final String dumppath)
    {
        // 收到native crash后，把设备信息和Java堆栈交给CrashHandler处理
               
        Log.i("dumppath", dumppath);                
        // 生成随机的UUID
        UUID id = UUID.randomUUID();
        
        final String uuid = id.toString();

        try
        {               
        	StringWriter sout = new StringWriter();                                     
            PrintWriter err = new PrintWriter(sout, true);                  

            // The exception is never thrown; it only captures the Java stack at this point so the
            // report shows where the native crash was reported from.
            RuntimeException ste = new RuntimeException(                                  
                    "crashed here (native trace should follow after the Java trace)");      
            ste.printStackTrace(err);                                                       

            String phoneinfo = "Product: " + android.os.Build.PRODUCT;
            phoneinfo += ",\n CPU_ABI: " + android.os.Build.CPU_ABI;
            phoneinfo += ",\n TAGS: " + android.os.Build.TAGS;
            phoneinfo += ",\n VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;
            phoneinfo += ",\n MODEL: " + android.os.Build.MODEL;
            phoneinfo += ",\n SDK: " + android.os.Build.VERSION.SDK;
            phoneinfo += ",\n VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
            phoneinfo += ",\n DEVICE: " + android.os.Build.DEVICE;
            phoneinfo += ",\n DISPLAY: " + android.os.Build.DISPLAY;
            phoneinfo += ",\n BRAND: " + android.os.Build.BRAND;
            phoneinfo += ",\n BOARD: " + android.os.Build.BOARD;
            phoneinfo += ",\n FINGERPRINT: " + android.os.Build.FINGERPRINT;
            phoneinfo += ",\n ID: " + android.os.Build.ID;
            phoneinfo += ",\n MANUFACTURER: " + android.os.Build.MANUFACTURER;
            phoneinfo += ",\n USER: " + android.os.Build.USER;
            // Report layout: the build fields, one per line and separated by ",\n ", then a
            // newline, then the printed stack trace.
            String report = phoneinfo + "\n"+sout.toString();      
            
            Intent intent = new Intent();
            intent.putExtra("dumppath", dumppath);
            intent.putExtra("JAVAStackTrace", report);
            intent.putExtra("UUID", uuid);
            intent.setClass(dpsg4android.m_MainActivity, CrashHandler.class);
            // Uses m_MainActivity as the context, so it requires onCreate to have run.
            dpsg4android.m_MainActivity.startActivity(intent);
        }
        catch (Exception er)
        {
        	Log.i("0", "print failed");
            er.printStackTrace();
        }             
    }

    native void crashMeHarder();

    /**
     * Reads the stream line by line with an 8096-char buffer and appends '\n' after each line,
     * including the last one, so any non-empty result ends with a newline; the stream is not
     * closed here.
     */
    static String readAllOf(InputStream in) throws IOException                  
    {                                                                           
        final BufferedReader reader =                                            
                new BufferedReader(new InputStreamReader(in), 8096);     
        final StringBuilder out = new StringBuilder();                          
        String line = null;                                                     
                                                                                
        while ((line  = reader.readLine()) != null)                             
        {                                                                       
            out.append(line).append('\n');                                      
        }                                                                       
                                                                                
        return out.toString();                                                  
    }                                                                           
    /**
     * Returns the app's internal cache directory, the same directory the Java crash handler writes
     * to.
     */
    static String getSDCardPath()
    {
    	return (m_MainActivity.getCacheDir().getAbsolutePath());
    }
    // Returns true if the mail activity was started.
    static boolean tryEmailAuthor(                                              
        final Context context,                                                          
        final boolean isCrash,                                                  
        final String reportBody)                                                
    {                                                                           
        // The recipient comes from the author_email string resource; the extra array also holds an
        // empty second entry.
        final String addr = context.getString(R.string.author_email);            
        final Intent intent = new Intent(Intent.ACTION_SEND);                   
        boolean ok = false;                                                     
                                                                                
        String modVer = "";                                                     
        try  
        {                                                                       
            // Runs getprop to read ro.modversion; any failure leaves modVer empty, and the step
            // below then uses "original".
            final Process process = Runtime.getRuntime().exec( 
                    new String[] { "getprop", "ro.modversion" } );               
            modVer = readAllOf(process.getInputStream()).trim();                
        }                                                                       
        catch (final Exception ignored)  
        {                                                                       
            // Safe to ignore.                                                  
        }                                                                       
                                                                                
        if (modVer.length() == 0)  
        {                                                                       
            modVer = "original";                                                
        }                                                                       
                                                                                
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { addr, "" });         
                                                                                
        // The chosen subject pattern is filled with four arguments in this order: app version,
        // device model, mod version and build fingerprint.
        intent.putExtra(Intent.EXTRA_SUBJECT, MessageFormat.format(                 
                context.getString(isCrash ? R.string.crash_subject :          
                    R.string.email_subject),                                  
                getVersion(context),                                          
                android.os.Build.MODEL,                                              
                modVer,                                                         
                android.os.Build.FINGERPRINT));                                      
        intent.setType("message/rfc822");                                       
        intent.putExtra(Intent.EXTRA_TEXT,                                      
                reportBody != null ? reportBody : "");                          
        // ok becomes true only when the direct start succeeds; if the fallback chooser opens
        // instead, the method still returns false.
        try                                                        
        {                                                                       
            context.startActivity(intent);                                
            ok = true;                                                          
        }

        catch (final android.content.ActivityNotFoundException e)                             
        {         
            try{
            	context.startActivity(Intent.createChooser(intent, null));   
            }                                              
            catch(Exception e0)
            {
            	e0.printStackTrace();
            	Toast.makeText(context, e0.toString(), Toast.LENGTH_LONG).show();
            }
        }                                                                       
                                                                                
        return ok;                                                              
    }                                                                           
    /**
     * Returns the package versionName, or the unknown_version string when the package lookup
     * throws.
     */
    static String getVersion(
	        final Context context)                                                 
	{                                                                           
	    final String unknown = context.getString(R.string.unknown_version);     
	    String version = unknown;                                               
	                                                                            
	    try                                                                     
	    {                                                                       
	        final PackageInfo pi = context.getPackageManager().     
	            getPackageInfo(context.getPackageName(), 0);
	                                      
	        version = pi.versionName;                                           
	    }                                                                       
	    catch (final Exception notNeededIgnored)                                                  
	    {                                                                       
	    }                                                                       
	                                                                            
	    return version;                                                         
	}
    
    /**
     * The source of the game library depends on the "result" extra. With no extra, or with
     * READ_SO_IN_FILES, a libgame.so in the files directory is preferred over the bundled one; any
     * other value always loads the bundled library. All of this happens before super.onCreate and
     * before any native method is called.
     */
    @Override  
    protected void onCreate(Bundle savedInstanceState)        
    {
    	String result = getIntent().getStringExtra("result");
    	if(result == null)
    	{
    		File file = new File(getFilesDir().getAbsolutePath() + "/libgame.so");
    		if(file.exists())
    		{
    			System.load(file.getAbsolutePath());
    		}
    		else
    		{
    			System.loadLibrary("game");
    		}
    	}
    	else if(result.equals(UpdateSoActivity.READ_SO_IN_FILES))
    	{
    		Log.e("11111111111","result == READ_SO_IN_FILES");
    		File file = new File(getFilesDir().getAbsolutePath() + "/libgame.so");
    		if(file.exists())
    		{
    			System.load(file.getAbsolutePath());
    		}
    		else
    		{
    			System.loadLibrary("game");
    		}
    	}
    	else
    	{
    		Log.e("11111111111","result == else");
    		System.loadLibrary("game");
    	}
    	Log.d("MODEL", android.os.Build.MODEL);
    	// Model names that contain the text Coolpad turn on a sound flag in the engine's sound
    	// class.
    	if(android.os.Build.MODEL.contains("Coolpad"))
    	{
    		Cocos2dxSound.isCoolPad = true;
    	}
    	
    	Log.i("ART","setDefaultUncaughtExceptionHandler");
    	UUID id = UUID.randomUUID();
        m_uuid = id.toString();

        // Default handler for uncaught Java exceptions. It writes a report to the cache directory
        // under m_uuid plus the author_email string. If that file already exists, it returns at
        // once, so it reports once per launch. Otherwise it writes the report and calls
        // ftpUploadJAVATrace, which uploads the file, deletes it and ends the process on a
        // background thread. The previous default handler is not called.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler(){
    		@Override
    		public void uncaughtException(Thread t, Throwable e){
    			String fileName = m_uuid + getString(R.string.author_email);
            	String sdcardpath = getCacheDir().getAbsolutePath();
            	// Adds a trailing separator so the directory and file name join into a valid path.
            	if(!sdcardpath.endsWith("/"))
            	{
            		sdcardpath += "/";
            	}
            	Log.i("sdcardpath + fileName", sdcardpath + fileName);
            	File filepre = new File(sdcardpath + fileName);
            	if (!filepre.exists())
            	{
                    try
                    {               
                        Log.i("JAVA Dump", "JAVA Dump Generating!");  
                        StringWriter sout = new StringWriter();                                     
                        PrintWriter err = new PrintWriter(sout, true);                  
                        e.printStackTrace(err);                                                       
            
                        String phoneinfo = "Product: " + android.os.Build.PRODUCT;
                        phoneinfo += ",\n CPU_ABI: " + android.os.Build.CPU_ABI;
                        phoneinfo += ",\n TAGS: " + android.os.Build.TAGS;
                        phoneinfo += ",\n VERSION_CODES.BASE: " + android.os.Build.VERSION_CODES.BASE;
                        phoneinfo += ",\n MODEL: " + android.os.Build.MODEL;
                        phoneinfo += ",\n SDK: " + android.os.Build.VERSION.SDK;
                        phoneinfo += ",\n VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE;
                        phoneinfo += ",\n DEVICE: " + android.os.Build.DEVICE;
                        phoneinfo += ",\n DISPLAY: " + android.os.Build.DISPLAY;
                        phoneinfo += ",\n BRAND: " + android.os.Build.BRAND;
                        phoneinfo += ",\n BOARD: " + android.os.Build.BOARD;
                        phoneinfo += ",\n FINGERPRINT: " + android.os.Build.FINGERPRINT;
                        phoneinfo += ",\n ID: " + android.os.Build.ID;
                        phoneinfo += ",\n MANUFACTURER: " + android.os.Build.MANUFACTURER;
                        phoneinfo += ",\n USER: " + android.os.Build.USER;
                        String report = phoneinfo + "\n"+sout.toString();
                        FileOutputStream fout = new FileOutputStream(sdcardpath + fileName);
                        // The report is encoded with the platform default charset.
                        byte bytes[] =report.getBytes();
                        fout.write(bytes);
                        fout.close();
                        Log.i("JAVA Dump", "JAVA Dump Generated!");  
                    }
                    catch (Exception er)
                    {
                    	Log.i("JAVA Dump", "JAVA Dump Generated Failed!");  
                    	// A failed write removes any partial file so that no truncated report is
                    	// uploaded.
                    	File filetodelete = new File(sdcardpath + fileName);
                    	if(filetodelete.exists())
                    	{
                    		filetodelete.delete();
                    	}
                        er.printStackTrace();
                    }   
            		File file = new File(sdcardpath + fileName);
            		if(!file.exists())
            		{
            			Log.i("file", "!file.exist()");
            		}
            		try
            		{
            			// The FTP host, port, user, password and paths all come from string
            			// resources.
            			ftpUploadJAVATrace(getString(R.string.ftpurl), getString(R.string.ftpport), getString(R.string.ftpusername), getString(R.string.ftppassword), getString(R.string.ftpremotePath), getString(R.string.ftpfileNamePath), fileName, file);  
            		}
            		catch(Exception er)
            		{
            			Log.i("0", "ftpUpload failed");
            			File filetodelete = new File(sdcardpath + fileName);
                    	if(filetodelete.exists())
                    	{
                    		filetodelete.delete();
                    	}
            			er.printStackTrace();
            		} 
            	}
            	else
            	{
            		return;
            	}
            	
    		}
    	});
        
        // Called only after the library loading and the crash handler setup above.
        super.onCreate(savedInstanceState);
        // 删除所有通知
        clearNotification();
        // The application context outlives the activity; push registration and analytics use it.
        m_Ctx = getApplicationContext();
        m_MainActivity = this;
        m_sPerf = this.getSharedPreferences("dpsg", Context.MODE_PRIVATE);
        Log.i("ART","audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE)");
        audioMgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 判断设备分辨率是否达到最低标准
        int errorMsg = 0;
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int maxReso = 0;
        if(dm.widthPixels > dm.heightPixels)
        {
            maxReso = dm.widthPixels;
        }
        else
        {
            maxReso = dm.heightPixels;
        }
        int minReso = 0;
        if(dm.widthPixels < dm.heightPixels)
        {
            minReso = dm.widthPixels;
        }
        else
        {
            minReso = dm.heightPixels;
        }
        if(maxReso < 720 || minReso < 480)
        {
            m_bDeviceSupport = false;
            errorMsg = R.string.ResolutionLimit;
        }
        // 内存小于40M提示无法游戏
        ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, so it is divided by 1 MiB. Under 40 MiB fails, and this message
        // replaces the resolution message when both checks fail.
        if(mi.availMem/(1024*1024) < 40)
        {
            m_bDeviceSupport = false;
            errorMsg = R.string.MemoryLimit;
        }
        if(!m_bDeviceSupport)
        {
            // For these two messages the dialog has only OK, which ends the process; the SDK setup
            // below still runs first.
            showExitGameAlert(errorMsg);
        }

        // The app ids and the portal URL here are passed unchanged to the SDK setup calls.
        YvLoginInit.initApplicationOnCreate(this.getApplication(), "YOUR_YUNVA_APP_ID");
        MDKMomo.defaultMDKMomo().registerWithAppinfo("YOUR_MOMO_APP_ID",

                "http://www.game-portal.example",

                Scheme,

                this);
        MDKMomo.defaultMDKMomo().setLogoutListener(loginOutCallBack);//注册账号被踢出后的监听
        MomoCrashReport.getInstance().initCrashReport(getApplicationContext());//开启crash捕捉

        // Messages posted here run on the main thread, since onCreate created the handler there.
        sHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOGOUT:
                        SDKLoginOut();
                        break;
                }
            }
        };

    }

    @Override

    protected void onNewIntent(Intent intent)

    {

        super.onNewIntent(intent);


    }

    /**
     * 登录后
     * @param vToken
     *            -令牌
     * @param userId
     * @param userType
     * @param loginType
     * @param headUrl
     */
    public static void LetUserLogin(String vToken, String userId, int userType, int loginType, String headUrl)
    {
        SetAccountInfo(vToken, userId, userType, loginType, headUrl);
    }

    /**
     * Cancels the notification with id 0 at launch and on each onStart.
     */
    private void clearNotification()
    {
        // 启动后删除之前我们定义的通知
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);
    }

    /**
     * Returns true only when the SDK already holds an authorization and the login request was
     * sent. The login result arrives later through loginCallBack; false means the game must offer
     * a manual login.
     */
    public static boolean UserAutoLogin()
    {
        boolean bRet = true;
        // 用户授权后自动登录
        if (MDKMomo.defaultMDKMomo().isAuthorized())
        {

            // 用户授权后自动登录
            MDKMomo.defaultMDKMomo().login(m_MainActivity, loginCallBack);
        }
        else
        {
            bRet = false;
        }
        
        return bRet;
    }

    /**
     * Does nothing on unsupported devices. Otherwise it records the platform for loginCallBack and
     * starts the SDK login.
     */
    public static void UserLogin(int platform)
    {
        if (m_bDeviceSupport)
        {
            m_Platform = platform;
            MDKMomo.defaultMDKMomo().login(m_MainActivity, loginCallBack);
        }

    }

    public static void UserLogout()
    {
        MDKMomo.defaultMDKMomo().logout(m_MainActivity);
    }

    public static void ShowNotice()
    {

    }

    /**
     * Always returns false.
     */
    public static boolean IsServerValid()
    {
        return false;
    }

    /**
     * The log line shows the id with '-' replaced by '_', but registration uses the id unchanged;
     * the outcome is only logged.
     */
    public static void RegisterXGPush(String sPlayerID)
    {
        Log.d("dpsgpush","uid:" + sPlayerID.replace("-", "_"));
        XGPushManager.registerPush(m_Ctx, sPlayerID,new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {              
              Log.d("dpsgpush","success! token:" + data + ",flag:" + flag);
            }
            
            @Override
            public void onFail(Object data, int errCode, String msg) {
              Log.d("dpsgpush","failed! code:" + errCode + ",msg:" + msg);
            }
        });
    }

    public static void SetUserString(String sKey, String sValue, boolean isFile)
            throws FileNotFoundException
    {
        if (isFile)
        {
            String fname = Environment.getExternalStorageDirectory().toString()
                    + "dpsg.usd";
        }
        else
        {
            // commit writes synchronously before returning.
            m_sPerf.edit().putString(sKey, sValue).commit();
        } 
    }

    /**
     * Returns null when the key has never been stored.
     */
    public static String GetUserString(String sKey)
    {
        return m_sPerf.getString(sKey, null);
    }

    /**
     * Does nothing before onCreate; it hands the URL to whatever app handles ACTION_VIEW.
     */
    public static void ViewWebDefaultBrowser(String URL)
    {
        if (m_MainActivity != null)
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL));
            m_MainActivity.startActivity(intent);
        }
    }
    
    
    /**
     * Each call adds a new container over the game view and points m_WebContainer at it. A width
     * or height of 0 means full screen at the origin; otherwise the web view uses the given
     * margins and size. JavaScript is on and caching is off. With showClose, an 80x80 close button
     * is added after the web view.
     */
    public static void ShowWebBrowser(String URL, boolean showClose, 
            final int x, final int y, final int width, final int height)
    {
        m_MainActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                m_WebContainer = new LinearLayout(m_MainActivity);
                m_MainActivity.addContentView(m_WebContainer, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            
                WebView webView = new WebView(m_MainActivity);
                m_WebContainer.addView(webView);
                // addView has already given the web view default LinearLayout params, so this cast
                // holds and the fields below change those params in place.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)webView.getLayoutParams();
            
                if(width == 0 || height == 0)
                {
                    Display display = m_MainActivity.getWindowManager().getDefaultDisplay();
                    params.leftMargin = 0;
                    params.topMargin = 0;
                    params.width = display.getWidth();
                    params.height = display.getHeight();
                }
                else
                {
                    params.leftMargin = x;
                    params.topMargin = y;
                    params.width = width;
                    params.height = height;
                }
                webView.setLayoutParams(params);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setUseWideViewPort(true);
                webView.getSettings().setLoadWithOverviewMode(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                webView.getSettings().setAppCacheEnabled(false);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        // Split on the marker gives exactly two parts only when the marker occurs
                        // once and some text follows it. In that case the code reads the query
                        // after '?', which must hold at least three name=value pairs, and then
                        // closes the window.
                        String[] authResultParts = url.split("AuthResult");  
                        if(authResultParts.length == 2)
                        {
                            String[] urlParts = url.split("\\?");
                            String[] queryParams = urlParts[1].split("&");
                            String unionId = queryParams[0].split("=")[1];
                            String unionName = queryParams[1].split("=")[1];
                            String signature = queryParams[2].split("=")[1];
                            CloseWebWindow();
                        }
                        super.onPageStarted(view, url, favicon);
                    }
                });
                webView.loadUrl(URL);
                if(showClose)
                {
                    if(m_pCloseBtn == null)
                    {      
                        // The container is a horizontal LinearLayout, so the button comes after
                        // the web view; the -80 left margin moves it back over the web view's
                        // top-right corner.
                        params = new LinearLayout.LayoutParams(80, 80);
                        params.leftMargin = -80;
                        params.topMargin = 0;
                        params.width = 80;
                        params.height = 80;
                        m_pCloseBtn = new ImageButton(m_MainActivity);
                        m_pCloseBtn.setImageDrawable(m_Ctx.getResources().getDrawable(R.drawable.webclose));
                        m_pCloseBtn.setBackgroundColor(Color.TRANSPARENT);
                        m_WebContainer.addView(m_pCloseBtn, params);
                    }
                    m_pCloseBtn.setOnClickListener(new View.OnClickListener(){
                        public void onClick(View v)
                        {
                            CloseWebWindow();
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Runs on the UI thread. It empties the current container and clears both static references,
     * so the next ShowWebBrowser starts over with a new close button.
     */
    public static void CloseWebWindow()
    {
        m_MainActivity.runOnUiThread(new Runnable(){
            @Override
            public void run()
            {
                if(m_WebContainer != null)
                {
                    m_WebContainer.removeAllViews();
                    m_WebContainer = null;
                }
                m_pCloseBtn = null;
            }
        });
    }
    
    
    /**
     * 充值宝石
     * @param sItemID
     *            -商品ID
     * @param sOrder
     *            -订单号
     */
    public static void BuyGems(String sItemID, String sOrder)
    {
        m_OrderString = sOrder;
        m_ItemId = sItemID;
        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    MDKTrade.getInstance().gotoPay(m_ItemId,m_OrderString, MDKTradeType.COMMTRADE, payCallBack, m_MainActivity);
                }
                catch (MDKException e)
                {
                    e.printStackTrace();
                    payCallBack.doFail(-1, e.getMessage(), m_MainActivity);
                }
            }
        });
    }

    /**
     * Asks the SDK for authorized friends on the UI thread; results go to infofriendListCallBack.
     * An MDKException is only logged, so native code gets no reply.
     */
    public static void GetThirdFriendList()
    {
        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // 获取好友列表
                MDKInfo userInfo = new MDKInfo();
                try
                {
                    userInfo.getFriendList(m_MainActivity,infofriendListCallBack, 
                            MDKAuthType.Authorized);
                }
                catch (MDKException e)
                {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Sends a friend request for the given user id. Feedback comes only through
     * applyBeFriendsCallBack's success toast, and an MDKException is only logged.
     */
    public static void ApplyFriend(String momoUid)
    {
        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MDKOperate operate = new MDKOperate();
                try
                {
                operate.applyBeFriends(m_MainActivity, applyBeFriendsCallBack, momoUid);
                }
                catch (MDKException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * nNumber is passed as the last argument of the nearby query; the other arguments are fixed.
     * Results go to infonearbylistCallBack.
     */
    public static void GetNearByPlayerList(int nNumber)
    {
        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MDKInfo userInfo = new MDKInfo();
                try
                {
                    // 获得附近玩家列表
                    userInfo.getNearbyPlayerList(m_MainActivity,infonearbylistCallBack, 
                            MDKSexType.Unknown, MDKTimeType.DAY_3, false, 0, nNumber);
                }
                catch (MDKException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one profile by uid; getuserinfoCallBack sends it to native code, or sends empty
     * values when the SDK reports failure.
     */
    public static void GetUserInfo(String uid)
    {
        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MDKInfo userInfo = new MDKInfo();
                try
                {
                    // 获得用户信息
                    userInfo.getUserInfo(m_MainActivity,getuserinfoCallBack, uid);
                }
                catch (MDKException e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Schedules a local notification stime seconds from now; the long cast keeps large delays from
     * overflowing, for example 3,000,000 s is 3e9 ms, above the int limit. The delay also serves
     * as the PendingIntent request code, so a second call with the same delay replaces the first.
     * Each code is appended to "alarmtime": 3600 then 7200 gives "0,3600,7200".
     */
    public static void RegistLocalNotificationAndroid(int stime,final String contexttext)
    {
        long eachtime = (long)stime*1000;
        long triggerAtTime = System.currentTimeMillis() + eachtime;
        SimpleDateFormat forDate = new SimpleDateFormat("MM/dd HH:mm:ss");
        Log.d("dpsgpush","----RegisterLocalPush----"
                +" stime:" + stime 
                + ",date:" + forDate.format(new Date(triggerAtTime)) 
                + ",contexttext:" + contexttext);
        Intent intent = new Intent(m_MainActivity,PushMessageReceiver.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("com.pelrotia.game.mmzb2.ALAMERNOTIFICATION_OPENED");
        intent.putExtra("two", contexttext);
        // The text travels in the "two" extra. Extras do not affect PendingIntent matching, so
        // clearAlarmmanager can find this intent without them.
        PendingIntent pendingintent = PendingIntent.getBroadcast(m_MainActivity , stime, intent, PendingIntent.FLAG_CANCEL_CURRENT );
        AlarmManager alarmManager = (AlarmManager) m_MainActivity.getSystemService(ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, 0, pendingintent);
        String restoretime = Integer.toString(stime);
        String prerestoretime = m_sPerf.getString("alarmtime", null);
        
        if(prerestoretime != null)
        {
            m_sPerf.edit().putString("alarmtime",prerestoretime + "," + restoretime).commit();
        }
        else
        {
            m_sPerf.edit().putString("alarmtime","0," + restoretime).commit();
        }
    }
    
    /**
     * Called from onStart, so scheduled notifications are dropped whenever the game comes to the
     * front. For each recorded code it rebuilds the same class, action and request code with
     * FLAG_NO_CREATE and cancels any alarm that matches. The leading "0" entry matches only if
     * something registered code 0. A non-numeric entry throws NumberFormatException.
     */
    public static void clearAlarmmanager()
    {
        Log.d("dpsgpush","----clearAlarmmanager----");
        if (m_sPerf.contains("alarmtime")) 
        {
            String currestoretime = m_sPerf.getString("alarmtime", null);
            String[] tempStringArray = currestoretime.split(",");
            if(tempStringArray.length > 0)
            {
                Log.d("dpsgpush","---currestoretime--" + currestoretime  );
                for (int i=0;i<tempStringArray.length;i++){
                   String curTimeStr  = tempStringArray[i];
                   int curTimeLong = Integer.valueOf(curTimeStr).intValue();
                   Intent intent = new Intent(m_MainActivity,PushMessageReceiver.class);
                   intent.setAction("com.pelrotia.game.mmzb2.ALAMERNOTIFICATION_OPENED");
                   PendingIntent sender = PendingIntent.getBroadcast(m_MainActivity , curTimeLong, intent, PendingIntent.FLAG_NO_CREATE);
                   AlarmManager alarm = (AlarmManager) m_MainActivity.getSystemService(ALARM_SERVICE);
                   if (sender != null)
                   {
                       Log.d("dpsgpush","curTimeStr:"+ curTimeStr +",curTimeLong:" + curTimeLong + ",cancel alarm");
                       alarm.cancel(sender);
                   }  
                   else
                   {
                       Log.d("dpsgpush","curTimeStr:"+ curTimeStr +",curTimeLong:" + curTimeLong + ",sender:null");
                   }
                }
                m_sPerf.edit().putString("alarmtime","0").commit();;
            }
            // Once the key is removed, the next registration starts the list again as "0,<stime>".
            m_sPerf.edit().remove("alarmtime").commit();
        }  
    }
    
    /**
     * Shares a text from resources with an image decoded from sFileName to the SDK feed.
     * BitmapFactory.decodeFile returns null when the file cannot be read. The result goes to
     * shareCallBack.
     */
    public static void SharePicture(final String sFileName, final int nShareMode)
    {

        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MDKSocietyShareImageObject imageObj = new MDKSocietyShareImageObject();
                //文本
                imageObj.content = m_MainActivity.getString(R.string.ShareMessage);
                imageObj.bitmapImage = BitmapFactory.decodeFile(sFileName);
                MDKOperate operate = new MDKOperate();
                operate.share(MDKSocietyShareType.MDKSocietyShareTypeMomoFeed, imageObj,
                        shareCallBack, m_MainActivity);
            }
        });

    }
    
    /**
     * 发送文本动态朋友圈分享
     * @param msg
     *            -分享文本
     * @param nShareMode
     *            -未使用
     * @param nPartnerFlag
     *            -未使用
     */
    public static void ShareToFriend(final String msg, final int nShareMode, final int nPartnerFlag)
    {

        // Runs on the UI thread and shares plain text to the same feed type as SharePicture.
        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                MDKSocietyShareTextObject textObj = new MDKSocietyShareTextObject();
                textObj.content = msg;
                MDKOperate operate = new MDKOperate();
                operate.share(MDKSocietyShareType.MDKSocietyShareTypeMomoFeed, textObj,
                        shareCallBack, m_MainActivity);
            }
        });
    }
    
    /*
     OnStart 
     */
    @Override
    public void onStart()
    {
        super.onStart();
        // Analytics session start must pair with activityStop in onStop.
        EasyTracker.getInstance(this).activityStart(this);
       
        // 删除通知
        clearNotification();
        // Drops pending local notifications because the player is now in the game.
        clearAlarmmanager();
    }
    
    /*
     OnDestroy 
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Releases the voice SDK that was set up in onCreate.
        YvLoginInit.release();
    }
    
    /*
     OnStop 
     */
    @Override
    public void onStop()
    {
        // Ends the analytics session, then tells the SDK the app went to the background.
        EasyTracker.getInstance(this).activityStop(this);
        super.onStop();

        MDKMomo.defaultMDKMomo().appBecomeBackgroud(m_MainActivity);
    }
    
    @Override
    protected void onResume() 
    {
        super.onResume();

        // Tells the SDK the app is active again, pairing with appBecomeBackgroud in onStop.
        MDKMomo.defaultMDKMomo().appBecomeActive();
    }
    
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
    // 调用Activity返回后回调此方法
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    
    public static void SendTracker(String sCategory, String sAction, String sLabel, long lValue)
    {
        // Sends one analytics event through the application context; it requires onCreate to have
        // set m_Ctx.
        EasyTracker.getInstance(m_Ctx).send(  
                MapBuilder.createEvent(sCategory, sAction, sLabel, lValue).build());  
    }
    
    public static void SendTransaction(String transactionID, String affiliation
            , double revenue,double tax,double shipping
            , String currencyCode)
    {
        // Sends a purchase record to analytics; the arguments are passed through unchanged.
        EasyTracker.getInstance(m_Ctx).send(
                MapBuilder.createTransaction(transactionID,    // (String) Transaction ID
                        affiliation,   // (String) Affiliation
                        revenue,   // (Double) Order revenue
                        tax,   // (Double) Tax
                        shipping,   // (Double) Shipping
                        currencyCode)       // (String) Currency code
                        .build());
    }
    

    
    // 返回键和音量键在这里拦截，不传给游戏
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Back and the volume keys are handled here and return true, so both their down and up
        // events are consumed and never reach the game. Back opens the exit dialog only on its
        // first down event; auto-repeat events are ignored. Every other key goes to the base
        // class.
        switch(event.getKeyCode())
        {
            case KeyEvent.KEYCODE_BACK:
            {
                if(     event.getAction()           == KeyEvent.ACTION_DOWN && 
                        event.getRepeatCount()      == 0
                  )
                {
                    showExitGameAlert(R.string.ExitGameTitle);
                    break;
                }
                break;
            }

            case KeyEvent.KEYCODE_VOLUME_UP:
            {
                if(event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    addMediaVolume(getMediaVolume());
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:                        
            {
                if(event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    cutMediaVolume(getMediaVolume());
                }
                break;
            }
            default:
                return super.dispatchKeyEvent(event);
        }
        return true;
    }
    
    /**
     * Set in onCreate; the volume helpers below use it and require it to be non-null.
     */
    private AudioManager audioMgr = null;
    Boolean bEnableGooglePay = false;
    /**
     * Raises music volume by a tenth of the maximum, using integer division, and caps it at the
     * maximum. For example, max 15 gives a step of 1, and 15 stays at 15. A maximum under 10 gives
     * a step of 0, so the key does nothing.
     */
    private void addMediaVolume(int curVolume)
    {
        int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int ajustVoulme = maxVolume/10; 
        curVolume += ajustVoulme;
        curVolume =  curVolume < maxVolume ?  curVolume : maxVolume;
        setMediaVolume(curVolume);
    }

    /**
     * Lowers music volume by the same integer tenth-of-maximum step, with 0 as the floor. For
     * example, max 15 at volume 1 goes to 0.
     */
    private void cutMediaVolume(int curVolume)
    {
        int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int ajustVoulme = maxVolume/10; 
        curVolume -= ajustVoulme;
        curVolume =  curVolume > 0 ?  curVolume : 0;
        setMediaVolume(curVolume);
    }

    private void setMediaVolume(int volume)
    {
        // FLAG_SHOW_UI shows the system volume panel, which replaces the feedback that the
        // consumed key event would have given.
        audioMgr.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_SHOW_UI);
    }

    private int getMediaVolume()
    {
        return audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Builds a dialog that cannot be dismissed by back or by touching outside it. OK calls native
     * Destorynotification, finishes the activity and kills the process. Only messages other than
     * the resolution and memory limits also get a Cancel button that closes the dialog.
     */
    private void showExitGameAlert(final int nTip)
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(nTip);
        alert.setCancelable(false);
        alert.setPositiveButton(R.string.OKText, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Destorynotification();
                // 结束Activity
                m_MainActivity.finish();
                // 结束进程
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        });

        if(nTip != R.string.ResolutionLimit && nTip != R.string.MemoryLimit)
        {
            alert.setNegativeButton(R.string.CancelText, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // "cancel" action
                    dialog.cancel();
                }
            });
        }
        alert.show();
    }
    
    /**
     * Implemented in the game library loaded in onCreate; calling any of these before that load
     * throws UnsatisfiedLinkError.
     */
    private static native void ExceptionProc(String reason);
    
    private static native void StartGuide();
    public static native void SDKLoginOut();
    private static native void sendShareMsg();
    private static native void ShowLoginButton();
    private static native void PlayLoginAnim();
    private static native void Destorynotification();
    private static native void ChargeNotify();
    private static native void	ShowRelogin	( boolean bRelogin );
    private static native void	OpenVIPRst	(boolean bSuc, int nVIPLevel);
    private static native void	GetThirdFriendListRst(String[] nFrientMomoUids);
    private static native void	GetNearByPlayerListRst(String[] nPlayMomoUids
            , String[] nPlayNames, String[] nPlaySigns, String[] nPlayCities, String[] nPlayDistance
            , int[] nPlayAge, int[] nPlaySex, int[] nPlayConstel, String[] playHeadUrls);
    private static native void	GetUserInfoRst(String UserMomoId, String UserName, String UserSign ,String UserCity
            , String UserDitance , int UserAge, int UserSex, int UserConstel, String headUrl);
    private static native void SetNickName(String strNickName);
    private static native void SetAccountInfo(String vToken
            , String userId, int userType, int loginType, String headUrl);
    private static native void SetDifferentAccount(boolean bDifferent, int loginType);
    
    private static native void SetAccountExtraInfo(String unionId, String unionName, String zoneId
            , String signature, int extraTag, int loginType);
    public void PayOpenServiceNeedLogin()
    {

    }
    
    // 向SDK上报玩家资料
    public static void UploadPlayerInfo(String openId, String roleName, String roleZoneId, int nLevel
            , int nVipLevel, long nMoneyCount) throws JSONException
    {
        // Skipped on unsupported devices. Otherwise it builds JSON with a fixed roleId of 1000000
        // and a zoneName made of a fixed prefix, the zone id and a fixed suffix, then submits it
        // to the SDK. JSONObject.put can throw JSONException, which passes to the caller.
        if (m_bDeviceSupport)
        {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("_id", openId);
            jsonobject.put("roleId", 1000000);
            jsonobject.put("roleName", roleName);
            jsonobject.put("roleLevel", nLevel);
            jsonobject.put("zoneId", roleZoneId);
            jsonobject.put("zoneName", "陌陌争霸 " + roleZoneId + "区");
            jsonobject.put("balance", nMoneyCount);
            jsonobject.put("vip", nVipLevel);
            jsonobject.put("partyName", "");
            MDKMomo.defaultMDKMomo().submitPlayerDataWithDic(jsonobject.toString());
        }
    }
    
    /**
     * Shows a full-screen black overlay on the UI thread and plays the file at the engine's real
     * path plus videoName. Completion, an error or the skip button each call CloseVideo. The skip
     * button is shown only when the video is not the first-login one.
     */
    public static void PlayVideo(final String videoName, boolean bForFirst)
    {
        m_bForFirst = bForFirst;
        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.i(videoName,"play video");
                m_clInflater = (LayoutInflater) m_MainActivity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (m_clInflater == null)
                {
                    Log.i("fuck","inflater null");
                    CloseVideo();
                    return;
                }
                View layout = m_clInflater.inflate(R.layout.videoview, null);
                if(layout == null)
                {
                    Log.i("find view","view null");
                    CloseVideo();
                    return;
                }
                m_clVideoContainer = (RelativeLayout)layout;
                if(m_clVideoContainer == null)
                {
                    Log.i("find layout","layout null");
                    CloseVideo();
                    return;
                }
                // 居中显示
                RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
                Display display = m_MainActivity.getWindowManager().getDefaultDisplay();

                m_MainActivity.addContentView(m_clVideoContainer,layoutParam);
                m_clVideoContainer.setBackgroundColor(Color.parseColor("#000000"));
                
                m_clVideoView = (VideoView) m_clVideoContainer.findViewById(R.id.VideoView01);
                m_clVideoView.setZOrderMediaOverlay(true);
                Log.i(videoName,String.valueOf(m_clVideoView.getWidth()));
                if(m_clVideoView == null)
                {
                    Log.i("viewview","videoview null");
                    CloseVideo();
                    return;
                }
                String pathUrl = Cocos2dxHelper.getRealPath() + videoName; 
                m_clVideoView.setVideoPath(pathUrl);
                
                m_clVideoView.start();
                Log.i("videoplayer", videoName);
                // 播放完自动关闭
                m_clVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    @Override
                    public void onCompletion(MediaPlayer mp)
                    {
                        Log.i(videoName,"play complete");
                        CloseVideo();
                    }
                });
                
                m_clVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener()
                {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra)
                    {
                        CloseVideo();   
                        // CloseVideo can run more than once for the same video, for example after
                        // an error and after completion or skip; m_bUserGuide keeps the native
                        // follow-up to a single call.
                        return false;
                    }
                    
                });
                
                m_clJumpBtn = (Button)m_clVideoContainer.findViewById(R.id.jumpbtn);
                if(m_bForFirst == false)
                {
                    m_clJumpBtn.setVisibility(View.VISIBLE);
                    m_clJumpBtn.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            if(m_clJumpBtn != null)
                            {
                                // Turning off clicks first makes a second tap do nothing before
                                // CloseVideo removes the view.
                                m_clJumpBtn.setClickable(false);;
                                m_clJumpBtn.setVisibility(View.INVISIBLE);
                                CloseVideo();
                            }
                        }
                    });
                }
                else
                {
                    m_clJumpBtn.setVisibility(View.INVISIBLE);
                }
                // 重置引导标志，视频结束后再触发
                m_bUserGuide = false;
            }
        });
    }
    
    
    /**
     * Posts two independent tasks. The UI task removes the overlay and clears the view fields. The
     * GL task runs native PlayLoginAnim after the first-login video, or StartGuide otherwise, but
     * only if no step has run since PlayVideo. The two threads give no ordering between the tasks.
     */
    public static void CloseVideo()
    {
        m_MainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_clVideoContainer != null)
                {
                    m_clVideoContainer.removeAllViews();
                    m_clVideoContainer = null;
                }
                m_clJumpBtn = null;
                m_clVideoView = null;
            }
        });
        Log.i("videoplay","play over");
        
        m_MainActivity.runOnGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_bUserGuide == false)
                {
                    m_bUserGuide = true;
                    m_MainActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                    // 首次登陆视频播放完毕后调用“开始游戏”按钮动画，非首次登陆开始引导
                    if(m_bForFirst == true)
                    {
                        PlayLoginAnim();
                    }
                    else
                    {
                        StartGuide();
                    }
                }
            }
        });
    }


    /**
     * Starts a background thread and returns "0" at once, before the upload finishes. The thread
     * connects over FTPS, logs in, switches to a protected data channel, moves to remotePath and
     * stores the file in passive mode. A failed directory change is only logged, so the upload
     * still goes ahead. The finally block disconnects, deletes the local file and kills the
     * process, so the crash handler's call ends the app.
     */
    public String ftpUploadJAVATrace(final String url,final String port,final String username,final String password,final String remotePath,final String fileNamePath,final String fileName, final File file) {
    	new Thread()
    	{
    		public void run() 
    		{
                FTPSClient ftpClient = new FTPSClient();
                ftpClient.setTrustManager(null);
                ftpClient.setEndpointCheckingEnabled(true);
                String logTag = "0";
                try 
                {
                    ftpClient.connect(url, Integer.parseInt(port));
                    Log.i(logTag, "ftpClient.connect secc!");
                    
                    boolean loginResult = ftpClient.login(username, password);
                    int returnCode = ftpClient.getReplyCode();
                    if (!loginResult || !FTPReply.isPositiveCompletion(returnCode)) {
                        Log.i(logTag, "ftpUpload failed!");
                    }
                    else
                    {
                    	Log.i(logTag, "ftpClient.login secc!");
                    	// PBSZ 0 followed by PROT P asks the server to encrypt the data channel as
                    	// well as the control channel; login must succeed before these commands.
                    	ftpClient.execPBSZ(0);
                    	ftpClient.execPROT("P");
                    	boolean changeDirResult = ftpClient.changeWorkingDirectory(remotePath);
                    	if(changeDirResult == true)
                    	{
                    		Log.i(logTag, "ftpClient.changeWorkingDirectory secc!");
                    	}
                    	
                    	ftpClient.setBufferSize(2048);
                        ftpClient.setControlEncoding("UTF-8");
                        // Passive mode means the client opens the data connection to the server.
                        ftpClient.enterLocalPassiveMode();
                        FileInputStream fis = new FileInputStream(file);
                        try {
                            if (ftpClient.storeFile(fileName, fis)) {
                                // The tag changes to "1" only when storeFile reports success, so
                                // later log lines show whether the upload succeeded.
                                logTag = "1";
                            }
                        } finally {
                            fis.close();
                        }
                    }
     
                } 
                catch (IOException e) 
                {
                    e.printStackTrace();
                    Log.i(logTag, "ftpUpload failed!FTP");
                    file.delete();
                    // The rethrow happens only after the finally block below, which still deletes
                    // the file and kills the process.
                    throw new RuntimeException("FTP error", e);
                } 
                finally 
                {
                    try {
                        ftpClient.disconnect();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.i(logTag, "ftpUpload failed!");
                        file.delete();
                        throw new RuntimeException("FTP exception", e);
                    }
                    
                    file.delete();
                    
                    Log.i(logTag, "ftpupload complete!");
                    // Destructing the JAVA Crash Process
                    android.os.Process.killProcess(android.os.Process.myPid()); 
                }
    		}
    	}.start();
    	
        // The returned value does not reflect the upload result.
        return "0";
    }
}
