/*
 * Stand-in for the Baidu voice recognition SDK's client (com.baidu.voicerecognition.android
 * .VoiceRecognitionClient). The microphone is the device's: the client records from
 * android.media.AudioRecord at the configured rate and hands each chunk of PCM to the listener.
 * The recognizer is a cloud service, which is not rebuilt: it answers every utterance with an
 * empty result list. Status changes and errors reach the listener on the main thread.
 */
package com.baidu.voicerecognition.android;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class VoiceRecognitionClient {
    private static final String TAG = "VoiceRecognitionClient";

    // status numbers given to onClientStatusChange
    private static final int STATUS_START_RECORDING = 2;
    private static final int STATUS_SPEECH_END = 4;
    private static final int STATUS_FINISH = 5;
    private static final int STATUS_AUDIO_DATA = 11;
    private static final int STATUS_USER_CANCELED = 61440;

    // error types and codes given to onError
    private static final int ERROR_RECORDER = 196608;
    private static final int ERROR_RECORDER_UNAVAILABLE = 196609;
    private static final int ERROR_NETWORK = 262144;
    private static final int ERROR_NETWORK_UNUSABLE = 262145;

    // results of startVoiceRecognition
    private static final int START_WORK_RESULT_WORKING = 0;
    private static final int START_WORK_RESULT_NO_TOKEN = 1;
    private static final int START_WORK_RESULT_BUSY = 2;

    private static VoiceRecognitionClient sInstance = null;

    public interface VoiceClientStatusChangeListener {
        void onClientStatusChange(int status, Object obj);

        void onNetworkStatusChange(int status, Object obj);

        void onError(int errorType, int errorCode);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mApiKey = null;
    private String mSecretKey = null;
    private VoiceClientStatusChangeListener mListener = null;
    private Thread mRecorder = null;
    private volatile boolean mRunning = false;
    private volatile int mLevel = 0;

    private VoiceRecognitionClient(Context context) {
        mContext = context;
    }

    public static synchronized VoiceRecognitionClient getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new VoiceRecognitionClient(app);
        }
        return sInstance;
    }

    /**
     * The keys are only stored here and checked for being non-empty in startVoiceRecognition; the
     * SDK uses them to get a token from its cloud service, which this stub never contacts.
     */
    public void setTokenApis(String apiKey, String secretKey) {
        Log.d(TAG, "setTokenApis " + apiKey);
        mApiKey = apiKey;
        mSecretKey = secretKey;
    }

    /**
     * Returns 0 once the session has started (errors found afterwards reach onError), 1 without API
     * keys, 2 while a session is running.
     */
    public synchronized int startVoiceRecognition(VoiceClientStatusChangeListener listener,
            final VoiceRecognitionConfig config) {
        Log.d(TAG, "startVoiceRecognition " + config);
        if (TextUtils.isEmpty(mApiKey) || TextUtils.isEmpty(mSecretKey)) {
            return START_WORK_RESULT_NO_TOKEN;
        }
        if (mRunning) {
            return START_WORK_RESULT_BUSY;
        }
        mListener = listener;
        mLevel = 0;
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm == null ? null : cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            postError(listener, ERROR_NETWORK, ERROR_NETWORK_UNUSABLE);
            return START_WORK_RESULT_WORKING;
        }
        int rate = config.getSampleRate();
        // one chunk is 20 ms of 16-bit mono samples
        final byte[] chunk = new byte[rate / 50 * 2];
        final AudioRecord record = openRecorder(rate, chunk.length);
        if (record == null) {
            postError(listener, ERROR_RECORDER, ERROR_RECORDER_UNAVAILABLE);
            return START_WORK_RESULT_WORKING;
        }
        mRunning = true;
        postStatus(listener, STATUS_START_RECORDING, null);
        mRecorder = new Thread("VoiceRecognitionClient") {
            @Override
            public void run() {
                try {
                    while (mRunning) {
                        int n = record.read(chunk, 0, chunk.length);
                        if (n < 0) {
                            mRunning = false;
                            postError(mListener, ERROR_RECORDER, ERROR_RECORDER_UNAVAILABLE);
                        } else if (n > 0) {
                            byte[] data = new byte[n];
                            System.arraycopy(chunk, 0, data, 0, n);
                            if (config.isVoicePowerEnabled()) {
                                mLevel = loudness(data);
                            }
                            postStatus(mListener, STATUS_AUDIO_DATA, data);
                        }
                    }
                } finally {
                    record.stop();
                    record.release();
                }
            }
        };
        mRecorder.start();
        return START_WORK_RESULT_WORKING;
    }

    /** The speaker has finished: recording stops, the speech end is reported, then the result. */
    public synchronized void speakFinish() {
        Log.d(TAG, "speakFinish");
        if (!endRecording()) {
            return;
        }
        postStatus(mListener, STATUS_SPEECH_END, null);
        postStatus(mListener, STATUS_FINISH, new ArrayList<String>());
    }

    public synchronized void stopVoiceRecognition() {
        Log.d(TAG, "stopVoiceRecognition");
        if (endRecording()) {
            postStatus(mListener, STATUS_USER_CANCELED, null);
        }
    }

    /** The loudness of the last chunk recorded with the voice power on, in dB above one sample step. */
    public int getCurrentDBLevelMeter() {
        return mLevel;
    }

    private AudioRecord openRecorder(int rate, int chunkBytes) {
        int min = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        if (min <= 0) {
            return null;
        }
        AudioRecord record;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, rate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, chunkBytes * 2));
        } catch (IllegalArgumentException e) {
            return null;
        }
        if (record.getState() == AudioRecord.STATE_INITIALIZED) {
            record.startRecording();
            if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                return record;
            }
        }
        record.release();
        return null;
    }

    /** Stops the recording thread once every chunk it read has been posted; false if none ran. */
    private boolean endRecording() {
        Thread recorder = mRecorder;
        mRecorder = null;
        if (recorder == null) {
            return false;
        }
        boolean wasRunning = mRunning;
        mRunning = false;
        try {
            recorder.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return wasRunning;
    }

    private static int loudness(byte[] pcm) {
        double sum = 0;
        int samples = pcm.length / 2;
        for (int i = 0; i < samples; i++) {
            short s = (short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8));
            sum += (double) s * s;
        }
        double rms = samples == 0 ? 0 : Math.sqrt(sum / samples);
        return rms < 1 ? 0 : (int) Math.round(20 * Math.log10(rms));
    }

    private void postStatus(final VoiceClientStatusChangeListener listener, final int status, final Object obj) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onClientStatusChange(status, obj);
            }
        });
    }

    private void postError(final VoiceClientStatusChangeListener listener, final int type, final int code) {
        Log.d(TAG, "error " + type + " " + code);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(type, code);
            }
        });
    }
}
