package com.sap.mobile.lib.supportability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * This class contains a custom implementation of {@link BufferedReader} and
 * implements buffering behavior in such a way that it reduces both the max
 * number of reads on the stream and the max size of the line.
 * 
 * Line limit is {@link #MAX_LINE_SIZE} characters and the number of reads
 * depends on how long the lines are. Instead of appending chars one by one,
 * we use arrays of characters, hence with each read we either get the whole
 * line in one go, or less (if the characters are more than 1K). In this case
 * we either read until the next line terminator or do this in a loop until we
 * have reached a line terminator or read more than {@link #MAX_LINE_SIZE}
 * characters.
 */
@Deprecated
public class BoundedBufferedReader extends BufferedReader {
	/**
	 * Holds the tail of a line whose terminator has not been read yet; it is null between lines
	 * and carries over from one buffer fill to the next.
	 */
	private StringBuilder unfinishedLine;
	/**
	 * Lines already completed in an earlier fill; readLine drains these first, before reading from
	 * the stream again.
	 */
	private List<String> finishedLineQueue;
	/**
	 * True when the previous fill ended with a \r, so a \n starting the next fill belongs to it.
	 */
	private boolean skipLF;

	/**
	 * 5 * 1024 * 10 = 51200 characters; a line that grows past this throws an IOException instead
	 * of growing without bound.
	 */
	private static final int MAX_LINE_SIZE = 5 * 1024 * 10;
	private static final int LINE_BUF_SIZE = 1024;

	public BoundedBufferedReader(Reader in, int sz) {
		super(in, sz);
	}

	public BoundedBufferedReader(Reader in) {
		super(in);
	}

	@Override
	public String readLine() throws IOException {
		String ret = null;
		if (finishedLineQueue == null || finishedLineQueue.isEmpty()) {
			final char[] lineBuf = new char[LINE_BUF_SIZE];
			do {
				final int readSz = super.read(lineBuf);

				// At end of stream any pending fragment is returned as the last line; after that,
				// null is returned.
				if (readSz < 0) {
					// Last line?
					if (unfinishedLine != null) {
						ret = unfinishedLine.toString();
						unfinishedLine = null;
					}

					// done
					return ret;
				} else {
					int start = 0;
					if (skipLF && readSz > 0) {
						skipLF = false;
						if (lineBuf[0] == '\n') {
							start = 1;
						}
					}
					// The loop runs one step past the data (i == readSz) so that whatever follows
					// the last terminator is saved as an unfinished line.
					for (int i = start; i <= readSz; i++) {
						final int length = i - start;
						if (i < readSz) {
							if ((lineBuf[i] == '\n') || (lineBuf[i] == '\r')) {
								final String curStr = new String(lineBuf,
										start, length);

								// If there is unfinished line, we should first
								// add everything before end-of-line, to the
								// unfinished line, and make that the returned
								// finished line.
								if (unfinishedLine != null) {
									// The limit is checked before appending, so the builder never
									// holds more than MAX_LINE_SIZE characters.
									if (unfinishedLine.length() + length > MAX_LINE_SIZE) {
										throw new IOException(
												"Input line is longer than the allowed "
														+ MAX_LINE_SIZE
														+ " characters.");
									}

									unfinishedLine.append(curStr);
									ret = unfinishedLine.toString();
									unfinishedLine = null;
								}
								// No need to string concatenate if there is only
								// the current segment (used most of the time).
								else if (ret == null) {
									ret = curStr;
								} else {
									// If we already have one finished line, and
									// we encounter another segment terminated by
									// a lineSeparator, we will queue it in the
									// list of finished lines not yet returned.
									if (finishedLineQueue == null) {
										finishedLineQueue = new LinkedList<String>();
									}

									finishedLineQueue.add(curStr);
								}

								// A \r\n pair counts as one terminator; if the \n arrives in the
								// next fill, it is skipped there.
								if (lineBuf[i] == '\r'
										&& i + 1 < readSz
										&& lineBuf[i + 1] == '\n') {
									// Skip the next character if both \r and
									// \n.
									start = i + 2;
									i++;
								} else {
									skipLF = lineBuf[i] == '\r' && i + 1 == readSz;
									start = i + 1;
								}
							}
						} else /* if (i == readSz) */{
							// When the fill ends exactly on a terminator there is nothing to carry
							// over, so no builder is created.
							if (i > start) {
								if (unfinishedLine == null) {
									unfinishedLine = new StringBuilder();
								}

								// Overflow measured in chars.
								if (unfinishedLine.length() + length > MAX_LINE_SIZE) {
									throw new IOException(
											"Input line is longer than the allowed "
													+ MAX_LINE_SIZE
													+ " characters.");
								}

								unfinishedLine
										.append(lineBuf, start, i - start);
							}
						}
					}
				}
			} while (ret == null);
		} else {
			// Queued lines come out in the order they were read.
			final Iterator<String> iter = finishedLineQueue.iterator();
			ret = iter.next();
			iter.remove();
		}

		return ret;
	}
}
