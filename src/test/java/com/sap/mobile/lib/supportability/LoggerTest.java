/*
 * Checks that Logger and SDMLogger drop entries below the set level, that their query methods
 * filter by priority and tag, and that write followed by read into a fresh logger reproduces the
 * entries. The round trip covers exceptions with causes, timestamps and fields containing line
 * breaks. texts turns entries into "priority tag message" strings so whole lists compare in one
 * assertion.
 */
package com.sap.mobile.lib.supportability;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

	/**
	 * Entries are flattened in iteration order, so comparisons also check ordering.
	 */
	private static List<String> texts(Iterable<Logger.LogEntry> entries) {
		List<String> out = new ArrayList<String>();
		for (Logger.LogEntry e : entries) {
			out.add(e.priority + " " + e.tag + " " + e.message);
		}
		return out;
	}

	@Test
	public void levelFiltersAndEntriesAreReadBack() throws Exception {
		ILogger logger = new Logger();
		// With the level at WARN, the d, i and p calls leave nothing behind. The expected strings
		// show warn stored as priority 5 and error as 6.
		logger.setLogLevel(ISDMLogger.WARN);
		logger.d("T", "debug dropped");
		logger.i("T", "info dropped");
		logger.w("T", "warned");
		logger.e("Other", "failed", new IllegalStateException("head", new RuntimeException("cause")));
		logger.p("T", "perf dropped");
		Logger log = (Logger) logger;
		List<String> kept = texts(Collections.list(log.getLogElements()));
		assertEquals(List.of("5 T warned", "6 Other failed"), kept);
		// getLogElements(level) keeps only that priority, while getLogElementsByTag keeps only
		// that tag.
		assertEquals(List.of("6 Other failed"), texts(log.getLogElements(ISDMLogger.ERROR)));
		assertEquals(List.of("5 T warned"), texts(log.getLogElementsByTag("T")));

		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		// The flush is needed before reading the StringWriter, because the BufferedWriter may
		// still hold the output.
		log.write(writer);
		writer.flush();
		Logger back = new Logger();
		back.read(new BufferedReader(new StringReader(out.toString())));
		List<Logger.LogEntry> read = Collections.list(back.getLogElements());
		assertEquals(kept, texts(read));
		// The exception comes back with its message and its cause's message. An entry logged
		// without one reads back with ex null.
		assertEquals("head", read.get(1).ex.getMessage());
		assertEquals("cause", read.get(1).ex.getCause().getMessage());
		assertNull(read.get(0).ex);
		// Timestamps are compared in whole seconds, so a sub-second difference after the round
		// trip is tolerated.
		assertEquals(log.getLogElements().nextElement().when / 1000, read.get(0).when / 1000);
	}

	@Test
	public void sdmLoggerFiltersAndReadsBackToo() throws Exception {
		SDMLogger logger = new SDMLogger();
		// At INFO level only the d call is dropped, leaving 3 entries. The null message reads back
		// as an empty string, hence the trailing space in "S ".
		logger.setLogLevel(ISDMLogger.INFO);
		logger.d("S", "dropped");
		logger.i("S", "kept");
		logger.wtf("S", "fatal");
		logger.e("S", null, new IllegalStateException());
		assertEquals(3, Collections.list(logger.getLogElements()).size());

		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		logger.write(writer);
		writer.flush();
		SDMLogger back = new SDMLogger();
		back.read(new BufferedReader(new StringReader(out.toString())));
		List<String> read = new ArrayList<String>();
		for (SDMLogger.LogEntry e : Collections.list(back.getLogElements())) {
			read.add(e.priority + " " + e.tag + " " + e.message);
		}
		assertEquals(List.of(ISDMLogger.INFO + " S kept", ISDMLogger.FATAL + " S fatal", ISDMLogger.ERROR + " S "), read);
	}

	@Test
	public void lineBreaksInFieldsAreReadBackAsWritten() throws Exception {
		// Line breaks and a literal backslash-n go into the tag, message, caller and exception
		// messages. The following "after" entry shows that the breaks did not split the first
		// entry into extra records.
		Throwable ex = new IllegalStateException("head\r\nline", new RuntimeException("cause\n"));
		Logger log = new Logger();
		log.e("T\n", "two\nlines \\n", ex, "at\rhere");
		log.e("T", "after");
		StringWriter out = new StringWriter();
		BufferedWriter writer = new BufferedWriter(out);
		log.write(writer);
		writer.flush();
		Logger back = new Logger();
		back.read(new BufferedReader(new StringReader(out.toString())));
		List<Logger.LogEntry> read = Collections.list(back.getLogElements());
		assertEquals(texts(Collections.list(log.getLogElements())), texts(read));
		assertEquals("at\rhere", read.get(0).caller);
		assertEquals("head\r\nline", read.get(0).ex.getMessage());
		assertEquals("cause\n", read.get(0).ex.getCause().getMessage());

		SDMLogger sdm = new SDMLogger();
		sdm.e("T\n", "two\nlines \\n", ex, "at\rhere");
		sdm.e("T", "after");
		out = new StringWriter();
		writer = new BufferedWriter(out);
		sdm.write(writer);
		writer.flush();
		SDMLogger sdmBack = new SDMLogger();
		sdmBack.read(new BufferedReader(new StringReader(out.toString())));
		List<SDMLogger.LogEntry> sdmRead = Collections.list(sdmBack.getLogElements());
		// SDMLogger must also read back exactly two entries, with every field intact.
		assertEquals(2, sdmRead.size());
		assertEquals("T\n two\nlines \\n at\rhere", sdmRead.get(0).tag + " " + sdmRead.get(0).message + " " + sdmRead.get(0).caller);
		assertEquals("head\r\nline", sdmRead.get(0).ex.getMessage());
		assertEquals("cause\n", sdmRead.get(0).ex.getCause().getMessage());
	}
}
