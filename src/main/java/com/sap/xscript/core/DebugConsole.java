/*
 * Static debug log shared by all threads. Each level method calls formatAndLog under the
 * DebugConsole.class lock, building "time level [thread] message", optionally followed by a stack
 * trace. write then feeds the text char by char into buffer_, and each completed line goes to
 * stderr, the optional capture buffer, an optional socket and an optional file writer. open and
 * append start the background flush thread once, and traceIn/traceOut keep a per-thread indent.
 */
package com.sap.xscript.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

abstract public class DebugConsole
{
	/**
	 * Does nothing unless startCapture has installed a capture buffer; each line is stored
	 * followed by '\n'.
	 */
	private static void addCaptured(String value)
	{
		CharBuffer capture = getCapture();

		if(capture != null)
		{
			capture.append(value);
			capture.add('\n');
		}

		return ;

	}



	/**
	 * Any current writer is closed first, so if opening fails the writer stays null and a warning
	 * is logged through the remaining outputs.
	 */
	public static void append(String tag)
	{
		synchronized(DebugConsole.class)
		{
			DebugConsole_FlushThread.startOnce();
			if(getWriter() != null)
			{
				DebugConsole.close();
			}

			try
			{
				setWriter(DebugWriter.append(tag));
			}
			catch(RuntimeException exception)
			{
				warn("DebugConsole.append failed", exception);
			}
		}

		return ;
	}



	public static void close()
	{
		synchronized(DebugConsole.class)
		{
			if(getWriter() != null)
			{
				DebugWriter writer = getWriter();
				setWriter(null);
				writer.close();
			}
		}

		return ;
	}



	/**
	 * An existing socket is dropped first; on failure no socket remains and only a warning is
	 * logged.
	 */
	public static void connect(String host, int port)
	{
		synchronized(DebugConsole.class)
		{
			Ignore.valueOf_string(host);
			Ignore.valueOf_int(port);

			if(getSocket() != null)
			{
				DebugConsole.disconnect();
			}

			try
			{
				DebugSocket socket = DebugSocket.open(host, port);
				setSocket(socket);
			}
			catch(RuntimeException exception)
			{
				warn("DebugConsole.connect failed", exception);
			}
		}

		return ;
	}



	public static void debug(String message)
	{
		DebugConsole.debug(message, null, false);

		return ;
	}



	public static void debug(String message, RuntimeException cause)
	{
		DebugConsole.debug(message, cause, false);

		return ;
	}



	public static void debug(String message, RuntimeException cause, boolean dump)
	{
		synchronized(DebugConsole.class)
		{
			formatAndLog("DEBUG", message, cause, dump);
		}

		return ;
	}



	public static void disconnect()
	{
		synchronized(DebugConsole.class)
		{
			DebugSocket socket = getSocket();
			if(socket != null)
			{
				setSocket(null);
				socket.close();
			}
		}

		return ;
	}



	public static void dumpStack()
	{
		synchronized(DebugConsole.class)
		{
			try
			{
				// Throwing and catching gives an exception carrying the current call stack, which
				// trace prints because dump is true.
				throw new StackDumpException();
			}
			catch(RuntimeException exception)
			{
				DebugConsole.trace("Stack Dump", exception, true);
			}
		}

		return ;
	}



	public static void error(String message)
	{
		DebugConsole.error(message, null, false);

		return ;
	}



	public static void error(String message, RuntimeException cause)
	{
		DebugConsole.error(message, cause, false);

		return ;
	}



	public static void error(String message, RuntimeException cause, boolean dump)
	{
		synchronized(DebugConsole.class)
		{
			formatAndLog("ERROR", message, cause, dump);
		}

		return ;
	}



	/**
	 * Not synchronized; reading the writer once into a local means a concurrent close that nulls
	 * the field cannot strike between the check and the call.
	 */
	public static void flush()
	{
		DebugWriter writer = getWriter();

		if(writer != null)
		{
			writer.flush();
		}

		return ;
	}



	private static void formatAndLog(String level, String message, RuntimeException cause)
	{
		formatAndLog(level, message, cause, false);

		return ;
	}



	private static void formatAndLog(String level, String message, RuntimeException cause, boolean dump)
	{
		// Padding to width 5 lines up the columns of shorter levels such as INFO with DEBUG.
		level = StringFunction.padRight(level, 5);

		if(cause != null)
		{
			if(dump)
			{
				StringWriter stringWriter = new StringWriter();
				PrintWriter  printWriter  = new PrintWriter(stringWriter);

				cause.printStackTrace(printWriter);
				printWriter.flush();

				String stack = stringWriter.toString();
  				// Tabs become spaces because writeChar would otherwise replace each tab (code 9)
  				// with escaped text.
  				stack = stack.replace("\t", "    ");
				message = CharBuffer.append3(message, "\n", stack);
			}
			else
			{
				message = CharBuffer.append3(message, "\n", ObjectFunction.toString(cause));
			}
		}

		// The trailing newline makes writeChar emit the last line instead of leaving it in
		// buffer_.
		write(
			CharBuffer.append8(
				DebugConsole.timePrefix(), " ", level, " ", DebugConsole.threadInfo(),
				" ",
				message, "\n"
				)
			);

		return ;
	}



	private static CharBuffer getBuffer()
	{
		CharBuffer result = buffer_;
		return result;
	}



	private static CharBuffer getCapture()
	{
		CharBuffer result = DebugConsole.capture_;
		return result;
	}



	public static String getCaptured()
	{
		synchronized(DebugConsole.class)
		{
			String result;

			CharBuffer capture = getCapture();
			if(capture != null)
			{
				result = capture.toString();
			}
			else {
				result = "";
			}

			return result;
		}
	}



	/**
	 * Creates this thread's counter lazily, so every thread starts at indent 0.
	 */
	private static int getIndent()
	{
		Object my_indent = getMy_indent().get();
		if(my_indent == null)
		{
			my_indent = new IntCounter();
			getMy_indent().set(my_indent);
		}

		IntCounter counter = (IntCounter)NullableObject.getValue(my_indent);
		int result = counter.getCount();
		return result;
	}



	private static ThreadLocal getMy_indent()
	{
		ThreadLocal result = DebugConsole.my_indent_;
		return result;
	}



	private static DebugSocket getSocket()
	{
		DebugSocket result = DebugConsole.socket_;
		return result;
	}



	private static String getSpaces()
	{
		String result;

		String space = " ";
		result = StringFunction.repeat(space, getIndent());

		return result;
	}



	private static DebugWriter getWriter()
	{
		DebugWriter result = DebugConsole.writer_;
		return result;
	}



	public static void info(String message)
	{
		DebugConsole.info(message, null, false);

		return ;
	}



	public static void info(String message, RuntimeException cause)
	{
		DebugConsole.info(message, cause, false);

		return ;
	}



	public static void info(String message, RuntimeException cause, boolean dump)
	{
		synchronized(DebugConsole.class)
		{
			formatAndLog("INFO", message, cause, dump);
		}

		return ;
	}



	// synonym for debug
	public static void log(String message)
	{
		DebugConsole.log(message, null, false);
		return ;
	}



	// synonym for debug
	public static void log(String message, RuntimeException cause)
	{
		DebugConsole.log(message, cause, false);
		return ;
	}


	// synonym for debug
	public static void log(String message, RuntimeException cause, boolean dump)
	{
		DebugConsole.debug(message, cause, dump);
		return ;
	}



	/**
	 * Logs the exception with its full stack and flushes the file writer before exiting with
	 * status 1.
	 */
	public static void mainException(RuntimeException exception)
	{
		DebugConsole.error("Unhandled Exception", exception, true);

		DebugConsole.flush();

		SystemProcess.exit(1);


		return ;
	}



	public static void open(String tag)
	{
		synchronized(DebugConsole.class)
		{
			DebugConsole_FlushThread.startOnce();
			if(getWriter() != null)
			{
				DebugConsole.close();
			}

			try
			{
				setWriter(DebugWriter.open(tag));
			}
			catch(RuntimeException exception)
			{
				warn("DebugConsole.open failed", exception);
			}
		}

		return ;
	}



	private static void setBuffer(CharBuffer value)
	{
		DebugConsole.buffer_ = value;
		return ;
	}



	private static void setCapture(CharBuffer value)
	{
		DebugConsole.capture_ = value;
		return ;
	}



	private static void setIndent(int value)
	{
		Object my_indent = getMy_indent().get();
		if(my_indent == null)
		{
			my_indent = new IntCounter();
			getMy_indent().set(my_indent);
		}

		IntCounter counter = (IntCounter)NullableObject.getValue(my_indent);
		counter.setCount(value);
		return ;
	}



	private static void setMy_indent(ThreadLocal value)
	{
		DebugConsole.my_indent_ = value;
		return ;
	}



	private static void setSocket(DebugSocket value)
	{
		DebugConsole.socket_ = value;
		return ;
	}



	private static void setWriter(DebugWriter value)
	{
		DebugConsole.writer_ = value;
		return ;
	}



	/**
	 * Installing a new buffer discards anything captured before.
	 */
	public static void startCapture()
	{
		synchronized(DebugConsole.class)
		{
			setCapture(new CharBuffer());
		}

		return ;
	}



	/**
	 * After this, getCaptured returns an empty string.
	 */
	public static void stopCapture()
	{
		synchronized(DebugConsole.class)
		{
			setCapture(null);
		}

		return ;
	}



	private static String threadInfo()
	{
		String result;

		result = CharBuffer.append3("[", DebugConsole.threadName(), "]");

		return result;
	}



	private static String threadName()
	{
		String result;

		Thread thread = Thread.currentThread();

		result = thread.getName();

		return result;
	}



	private static String timePrefix()
	{
		String result = DATE_FORMAT.format(new Date());

		return result;
	}



	public static void trace(String message)
	{
		DebugConsole.trace(message, null, false);

		return ;
	}



	public static void trace(String message, RuntimeException cause)
	{
		DebugConsole.trace(message, cause, false);

		return ;
	}



	public static void trace(String message, RuntimeException cause, boolean dump)
	{
		synchronized(DebugConsole.class)
		{
			formatAndLog("TRACE", message, cause, dump);
		}

		return ;
	}



	/**
	 * The exception text is flattened to one indented line, and then the full stack is logged
	 * beneath it.
	 */
	public static void traceEx(RuntimeException cause)
	{
		synchronized(DebugConsole.class)
		{
			String indent = DebugConsole.getSpaces();
			String message = StringFunction.trim(
				StringFunction.replaceAll(ObjectFunction.toString(cause), "\n", " ")
				);

			String text = CharBuffer.append3(indent, "!! ", message);
			DebugConsole.trace(text, cause, true);
		}

		return ;
	}



	/**
	 * The indent is read before it is raised, so the ">>" line sits at the outer level and nested
	 * lines are 3 deeper. traceOut lowers it first, so a call at indent 0 prints ">> a" and later
	 * "<< a" with no leading spaces.
	 */
	public static void traceIn(String text)
	{
		synchronized(DebugConsole.class)
		{
			String indent = DebugConsole.getSpaces();
			DebugConsole.setIndent(DebugConsole.getIndent() + 3);
			DebugConsole.trace(CharBuffer.append3(indent, ">> ", text));
		}

		return ;
	}



	public static void traceOut(String text)
	{
		synchronized(DebugConsole.class)
		{
			DebugConsole.setIndent(DebugConsole.getIndent() - 3);
			DebugConsole.trace(CharBuffer.append3(DebugConsole.getSpaces(), "<< ", text));
		}

		return ;
	}



	public static void warn(String message)
	{
		DebugConsole.warn(message, null, false);

		return ;
	}



	public static void warn(String message, RuntimeException cause)
	{
		DebugConsole.warn(message, cause, false);

		return ;
	}



	public static void warn(String message, RuntimeException cause, boolean dump)
	{
		synchronized(DebugConsole.class)
		{
			formatAndLog("WARN", message, cause, dump);
		}

		return ;
	}



	private static void write(String text)
	{
		for(int i = 0, imax = text.length(); i < imax; i += 1)
		{
			char c = text.charAt(i);
			DebugConsole.writeChar(c);
		}

		return ;
	}



	/**
	 * Only reached from formatAndLog under the class lock, which keeps lines from different
	 * threads out of the shared buffer_. '\r' is dropped, and '\n' emits the pending line only if
	 * it is non-empty, so blank lines never appear. Chars 32 to 126 are kept; any other char is
	 * replaced by CharFunction.unicodePlus text.
	 */
	private static void writeChar(char value)
	{
		if(value != '\r')
		{
			CharBuffer buffer = getBuffer();

			if(value == '\n')
			{
				if(buffer.getLength() != 0)
				{
					DebugConsole.writeLine(buffer.toString());
					buffer.setLength(0);
				}
			}
			else {
				int v = (int)value;
				if(v >= 32 && v < 127)
				{
					buffer.add(value);
				}
				else {
					buffer.append(CharFunction.unicodePlus(value));
				}
			}
		}

		return ;
	}



	/**
	 * Every line goes to the capture buffer and stderr, and also to the socket as bytes and to the
	 * writer when those are open.
	 */
	private static void writeLine(String text)
	{
		addCaptured(text);

		System.err.println(text);

		DebugSocket socket = getSocket();
		if(socket != null)
		{
			byte[] binary = StringFunction.toBinary(text);
			socket.send(binary);
		}

		DebugWriter writer = getWriter();
		if(writer != null)
		{
			writer.write(text);
		}

		return ;
	}


	private static DebugSocket  socket_  ;

	private static DebugWriter writer_  ;

	/**
	 * SimpleDateFormat is not thread-safe; it is only used from timePrefix inside locked logging.
	 */
	private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

	private static CharBuffer buffer_ = new CharBuffer();

	private static CharBuffer capture_ = null;

	/**
	 * Per-thread IntCounter holding the trace indent in spaces.
	 */
	private static ThreadLocal my_indent_ = new ThreadLocal();



	static
	{
		DATE_FORMAT.setTimeZone(TimeZone.getDefault());
	}
}
