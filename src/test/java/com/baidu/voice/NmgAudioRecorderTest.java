/*
 * Drives NmgAudioRecorder's static calls the way the Lua script makes them, inside a Robolectric
 * AppActivity. It reads the results from the Cocos2dxLuaJavaBridge log, where each line is "call
 * <listener> <message>" or "release <listener>". The microphone is a ShadowAudioRecord source that
 * feeds a generated tone, then silence, and counts down a latch once the tone is used up. Lua
 * calls are queued on the GL thread, so drain runs the main looper and then waits for a marker
 * posted behind them. Playback is observed through ShadowAudioTrack listeners and
 * ShadowMediaPlayer.
 */
package com.baidu.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lua.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Jobs 22 and 23: voice recognition and playback through the static calls the Lua script makes,
 * reading what reaches the Lua listener.
 */
@RunWith(RobolectricTestRunner.class)
public class NmgAudioRecorderTest {
    /**
     * Listener handle passed to the recorder; luaCalls and releases keep only log lines naming it.
     */
    private static final int LISTENER = 522;
    private AppActivity activity;
    private String dir;

    @Before
    public void setUp() {
        // The recorder is a shared instance, so Clean first drops any listener or session left by
        // an earlier test.
        NmgAudioRecorder.getInstance().Clean();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        dir = activity.getFilesDir().getAbsolutePath();
        // Activity setup may log too; clearing leaves only this test's bridge calls.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        // Stops any session still reading from the source before the source is cleared for the
        // next test.
        NmgAudioRecorder.stopVoiceRecognition();
        ShadowAudioRecord.clearSource();
    }

    /** 20 ms chunks of a 400 Hz tone of amplitude 10000 for the microphone; silence once they run out. */
    private CountDownLatch feedMicrophone(int samples) {
        // Samples are written as 16-bit little-endian, low byte first; a 400 Hz tone at 8000 Hz
        // repeats every 20 samples.
        final byte[] pcm = new byte[samples * 2];
        for (int i = 0; i < samples; i++) {
            short s = (short) Math.round(10000 * Math.sin(2 * Math.PI * 400 * i / 8000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        final CountDownLatch drained = new CountDownLatch(1);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            int pos = 0;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Hands out at most the requested size; once the tone is used up it counts the
                // latch down and returns 0 after 5 ms, so the reading thread does not spin.
                int n = Math.min(size, pcm.length - pos);
                if (n == 0) {
                    drained.countDown();
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException e) {
                        return 0;
                    }
                    return 0;
                }
                System.arraycopy(pcm, pos, data, offset, n);
                pos += n;
                return n;
            }
        });
        return drained;
    }

    /** Runs the main thread's callbacks, then waits for the Lua bridge calls queued on the GL thread. */
    private void drain() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        final CountDownLatch done = new CountDownLatch(1);
        // GL-thread tasks run in order, so once this marker runs, every bridge call queued before
        // it has run; the wait fails after 5 seconds.
        activity.runOnGLThread(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    private List<String> luaCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            // The trailing space keeps a longer handle that begins with the same digits from
            // matching.
            if (item.msg.startsWith("call " + LISTENER + " ")) {
                calls.add(item.msg);
            }
        }
        return calls;
    }

    /**
     * Tries up to 500 times, draining and sleeping 10 ms between tries, and returns the first
     * logged call with the prefix; otherwise it fails and lists what did arrive.
     */
    private String awaitLuaCall(String prefix) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            drain();
            for (String call : luaCalls()) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + luaCalls());
    }

    @Test
    public void recognizeSendsStartRecordedAmrAndEmptyResult() throws Exception {
        // Before InitSDK the volume switch answers "0" and there is no level yet; after it, the
        // same call answers "1".
        assertEquals("0", NmgAudioRecorder.enableGetVoiceVolumn(1));
        assertNull(NmgAudioRecorder.getCurrentDBLevelMeter());
        NmgAudioRecorder.setMessageListener(LISTENER);
        NmgAudioRecorder.InitSDK("key", "secret", dir);
        assertEquals("1", NmgAudioRecorder.enableGetVoiceVolumn(1));
        CountDownLatch drained = feedMicrophone(1600);

        // "1" means the session started; the latch then confirms the whole tone was read before
        // the speech is finished.
        assertEquals("1", NmgAudioRecorder.startRecognize(8000));
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        NmgAudioRecorder.finishVoiceRecognition();

        byte[] amr = recordedAmr();
        assertTrue(luaCalls().contains("call 522 return {type = 2}"));
        assertTrue(luaCalls().contains("call 522 return {type = 5}"));
        // 1600 samples at 8000 Hz: the header and ten 32-byte frames of 12.2 kbit/s
        assertEquals(6 + 10 * 32, amr.length);
        assertEquals("#!AMR\n", new String(amr, 0, 6, "US-ASCII"));
        // the tone's RMS is 7071, 77 dB above one sample step
        assertEquals("77", NmgAudioRecorder.getCurrentDBLevelMeter());
    }

    /** The AMR clip of the type 4 message once the speech has ended. */
    private byte[] recordedAmr() throws InterruptedException {
        String amrCall = awaitLuaCall("call 522 return {type = 4,");
        // DOTALL is needed because Base64.DEFAULT breaks the encoded clip into lines; the message
        // ends with a two-decimal timeSec.
        Matcher m = Pattern.compile("data = \\[\\[(.*)\\]\\], timeSec = \\d+\\.\\d\\d}}", Pattern.DOTALL).matcher(amrCall);
        assertTrue(amrCall, m.find());
        return Base64.decode(m.group(1), Base64.DEFAULT);
    }

    @Test
    public void speechAt16000HzKeepsItsLengthInAmr() throws Exception {
        NmgAudioRecorder.setMessageListener(LISTENER);
        NmgAudioRecorder.InitSDK("key", "secret", dir);
        // Read at 16000 Hz, 3200 samples last 0.2 s; left at that rate they would fill twenty
        // 160-sample frames, so ten frames mean the sample count was halved.
        CountDownLatch drained = feedMicrophone(3200);
        NmgAudioRecorder.startRecognize(16000);
        assertTrue(drained.await(5, TimeUnit.SECONDS));
        NmgAudioRecorder.finishVoiceRecognition();
        // 0.2 s of speech: ten 20 ms frames of 8000 Hz AMR-NB
        assertEquals(6 + 10 * 32, recordedAmr().length);
    }

    /**
     * Counts the "release" lines for this listener.
     */
    private int releases() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
            n += item.msg.equals("release " + LISTENER) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void cleanReleasesTheListenerOnceOnTheGlThread() throws Exception {
        NmgAudioRecorder recorder = NmgAudioRecorder.getInstance();
        recorder.setMsgListener(LISTENER);
        // Drained so any bridge work from registering is done before the log is cleared.
        drain();
        ShadowLog.clear();
        CountDownLatch busy = new CountDownLatch(1);
        // Holds the GL thread, so anything Clean, onError and finalize post waits behind it; zero
        // releases before the latch opens shows nothing touched Lua on the test thread.
        activity.runOnGLThread(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        // Clean, a late error and finalize together must still end in exactly one release.
        recorder.Clean();
        recorder.onError(131072, 1);
        recorder.finalize();
        // Lua is touched only on the GL thread, and the listener is released once.
        assertEquals(0, releases());
        busy.countDown();
        drain();
        assertEquals(1, releases());
    }

    @Test
    public void stopCancelsAndRestartWorks() throws Exception {
        NmgAudioRecorder.setMessageListener(LISTENER);
        NmgAudioRecorder.InitSDK("key", "secret", dir);
        // No samples, so the source yields silence at once and the session stays open until it is
        // stopped.
        feedMicrophone(0);
        NmgAudioRecorder.startRecognize(16000);
        drain();
        NmgAudioRecorder.stopVoiceRecognition();
        drain();
        assertEquals(List.of("call 522 return {type = 2}", "call 522 return {type = 12}"), luaCalls());
        // a second stop sends nothing, and a new session may start
        NmgAudioRecorder.stopVoiceRecognition();
        NmgAudioRecorder.startRecognize(8000);
        drain();
        assertEquals("call 522 return {type = 2}", luaCalls().get(2));
        assertEquals(3, luaCalls().size());
    }

    @Test
    public void errorsReachLuaAsTheirTypes() throws Exception {
        NmgAudioRecorder.setMessageListener(LISTENER);
        // no recognition before InitSDK, and none without API keys
        assertEquals("0", NmgAudioRecorder.startRecognize(8000));
        // Empty key and secret: starting after InitSDK sends only a type 1 message.
        NmgAudioRecorder.InitSDK("", "", dir);
        NmgAudioRecorder.startRecognize(8000);
        drain();
        assertEquals(List.of("call 522 return {type = 1}"), luaCalls());

        // A fresh activity and Clean drop the failed session before the network case.
        NmgAudioRecorder.getInstance().Clean();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        NmgAudioRecorder.setMessageListener(LISTENER);
        NmgAudioRecorder.InitSDK("key", "secret", dir);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network, starting sends type 11.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowLog.clear();
        NmgAudioRecorder.startRecognize(8000);
        drain();
        assertEquals(List.of("call 522 return {type = 11}"), luaCalls());

        NmgAudioRecorder recorder = NmgAudioRecorder.getInstance();
        // Each code and subcode pair maps to the type at the same position after the leading 11;
        // for example the first pair gives type 7 and the last gives type 13.
        int[][] table = {{131072, 131075}, {131072, 131074}, {131072, 131078}, {131072, 131073},
                {327680, 1}, {196608, 1}, {65536, 1}};
        for (int[] error : table) {
            recorder.onError(error[0], error[1]);
        }
        drain();
        assertEquals(List.of("call 522 return {type = 11}", "call 522 return {type = 7}", "call 522 return {type = 9}",
                "call 522 return {type = 5}", "call 522 return {type = 10}", "call 522 return {type = 10}",
                "call 522 return {type = 13}"), luaCalls());
    }

    @Test
    public void playPcmAndAmr() throws Exception {
        // The trailing slash is passed on purpose; the clip must still land directly in dir, where
        // the file read below looks for it.
        NmgAudioRecorder.InitSDK("key", "secret", dir + "/");
        byte[] pcm = {1, 2, 3, 4, 5, 6, 7, 8};
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        final CountDownLatch written = new CountDownLatch(1);
        // Collects every byte written to any AudioTrack and opens the latch at the first write;
        // the decoded PCM must arrive unchanged.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            played.write(data, 0, data.length);
            written.countDown();
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            NmgAudioRecorder.playPCM(Base64.encodeToString(pcm, Base64.DEFAULT), 8000);
            assertTrue(written.await(5, TimeUnit.SECONDS));
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
        assertArrayEquals(pcm, played.toByteArray());

        File file = new File(dir, "temp_player_voice.amr");
        // ShadowMediaPlayer plays only data sources it has media info for, so a 1000 ms clip is
        // registered at the path playAmr writes.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((MediaPlayer player, ShadowMediaPlayer shadow) -> players.add(shadow));
        // 640 bytes of silence are 320 samples, enough for two AMR frames.
        byte[] amr = Pcm2Amr.pcm2Amr(new byte[640]);
        NmgAudioRecorder.playAmr(Base64.encodeToString(amr, Base64.DEFAULT), 8000);
        // Waits up to about 5 seconds for the first player to reach STARTED.
        for (int i = 0; i < 500 && (players.isEmpty() || players.get(0).getState() != ShadowMediaPlayer.State.STARTED); i++) {
            Thread.sleep(10);
        }
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        assertArrayEquals(amr, Files.readAllBytes(file.toPath()));

        // Stopping releases the player right away, so its state is END without waiting.
        NmgAudioRecorder.stopPlayAmr();
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
