/*
 * Tests three utilities under Robolectric: user and device ids that survive a simulated restart,
 * the shared log, and a queue of fixed size. A restart is simulated by clearing StorageUtil's
 * cached instance through reflection. setUp also clears it, so no test sees ids cached by another.
 */
package io.pelradex.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import io.pelradex.sdk.utils.logging.LoggingUtil;
import io.pelradex.sdk.utils.other.LimitedSizeQueue;
import io.pelradex.sdk.utils.storage.StorageUtil;
import io.pelradex.sdk.utils.userid.UserIDGenerator;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        forgetStorageUtil();
    }

    /** What a new start of the app does: StorageUtil is made again from the stored preferences. */
    private static void forgetStorageUtil() throws Exception {
        // The private static field is looked up by name, so renaming mInstance makes this throw
        // NoSuchFieldException. Setting it to null drops the cached instance.
        Field instance = StorageUtil.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void userIdStaysAcrossARestartUntilAManualIdReplacesIt() throws Exception {
        String userId = UserIDGenerator.getPelradexUserId(context);
        String deviceId = UserIDGenerator.getUniqueDeviceId(context);

        forgetStorageUtil();
        assertEquals(userId, UserIDGenerator.getPelradexUserId(context));
        assertEquals(deviceId, UserIDGenerator.getUniqueDeviceId(context));
        // The user id and the device id are separate values.
        assertNotEquals(userId, deviceId);

        // A manual id is stored, so it is still read after the restart.
        UserIDGenerator.manualUUIDGeneration(context, "player-42");
        forgetStorageUtil();
        assertEquals("player-42", UserIDGenerator.getPelradexUserId(context));

        // Passing null makes a new id, different from the manual one and the same on the next
        // read, while the device id stays as it was.
        UserIDGenerator.manualUUIDGeneration(context, null);
        String regenerated = UserIDGenerator.getPelradexUserId(context);
        assertNotEquals("player-42", regenerated);
        assertEquals(regenerated, UserIDGenerator.getPelradexUserId(context));
        assertEquals(deviceId, UserIDGenerator.getUniqueDeviceId(context));
    }

    @Test
    public void logKeepsWhatWasLoggedUntilCleared() {
        // The log lives in static methods across tests, so it is cleared first.
        LoggingUtil.clearLog();
        LoggingUtil.d("Tracking event: levelComplete");
        LoggingUtil.e("Event name is invalid!");

        String log = LoggingUtil.getLog();
        assertTrue(log.contains("Tracking event: levelComplete"));
        // Entries keep the order they were logged in.
        assertTrue(log.indexOf("levelComplete") < log.indexOf("Event name is invalid!"));

        LoggingUtil.clearLog();
        assertEquals("", LoggingUtil.getLog());
        assertFalse(LoggingUtil.getLog().contains("levelComplete"));
    }

    @Test
    public void limitedSizeQueueDropsTheOldestPastItsSize() {
        LimitedSizeQueue<String> queue = new LimitedSizeQueue<>(3);
        for (String event : new String[]{"a", "b", "c", "d", "e"}) {
            queue.add(event);
        }

        // A queue of size 3 given five adds keeps the last three; a and b were dropped in turn as
        // d and e came in.
        assertEquals(Arrays.asList("c", "d", "e"), queue.list);
    }
}
