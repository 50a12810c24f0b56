/*
 * Writes text and binary files through buffered writers with very small buffers, then reads them
 * back through small-buffered readers, so characters and byte runs cross buffer boundaries. The
 * TemporaryFolder rule gives each test a fresh directory that JUnit deletes afterwards.
 */
package com.sap.xscript.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileRoundTripTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void textFilesRoundTrip() throws Exception {
        String path = new File(folder.getRoot(), "t.txt").getPath();
        // A 4-byte buffer forces many flushes while this short multi-byte text is written.
        TextFileWriter w = TextFileWriter.open(path).withBufferSize(4);
        w.writeLine("gr\u00fc\u00dfe \u20ac");
        w.write("second");
        w.writeChar('!');
        w.close();
        // Appending an empty line ends the second line; trim() then drops that trailing newline
        // before the comparison.
        TextFileWriter.append(path).writeLine("");
        assertEquals("gr\u00fc\u00dfe \u20ac\nsecond!", TextFileReader.readAll(path).trim());
        TextFileReader r = TextFileReader.open(path).withBufferSize(3);
        assertEquals("gr\u00fc\u00dfe \u20ac", r.readLine());
        assertEquals("second!", r.readLine());
        r.close();
        // Only two lines are counted, so the final newline does not produce an empty third line.
        assertEquals(2, TextFileReader.readLines(path).length());
    }

    @Test
    public void textFilesKeepCharactersAboveBmp() throws Exception {
        String path = new File(folder.getRoot(), "e.txt").getPath();
        TextFileWriter.writeAll(path, "a\uD83D\uDE00b\n");
        assertEquals("a\uD83D\uDE00b\n", TextFileReader.readAll(path));
        // readLines strips the newline but keeps both halves of the surrogate pair together.
        assertEquals("a\uD83D\uDE00b", TextFileReader.readLines(path).get(0));
    }

    @Test
    public void dataFilesRoundTrip() throws Exception {
        String path = new File(folder.getRoot(), "d.bin").getPath();
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        DataFileWriter w = DataFileWriter.open(path).withBufferSize(16);
        w.write(data, 0, 100);
        w.writeByte((byte) -1);
        // Writing from offset 100 to the end adds the remaining 200 bytes, so the file holds 100 +
        // 1 + 200 = 301 bytes.
        w.write(data, 100);
        w.close();
        assertEquals(301, new File(path).length());
        DataFileReader r = DataFileReader.open(path).withBufferSize(8);
        assertArrayEquals(java.util.Arrays.copyOf(data, 100), r.read(100));
        // readByte returns the byte as an unsigned value, so the -1 written comes back as 255;
        // this leaves -1 free to mark end of file below.
        assertEquals(255, r.readByte());
        assertEquals(101, r.getPosition());
        // Asking for 1000 bytes returns only the 200 that remain, not a padded array.
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 100, 300), r.read(1000));
        assertEquals(-1, r.readByte());
        // At end of file, read returns null rather than an empty array.
        assertNull(r.read(5));
        r.close();
        // writeAll replaces the existing 301 bytes, so readAll sees exactly these two.
        DataFileWriter.writeAll(path, new byte[] {1, 2});
        assertArrayEquals(new byte[] {1, 2}, DataFileReader.readAll(path));
    }
}
