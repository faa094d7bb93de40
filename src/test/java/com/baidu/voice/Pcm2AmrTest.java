package com.baidu.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import io.kvh.media.amr.AmrEncoder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;

/** Job 24: PCM to AMR-NB, as the recorder converts what it gathered. */
@RunWith(RobolectricTestRunner.class)
public class Pcm2AmrTest {
    private static final byte[] HEADER = {'#', '!', 'A', 'M', 'R', '\n'};

    private static byte[] tone(int bytes) {
        byte[] pcm = new byte[bytes];
        for (int i = 0; i < bytes / 2; i++) {
            short s = (short) Math.round(8000 * Math.sin(2 * Math.PI * 300 * i / 8000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    @After
    public void tearDown() {
        ShadowMediaCodec.clearCodecs();
        ShadowMediaCodecList.reset();
    }

    @Test
    public void pcm2AmrWritesHeaderAndWholeFrames() {
        assertEquals(0, Pcm2Amr.pcm2Amr(null).length);
        assertEquals(0, Pcm2Amr.pcm2Amr(new byte[0]).length);
        // fewer than 160 samples make no frame
        assertArrayEquals(HEADER, Pcm2Amr.pcm2Amr(tone(319)));

        // 3201 bytes: the odd byte is dropped, 1600 samples give ten 12.2 kbit/s frames of 32 bytes
        byte[] amr = Pcm2Amr.pcm2Amr(tone(3201));
        assertEquals(6 + 10 * 32, amr.length);
        assertArrayEquals(HEADER, Arrays.copyOf(amr, 6));
        for (int f = 0; f < 10; f++) {
            // each frame's table-of-contents byte names mode 7 (MR122) with good quality
            assertEquals(0x3C, amr[6 + 32 * f] & 0xff);
        }
        // each call starts a fresh encoder, so the same input gives the same stream
        assertArrayEquals(amr, Pcm2Amr.pcm2Amr(tone(3200)));
    }

    @Test
    public void pcm2Amr2ReadsThroughThePlatformStream() {
        // the device's AMR-NB encoder, which the platform's AmrInputStream asks MediaCodec for
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        MediaCodecInfo.CodecCapabilities caps = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                .setMediaFormat(format).setIsEncoder(true).build();
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb-encoder")
                .setIsEncoder(true).setCapabilities(caps).build());
        ShadowMediaCodec.addEncoder("amrnb-encoder", new ShadowMediaCodec.CodecConfig(320, 32,
                (in, out) -> {
                    if (in.remaining() < 320) {
                        return;
                    }
                    short[] frame = new short[160];
                    in.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(frame);
                    byte[] coded = new byte[32];
                    out.put(coded, 0, AmrEncoder.encode(AmrEncoder.Mode.MR122.ordinal(), frame, coded));
                }));
        AmrEncoder.init(0);
        // the stream answers 0 while no frame is ready yet and -1 at its end; all ten frames must come
        byte[] amr;
        try {
            amr = Pcm2Amr.pcm2Amr2(tone(3200));
        } finally {
            AmrEncoder.exit();
        }
        assertArrayEquals(Pcm2Amr.pcm2Amr(tone(3200)), amr);
    }
}
