/*
 * Bridges a host plugin system to ShareSDK: the host calls init once, then asks isSupportFunction
 * and callFunction with a function name and string parameters. callFunction parses those strings
 * and routes to either the one-key share UI, a direct share on a single platform (Wechat,
 * WechatMoments, QQ, QZone), or an in-place JPEG rewrite of a local image. Direct shares fill a
 * Platform.ShareParams, resolve any image through parseImagePath, attach a result listener and
 * call share. Results reach the host through UserInterface.getListener().onCallBack. The context
 * saved by init is needed for the toast and the share UI.
 */
package com.renvanex.sharesdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.renvanex.platform.PlatformSdk;
import com.renvanex.platform.UserInterface;
import com.renvanex.platform.plugin.ExtendPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class SharesdkInterface implements ExtendPlugin {

	public static final String SHARESDK_FUNCTION_SHOW_SHARE = "sharesdk_show_share";//调用客户端的分享界面 
	public static final String SHARESDK_FUNCTION_SHOW_SHARE_WX = "sharesdk_show_share_wx";//调用微信sdk分享
	public static final String SHARESDK_FUNCTION_SHOW_SHARE_QQ = "sharesdk_show_share_qq";//调用QQsdk分享
	public static final String SHARESDK_FUNCTION_SHOW_SHARE_QZONE = "sharesdk_show_share_qzone";//调用空间sdk分享
	public static final String SHARESDK_FUNCTION_IMAGE_COMPRESS_RATE = "sharesdk_image_compress_rate";//按比例压缩图片
	public static final String SHARESDK_FUNCTION_IMAGE_COMPRESS_W_H = "sharesdk_image_compress_w_h";//按指定宽高压缩图片
	/**
	 * Values a caller passes as the first parameter of the WX, QQ and QZone functions; each share
	 * method acts on only a few of them and treats the rest as no type.
	 */
	private static final int SHARE_TYPE_APP = 4;
	private static final int SHARE_TYPE_AUDIO = 5;
	private static final int SHARE_TYPE_EMOJI = 9;
	private static final int SHARE_TYPE_EMOTION = 8;
	private static final int SHARE_TYPE_FILE = 7;
	private static final int SHARE_TYPE_IMAGE = 2;
	private static final int SHARE_TYPE_TEXT = 1;
	private static final int SHARE_TYPE_VIDEO = 6;
	private static final int SHARE_TYPE_WEBPAGE = 3;
	private static final String TAG = "SharesdkInterface";
	/**
	 * Values for the last WX parameter, matched in showWeChatShare; only 1 and 2 lead to a share.
	 */
	private static final int WX_SHARE_FAVORITE = 3;
	private static final int WX_SHARE_SESSION = 1;
	private static final int WX_SHARE_TIMELINE = 2;
	/**
	 * Null until init runs, so init must come before any share call that shows a toast or the
	 * share UI.
	 */
	private Context mContext = null;

	//初始化
	@Override
	public void init(Context context) {
		Log.d(TAG, "SharesdkInterface on init");
		// Stored before ShareSDK.initSDK so the same context serves both the library and later UI
		// calls.
		mContext = context;
		//初始化shareSdk
		ShareSDK.initSDK(mContext); 
	}

	@Override
	public void callFunction(String functionName) {

	}

	@Override
	public void callFunction(String functionName, String[] functionParams) {
		// Parameters arrive as strings, so numeric ones are parsed here; fewer entries than a
		// branch reads throws ArrayIndexOutOfBoundsException, which is not caught and reaches the
		// caller.
		try {
			// The names are distinct, so at most one of these independent checks matches; an
			// unknown name does nothing.
			if (functionName.equals(SHARESDK_FUNCTION_SHOW_SHARE)) {
				showShare(functionParams[0], functionParams[1], functionParams[2], functionParams[3], functionParams[4], functionParams[5], functionParams[6],functionParams[7]);
			}
			if (functionName.equals(SHARESDK_FUNCTION_SHOW_SHARE_WX)) {
				showWeChatShare(Integer.parseInt(functionParams[0]), functionParams[1], functionParams[2], functionParams[3], functionParams[4], Integer.parseInt(functionParams[5]));
			}
			if (functionName.equals(SHARESDK_FUNCTION_SHOW_SHARE_QQ)) {
				showQQShare(Integer.parseInt(functionParams[0]), functionParams[1], functionParams[2], functionParams[3], functionParams[4]);
			}
			if (functionName.equals(SHARESDK_FUNCTION_SHOW_SHARE_QZONE)) {
				showQzoneShare(Integer.parseInt(functionParams[0]), functionParams[1], functionParams[2], functionParams[3], functionParams[4], functionParams[5], functionParams[6]);
			}	

			if (functionName.equals(SHARESDK_FUNCTION_IMAGE_COMPRESS_RATE)) {
				// Example: "0.5" becomes the scale factor 0.5 for the ratio overload.
				compressBitmapToFile(functionParams[0], Double.parseDouble(functionParams[1]));
			}	

			if (functionName.equals(SHARESDK_FUNCTION_IMAGE_COMPRESS_W_H)) {
				compressBitmapToFile(functionParams[0], Integer.parseInt(functionParams[1]), Integer.parseInt(functionParams[2]));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must list exactly the names callFunction handles, or the host will not route a new function
	 * here.
	 */
	@Override
	public boolean isSupportFunction(String functionName) {
		//如需扩展功能，需提供对此功能的支持
		if (functionName.equals(SHARESDK_FUNCTION_SHOW_SHARE) || functionName.equals(SHARESDK_FUNCTION_SHOW_SHARE_WX) || functionName.equals(SHARESDK_FUNCTION_SHOW_SHARE_QQ) || functionName.equals(SHARESDK_FUNCTION_SHOW_SHARE_QZONE) ||  functionName.equals(SHARESDK_FUNCTION_IMAGE_COMPRESS_W_H) || functionName.equals(SHARESDK_FUNCTION_IMAGE_COMPRESS_RATE)) {
			return true;
		}
		return false;
	}

	@Override
	public void onLogined() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onRelease() {

	}

	@Override
	public void onNewIntent(Intent intent) {

	}

	@Override
	public void onStart() {

	}

	//=========================================================================================


	/** 解析图片路径并设置path或者url
	 * @param sp
	 * @param path
	 */
	private void parseImagePath(Platform.ShareParams sp,String path){
		// A null path throws inside startsWith and is swallowed by the catch below, leaving the
		// params without an image.
		try {
			// The prefix also matches "https", so any such string is passed on as a remote URL
			// without checking it.
			if (path.startsWith("http")) {//网络路径
				sp.setImageUrl(path);
				
			} else {

				File file = new File(path);
				if (!file.exists()) {
					// The toast needs the UI thread; the share still goes ahead without an image.
					PlatformSdk.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Toast.makeText(mContext, "找不到目标图片", Toast.LENGTH_SHORT).show();
						}
					});
					
				} else {							
					sp.setImagePath(path);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 微信分享
	 * @param shareType
	 * @param title
	 * @param text
	 * @param path
	 * @param url4wx
	 * @param shareFlag 1:微信好友   2：朋友圈  3：微信收藏
	 * @throws FileNotFoundException
	 */
	private void showWeChatShare(int shareType, String title, String text, String path, String url4wx, int shareFlag) throws FileNotFoundException{
		// Builds the params first, then picks the target platform from shareFlag, so a bad flag
		// only fails after the params are built.
		Log.d(TAG, "showWeChatShare start");
		
		final Platform.ShareParams sp = new Platform.ShareParams();
		switch (shareType) {
		case SHARE_TYPE_WEBPAGE://网页分享
			// The number given to setShareType differs from the shareType constant, so the two
			// scales must not be mixed up.
			sp.setShareType(4);
			parseImagePath(sp,path);
			sp.setUrl(url4wx);
			break;
		case SHARE_TYPE_IMAGE://图片分享
			sp.setShareType(2);
			parseImagePath(sp,path);
			// The caller's title is replaced with the current time in whole seconds, e.g.
			// 12,345,678 ms becomes "12345".
			title = System.currentTimeMillis()/1000+"";//直接调用客户端，客户端强制更改                             title字段为timetamp
			break;
		case SHARE_TYPE_TEXT://文字分享
			sp.setShareType(1);
			break;
		// Any other type sets only title and text below, with no share type or image.
		default:
			break;
		}

		// Set after the switch so the image case's timestamp title is the one used.
		sp.setTitle(title);
		sp.setText(text);

		Platform weChat = null;
		
		switch (shareFlag) {
		case WX_SHARE_SESSION://微信好友分享
			weChat = ShareSDK.getPlatform(Wechat.NAME);
			break;
		case WX_SHARE_TIMELINE://微信朋友圈
			weChat = ShareSDK.getPlatform(WechatMoments.NAME);
			break;
		case WX_SHARE_FAVORITE://微信收藏
			Log.e(TAG,"微信分享到收藏暂未支持!");
			break;
		default:
			break;
		}
		// Flag 3 or any unknown flag lands here: the error is logged, nothing is shared and the
		// host gets no callback.
		if (weChat == null) {//微信分享类型错误
			Log.e(TAG,"微信分享类型错误!");
		}else{
			weChat.setPlatformActionListener(new PlatformActionListener() {

				// Cancel and complete are only logged; onError is the only outcome reported to the
				// host.
				@Override
				public void onCancel(Platform platform, int action) {
					Log.d(TAG, "微信分享发送取消");
				}

				@Override
				public void onComplete(Platform platform, int action,
						HashMap<String, Object> result) {
					// The result map is turned into JSON only to log it.
					JSONObject jObj = new JSONObject(result);

					Log.d(TAG, "微信分享发送成功, paramHashMap: "+ jObj.toString());
				}

				@Override
				public void onError(Platform platform, int action,
						Throwable throwable) {
					// Reports code 802 with a failure message; the same code is used by the QQ and
					// QZone listeners for cancel and error.
					UserInterface.getListener().onCallBack(
							802,"微信分享发送失败");					
					Log.d(TAG, "微信分享发送失败");
					throwable.printStackTrace();
					
				}
			});

			weChat.share(sp);
		}
	}

	/**
	 * 分享QQ
	 * @param shareType
	 * @param title
	 * @param text
	 * @param path
	 * @param url4wx
	 * @throws FileNotFoundException 
	 */
	private void showQQShare(int shareType, String title, String text, String path,
			String url4wx) throws FileNotFoundException {
		Log.d(TAG, "showQQShare start");
		Platform.ShareParams sp = new Platform.ShareParams();

		// Title, title URL and text are set only for the web page type; any other type sends just
		// the image.
		switch (shareType) {
		case SHARE_TYPE_WEBPAGE:
			sp.setTitle(title);
			sp.setTitleUrl(url4wx);
			sp.setText(text);
			break;
		default:
			break;
		}
		// Runs for every type, so an image path is always needed, even for a web page share.
		parseImagePath(sp, path);

		// 执行分享
		Platform qq = ShareSDK.getPlatform(QQ.NAME);
		// Unlike the Wechat listener, every outcome here is sent to the host: 801 on completion,
		// 802 on cancel or error.
		qq.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onCancel(Platform platform, int action) {
				UserInterface.getListener().onCallBack(
						802,"QQ分享发送取消");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				UserInterface.getListener().onCallBack(
						801,"QQ分享发送成功");
			}

			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				UserInterface.getListener().onCallBack(
						802,"QQ分享发送失败");					
				throwable.printStackTrace();
			}
		});

		qq.share(sp);
	}

	/**
	 * Qzone分享
	 * @param shareType
	 * @param title
	 * @param text
	 * @param path
	 * @param url4qzone
	 * @param site4Qzone
	 * @param siteUrl4Qzone
	 * @throws FileNotFoundException 
	 */
	private void showQzoneShare(int shareType, String title, String text, String path,
			String url4qzone,String site4Qzone,String siteUrl4Qzone) throws FileNotFoundException {
		Log.d(TAG, "showQzoneShare start");
		Platform.ShareParams sp = new Platform.ShareParams();

		// Text, site and site URL are set for every type before the switch adds type-specific
		// fields.
		sp.setText(text);
		sp.setSite(site4Qzone);
		sp.setSiteUrl(siteUrl4Qzone);
		switch (shareType) {
		// This type sends the image with no title or title URL.
		case SHARE_TYPE_EMOTION:
			parseImagePath(sp, path);
			break;			
		case SHARE_TYPE_IMAGE:
			sp.setTitle(title);
			sp.setTitleUrl(url4qzone);
			parseImagePath(sp, path);
			break;
		// Text type sets title and title URL but never reads path.
		case SHARE_TYPE_TEXT:
			sp.setTitle(title);
			sp.setTitleUrl(url4qzone);
			break;
		default:
			break;
		}

		// 执行分享
		Platform qzone = ShareSDK.getPlatform(QZone.NAME);
		// Reports to the host the same way as the QQ listener: 801 on completion, 802 on cancel or
		// error.
		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onCancel(Platform platform, int action) {
				UserInterface.getListener().onCallBack(
						802,"QZone分享发送取消");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> result) {
				UserInterface.getListener().onCallBack(
						801,"QZone分享发送成功");
			}

			@Override
			public void onError(Platform platform, int action,
					Throwable throwable) {
				UserInterface.getListener().onCallBack(
						802,"QZone分享发送失败");					
				throwable.printStackTrace();
			}
		});

		qzone.share(sp);
	}




	
	

	 /**一键分享界面
	  */
	 private void showShare(String title, String titleUrl4QzoneRenren, String text,
				String imageUrl, String url4wx, String commnet4QzoneRenren,
				String site4Qzone, String siteUrl4Qzone) {
		// Every value is passed straight through to the one-key share UI, and the user chooses the
		// platform there.
		Log.d(TAG, "showShare start");
		OnekeyShare oks = new OnekeyShare();

		// Turns off single sign-on when a platform asks for authorization.
		oks.disableSSOWhenAuthorize();

		oks.setTitle(title);
		// 标题的网络链接
		oks.setTitleUrl(titleUrl4QzoneRenren);
		// 分享文本
		oks.setText(text);

		// Passed as a URL with no local-file check, unlike the direct share paths that go through
		// parseImagePath.
		oks.setImageUrl(imageUrl);

		oks.setUrl(url4wx);

		oks.setComment(commnet4QzoneRenren);

		oks.setSite(site4Qzone);
		oks.setSiteUrl(siteUrl4Qzone);

		// 启动分享GUI
		oks.show(mContext);
	}
	 
	 
	 /**
	  * Scales the image by prop and writes JPEG bytes over the source file. Example: an 800x600
	  * image with prop 0.5 becomes 400x300 at quality (int)(100 - 50) = 50; prop 0.25 gives
	  * 200x150 at quality 75. Any failure, including a zero-sized result, is caught and only
	  * printed.
	  */
	 public static void compressBitmapToFile(String imageFilePath, Double prop) {
			try {
				if (TextUtils.isEmpty(imageFilePath)) {
					Log.e(TAG, "imagePath is null");
				} else {
					// A null result covers both a missing file and data that cannot be decoded.
					Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
					if(bitmap == null){
						Log.e(TAG, "bitmap is null");
					} else {
						Bitmap updateBitmap = Bitmap.createBitmap(
								(int) (bitmap.getWidth() * prop), (int) (bitmap.getHeight() * prop), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(updateBitmap);
						Rect dst = new Rect(0,0,(int) (bitmap.getWidth() * prop),(int) (bitmap.getHeight() * prop));
						// A null source rect draws the whole bitmap, stretched to fill dst.
						canvas.drawBitmap(bitmap, null, dst, null);
						// The image is fully encoded in memory before the file is opened, so a
						// failed encode leaves the original file as it was.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						updateBitmap.compress(Bitmap.CompressFormat.JPEG, (int)(100 - (100 * prop)), baos);
						// Opening the stream truncates the source file, which is then replaced by
						// the new bytes.
						FileOutputStream fos = new FileOutputStream(imageFilePath);
						try {
							fos.write(baos.toByteArray());
							fos.flush();
						} finally {
							fos.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	 /**
	  * Stretches the image to exactly width by height without keeping its aspect ratio, e.g.
	  * 800x600 at 100x100 is squashed to a square, then overwrites the file as JPEG at fixed
	  * quality 70.
	  */
	 public static void compressBitmapToFile(String imageFilePath, int width, int height) {
			try {
				if (TextUtils.isEmpty(imageFilePath)) {
					Log.e(TAG, "imagePath is null");
				} else {
					Bitmap bitmap = BitmapFactory.decodeFile(imageFilePath);
					if(bitmap == null){
						Log.e(TAG, "bitmap is null");
					} else {
						// A width or height of zero or less makes createBitmap throw, which the
						// catch below only prints.
						Bitmap updateBitmap = Bitmap.createBitmap(
								width, height, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(updateBitmap);
						Rect dst = new Rect(0, 0, width, height);
						canvas.drawBitmap(bitmap, null, dst, null);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						updateBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
						// The original file is truncated here and replaced, as in the ratio
						// overload.
						FileOutputStream fos = new FileOutputStream(imageFilePath);
						try {
							fos.write(baos.toByteArray());
							fos.flush();
						} finally {
							fos.close();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	


}
