/*
 * Converts 16-bit little-endian PCM into an AMR byte stream that starts with the "#!AMR\n" header.
 * pcm2Amr encodes with AmrEncoder in 160-sample frames in MR122 mode, keeping only the bytes each
 * frame returns. pcm2Amr2 instead reads from an AmrInputStream constructed reflectively by
 * createAmrInputStream, which returns null if the class or its constructor cannot be loaded.
 */
package com.baidu.voice;

import io.kvh.media.amr.AmrEncoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Pcm2Amr {

    public static final String AMR_INPUT_STREAM_CLASS = "android.media.AmrInputStream";

    public static Class<?> getAmrInputStreamClass() throws ClassNotFoundException {
        return Class.forName(AMR_INPUT_STREAM_CLASS);
    }

    /**
     * Any reflection failure is swallowed and gives null.
     */
    public static InputStream createAmrInputStream(InputStream in) {
        InputStream ret = null;
        try {
            Class<?> clazz = getAmrInputStreamClass();
            Constructor<?> c = clazz.getConstructor(InputStream.class);
            ret = (InputStream) c.newInstance(in);
        } catch (Exception e) {
        }
        return ret;
    }

    public static byte[] pcm2Amr(byte[] datas) {
		// Null or empty input returns an empty array, with no header.
		if (datas == null || datas.length <= 0) {
			return new byte[0];
		}

		// drop a trailing odd byte so the data splits into 16-bit samples
		if(datas.length % 2 != 0){
			byte[] newByte = new byte[datas.length - 1];
        	System.arraycopy(datas, 0, newByte, 0, newByte.length);
			datas = newByte;
		}
        // Example: 401 bytes are trimmed to 400, which gives 200 samples read in little-endian
        // order.
        short[] dataPcm = new short[datas.length / 2];
        ByteBuffer.wrap(datas).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(dataPcm);

        byte[] head;
        try {
            ByteArrayOutputStream headbos = new ByteArrayOutputStream();
            headbos.write('#');
            headbos.write('!');
            headbos.write('A');
            headbos.write('M');
            headbos.write('R');
            headbos.write('\n');
            headbos.flush();
            head = headbos.toByteArray();
            headbos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return new byte[0];
        }

        byte[] result = new byte[0];
        // init and exit bracket all encoder use in this call; an early return above happens before
        // init.
        AmrEncoder.init(0);
        int MINI_FRAME_LENGTH = 160;
        int mode = AmrEncoder.Mode.MR122.ordinal();
        // Only whole frames are encoded. Example: 400 samples give frames at 0 and 160, and the
        // last 80 samples are dropped; fewer than 160 samples yield the header alone.
        for (int i = 0; i + MINI_FRAME_LENGTH <= dataPcm.length; i += MINI_FRAME_LENGTH) {

            short[] inputData = new short[MINI_FRAME_LENGTH];
            for (int j = 0; j < MINI_FRAME_LENGTH; j++) {
                inputData[j] = dataPcm[Math.min(i + j, dataPcm.length - 1)];
            }
            byte[] outPutData = new byte[inputData.length];
            // Only the first curLength bytes of the 160-byte buffer are kept, and frames returning
            // 0 or less are skipped.
            int curLength = AmrEncoder.encode(mode, inputData, outPutData);
            if (curLength > 0) {
                if (result.length == 0) {
                    result = new byte[curLength];
                    System.arraycopy(outPutData, 0, result, 0, curLength);
                } else {
                    // Each frame reallocates the result and copies what came before, then appends
                    // the frame.
                    byte[] temp = new byte[result.length + curLength];
                    System.arraycopy(result, 0, temp, 0, result.length);
                    System.arraycopy(outPutData, 0, temp, result.length, curLength);
                    result = temp;
                }
            }
        }
        AmrEncoder.exit();
		byte[] rtnVal = new byte[head.length + result.length];
        System.arraycopy(head, 0, rtnVal, 0, head.length);
        System.arraycopy(result, 0, rtnVal, head.length, result.length);
        return rtnVal;

    }

    /**
     * Writes the header, then copies everything the stream yields in 4096-byte blocks; an
     * IOException is logged and null is returned.
     */
    public static byte[] pcm2Amr2 (byte[] audio) {
        byte[] ret = null;
        try {
            InputStream pcmStream = new ByteArrayInputStream(audio);
            InputStream ais = createAmrInputStream (pcmStream);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] block = new byte[4096];
            int len = 0;
            bos.write ('#');
            bos.write ('!');
            bos.write ('A');
            bos.write ('M');
            bos.write ('R');
            bos.write ('\n');
            // The loop stops only on a negative read, so a read of 0 bytes simply continues.
            while ((len = ais.read(block)) >= 0) {
                bos.write(block, 0, len);
            }
            bos.flush();
            ret = bos.toByteArray();
            ais.close();
            bos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

}
