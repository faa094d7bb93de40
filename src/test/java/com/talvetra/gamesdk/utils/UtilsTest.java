/*
 * Checks Utils' L1 encryption round trip with a shared key, its null handling, and its emulator
 * detection read from ShadowBuild's build values.
 */
package com.talvetra.gamesdk.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/** Job 25: the Lua script's Utils calls, on the SDK's native side. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void encryptedTextDecryptsWithTheSameKey() {
        String text = "role=Hero;gold=120 金币";
        String sealed = Utils.L1Encrypt(text, 7310);
        assertNotEquals(text, sealed);
        assertEquals(text, Utils.L1Decrypt(sealed, 7310));
        // The neighbouring key 7311 does not give the text back.
        assertNotEquals(text, Utils.L1Decrypt(sealed, 7311));
        assertNull(Utils.L1Encrypt(null, 7310));
        assertNull(Utils.L1Decrypt(null, 7310));
        // text that is no encryption output is refused before the native side
        assertNull(Utils.L1Decrypt("no*base64", 7310));
    }

    @Test
    public void emulatorIsToldFromTheBuild() {
        // Robolectric's default build reads as no emulator, while the hardware "ranchu" gives 1.
        // After the reset, a generic fingerprint alone also gives 1.
        assertEquals(0, Utils.isDeviceEmulator());
        ShadowBuild.setHardware("ranchu");
        assertEquals(1, Utils.isDeviceEmulator());
        ShadowBuild.reset();
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:10");
        assertEquals(1, Utils.isDeviceEmulator());
    }
}
