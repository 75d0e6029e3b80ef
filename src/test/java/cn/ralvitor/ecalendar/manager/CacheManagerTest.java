/*
 * Checks the key-value cache: two saves under one key leave a single row holding the later JSON
 * and time, and a lookup by a key containing quote characters finds nothing.
 */
package cn.ralvitor.ecalendar.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void savedJsonIsReadBackByKeyAndReplacedBySaveUnderTheSameKey() {
        CacheManager cache = CacheManager.getInstance(RuntimeEnvironment.getApplication());
        cache.saveCache("MainDataPagerView", "{\"a\":1}", 100L);
        // The second save must replace the first; the row count checked below would be 2 if it
        // added a row.
        cache.saveCache("MainDataPagerView", "{\"a\":2}", 200L);
        Cursor c = cache.queryCache("MainDataPagerView");
        assertTrue(c.moveToFirst());
        assertEquals("{\"a\":2}", c.getString(2));
        assertEquals(200L, c.getLong(3));
        assertEquals(1, c.getCount());
        c.close();
        Cursor none = cache.queryCache("x' OR '1'='1");
        assertFalse(none.moveToFirst());
        none.close();
    }
}
