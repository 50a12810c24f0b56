/*
 * Writes UTF-8 text lines to a log file chosen by a tag; append or open decides whether earlier
 * contents are kept, and each line gets a trailing newline. write and flush may be called any
 * number of times, then close releases the file. Every IOException, including failure to open the
 * file, is rethrown unchecked as RuntimeIOException.
 */
package com.sap.xscript.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * The log file of DebugConsole. The tag names the file: an absolute path as it is, any other name
 * as "tag.log" in the app's files directory.
 */
public class DebugWriter
{
    private final Writer writer_;

    private DebugWriter(String tag, boolean append)
    {
        File file = new File(tag);
        // The application context is needed only for a relative tag, so an absolute path works
        // without one; an absolute tag gets no ".log" suffix.
        if (!file.isAbsolute())
        {
            file = new File(AndroidSystem.getRequiredContext().getFilesDir(), tag + ".log");
        }
        try
        {
            // OutputStreamWriter buffers encoded bytes, so written lines may not reach the file
            // until flush or close.
            writer_ = new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new RuntimeIOException(e);
        }
    }

    /**
     * Opens the log file for appending.
     */
    public static DebugWriter append(String tag)
    {
        return new DebugWriter(tag, true);
    }

    /**
     * Creates or truncates the log file.
     */
    public static DebugWriter open(String tag)
    {
        return new DebugWriter(tag, false);
    }

    public void close()
    {
        try
        {
            writer_.close();
        }
        catch (IOException e)
        {
            throw new RuntimeIOException(e);
        }
    }

    public void flush()
    {
        try
        {
            writer_.flush();
        }
        catch (IOException e)
        {
            throw new RuntimeIOException(e);
        }
    }

    /**
     * Writes the text as one line.
     */
    public void write(String line)
    {
        try
        {
            writer_.write(line);
            writer_.write('\n');
        }
        catch (IOException e)
        {
            throw new RuntimeIOException(e);
        }
    }
}
