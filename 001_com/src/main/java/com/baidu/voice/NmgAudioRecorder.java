/*
 * Bridges a speech-recognition SDK and audio playback to callers through static methods that
 * return "1" or "0" strings and forward to one lazily created singleton. init opens a streaming
 * 8000 Hz mono 16-bit AudioTrack, and InitSDK_ must run before recognition starts, because it
 * builds the client, the config and the temp AMR path. While recording, onClientStatusChange
 * collects PCM chunks into mRecordData. On status 4, StartToTrancePCM encodes them to Base64 AMR
 * on a worker thread, and every outcome is reported through pushMessage as a "return {type = N
 * ...}" string. Playback either writes decoded PCM to the shared AudioTrack or writes AMR to the
 * temp file for a MediaPlayer, guarded by the instance monitor that stopPlayAmr_ also holds.
 */
package com.baidu.voice;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;
import android.util.Log;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.baidu.voicerecognition.android.VoiceRecognitionConfig;
import com.elvivo.core.ManagerBase;

import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Calendar;

import org.cocos2dx.lib.Cocos2dxActivity;

public class NmgAudioRecorder extends ManagerBase implements VoiceRecognitionClient.VoiceClientStatusChangeListener{
	/**
	 * Created on first getInstance and cleared by Clean, so a later static call builds a fresh
	 * instance whose AudioTrack stays null until init runs again.
	 */
	static NmgAudioRecorder s_Instance = null;
	private AudioTrack	mAudioTrack = null;
	/**
	 * Holds every PCM byte appended by status-11 callbacks, with mRecordLen always equal to its
	 * length; startRecord_ resets both.
	 */
	private byte[] mRecordData = null;
	private int mRecordLen = 0;
	/**
	 * Set when status 2 arrives and used for the timeSec value sent with the encoded clip.
	 */
	private long mRecordStartTime = 0;
	private String mAmrTempPath = null;
	private MediaPlayer mMediaPlayer = null;
	/**
	 * Set by startRecord_ and status 2; cleared on a failed start, a result, a cancel, an error or
	 * a failed encode.
	 */
	private boolean mIsRecording = false;
	
	//SDK 相关的
	VoiceRecognitionClient mRecognitionClient = null;
	VoiceRecognitionConfig mConfig = null;
	
	private final String NmgAudioRecorderLogTarget = "NmgAudioRecorder====>>";
	
	
	@Override
	public void init(Cocos2dxActivity context) {
		super.init(context);
		Log.i(NmgAudioRecorderLogTarget, "====init ");
		// The track is started immediately in stream mode, so each later write from playPCM_ plays
		// at once at 8000 Hz.
		int bufSize = AudioTrack.getMinBufferSize(8000, 
				AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
				8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, 
				bufSize, AudioTrack.MODE_STREAM);
		mAudioTrack.play();
		mIsRecording = false;
	}
	
	/**
	 * Stops AMR playback and drops the SDK objects and the singleton, so InitSDK must be called
	 * again before recognition.
	 */
	public void Clean(){
		if(null != mAudioTrack)
		{
			mAudioTrack.release();
		}
		mAudioTrack = null;
		s_Instance = null;
		mRecordData = null;
		mRecognitionClient = null;
		mConfig = null;
		mIsRecording = false;
		stopPlayAmr_();
		super.clean();
	}
	
	public static NmgAudioRecorder getInstance(){
		if(null == s_Instance){
			s_Instance = new NmgAudioRecorder();
		}
		return s_Instance;
	}
	
	/**
	 * Returns "1" unconditionally; setup problems surface only when later calls run.
	 */
	public static String InitSDK(String appKey, String secretKey, String writablePath){
		getInstance().InitSDK_(appKey, secretKey, writablePath);
		return "1";
	}
	
	public void InitSDK_(String appKey, String secretKey, String writablePath){
		mAmrTempPath = writablePath;
		// Example: "/data/w" becomes "/data/w/temp_player_voice.amr", and "/data/w/" gets only the
		// file name appended.
		if(!mAmrTempPath.endsWith("/") && !mAmrTempPath.endsWith("\\")){
			mAmrTempPath += "/";
			mAmrTempPath += "temp_player_voice.amr";
		}else{
			mAmrTempPath += "temp_player_voice.amr";
		}
		// The client and config are built once, so later calls with other keys change only the
		// temp path.
		if(null == mRecognitionClient){
			mRecognitionClient = VoiceRecognitionClient.getInstance(this.getContext());
			mRecognitionClient.setTokenApis(appKey, secretKey);
			mConfig = new VoiceRecognitionConfig();
			mConfig.setLanguage("cmn-Hans-CN");
			mConfig.setmEnableCompress(true); 
			mConfig.setSpeechMode(0);
			mConfig.setResourceType(0);
		}
	}
	
	public static String setMessageListener(int funcId){
		getInstance().setMsgListener(funcId);
		return "1";
	}
	
	public static String startRecognize(int sample){
		return getInstance().startRecord_(sample);
	}
	
	/**
	 * Returns "0" only before InitSDK; a rejected start still returns "1" and is reported as a
	 * type 1 message instead.
	 */
	public String startRecord_(int sample){
		if(null == mRecognitionClient)
			return "0";
		
		mIsRecording = true;
		// Clearing the buffer keeps a new recording from being appended to the previous one.
		mRecordData = null;
		mRecordLen = 0;
		// Any rate other than 16000 falls back to 8000, for example 44100 becomes 8000.
		if(sample == 16000)
		{
			mConfig.setSampleRate(16000);
		}
		else
			mConfig.setSampleRate(8000);
			
		int result = mRecognitionClient.startVoiceRecognition(this, mConfig);
		if(result != 0){
			mIsRecording = false;
			pushMessage("return {type = " + "1" + "}");
		}
		return "1";
	}
	
	
	public static String finishVoiceRecognition(){
		return getInstance().finishVoiceRecognition_();
	}
	/**
	 * Expects InitSDK to have created the client, since it is used directly.
	 */
	public String finishVoiceRecognition_(){
		mRecognitionClient.speakFinish();
		return "1";
	}
	
	public static String stopVoiceRecognition(){
		return getInstance().stopVoiceRecognition_();
	}
	
	public String stopVoiceRecognition_(){
		Log.i(NmgAudioRecorderLogTarget, "stopVoiceRecognition_ " + String.valueOf(mIsRecording));
		// The flag is checked and cleared first, so a second stop call does not reach the SDK
		// again.
		if(mIsRecording)
		{
			mIsRecording = false;
			mRecognitionClient.stopVoiceRecognition();
		}
		return "1";
	}
	
	public static String enableGetVoiceVolumn(int isEnable){
		return getInstance().enableGetVoiceVolumn_(isEnable == 1);
	}
	
	/**
	 * The flag is stored on the shared config, so it applies from the next startVoiceRecognition
	 * call; returns "0" before InitSDK.
	 */
	public String enableGetVoiceVolumn_(boolean isEnable){
		Log.i(NmgAudioRecorderLogTarget, "enableGetVoiceVolumn_: " + isEnable);
		if(null == mConfig)
			return "0";
		
		mConfig.enableVoicePower(isEnable);
		return "1";
	}
	
	public static String getCurrentDBLevelMeter(){
		return getInstance().getCurrentDBLevelMeter_();
	}
	
	/**
	 * Returns null before InitSDK, otherwise the client's level as a decimal string.
	 */
	public String getCurrentDBLevelMeter_(){
		if(null != mRecognitionClient){
			 String res = String.format("%d", mRecognitionClient.getCurrentDBLevelMeter());
			 Log.i(NmgAudioRecorderLogTarget, "getCurrentDBLevelMeter_: " + res);
			 return res;
		}
		return null;
	}
	
	//播放pcm
	public static String playPCM(String pcmString, int sampleRateInHz){
		return getInstance().playPCM_(pcmString, sampleRateInHz);
	}
	
	public String playPCM_(final String pcmString, final int sampleRateInHz){
		// Decoding and the streaming write run off the caller's thread; a decode failure logs and
		// ends the thread without writing.
		Thread newThread = new Thread(){
			@Override
			public void run(){
				byte[] pcmData = null;
				try {
					pcmData = android.util.Base64.decode(pcmString.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (Exception e1) {
					try{
						e1.printStackTrace();
					}catch(Exception e2){
						e2.printStackTrace();
						return;
					}
					return;
				}
				
				try{
					if(null != mAudioTrack){
						mAudioTrack.write(pcmData, 0, pcmData.length);
					}
				}catch(Exception err){
					err.printStackTrace();
				}
			}
		};
		newThread.start();
		return "1";
	}
	
	
	//播放amr
	public static String playAmr(String amrString, int sampleRateInHz){
		return getInstance().playAmr_(amrString, sampleRateInHz);
	}	
		
	public String playAmr_(final String amrString, int sampleRateInHz){
		// Stops any current clip on the caller's thread, then stops again under the lock in case
		// another clip started in between.
		stopPlayAmr_();
		Thread newThread = new Thread(){
			@Override
			public void run(){
				byte[] amrData = null;
				try {
					amrData = android.util.Base64.decode(amrString.getBytes("UTF-8"), Base64.DEFAULT);
				} catch (Exception e1) {
					try{
						e1.printStackTrace();
					}catch(Exception e2){
						e2.printStackTrace();
						return;
					}
					return;
				}
				
				// Uses the same monitor as the synchronized stopPlayAmr_. All clips share one temp
				// file, so only one thread at a time can overwrite it and build a player.
				synchronized(NmgAudioRecorder.this){
					try{
						// One clip at a time: a clip whose thread comes later stops this one first.
						stopPlayAmr_();
						FileOutputStream out = new FileOutputStream(NmgAudioRecorder.this.mAmrTempPath);
						try{
							out.write(amrData);
							out.flush();
						}finally{
							out.close();
						}
					
						NmgAudioRecorder.this.mMediaPlayer = new MediaPlayer();
						// When the clip ends, the player is released and the field cleared, so the
						// next clip starts from null.
						NmgAudioRecorder.this.mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
							@Override
							public void onCompletion(MediaPlayer mp) {
								stopPlayAmr_();
							}
						});
						NmgAudioRecorder.this.mMediaPlayer.setDataSource(NmgAudioRecorder.this.mAmrTempPath);
						NmgAudioRecorder.this.mMediaPlayer.prepare();
						NmgAudioRecorder.this.mMediaPlayer.start();
					}catch(Exception err){
						err.printStackTrace();
					}
				}
			}
		};
		newThread.start();
		return "1";
	}
	
	//停止播放amr
	public static String stopPlayAmr() {
		return getInstance().stopPlayAmr_();
	}
	
	public synchronized String stopPlayAmr_() {
		// stop() can throw in some player states. The player is released and the field cleared in
		// both paths, so the next play starts from null.
		try {
			if(mMediaPlayer != null) {
				mMediaPlayer.stop();
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		} catch (Exception e) {
			mMediaPlayer.release();
			mMediaPlayer = null;
			e.printStackTrace();
		}
		
		return "1";
	}
	
	
	/**
	 * Compares lengths, then bytes in order, logging the first differing index; either array being
	 * null throws.
	 */
	public boolean isByteArrayEqual(byte[] array1,byte[] array2)
	{
		//先判断长度
		if(array1.length!=array2.length)
		{
			Log.d("isByteArrayEqual", "length not equal");
			return false;
		}
		
		for(int i=0;i<array2.length;i++)
		{
			if(array1[i]!=array2[i])
			{
				Log.d("isByteArrayEqual", String.format("not equal at index:%d", i));
				return false;
			}
		}
		Log.d("isByteArrayEqual", "equal!!!!");
		return true;
	}
	
	//=====================================================录音SDK相关回调
	//sdk 回调
	@Override
	public void onClientStatusChange(int status, Object obj) {
		Log.d(NmgAudioRecorderLogTarget, "录音状态变化：" + status);
		switch(status){
			case 4:
				Log.d(NmgAudioRecorderLogTarget, "已经检测到语音终点,等待网络返回");
				MediaRecorder mediaRecorder = new MediaRecorder();
				
				mediaRecorder.setAudioSamplingRate(mConfig.getSampleRate());
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK) ;
				mediaRecorder.release();
				// The worker reads mRecordData when it runs, so it encodes whatever chunks have
				// arrived by then.
				StartToTrancePCM();
				break;
			case 11:
				Log.d(NmgAudioRecorderLogTarget, "有音频数据输出");
				// append the new chunk to the recorded PCM buffer
				byte[] audioData = (byte[]) obj;
				int len = audioData.length;
				int newLen = len + mRecordLen;
				// Example: with 640 bytes stored and a 320-byte chunk, a 960-byte array gets the
				// old bytes at 0 to 639 and the chunk at 640 to 959.
				byte[] temp = new byte[newLen];
				if(null != mRecordData){
					for(int i = 0; i < mRecordLen; ++i){
						temp[i] = mRecordData[i];
					}
				}
				for(int i = 0; i < len; ++i){
					temp[mRecordLen+i] = audioData[i];
				}
				mRecordData = temp;
				mRecordLen = newLen;
				break;
			case 5:
				mIsRecording = false;
				Log.d(NmgAudioRecorderLogTarget, "语音识别完成");
				@SuppressWarnings("unchecked")
				ArrayList<String> results = (ArrayList<String>) obj;
				
				// Only the first candidate is sent; a null or empty list is reported as type 5.
				if(null != results && results.size() > 0){
					pushMessage(String.format("return {type = 6, param = {result = [[%s]]}}", results.get(0)));
				}else{
					pushMessage("return {type = 5}");	//语音识别失败
				}
				
				break;
			case 10:
				Log.d(NmgAudioRecorderLogTarget, "多句模式会有部分结果(一个分句)返回");
				break;
			case 2:
				mIsRecording = true;
				Log.d(NmgAudioRecorderLogTarget, "录音开始");
				mRecordStartTime = Calendar.getInstance().getTimeInMillis();
				// Records the start time before notifying, so timeSec measures from this status.
				pushMessage("return {type = 2}");
				break;
			case 61440:
				Log.d(NmgAudioRecorderLogTarget, "通知用户已取消");
				pushMessage("return {type = 12}");
				mIsRecording = false;
				break;
			default:
				break;
		}
		
	}

	@Override
	public void onNetworkStatusChange(int status, Object obj) {

	}
	
	public boolean StartToTrancePCM(){
		// The sample rate is read here, before the thread starts, so the downsampling choice
		// matches the config at status 4.
		final int sampleRate = mConfig.getSampleRate();
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				byte[] cmpData = null;
				// Appends always build a new array and startRecord_ only replaces the field, so
				// this local reference cannot change while it is encoded.
				byte[] pcm = mRecordData;
				// AMR-NB is 8000 Hz, so 16000 Hz PCM keeps the mean of each pair of samples.
				if(null != pcm && sampleRate == 16000){
					short[] in = new short[pcm.length / 2];
					ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(in);
					// Example: 6 bytes give 3 samples and a 2-byte buffer; the loop averages
					// samples 0 and 1 and drops the odd third one. The sum is taken in int, so it
					// cannot overflow before halving.
					ByteBuffer half = ByteBuffer.allocate(in.length / 2 * 2).order(ByteOrder.LITTLE_ENDIAN);
					for(int i = 0; i + 1 < in.length; i += 2){
						half.putShort((short) ((in[i] + in[i + 1]) / 2));
					}
					pcm = half.array();
				}
				try {
					// Null or empty PCM gives an empty array rather than null, so an empty type 4
					// message is still sent; type 9 follows only when encoding throws.
					cmpData = Pcm2Amr.pcm2Amr(pcm);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				byte[] base64Data = null;
				if(null != cmpData){
					base64Data = android.util.Base64.encode(cmpData, Base64.DEFAULT);
				}
				//amr格式 string
				String amrStr = null;
				if(null != base64Data){
					try {
						amrStr = new String(base64Data, "UTF-8");
						//计时
						double tm = (Calendar.getInstance().getTimeInMillis() - mRecordStartTime) / 1000.0;
						pushMessage(String.format("return {type = 4, param = {data = [[%s]], timeSec = %.02f}}", 
								amrStr, tm));
					} catch (UnsupportedEncodingException e) {
						pushMessage("return {type = 9}");
						mIsRecording = false;
						e.printStackTrace();
					}
				}
				else
				{
					pushMessage("return {type = 9}");
					Log.d("NmgAudioRecorder", "数据为nil!!!");
					mIsRecording = false;
				}
			}
		}).start();
		return true;
	}
	
    @Override
    public void onError(int type, int errorCode) {
    	// The flag is cleared for every error type, but unlisted types push no message.
    	mIsRecording = false;
    	Log.d("NmgAudioRecorder", String.format("onError:%s, %s", Integer.toHexString(type), Integer.toHexString(errorCode)));
    	Log.i(NmgAudioRecorderLogTarget, "onError ===》》》errorType: " + type + "  errorCode：" + errorCode);
    	switch (type) {
	    	case 262144:
	    		Log.d(NmgAudioRecorderLogTarget, "ERROR_CLIENT网络异常");
	    		pushMessage("return {type = 11}");
	        	break;
	    	case 327680:
	    		Log.d(NmgAudioRecorderLogTarget, "ERROR_CLIENT服务器出错");
	    		pushMessage("return {type = 10}");
	    		break;
	    	case 196608:
	    		Log.d(NmgAudioRecorderLogTarget, "ERROR_CLIENT录音设备异常");
	    		pushMessage("return {type = 13}");
	    		break;
	    	case 131072:
	    		Log.d(NmgAudioRecorderLogTarget, "ERROR_CLIENT客户端异常");
	    		// Within client errors, the three listed codes get their own types and every other
	    		// code is sent as type 10.
	    		switch(errorCode)
	    		{
	    			case 131075:
	    				pushMessage("return {type = 7}");
	    				break;
	    			case 131074:
	    				pushMessage("return {type = 9}");
	    				break;
	    			case 131078:
	    				pushMessage("return {type = 5}");
	    				break;
	    			default:  //其他
	    				pushMessage("return {type = 10}");
	    				break;
	    		}
	    		
	    		
	    		break;
	    		
	    	default:
	    		break;
        	
    	}
    }
}
