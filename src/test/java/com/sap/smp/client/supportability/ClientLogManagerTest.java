/*
 * Exercises the client log manager obtained from Supportability: per-logger destinations and level
 * thresholds, reading entries back, wiping them, and size-based rotation of the log files. Entries
 * may appear only some time after a log call, so reads poll through awaitEntries.
 */
package com.sap.smp.client.supportability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sap.smp.client.supportability.log.file.FileLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ClientLogManagerTest {

    /**
     * Polls every 10 ms for up to five seconds until the logger has count entries at any level. It
     * then returns the last list even if it is shorter, so the caller's size assertion reports the
     * real count.
     */
    private static List<ClientLogEntry> awaitEntries(ClientLogManager manager, String id, int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<ClientLogEntry> entries;
        while ((entries = manager.getLogEntriesForLogger(id, ClientLogLevel.ALL)).size() < count
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        return entries;
    }

    @Test
    public void loggerWritesFilteredEntriesToFileAndConsoleAndWipeClearsThem() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ClientLogManager manager = Supportability.getInstance().getClientLogManager(ctx);
        String id = "test.clientlog";
        manager.setLogDestination(EnumSet.of(ClientLogDestination.FILESYSTEM, ClientLogDestination.CONSOLE), id);
        // With a WARNING threshold, logInfo below is dropped while the error and the warning are
        // kept.
        manager.setLogLevel(ClientLogLevel.WARNING, id);
        ClientLogger logger = manager.getLogger(id);

        logger.logError("disk full");
        logger.logInfo("filtered out");
        logger.logWarning("low memory");

        List<ClientLogEntry> entries = awaitEntries(manager, id, 2);
        assertEquals(2, entries.size());
        assertEquals("disk full", entries.get(0).getMessage());
        assertEquals(ClientLogLevel.ERROR, entries.get(0).getLogLevel());
        assertEquals(ClientLogLevel.WARNING, entries.get(1).getLogLevel());
        // Reading with an ERROR threshold leaves only the error of the two stored entries.
        assertEquals(1, manager.getLogEntriesForLogger(id, ClientLogLevel.ERROR).size());
        assertTrue(FileLogger.getInstance().getLogFiles().get(0).length() > 0);
        boolean onConsole = false;
        // Console output is checked through Robolectric's ShadowLog, with the logger id as tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(id)) {
            onConsole |= item.msg.equals("low memory");
            assertFalse(item.msg.equals("filtered out"));
        }
        assertTrue(onConsole);

        final CountDownLatch wiped = new CountDownLatch(1);
        // The call must return true, and onFinished, which may run on another thread, releases the
        // latch. Only after that is the entry list expected to be empty.
        assertTrue(manager.wipeClientLogs(new WipeLogListener() {
            @Override
            public void onFinished() {
                wiped.countDown();
            }
        }));
        assertTrue(wiped.await(5, TimeUnit.SECONDS));
        assertEquals(0, manager.getLogEntriesForLogger(id, ClientLogLevel.ALL).size());
    }

    @Test
    public void fullFileIsRotatedToANumberedFile() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        ClientLogManager manager = Supportability.getInstance().getClientLogManager(ctx);
        String id = "test.rotation";
        manager.setLogLevel(ClientLogLevel.DEBUG, id);
        ClientLogger logger = manager.getLogger(id);
        // big grows to 10,000 characters, and the index in front keeps every message distinct.
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 1000; i++) {
            big.append("0123456789");
        }
        // 100 KB per file: twelve entries of about 10 KB need a second file.
        for (int i = 0; i < 12; i++) {
            logger.logDebug(i + big.toString());
        }
        List<ClientLogEntry> entries = awaitEntries(manager, id, 12);
        assertEquals(12, entries.size());
        List<File> files = FileLogger.getInstance().getLogFiles();
        assertEquals("application.log", files.get(0).getName());
        assertTrue(files.size() >= 2);
        // The current file keeps the name application.log, and a rotated one gets a single-digit
        // suffix, such as application.log.1.
        assertTrue(files.get(1).getName().matches("application\\.log\\.\\d"));
        for (File f : files) {
            // Rotation must keep every file, the current one included, within FILE_SIZE_MAX_DEF.
            assertTrue(f.length() <= FileLogger.FILE_SIZE_MAX_DEF);
        }
    }
}
