/*
 * Checks the name rule applied to channel names and the mapping from asset paths to cache paths.
 */
package co.belrador.rtc.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetaUtilsTest {

    @Test
    public void channelNameCheck() {
        // Spaces, commas, braces and tilde are allowed; null, the literal string null and a slash
        // are not, and 64 characters pass while 65 fail.
        assertFalse(MetaUtils.containsIllegals("room 1,{a}~"));
        assertTrue(MetaUtils.containsIllegals(null));
        assertTrue(MetaUtils.containsIllegals("null"));
        assertTrue(MetaUtils.containsIllegals("a/b"));
        assertFalse(MetaUtils.containsIllegals(new String(new char[64]).replace('\0', 'x')));
        assertTrue(MetaUtils.containsIllegals(new String(new char[65]).replace('\0', 'x')));
    }

    @Test
    public void assetsPathIsConvertedToTheCachePathOfItsLastSegment() {
        Context context = RuntimeEnvironment.getApplication();
        String cache = context.getExternalCacheDir().getAbsolutePath();
        // A path under /assets/ keeps only its last segment, placed in the external cache dir; any
        // other path comes back unchanged.
        assertEquals(cache + "/a.bin", MetaUtils.convertAssets2CachePath(context, "/assets/models/a.bin"));
        assertEquals("/sdcard/a.bin", MetaUtils.convertAssets2CachePath(context, "/sdcard/a.bin"));
    }
}
