/*
 * Stand-in for the Baidu voice recognition SDK's settings (com.baidu.voicerecognition.android
 * .VoiceRecognitionConfig): it keeps what the game sets for VoiceRecognitionClient to read.
 */
package com.baidu.voicerecognition.android;

public class VoiceRecognitionConfig {
    private String mLanguage;
    private boolean mEnableCompress;
    private int mSpeechMode;
    private int mResourceType;
    private int mSampleRate = 8000;
    private boolean mVoicePower = false;

    public void setLanguage(String language) {
        mLanguage = language;
    }

    public void setmEnableCompress(boolean enable) {
        mEnableCompress = enable;
    }

    public void setSpeechMode(int mode) {
        mSpeechMode = mode;
    }

    public void setResourceType(int type) {
        mResourceType = type;
    }

    public void setSampleRate(int rate) {
        mSampleRate = rate;
    }

    public int getSampleRate() {
        return mSampleRate;
    }

    /** With the voice power on, the client measures the loudness of what it records. */
    public void enableVoicePower(boolean enable) {
        mVoicePower = enable;
    }

    boolean isVoicePowerEnabled() {
        return mVoicePower;
    }

    @Override
    public String toString() {
        return "language=" + mLanguage + " compress=" + mEnableCompress + " speechMode=" + mSpeechMode
                + " resourceType=" + mResourceType + " sampleRate=" + mSampleRate + " voicePower=" + mVoicePower;
    }
}
