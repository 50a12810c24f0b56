/*
 * Drives the VoiceRecording Cordova plugin through a CordovaHarness. exec queues an action and
 * returns its callback id; await blocks for the next result on that id, returned as a string whose
 * first three characters are a status and whose third space-separated part is the payload. The
 * tests write real MP4 bytes, built from synthetic AAC frames, into the files the recorder records
 * to. The ShadowMediaPlayer provider reports those files' durations, so pause, play and seek work
 * with real lengths. The tests cover recording in two parts that are joined, play, seek and close,
 * the max-length event, encryption on activity pause, the pause time-out, denied permissions and
 * actions after the recorder is dropped.
 */
package com.sap.mp.cordova.plugins.recording;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AACTrackImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;

import tr.valrizo.fiori.CordovaHarness;

@RunWith(RobolectricTestRunner.class)
public class VoiceRecordingTest {
    /**
     * Granted or denied together, in this order, by each test.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private CordovaHarness harness;
    private File dir;

    @Before
    public void setUp() throws Exception {
        harness = CordovaHarness.start();
        // initAudioRecorder must place its output file in this directory.
        dir = new File(harness.activity.getFilesDir(), VoiceRecording.FILE_DIRECTORY);
        // The media player of this test device plays the files the recorder wrote, for as long as their audio lasts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // Matches the player's source against each file by DataSource path. An unknown source
            // gets null.
            File[] files = dir.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                if (source.equals(DataSource.toDataSource(files[i].getPath()))) {
                    return new ShadowMediaPlayer.MediaInfo(durationMillis(files[i]), 0);
                }
            }
            return null;
        });
    }

    private String run(String action, String args) throws Exception {
        return harness.await(harness.exec("VoiceRecording", action, args));
    }

    private static JSONObject json(String result) throws Exception {
        // The split is limited to 3 parts so spaces inside the JSON payload stay intact.
        return new JSONObject(result.split(" ", 3)[2]);
    }

    /** What the microphone gives: an AAC track of the frames (1024 samples at 44.1 kHz each) in an MP4 file. */
    private static byte[] recording(int frames) throws Exception {
        ByteArrayOutputStream adts = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            // Each frame is a 7-byte header plus 8 zero bytes, 15 in all. The header bytes below
            // spread that length over three bytes: 15>>11 = 0, 15>>3 = 1, and (15&7)<<5 | 0x1F =
            // 0xFF.
            int length = 7 + 8;
            adts.write(new byte[]{(byte) 0xFF, (byte) 0xF1, (byte) 0x50, (byte) (0x40 | (length >> 11)),
                    (byte) (length >> 3), (byte) (((length & 7) << 5) | 0x1F), (byte) 0xFC});
            adts.write(new byte[8]);
        }
        File aac = File.createTempFile("mic", ".aac");
        Files.write(aac.toPath(), adts.toByteArray());
        Movie movie = new Movie();
        movie.addTrack(new AACTrackImpl(new FileDataSourceImpl(aac)));
        Container container = new DefaultMp4Builder().build(movie);
        ByteArrayOutputStream mp4 = new ByteArrayOutputStream();
        container.writeContainer(java.nio.channels.Channels.newChannel(mp4));
        aac.delete();
        return mp4.toByteArray();
    }

    private static int durationMillis(File file) {
        try {
            Track track = MovieCreator.build(file.getPath()).getTracks().get(0);
            // Integer division truncates. With 43 frames of 1024 samples (44032) at 44.1 kHz,
            // 44032*1000/44100 gives the 998 ms the tests expect.
            return (int) (track.getDuration() * 1000 / track.getTrackMetaData().getTimescale());
        } catch (Exception e) {
            // A file that cannot be parsed reports a duration of 0.
            return 0;
        }
    }

    /** The recorder writing its output file until the action (which waits for data to be written) has answered. */
    private String recordWhile(String callbackId, File output, byte[] data) throws Exception {
        // Rewrites the data every 30 ms until interrupted. The interrupt either ends the sleep
        // with an exception or stops the loop check.
        Thread writer = new Thread(() -> {
            try {
                while (!Thread.currentThread().isInterrupted()) {
                    // The same bytes again at the start: each write is a change the recorder's observer sees, and
                    // the file stays whole for the player that reads it.
                    try (RandomAccessFile out = new RandomAccessFile(output, "rw")) {
                        out.write(data);
                    }
                    Thread.sleep(30);
                }
            } catch (Exception e) {
                // stopped
            }
        });
        writer.start();
        try {
            return harness.await(callbackId);
        } finally {
            writer.interrupt();
            writer.join();
        }
    }

    /**
     * Reads a private field by reflection. Pass a null owner for a static field.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void recordsPausesJoinsPartsPlaysAndCloses() throws Exception {
        shadowOf(harness.activity.getApplication()).grantPermissions(PERMISSIONS);
        // substring(1) drops the one-character type marker at the start of the payload, which is
        // "s" for strings, as the later assertions show.
        String key = run("getEncryptionKeyAsString", "[]").split(" ", 3)[2].substring(1);
        assertEquals(32, android.util.Base64.decode(key, android.util.Base64.DEFAULT).length);
        String initCallback = harness.exec("VoiceRecording", "initAudioRecorder", "[{\"encryptionKey\":" + JSONObject.quote(key) + "}]");
        // The init callback stays open: later events such as "closed" and "maxLengthExceeded"
        // arrive on the same id.
        String init = harness.await(initCallback);
        assertEquals("S11", init.substring(0, 3));
        JSONObject initOk = json(init);
        assertEquals("initOK", initOk.getString("event"));
        assertEquals("INITIALIZED", initOk.getString("newState"));
        File file = new File(initOk.getString("filePath"));
        assertEquals(dir, file.getParentFile());

        // 43 frames make 998 ms of audio, as worked out in durationMillis.
        byte[] part = recording(43);
        assertEquals("RECORDING", json(run("startRecord", "[]")).getString("state"));
        JSONObject paused = json(recordWhile(harness.exec("VoiceRecording", "pause", "[]"), file, part));
        assertEquals("RECORDING_PAUSED", paused.getString("state"));
        assertEquals(998, paused.getInt("duration"));

        assertEquals("RECORDING", json(run("startRecord", "[]")).getString("state"));
        // Resuming records into temp_0.mp4, and the paused duration adds up both parts: 2 × 998 =
        // 1996.
        File temp = new File(dir, "temp_0.mp4");
        assertEquals(1996, json(recordWhile(harness.exec("VoiceRecording", "pause", "[]"), temp, part)).getInt("duration"));

        assertEquals("PLAYING", json(run("startPlay", "[]")).getString("state"));
        // startPlay joins the temporary part into the main file and deletes it, leaving 2 × 43 =
        // 86 samples.
        assertFalse(temp.exists());
        assertEquals(86, MovieCreator.build(file.getPath()).getTracks().get(0).getSamples().size());
        assertEquals("PLAYING", json(run("seekPlay", "[1200]")).getString("state"));
        JSONObject playPaused = json(run("pause", "[]"));
        assertEquals("PLAYING_PAUSED", playPaused.getString("state"));
        // Pausing playback reports the position, which is the 1200 ms seeked to.
        assertEquals(1200, playPaused.getInt("duration"));

        // close reports the change and the full 1996 ms, then sends "closed" on the init callback
        // while keeping the file.
        JSONObject closed = json(run("close", "[]"));
        assertEquals("CLOSED", closed.getString("newState"));
        assertTrue(closed.getBoolean("changed"));
        assertEquals(1996, closed.getInt("duration"));
        JSONObject event = json(harness.await(initCallback));
        assertEquals("closed", event.getString("event"));
        assertTrue(file.exists());
    }

    @Test
    public void maxLengthEndsTheRecordingAndPauseEncryptsTheFile() throws Exception {
        shadowOf(harness.activity.getApplication()).grantPermissions(PERMISSIONS);
        String key = run("getEncryptionKeyAsString", "[]").split(" ", 3)[2].substring(1);
        String initCallback = harness.exec("VoiceRecording", "initAudioRecorder",
                "[{\"maxLength\":1500,\"encryptionKey\":" + JSONObject.quote(key) + "}]");
        File file = new File(json(harness.await(initCallback)).getString("filePath"));
        byte[] part = recording(43);
        run("startRecord", "[]");

        // audioRecorder is static, hence the null owner, and mediaRecorder belongs to it.
        Object recorder = field(null, VoiceRecording.class, "audioRecorder");
        MediaRecorder mediaRecorder = (MediaRecorder) field(recorder, AudioRecorder.class, "mediaRecorder");
        assertEquals(1500, shadowOf(mediaRecorder).getMaxDuration());
        Files.write(file.toPath(), part);
        // The recorder's own time limit is never reached, so the test fires the max-duration info
        // event on the registered listener by hand.
        shadowOf(mediaRecorder).getInfoListener().onInfo(mediaRecorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        JSONObject exceeded = json(harness.await(initCallback));
        assertEquals("maxLengthExceeded", exceeded.getString("event"));
        // The event reports the duration of the file written just before it, 998 ms.
        assertEquals("MAX_LENGTH_PLAYING_PAUSED", exceeded.getString("newState"));
        assertEquals(998, exceeded.getInt("duration"));

        // Pausing the activity encrypts the file to a ".encr" copy and removes the plain file.
        // decryptFile with the same key must restore the original bytes at the original path.
        harness.controller.pause();
        File encrypted = new File(file.getPath() + ".encr");
        assertTrue(encrypted.exists());
        assertFalse(file.exists());
        String decrypted = harness.await(harness.exec("EncryptedStorage", "decryptFile",
                "[" + JSONObject.quote(encrypted.getPath()) + "," + JSONObject.quote(key) + "]"));
        assertEquals("s" + file.getPath(), decrypted.split(" ", 3)[2]);
        assertArrayEquals(part, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void pauseStopsTheRecorderWhenTheObserverNeverSignals() throws Exception {
        shadowOf(harness.activity.getApplication()).grantPermissions(PERMISSIONS);
        File file = new File(json(run("initAudioRecorder", "[{\"encryptionKey\":\"a2V5\"}]")).getString("filePath"));
        run("startRecord", "[]");
        Object recorder = field(null, VoiceRecording.class, "audioRecorder");
        // A single write: the observer waits for three, so pause gives up waiting after 5 s.
        Files.write(file.toPath(), recording(43));
        JSONObject paused = json(run("pause", "[]"));
        assertEquals("RECORDING_PAUSED", paused.getString("state"));
        assertEquals(998, paused.getInt("duration"));
        assertNull(field(recorder, AudioRecorder.class, "mediaRecorder"));
    }

    @Test
    public void deniedPermissionGivesPermissionDenied() throws Exception {
        shadowOf(harness.activity.getApplication()).denyPermissions(PERMISSIONS);
        String callback = harness.exec("VoiceRecording", "initAudioRecorder", "[{\"encryptionKey\":\"a2V5\"}]");
        ShadowActivity.PermissionsRequest request = null;
        long end = System.currentTimeMillis() + 5000;
        // The permission request comes from the asynchronous action, so the test polls for it for
        // up to 5 s.
        while (request == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            request = shadowOf(harness.activity).getLastRequestedPermission();
        }
        // The first permission is answered as granted and the other two as denied. The error names
        // both storage and microphone.
        harness.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        String denied = harness.await(callback);
        assertEquals("F09", denied.substring(0, 3));
        JSONObject error = json(denied);
        assertEquals("permission_denied", error.getString("code"));
        assertEquals("storage_and_microphone", error.getString("extra"));
    }

    @Test
    public void actionAfterThePauseDroppedTheRecorderAnswersInvalid() throws Exception {
        shadowOf(harness.activity.getApplication()).grantPermissions(PERMISSIONS);
        run("initAudioRecorder", "[{\"encryptionKey\":\"a2V5\"}]");
        // Pausing the activity right after init drops the recorder, so getState answers with the
        // "F09" status and the payload "invalid" behind its "s" marker.
        harness.controller.pause();
        String state = run("getState", "[]");
        assertEquals("F09", state.substring(0, 3));
        assertEquals("sinvalid", state.split(" ", 3)[2]);
    }
}
