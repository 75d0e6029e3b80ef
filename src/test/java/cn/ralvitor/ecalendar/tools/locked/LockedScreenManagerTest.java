/*
 * Checks, on the Robolectric application context, that a pattern lock starts unlocked, locks once
 * a pattern is set, accepts only that pattern, and unlocks again after reset.
 */
package cn.ralvitor.ecalendar.tools.locked;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LockedScreenManagerTest {

    @Test
    public void patternLocksUntilReset() {
        LockedScreenManager lock = new LockedScreenManager(RuntimeEnvironment.getApplication());
        assertFalse(lock.isLocked());
        // With no pattern stored, even the pattern about to be set is rejected.
        assertFalse(lock.checkPattern("1235"));

        lock.setPattern("1235");
        assertTrue(lock.isLocked());
        assertTrue(lock.checkPattern("1235"));
        assertFalse(lock.checkPattern("5321"));
        // A second manager built on the same context still accepts the pattern, so it outlives the
        // instance that stored it.
        assertTrue(new LockedScreenManager(RuntimeEnvironment.getApplication()).checkPattern("1235"));

        lock.resetLock();
        assertFalse(lock.isLocked());
        assertFalse(lock.checkPattern("1235"));
    }
}
