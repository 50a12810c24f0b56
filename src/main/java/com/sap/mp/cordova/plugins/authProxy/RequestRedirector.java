package com.sap.mp.cordova.plugins.authProxy;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.webkit.WebView;

import com.sap.mp.cordova.plugins.core.Common;
import com.sap.mp.cordova.plugins.core.SMPBasePlugin;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaWebView;

/**
 * All state is static, so every instance shares one server, one selector and one set of queues. An
 * instance matters only as the Runnable that setupSocketChannelListener submits, whose run method
 * is the selector loop.
 */
public class RequestRedirector implements Runnable {

    /**
     * Raw list of RequestChange entries queued by send and stop and drained by the selector loop.
     * It is also the lock for those producers and for the drain. send takes it before pendingData,
     * so any new code that holds both must take them in that same order.
     */
    private static List pendingChanges = new LinkedList();
    /**
     * Single selector shared by the accept, read and write handlers. It is created in
     * setupSocketChannelListener, so send and stop dereference it and would throw
     * NullPointerException before setup has run.
     */
    private static Selector selector;
    /**
     * Outgoing buffers for each client channel. send fills them on worker threads and write
     * empties them on the selector thread, both holding this map's monitor. An entry is removed
     * only when a write fails, so a drained queue stays in the map and is reused.
     */
    private static HashMap<SocketChannel, List<ByteBuffer>> pendingData = new HashMap<SocketChannel, List<ByteBuffer>>();
    /**
     * Listening channel bound to the loopback interface. run captures it at start and closes it in
     * its finally block when the loop ends.
     */
    private static ServerSocketChannel proxyServer;

    /**
     * CRLF used to find where a single header line ends when pulling out the value of the
     * transfer-encoding and content-length headers.
     */
    private final String newline = "\r\n";
    /**
     * Blank line between the headers and the body. Its first index in a read marks the end of the
     * headers, and it is searched for only until found.
     */
    private final String endOfHeaders = "\r\n\r\n";

    /**
     * Monitor that serialises proxy-server setup, the proxy set, unset and notify dispatchers, and
     * the reflective broadcasts on the Chromium path. Java monitors are reentrant, so the unset
     * dispatcher can hold it while unsetChromiumWebViewProxy takes it again.
     */
    private static Object sync = new Object();

    /**
     * Pool given to setupSocketChannelListener. It runs the selector loop, every RequestWorker and
     * the deferred proxy tasks, and notifyProxyChange does nothing while it is still null.
     */
    private static ExecutorService threadPoolExecutor;

    /**
     * Proxy objects built from the system properties in place before the interceptor took over, or
     * Proxy.NO_PROXY when no proxy was set. They are exposed through the static getters below.
     */
    private static Proxy originalHttpProxy;
    private static Proxy originalHttpsProxy;
    /**
     * Snapshots of http.nonProxyHosts and https.nonProxyHosts taken by each set call. Only the
     * Chromium unset path writes them back, and only when they are non-null.
     */
    private static String httpNonProxyHosts;
    private static String httpsNonProxyHosts;
    /**
     * Previous property strings returned by System.setProperty when the interceptor values were
     * first written. A null host marks that nothing has been saved yet, and the set methods
     * capture originals only while it is null.
     */
    private static String originalHttpProxyHost;
    private static String originalHttpProxyPort;
    private static String originalHttpsProxyHost;
    private static String originalHttpsProxyPort;

    /**
     * Guards setupSocketChannelListener against running twice. stop clears it, so a later setup
     * opens a fresh server and selector.
     */
    private static boolean initialized = false;
    /**
     * Replaced by the port the OS assigns when the server binds to port 0, so this starting value
     * is only what getInterceptorProxyPort returns before setup.
     */
    private static int interceptorProxyPort = 52796;

    public RequestRedirector() {}

    /**
     * Stops the selector loop and takes the web view off the interceptor. The type-3 change takes
     * effect only when run next drains pendingChanges, so the wakeup is needed to break the loop
     * out of a blocking select. Once run returns, its finally block closes the server channel. The
     * proxy is unset on the calling thread right away, without waiting for the loop to finish.
     */
    public void stop(CordovaWebView webView) {
        synchronized (RequestRedirector.pendingChanges) {
            // change type 3 stops the selector loop.
            RequestRedirector.pendingChanges.add(new RequestChange(null, 3, SelectionKey.OP_WRITE));
        }

        RequestRedirector.selector.wakeup();

        // Runs synchronously, unlike setWebViewProxy, so the system properties are already
        // restored when stop returns.
        RequestRedirector.unsetWebViewProxy(webView);

        RequestRedirector.initialized = false;
    }
    
    /**
     * Starts the interceptor once per initialized cycle. Order matters: the selector must exist
     * before this Runnable is submitted, because run reads proxyServer and selector as soon as it
     * starts. If opening or binding throws, the error is only logged, and the method still submits
     * run and marks itself initialized.
     */
    public void setupSocketChannelListener(ExecutorService threadPool) {
        if (!RequestRedirector.initialized) {
            AuthProxy.clientLogger.logDebug("Setting up the SocketChannelListener.");
            // Kept statically so read and the proxy methods can submit work later.
            // notifyProxyChange checks it for null to tell whether setup has happened.
            RequestRedirector.threadPoolExecutor = threadPool;

            // spin up a thread to handle the requests.
            threadPool.submit(new RequestWorker());

            try {
                synchronized (RequestRedirector.sync) {
                    RequestRedirector.proxyServer = ServerSocketChannel.open();
                    RequestRedirector.proxyServer.configureBlocking(false);
                    RequestRedirector.proxyServer.socket().bind(new InetSocketAddress("127.0.0.1", 0));
                    // set the port
                    interceptorProxyPort = RequestRedirector.proxyServer.socket().getLocalPort();
                    RequestRedirector.selector = Selector.open();
                    // The server channel registers only for accept. Each accepted client registers
                    // separately for reads in accept.
                    RequestRedirector.proxyServer.register(RequestRedirector.selector, SelectionKey.OP_ACCEPT);
                }
            } catch (IOException e) {
                AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
            }

            // run is submitted after the synchronized block, so it sees the selector and server
            // written inside that block.
            threadPool.submit(this);
            
            RequestRedirector.initialized = true;
        } else {
            AuthProxy.clientLogger.logDebug("setupSocketChannelListener invoked when already initialized.");
        }
    }

    /**
     * Selector loop on a pool thread. Each pass first applies the queued interest changes, since
     * other threads route key changes through pendingChanges for this thread to perform. It then
     * blocks in select until a client event or a wakeup from send or stop arrives. A type-3 change
     * makes it return before selecting again. An IOException from select also ends the loop, and
     * either way the finally block closes the server channel captured at entry.
     */
    @Override
    public void run() {

        boolean shouldStop = false;
        // Captured once, so the finally block closes the channel this loop served even if a later
        // setup replaces the static field.
        ServerSocketChannel server = RequestRedirector.proxyServer;

        try {

            while (true) {
                // process any pending changes.
                shouldStop = false;

                // Drained under the same lock that send and stop hold while appending, so no
                // change can be added between iterating and clearing. Example: a send and a stop
                // queued together give one type-2 change applied to its key and shouldStop true,
                // and the loop returns without another select.
                synchronized(RequestRedirector.pendingChanges) {
                    Iterator changes = RequestRedirector.pendingChanges.iterator();
                    while (changes.hasNext()) {
                        RequestChange change = (RequestChange) changes.next();
                        // type 2 changes the interest ops of a socket.
                        if (change.type == 2) {
                            // keyFor returns null when the channel is not registered with this
                            // selector, for example after read has closed it and cancelled its
                            // key; the change is then skipped.
                            SelectionKey key = change.socket.keyFor(RequestRedirector.selector);
                            if (key != null) {
                                key.interestOps(change.ops);
                            }
                        }
                        // type 3 stops the loop.
                        if (change.type == 3) {
                            shouldStop = true;
                        }
                    }
                    // Clearing after the pass means each queued change is applied exactly once.
                    RequestRedirector.pendingChanges.clear();
                }

                if (shouldStop) {
                    return;
                }

                // wait for an event.
                RequestRedirector.selector.select();

                // work on the keys for which events have occurred.
                Iterator<SelectionKey> keys = RequestRedirector.selector.selectedKeys().iterator();
                // Each selected key is removed from the selected set before it is handled, because
                // the selector never removes keys itself and would report the same key again on
                // the next select.
                while (keys.hasNext()) {
                    SelectionKey key = keys.next();
                    keys.remove();

                    // check if the key is valid.
                    if (!key.isValid()) {
                        // A key becomes invalid once its channel is closed or it is cancelled, for
                        // example by a failed write earlier in the same batch.
                        AuthProxy.clientLogger.logDebug("key not valid.");
                        continue;
                    }

                    // Checks run in the order accept, read, write, and only one handler runs per
                    // key per pass. A key ready for both read and write is read now and written on
                    // a later pass.
                    if (key.isAcceptable()) {
                        AuthProxy.clientLogger.logDebug("key (" + key + ") is acceptable.");
                        accept(key);
                    } else if (key.isReadable()) {
                        AuthProxy.clientLogger.logDebug("key is readable.");
                        read(key);
                    } else if (key.isWritable()) {
                        AuthProxy.clientLogger.logDebug("key is writable.");
                        write(key);
                    } else {
                        AuthProxy.clientLogger.logDebug("key is something else.");
                    }
                }

            }
        } catch (IOException e) {
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            String msg = "IOException handling the ServerSocketChannel: " + e.getLocalizedMessage();
            AuthProxy.clientLogger.logError(msg);
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } finally {
            // Only the listening channel is closed here; client channels accepted earlier are left
            // open by this block.
            if (server != null) {
                try {
                    server.close();
                } catch (IOException e) {
                    String msg = "IOException while closing ServerSocketChannel: " + e.getLocalizedMessage();
                    AuthProxy.clientLogger.logError(msg);
                    AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
                }
            }
        }
    }

    // accept a connection on the ServerSocketChannel and setup a new socket.
    private void accept(SelectionKey key) {
        // Runs on the selector thread when the accept key fires. In non-blocking mode accept can
        // still return null when no connection is pending, and that case is logged rather than
        // treated as an error.
        try {
            ServerSocketChannel serverChannel = (ServerSocketChannel)key.channel();
            SocketChannel channel = serverChannel.accept();

            if (channel != null) {
                // now configure it to be non-blocking and register for
                // a read event.
                channel.configureBlocking(false);
                // Clients must be non-blocking before they register with a selector, which would
                // otherwise throw IllegalBlockingModeException. The empty ArrayList is stored as
                // the key's attachment.
                channel.register(RequestRedirector.selector, SelectionKey.OP_READ,
                        new ArrayList<ByteBuffer>());
            } else {
                AuthProxy.clientLogger.logError("The channel null when attempting to accept connection.");
            }
        } catch (IOException e) {
            String msg = "IOException accepting the key: " + e.getLocalizedMessage();
            AuthProxy.clientLogger.logError(msg);
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
    }

    /**
     * Reads one request from a client on the selector thread, polling until the message looks
     * complete. For transfer-encoding chunked, a ChunkedEncodingReader decides when the body is
     * done; otherwise the body byte count is compared with content-length. Empty reads are retried
     * every 10 ms, and the loop stops 2000 ms after the last read that returned bytes. While it
     * polls, the selector thread serves no other key. The assembled bytes go to a new
     * RequestWorker on the pool; if no byte arrived, the channel is closed.
     */
    private void read(SelectionKey key) {
        // get the data out of the key and read it into our buffers.
        final SocketChannel socketChannel = (SocketChannel)key.channel();

        // Same channel as socketChannel. The final copy exists so the anonymous Runnable at the
        // end can capture it.
        SocketChannel channel = (SocketChannel)key.channel();
        // Stays -1 until the first read that returns bytes. A value of -1 after the loop tells the
        // code below to close the channel.
        int totalNumRead = -1;

        // Parallel lists: buffers holds each kept read's backing buffer and lengths the number of
        // valid bytes in it. Every buffer is allocated at full size and only its prefix is filled.
        LinkedList<ByteBuffer> buffers = new LinkedList<ByteBuffer>();
        LinkedList<Integer> lengths = new LinkedList<Integer>();

        ChunkedEncodingReader chunkedEncodingReader = null;
        boolean transferEncodingChunked = false;
        // Offset of the blank line within the read in which it was found, or -1 until then.
        int endOfHeadersIndex = -1;
        boolean expectingMore = false;

        // Stays -1 until a content-length header is parsed. contentLengthSoFar counts the body
        // bytes seen so far, meaning the bytes after the blank line.
        int contentLength = -1;
        int contentLengthSoFar = 0;

        try {
            int currentNumRead;
            long lastReadTime = System.currentTimeMillis();

            // The loop stops when the last read returned nothing and no more is expected, or when
            // 2000 ms have passed since the last read that returned bytes, whichever comes first.
            // A read returning -1 at end of stream counts as nothing. Example: headers with
            // content-length 5 and all 5 body bytes in one read leave expectingMore false, so the
            // next empty read ends the loop after one 10 ms sleep.
            do {

                ByteBuffer buffer = ByteBuffer.allocate(65507); // Maximum UDP datagram payload size.
                currentNumRead = channel.read(buffer);

                if (currentNumRead > 0) {

                    // Once chunked encoding is detected, later reads are no longer kept in
                    // buffers. The body is rebuilt from the ChunkedEncodingReader instead, and
                    // only the header bytes are taken from the buffers kept so far.
                    if (!transferEncodingChunked) {
                        buffers.add(buffer);
                    }
                    // Exact-length copy of this read, used to feed the chunk reader without the
                    // unfilled tail of the full-size buffer.
                    byte[] currentReadBytes = new byte[currentNumRead];
                    System.arraycopy(buffer.array(), 0, currentReadBytes, 0, currentNumRead);

                    // Recorded for every read, including chunked reads whose buffer is not kept,
                    // so lengths can hold more entries than buffers. The header copy below walks
                    // only the leading entries, which line up with buffers.
                    lengths.add(currentNumRead);

                    if (totalNumRead == -1) {
                        totalNumRead = currentNumRead;
                    } else {
                        totalNumRead += currentNumRead;
                    }

                    if (totalNumRead > 0) {
                        // do some work to see if we should keep reading.
                        byte[] b = Arrays.copyOf(buffer.array(), currentNumRead);
                        // Lowercased text of this read alone. This makes the header searches
                        // case-insensitive, and each search sees only the current read rather than
                        // the whole request.
                        String s = new String(b, Charset.defaultCharset()).toLowerCase(Locale.getDefault());

                        // did we just encounter end of headers?
                        boolean justFoundEndOfHeaders = false;

                        // After the headers have ended, every later read is body, so its full
                        // length is added.
                        if (endOfHeadersIndex >= 0) {
                            contentLengthSoFar += currentNumRead;
                        }

                        // end of headers will only occur once.
                        if (endOfHeadersIndex < 0) {
                            // Searched only in the current read, so the index is relative to the
                            // start of this read.
                            endOfHeadersIndex = s.indexOf(endOfHeaders);

                            if (endOfHeadersIndex >= 0) {
                                justFoundEndOfHeaders = true;
                                // Body bytes carried in the same read as the blank line. Example:
                                // a 43-byte read whose blank line starts at 34 gives 43 - 34 - 4 =
                                // 5.
                                contentLengthSoFar = currentNumRead - endOfHeadersIndex - endOfHeaders.length();
                            }
                        }

                        // transfer-encoding is looked for in reads before the header end and in
                        // the read that contains it. Later reads hold only body and are never
                        // searched.
                        if (!transferEncodingChunked) {
                            // content-length or transfer encoding may not have occurred yet although
                            // end of headers already exists.
                            if ((endOfHeadersIndex < 0) || (justFoundEndOfHeaders)) {
                                String te = "transfer-encoding: ";
                                int transferEncoding = s.toLowerCase(Locale.getDefault()).indexOf(te);

                                if (transferEncoding >= 0) {

                                    // only consider the transferEncoding if the end of headers hasn't happened yet,
                                    // or if the end of headers was found then the transfer encoding
                                    // transferEncoding must be before it.  Otherwise we're dealing with
                                    // the body, which should be ignored.
                                    if (!justFoundEndOfHeaders ||
                                        (endOfHeadersIndex > transferEncoding)) {

                                        // The header value ends at the CRLF that closes this
                                        // header line.
                                        int transferEncodingEnd = s.indexOf(newline, transferEncoding);

                                        String transferEncodingString = s.substring(transferEncoding + te.length(), transferEncodingEnd);

                                        // Only the value chunked, in any letter case, switches
                                        // modes. A list of codings that merely contains chunked
                                        // does not.
                                        if (transferEncodingString.equalsIgnoreCase("chunked")) {
                                            // initialize our variables.
                                            transferEncodingChunked = true;
                                        }
                                    }
                                }
                            }
                        }

                        if (transferEncodingChunked) {
                            if (justFoundEndOfHeaders) {
                                // The reader is created only in the read where the headers end. If
                                // chunked was detected in an earlier read, decoding still waits
                                // for that read.
                                chunkedEncodingReader = new ChunkedEncodingReader();

                                // Finds the blank line again in the raw bytes rather than in the
                                // lowercased string, and passes only the bytes after it, the start
                                // of the body, to the reader.
                                int index = RequestWorker.firstIndexOf(currentReadBytes, endOfHeaders.getBytes((Charset.defaultCharset())));
                                byte[] startOfBodyBytes = new byte[currentReadBytes.length - (index + endOfHeaders.length())];

                                System.arraycopy(currentReadBytes, index + endOfHeaders.length(), startOfBodyBytes,
                                        0, startOfBodyBytes.length);

                                // In chunked mode, expectMore's answer alone decides whether to
                                // keep reading; content-length is not consulted.
                                expectingMore = chunkedEncodingReader.expectMore(startOfBodyBytes);
                            } else if (chunkedEncodingReader != null) {
                                // Later reads are passed whole, since they are all body.
                                expectingMore = chunkedEncodingReader.expectMore(currentReadBytes);
                            }
                        } else {
                            // check for content length.
                            if (contentLength == -1) {
                                String cl = "content-length: ";
                                int contentLengthIndex = s.toLowerCase(Locale.getDefault()).indexOf(cl);

                                if (contentLengthIndex > 0) {
                                    // Decides whether the match lies in the header section. After
                                    // a read where the headers already ended, any match is body
                                    // text and is ignored. In the read that holds the blank line,
                                    // only a match before it counts. Example: a blank line at 60
                                    // and content-length at 20 keeps the flag true, while a match
                                    // at 80 clears it.
                                    boolean ensureItComesBeforeTheBody = true;
                                    if (endOfHeadersIndex > 0) {
                                        if (justFoundEndOfHeaders) {
                                            if (endOfHeadersIndex < contentLengthIndex) {
                                                ensureItComesBeforeTheBody = false;
                                            }
                                        } else {
                                            ensureItComesBeforeTheBody = false;
                                        }
                                    }

                                    if (ensureItComesBeforeTheBody) {
                                        // The value runs to the next CRLF and is trimmed, so stray
                                        // spaces around the number do not stop it from parsing.
                                        int contentLengthEnd = s.indexOf(newline, contentLengthIndex);
                                        // An unreadable number here is logged and the length is
                                        // treated as absent.
                                        try {
                                            contentLength = Integer.valueOf(s.substring(contentLengthIndex + cl.length(), contentLengthEnd).trim());
                                        } catch (NumberFormatException e) {
                                            AuthProxy.clientLogger.logWarning("Unreadable content length: " + e.getLocalizedMessage());
                                        }
                                    }
                                }
                            }

                            // Without a content-length, contentLength stays -1 and
                            // contentLengthSoFar is at least 0, so expectingMore is false and the
                            // first empty read ends the loop. Example: content-length 100 with 40
                            // body bytes so far keeps it true.
                            if (contentLengthSoFar < contentLength) {
                                expectingMore = true;
                            } else {
                                expectingMore = false;
                            }
                        }

                    }

                    // Only reads that return bytes reset the 2000 ms window. A client that stalls
                    // mid-body therefore ends the loop two seconds after its last bytes.
                    lastReadTime = System.currentTimeMillis();
                } else {
                    // Polls every ten milliseconds while the non-blocking read returns 0 or -1. An
                    // interrupt is logged and the loop continues.
                    try {
                        // sleep for a little while to see if more comes.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        String msg = "InterrupedException while waiting for the channel to provide output: " + e.getLocalizedMessage();
                        AuthProxy.clientLogger.logWarning(msg);
                    }
                }

            } while ((currentNumRead > 0 || expectingMore) && ((System.currentTimeMillis() - lastReadTime) < 2000));

        } catch (IOException e) {
            String msg = "IOException while reading from channel: " + e.getLocalizedMessage();
            AuthProxy.clientLogger.logError(msg);
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }

        // A readable event whose first read yields no bytes means end of stream or nothing to
        // read. Either way the channel is closed and its key cancelled, so the selector stops
        // reporting it.
        if (totalNumRead == -1) {
            // no more data, so close the socket.
            try {
                channel.close();
            } catch (IOException e) {
                String msg = "IOException closing the channel: " + e.getLocalizedMessage();
                AuthProxy.clientLogger.logError(msg);
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            }
            key.cancel();
        } else {
            byte[] data;

            // Chunked requests are rebuilt from the original header bytes, the blank line and the
            // decoded body from getRequestBodyBytes, so the chunk framing does not reach the
            // worker.
            if (transferEncodingChunked && (chunkedEncodingReader != null)) {
                // rebuild the request from the raw headers and the decoded body.
                byte[] curArray;
                Iterator<ByteBuffer> it;
                byte[] b = chunkedEncodingReader.getRequestBodyBytes();
                // h receives exactly endOfHeadersIndex bytes, copied from the front of the saved
                // buffers.
                byte[] h = new byte[endOfHeadersIndex];
                int len;
                int lengthIndex;

                it = buffers.iterator();

                lengthIndex = 0;
                len = 0;
                while (it.hasNext()) {
                    ByteBuffer buf = it.next();
                    curArray = buf.array();
                    it.remove();
                    // Copies whole reads until reaching the one that crosses the header end, then
                    // copies only the part up to it and stops. Example: with endOfHeadersIndex 30,
                    // a first read of 50 bytes copies 30 bytes and breaks; with reads of 20 and
                    // then 50, it copies 20 and then 10 more.
                    if (lengths.get(lengthIndex) + len > endOfHeadersIndex) {
                        System.arraycopy(curArray, 0, h, len, endOfHeadersIndex - len);
                        break;
                    } else {
                        System.arraycopy(curArray, 0, h, len, lengths.get(lengthIndex));
                        len += lengths.get(lengthIndex);
                        lengthIndex++;
                    }
                }

                // CRLF CRLF is added back because h stops just before it.
                byte[] headerEnd = endOfHeaders.getBytes(Charset.defaultCharset());

                data = new byte[h.length + headerEnd.length + b.length];
                System.arraycopy(h, 0, data, 0, h.length);
                System.arraycopy(headerEnd, 0, data, h.length, headerEnd.length);
                System.arraycopy(b, 0, data, h.length + headerEnd.length, b.length);
            } else {
                // Non-chunked: totalNumRead equals the sum of lengths, so concatenating each
                // read's valid prefix fills data exactly. Example: reads of 100 and 20 bytes give
                // a 120-byte array.
                data = new byte[totalNumRead];

                byte[] curArray;
                Iterator<ByteBuffer> it;
                int len = 0;
                int lengthIndex;

                it = buffers.iterator();
                lengthIndex = 0;
                while (it.hasNext()) {
                    ByteBuffer buf = it.next();
                    curArray = buf.array();
                    it.remove();
                    System.arraycopy(curArray, 0, data, len, lengths.get(lengthIndex));
                    len += lengths.get(lengthIndex);
                    lengthIndex++;
                }
            }

            // Effectively final copy, needed so the anonymous Runnable can capture it.
            final byte[] finalData = data;

            // Processing moves to the pool so the selector thread returns to select. The channel
            // stays registered for reads and is handed over with the bytes, and send is how a
            // reply for this channel reaches write.
            RequestRedirector.threadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    RequestWorker rw = new RequestWorker();
                    rw.processData(socketChannel, finalData);
                }
            });
        }
    }

    /**
     * Runs on the selector thread when a key has write interest, which only the type-2 change from
     * send sets. Buffers go out in queue order. A partial write leaves the rest in place with
     * write interest still on, so the next select resumes it. An empty queue switches the key back
     * to read interest. On an IOException the queue is discarded and the channel closed, which
     * also cancels its key.
     */
    private void write(SelectionKey key) {
        final SocketChannel socketChannel = (SocketChannel)key.channel();

        synchronized(RequestRedirector.pendingData) {

            // get the data that need to go out for this connection.
            List<ByteBuffer> queue = RequestRedirector.pendingData.get(socketChannel);

            // write out the data
            try {
                // queue is not null-checked because write interest comes only from send, which
                // creates the queue under the same pendingChanges lock before the loop can apply
                // the change.
                while (!queue.isEmpty()) {
                    ByteBuffer buf = queue.get(0);
                    socketChannel.write(buf);

                    if (buf.remaining() > 0) {
                        // not all data sent, need to go back and write more when it's non-blocking.
                        break;
                    }

                    // A buffer is removed only after remaining() reaches zero, so a retried write
                    // continues from the buffer's current position.
                    queue.remove(0);
                }

                // The map entry is left in place, so the next send to this channel reuses the same
                // list.
                if (queue.isEmpty()) {
                    // we're done with the data.  reset the selection key.
                    key.interestOps(SelectionKey.OP_READ);
                }
            } catch (IOException e) {
                String msg = "IOException writing the key: " + e.getLocalizedMessage();
                AuthProxy.clientLogger.logError(msg);
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
                // remove the data and close the socket.
                RequestRedirector.pendingData.remove(socketChannel);
                try {
                    socketChannel.close();
                } catch (IOException e1) {
                    String msg1 = "IOException closing socketChannel: " + e1.getLocalizedMessage();
                    AuthProxy.clientLogger.logError(msg1);
                    SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e1);
                }
            }
        }
    }

    /**
     * Called from other threads to reply on a client channel. ByteBuffer.wrap shares the caller's
     * array rather than copying it, so the caller must not change the array afterwards. The
     * interest change and the data are queued together under both locks, pendingChanges first, so
     * the loop never applies write interest before the data is present. Example: two sends before
     * the loop wakes leave two type-2 changes and two buffers, which are written in order.
     */
    static void send(SocketChannel socket, byte[] data) {
        synchronized(RequestRedirector.pendingChanges) {
            // indicate that we want the interest ops on this socket changed (change type 2).
            RequestRedirector.pendingChanges.add(new RequestChange(socket, 2, SelectionKey.OP_WRITE));

            // and queue the data we want written.
            synchronized(RequestRedirector.pendingData) {
                List<ByteBuffer> queue = RequestRedirector.pendingData.get(socket);
                if (queue == null) {
                    queue = new ArrayList<ByteBuffer>();
                    RequestRedirector.pendingData.put(socket, queue);
                }
                queue.add(ByteBuffer.wrap(data));
            }
        }

        // finally have the selector wakeup.
        RequestRedirector.selector.wakeup();
    }

    /**
     * Null until a set method has captured the originals, and null again after onProxyChange
     * clears them.
     */
    static Proxy getOriginalHttpProxy() { return RequestRedirector.originalHttpProxy; }
    static Proxy getOriginalHttpsProxy() { return RequestRedirector.originalHttpsProxy; }

    /**
     * Snapshots of the non-proxy host lists taken by the most recent set call.
     */
    static String getHttpNonProxyHosts() { return RequestRedirector.httpNonProxyHosts; }
    static String getHttpsNonProxyHosts() { return RequestRedirector.httpsNonProxyHosts; }

    /**
     * Restores the saved proxy on the calling thread. API 19 and later, and any web view for which
     * Common.crosswalkInUse is true, take the Chromium path; API 16 to 18 take the 4.1 to 4.3 path
     * and API 14 to 15 the 4.0 path. Below 14 it only logs. Each unset helper restores the system
     * properties before touching the web view, so a reflective failure still leaves the properties
     * reverted.
     */
    static void unsetWebViewProxy(CordovaWebView webView)
    {
        synchronized (RequestRedirector.sync) {
            Context appContext = webView.getContext().getApplicationContext();

            boolean crosswalkInUse = Common.crosswalkInUse(webView);

            if (!crosswalkInUse) {
                if (Build.VERSION.SDK_INT >= 19) {
                    unsetChromiumWebViewProxy(appContext);
                } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 19) {
                    unsetJBWebViewProxy(webView);
                } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
                    unsetICSWebViewProxy(webView);
                } else {
                    AuthProxy.clientLogger.logError("Failed to set web view proxy - running on an unsupported version of Android!");
                }
            } else {
                unsetChromiumWebViewProxy(appContext);
            }
        }
    }

    /**
     * Points the web view at host and port. On API 16 and later, and for Crosswalk views, the work
     * is submitted to the pool. Each task first waits on AuthProxy._lock until
     * AuthProxy._pageHasFinished is true, so the caller returns at once and the proxy is applied
     * only after the page has loaded. The 4.0 path runs immediately on the calling thread. Holding
     * sync here covers only choosing and submitting the task, not the task itself.
     */
    static void setWebViewProxy(final CordovaWebView webView, final String host, final int port)
    {
        synchronized (RequestRedirector.sync) {
            final Context appContext = webView.getContext().getApplicationContext();

            boolean crosswalkInUse = Common.crosswalkInUse(webView);

            if (!crosswalkInUse) {
                if (Build.VERSION.SDK_INT >= 19) {
                    RequestRedirector.threadPoolExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // wait for the page to finish loading before setting the proxy.
                            synchronized (AuthProxy._lock) {
                                // A while loop rather than a single wait covers spurious wakeups
                                // and notifications that arrive before the flag is set. An
                                // interrupt is logged and the wait resumes.
                                while (!AuthProxy._pageHasFinished) {
                                    try {
                                        AuthProxy._lock.wait(); // Will wait to be awakened
                                    } catch (InterruptedException e) {
                                        String msg = "InterruptedException while waitin for page to finish loading: " + e.getLocalizedMessage();
                                        AuthProxy.clientLogger.logError(msg);
                                        AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
                                    }
                                }
                            }

                            RequestRedirector.setChromiumWebViewProxy(appContext, host, port);
                        }
                    });
                } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 19) {
                    RequestRedirector.threadPoolExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            // wait for the page to finish loading before setting the proxy.
                            synchronized (AuthProxy._lock) {
                                while (!AuthProxy._pageHasFinished) {
                                    try {
                                        AuthProxy._lock.wait(); // Will wait to be awakened
                                    } catch (InterruptedException e) {
                                        String msg = "InterruptedException while waitin for page to finish loading: " + e.getLocalizedMessage();
                                        AuthProxy.clientLogger.logError(msg);
                                        AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
                                    }
                                }
                            }
                            RequestRedirector.setJBWebViewProxy(webView, host, port);
                        }
                    });
                } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
                    // This path does not wait: the 4.0 proxy is set at once, even if the page is
                    // still loading.
                    RequestRedirector.setICSWebViewProxy(webView, host, port);
                } else {
                    AuthProxy.clientLogger.logError("Failed to set web view proxy - running on an unsupported version of Android!");
                }
            } else {
                // Differs from the API 19 branch only in skipping the SDK check; it still ends in
                // setChromiumWebViewProxy.
                RequestRedirector.threadPoolExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // should _set_ Crosswalk proxy to the interceptor port.
                        synchronized (AuthProxy._lock) {
                            while (!AuthProxy._pageHasFinished) {
                                try {
                                    AuthProxy._lock.wait(); // Will wait to be awakened
                                } catch (InterruptedException e) {
                                    String msg = "InterruptedException while waitin for page to finish loading: " + e.getLocalizedMessage();
                                    AuthProxy.clientLogger.logError(msg);
                                    AuthProxy.logStackTrace(AuthProxy.clientLogger, e);
                                }
                            }
                        }
                        RequestRedirector.setChromiumWebViewProxy(appContext, host, port);
                    }
                });
            }
        }
    }

    static void onProxyChange() {
        if (System.getProperty("http.proxyHost") == null || !System.getProperty("http.proxyHost").equals("127.0.0.1") ||
                System.getProperty("http.proxyPort") == null || !System.getProperty("http.proxyPort").equals(String.valueOf(RequestRedirector.getInterceptorProxyPort()))) {
            // the proxy no longer points at the interceptor, so the saved original values are stale.
            originalHttpProxy = null;
            originalHttpProxyHost = null;
            originalHttpProxyPort = null;
            originalHttpsProxy = null;
            originalHttpsProxyHost = null;
            originalHttpsProxyPort = null;
            httpNonProxyHosts = null;
            httpsNonProxyHosts = null;
        }

        // if proxy redirection is taking place, point the web view at the interceptor proxy port again.
        if (AuthProxy.isRedirectingRequests()) {
            RequestRedirector.setWebViewProxy(AuthProxy.getAnInstance().webView, "127.0.0.1", RequestRedirector.getInterceptorProxyPort());
        }
    }

    /**
     * For a separate android.webkit.WebView on API 14 to 18, pushes the interceptor proxy straight
     * into that view through the reflective notify overloads. It does not touch the system
     * properties or the saved originals, and on API 19 and later it does nothing.
     */
    public static void onIABLoading(WebView webView) {
        if (AuthProxy.isRedirectingRequests()) {
            if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 19) {
                RequestRedirector.notifyProxyChangeJB(webView, "127.0.0.1", RequestRedirector.interceptorProxyPort);
            } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
                RequestRedirector.notifyProxyChangeICS(webView, "127.0.0.1", RequestRedirector.interceptorProxyPort);
            }
        }
    }

    /**
     * Sends the proxy to the web view again without saving originals or changing system
     * properties. It does nothing until setupSocketChannelListener has stored a pool. The 4.0 path
     * runs inline and the others run on the pool, with no wait for the page to finish.
     * setChromiumWebViewProxy ends by calling this, so on the Chromium path the broadcast runs as
     * a separate pool task.
     */
    static void notifyProxyChange(final CordovaWebView webView, final String host, final int port) {
        if (RequestRedirector.threadPoolExecutor != null) {
            synchronized (RequestRedirector.sync) {
                final Context appContext = webView.getContext().getApplicationContext();
                boolean crosswalkInUse = Common.crosswalkInUse(webView);

                if (!crosswalkInUse) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        RequestRedirector.threadPoolExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                RequestRedirector.notifyProxyChangeChromium(appContext, host, port);
                            }
                        });
                    } else if (Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT < 19) {
                        RequestRedirector.threadPoolExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                RequestRedirector.notifyProxyChangeJB(webView, host, port);
                            }
                        });
                    } else if (Build.VERSION.SDK_INT >= 14 && Build.VERSION.SDK_INT < 16) {
                        RequestRedirector.notifyProxyChangeICS(webView, host, port);
                    } else {
                        AuthProxy.clientLogger.logError("Failed to set web view proxy - running on an unsupported version of Android!");
                    }
                } else {
                    // notify the Crosswalk instance that the proxy changed if it exists.
                    RequestRedirector.threadPoolExecutor.submit(new Runnable() {
                        @Override
                        public void run() {
                            RequestRedirector.notifyProxyChangeChromium(appContext, host, port);
                        }
                    });
                }
            }
        }
    }

    // Restores the original proxy system properties and sends a proxy change broadcast
    // with the original proxy to the ProxyChangeListener receivers registered in Application.mLoadedApk.
    @TargetApi(19)
    private static void unsetChromiumWebViewProxy(Context appContext)
    {
        // Each of the four proxy properties is restored to its saved string, or cleared when
        // nothing was saved. The non-proxy lists are put back only when a snapshot exists;
        // otherwise they stay as the set method left them.
        AuthProxy.clientLogger.logDebug("unsetting Chromium WebView Proxy.");
        // cleanup JVM system properties...
        AuthProxy.clientLogger.logDebug("current http.proxyHost: " + System.getProperty("http.proxyHost"));
        AuthProxy.clientLogger.logDebug("current http.proxyPort: " + System.getProperty("http.proxyPort"));
        AuthProxy.clientLogger.logDebug("current https.proxyHost: " + System.getProperty("https.proxyHost"));
        AuthProxy.clientLogger.logDebug("current https.proxyPort: " + System.getProperty("https.proxyPort"));

        if (originalHttpProxyHost != null) {
            System.setProperty("http.proxyHost", originalHttpProxyHost);
        } else {
            System.clearProperty("http.proxyHost");
        }
        if (originalHttpProxyPort != null) {
            System.setProperty("http.proxyPort", originalHttpProxyPort);
        } else {
            System.clearProperty("http.proxyPort");
        }
        if (originalHttpsProxyHost != null) {
            System.setProperty("https.proxyHost", originalHttpsProxyHost);
        } else {
            System.clearProperty("https.proxyHost");
        }
        if (originalHttpsProxyPort != null) {
            System.setProperty("https.proxyPort", originalHttpsProxyPort);
        } else {
            System.clearProperty("https.proxyPort");
        }
        if (httpNonProxyHosts != null) {
            System.setProperty("http.nonProxyHosts", httpNonProxyHosts);
        }
        if (httpsNonProxyHosts != null) {
            System.setProperty("https.nonProxyHosts", httpsNonProxyHosts);
        }

        synchronized (RequestRedirector.sync) {
            try {
                // set the system broadcast receiver's inner mLoadedApk's instance's proxy parcelable (intent)
                Class<?> applictionClass = Class.forName("android.app.Application");
                // Reaches LoadedApk.mReceivers, a map whose values are maps keyed by registered
                // receiver objects, and selects those whose class name contains
                // ProxyChangeListener. A missing field raises NoSuchFieldException, which is
                // caught below and logged.
                Field loadedApkField = applictionClass.getDeclaredField("mLoadedApk");
                loadedApkField.setAccessible(true);
                Object loadedApk = loadedApkField.get(appContext);

                Class<?> loadedApkClass = Class.forName("android.app.LoadedApk");
                Field receiversField = loadedApkClass.getDeclaredField("mReceivers");
                receiversField.setAccessible(true);
                Map receivers = (Map) receiversField.get(loadedApk);
                for (Object receiverMap : receivers.values()) {
                    for (Object rec : ((Map)receiverMap).keySet()) {
                        Class clazz = rec.getClass();
                        if(clazz.getName().contains("ProxyChangeListener")) {
                            // getDeclaredMethod finds onReceive only if it is declared on the
                            // listener class itself. notifyProxyChangeChromium uses getMethod
                            // instead, which finds only public methods but includes inherited
                            // ones.
                            Method onReceiveMethod = clazz.getDeclaredMethod("onReceive", Context.class, Intent.class);
                            Intent intent = new Intent("android.intent.action.PROXY_CHANGE");

                            final String CLASS_NAME;

                            // The proxy parcelable is android.net.ProxyProperties below API 21 and
                            // android.net.ProxyInfo from 21 on. Both are built with the same host,
                            // port and exclusion-list constructor, with null passed for the list.
                            if (Build.VERSION.SDK_INT < 21) {
                                CLASS_NAME = "android.net.ProxyProperties";
                            } else {
                                CLASS_NAME = "android.net.ProxyInfo";
                            }

                            Class<?> cls = Class.forName(CLASS_NAME);
                            Constructor<?> constructor = cls.getConstructor(new Class[] {String.class, Integer.TYPE, String.class});
                            constructor.setAccessible(true);
                            // Port 0 goes into the parcel when no original port was saved; a saved
                            // host without a port only triggers a warning. Example: with nothing
                            // saved, the receiver gets host null and port 0.
                            int port = 0;
                            if (originalHttpProxyPort != null) {
                                port = Integer.valueOf((originalHttpProxyPort));
                            } else if (originalHttpProxyHost != null) {
                                AuthProxy.clientLogger.logWarning("Original proxy host is not null when original proxy port is null.");
                            }

                            Object proxyProperties = constructor.newInstance(originalHttpProxyHost, port, null);
                            intent.putExtra("proxy", (Parcelable) proxyProperties);
                            onReceiveMethod.invoke(rec, appContext, intent);
                            // The originals are cleared inside the loop, right after the first
                            // matching receiver. Any further matching receiver is sent a null host
                            // and port 0, and the next set call captures originals from the
                            // restored properties.
                            originalHttpProxyHost = null;
                            originalHttpProxyPort = null;
                            originalHttpsProxyHost = null;
                            originalHttpsProxyPort = null;
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                AuthProxy.clientLogger.logError("ClassNotFoundException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (NoSuchFieldException e) {
                AuthProxy.clientLogger.logError("NoSuchFieldException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (IllegalAccessException e) {
                AuthProxy.clientLogger.logError("IllegalAccessException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (IllegalArgumentException e) {
                AuthProxy.clientLogger.logError("IllegalArgumentException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (NoSuchMethodException e) {
                AuthProxy.clientLogger.logError("NoSuchMethodException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (InvocationTargetException e) {
                AuthProxy.clientLogger.logError("InvocationTargetException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (InstantiationException e) {
                AuthProxy.clientLogger.logError("InstantiationException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            }
        }
    }

    // Sets both the http and https proxy system properties to the given host and port,
    // remembering the original values, then notifies the web view of the proxy change.
    @TargetApi(19)
    private static void setChromiumWebViewProxy(Context appContext, String host, int port)
    {
        // The capture below runs only while no original is saved, so repeated calls keep the first
        // originals. It also skips a protocol whose properties already equal host and port, which
        // leaves that protocol's originals null. Example: unset http.proxyHost and http.proxyPort
        // give null originals and Proxy.NO_PROXY.
        AuthProxy.clientLogger.logDebug("set Chromium WebView Proxy to: " + host + ":" + port);
        // setup JVM system properties...
        AuthProxy.clientLogger.logDebug("current http.proxyHost: " + System.getProperty("http.proxyHost"));
        AuthProxy.clientLogger.logDebug("current http.proxyPort: " + System.getProperty("http.proxyPort"));
        AuthProxy.clientLogger.logDebug("current http.nonProxyHosts: " + System.getProperty("http.nonProxyHosts"));
        // The non-proxy lists are snapshotted on every call, ahead of the clear at the end of the
        // capture block, so a later call records whatever the properties hold at that moment.
        RequestRedirector.httpNonProxyHosts = System.getProperty("http.nonProxyHosts");
        AuthProxy.clientLogger.logDebug("current https.proxyHost: " + System.getProperty("https.proxyHost"));
        AuthProxy.clientLogger.logDebug("current https.proxyPort: " + System.getProperty("https.proxyPort"));
        AuthProxy.clientLogger.logDebug("current https.nonProxyHosts: " + System.getProperty("https.nonProxyHosts"));
        RequestRedirector.httpsNonProxyHosts = System.getProperty("https.nonProxyHosts");

        if (originalHttpProxyHost == null) {
            String currentHttpProxyHost = System.getProperty("http.proxyHost");
            String currentHttpProxyPort = System.getProperty("http.proxyPort");
            if ((currentHttpProxyHost == null) || (!currentHttpProxyHost.equalsIgnoreCase(host)) ||
                    (currentHttpProxyPort == null) || (!currentHttpProxyPort.equalsIgnoreCase("" + port))) {
                // System.setProperty returns the value it replaced, so the previous host and port
                // are saved in the same step that installs the new ones.
                originalHttpProxyHost = System.setProperty("http.proxyHost", host);
                originalHttpProxyPort = System.setProperty("http.proxyPort", "" + port);
                // A saved host that is non-empty, or a saved port other than 0, becomes an HTTP
                // Proxy object. Otherwise Proxy.NO_PROXY records that no proxy was in use.
                if (((originalHttpProxyHost != null) && !originalHttpProxyHost.isEmpty()) || ((originalHttpProxyPort != null) && !originalHttpProxyPort.equals("0"))) {
                    SocketAddress socketAddress = new InetSocketAddress(originalHttpProxyHost, Integer.parseInt(originalHttpProxyPort));
                    originalHttpProxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                } else {
                    originalHttpProxy = Proxy.NO_PROXY;
                }
            }

            String currentHttpsProxyHost = System.getProperty("https.proxyHost");
            String currentHttpsProxyPort = System.getProperty("https.proxyPort");
            if ((currentHttpsProxyHost == null) || (!currentHttpsProxyHost.equalsIgnoreCase(host)) ||
                    (currentHttpsProxyPort == null) || (!currentHttpsProxyPort.equalsIgnoreCase("" +port))) {
                originalHttpsProxyHost = System.setProperty("https.proxyHost", host);
                originalHttpsProxyPort = System.setProperty("https.proxyPort", "" + port);
                if (((originalHttpsProxyHost != null) && !originalHttpsProxyHost.isEmpty()) || ((originalHttpsProxyPort != null) && !originalHttpsProxyPort.equals("0"))) {
                    SocketAddress socketAddress = new InetSocketAddress(originalHttpsProxyHost, Integer.parseInt(originalHttpsProxyPort));
                    originalHttpsProxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                } else {
                    originalHttpsProxy = Proxy.NO_PROXY;
                }
            }
            // Both exclusion lists are cleared, so no host is exempt from the proxy just set.
            System.clearProperty("http.nonProxyHosts");
            System.clearProperty("https.nonProxyHosts");
        }

        // Uses the web view held by AuthProxy.getAnInstance() rather than appContext, and returns
        // before the broadcast, which notifyProxyChange runs as a pool task.
        RequestRedirector.notifyProxyChange(AuthProxy.getAnInstance().webView, host, port);
    }

    /**
     * Delivers a PROXY_CHANGE intent carrying host and port straight to each registered receiver
     * whose class name contains ProxyChangeListener, found through the same reflective walk as
     * unsetChromiumWebViewProxy. Nothing is saved or restored here. A reflective failure is
     * logged, and any receivers not yet reached are skipped.
     */
    private static void notifyProxyChangeChromium(Context appContext, String host, int port)
    {
        synchronized (RequestRedirector.sync) {
            try {
                // set the system broadcast receiver's inner mLoadedApk's instance's proxy parcelable (intent)
                Class<?> applictionClass = Class.forName("android.app.Application");
                Field loadedApkField = applictionClass.getDeclaredField("mLoadedApk");
                loadedApkField.setAccessible(true);
                Object loadedApk = loadedApkField.get(appContext);

                Class<?> loadedApkClass = Class.forName("android.app.LoadedApk");
                Field receiversField = loadedApkClass.getDeclaredField("mReceivers");
                receiversField.setAccessible(true);
                Map receivers = (Map) receiversField.get(loadedApk);
                for (Object receiverMap : receivers.values()) {
                    for (Object rec : ((Map)receiverMap).keySet()) {
                        Class clazz = rec.getClass();
                        if(clazz.getName().contains("ProxyChangeListener")) {
                            Method onReceiveMethod = clazz.getMethod("onReceive", Context.class, Intent.class);
                            Intent intent = new Intent("android.intent.action.PROXY_CHANGE");

                            final String CLASS_NAME;

                            if (Build.VERSION.SDK_INT < 21) {
                                CLASS_NAME = "android.net.ProxyProperties";
                            } else {
                                CLASS_NAME = "android.net.ProxyInfo";
                            }

                            Class<?> cls = Class.forName(CLASS_NAME);
                            Constructor<?> constructor = cls.getConstructor(new Class[] {String.class, Integer.TYPE, String.class});
                            constructor.setAccessible(true);
                            // With a null exclusion list, the parcel carries only host and port.
                            Object proxyProperties = constructor.newInstance(host, port, null);
                            intent.putExtra("proxy", (Parcelable) proxyProperties);
                            onReceiveMethod.invoke(rec, appContext, intent);
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                AuthProxy.clientLogger.logError("ClassNotFoundException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (NoSuchFieldException e) {
                AuthProxy.clientLogger.logError("NoSuchFieldException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (IllegalAccessException e) {
                AuthProxy.clientLogger.logError("IllegalAccessException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (IllegalArgumentException e) {
                AuthProxy.clientLogger.logError("IllegalArgumentException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (NoSuchMethodException e) {
                AuthProxy.clientLogger.logError("NoSuchMethodException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (InvocationTargetException e) {
                AuthProxy.clientLogger.logError("InvocationTargetException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            } catch (InstantiationException e) {
                AuthProxy.clientLogger.logError("InstantiationException while setting KitKat web view proxy: " + e.getLocalizedMessage());
                SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
            }
        }
    }

    /**
     * Undo web view proxy setting - restore the original proxy, or port 8080 if none was saved.
     * This is for 4.1 to 4.3 JellyBean APIs
     *
     * @param cordovaWebView
     */
    private static void unsetJBWebViewProxy(CordovaWebView cordovaWebView)
    {
        // Restores the properties exactly as the Chromium unset path does, but leaves the
        // non-proxy lists alone here and keeps the saved originals after the update.
        AuthProxy.clientLogger.logDebug("Unsetting web view proxy with 4.1 - 4.3 API");
        // unset JVM system properties...
        AuthProxy.clientLogger.logDebug("current http.proxyHost: " + System.getProperty("http.proxyHost"));
        AuthProxy.clientLogger.logDebug("current http.proxyPort: " + System.getProperty("http.proxyPort"));
        AuthProxy.clientLogger.logDebug("current https.proxyHost: " + System.getProperty("https.proxyHost"));
        AuthProxy.clientLogger.logDebug("current https.proxyPort: " + System.getProperty("https.proxyPort"));

        if (originalHttpProxyHost != null) {
            System.setProperty("http.proxyHost", originalHttpProxyHost);
        } else {
            System.clearProperty("http.proxyHost");
        }
        if (originalHttpProxyPort != null) {
            System.setProperty("http.proxyPort", originalHttpProxyPort);
        } else {
            System.clearProperty("http.proxyPort");
        }
        if (originalHttpsProxyHost != null) {
            System.setProperty("https.proxyHost", originalHttpsProxyHost);
        } else {
            System.clearProperty("https.proxyHost");
        }
        if (originalHttpsProxyPort != null) {
            System.setProperty("https.proxyPort", originalHttpsProxyPort);
        } else {
            System.clearProperty("https.proxyPort");
        }

        try {
            CordovaWebView webview = cordovaWebView;
            // Walks from the public WebView to its WebViewClassic through the static fromWebView,
            // then to mWebViewCore, its mBrowserFrame and sJavaBridge, whose updateProxy accepts a
            // ProxyProperties.
            Class<?> wvcClass = Class.forName("android.webkit.WebViewClassic");
            Class[] wvParams = new Class[1];
            wvParams[0] = Class.forName("android.webkit.WebView");
            Method fromWebView = wvcClass.getDeclaredMethod("fromWebView", wvParams);
            Object webViewClassic = fromWebView.invoke(null, webview);
            Class<?> wv = Class.forName("android.webkit.WebViewClassic");
            Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = getFieldValueSafely(mWebViewCoreField, webViewClassic);
            Class<?> wvc = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = wvc.getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldInstance);
            Class<?> bf = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);
            Class<?> ppclass = Class.forName("android.net.ProxyProperties");
            Class[] pparams = new Class[3];
            pparams[0] = java.lang.String.class;
            pparams[1] = int.class;
            pparams[2] = java.lang.String.class;
            Constructor<?> ppcont = ppclass.getConstructor(pparams);
            Class<?> jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);

            // Example: with nothing saved, the bridge receives ProxyProperties(null, 8080, null);
            // with a saved port of 3128 and a null host, it receives (null, 3128, null).
            int port = 8080;
            if (originalHttpProxyPort != null) {
                port = Integer.valueOf((originalHttpProxyPort));
            } else if (originalHttpProxyHost != null) {
                AuthProxy.clientLogger.logWarning("Original proxy host is not null when original proxy port is null.");
            }

            updateProxyInstance.invoke(sJavaBridge, ppcont.newInstance(originalHttpProxyHost, port, null));
            AuthProxy.clientLogger.logError("Setting web view proxy with 4.1 - 4.3 API successful!");

        } catch (ClassNotFoundException e) {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (NoSuchMethodException e) {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (IllegalAccessException e) {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (IllegalArgumentException e) {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (InvocationTargetException e) {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (NoSuchFieldException e) {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (InstantiationException e) {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
    }

    /**
     * Make a call to internals of WebView to replace HTTP proxy.
     * This is for 4.1 to 4.3 JellyBean APIs
     *
     * @param cordovaWebView
     * @param host - the proxy host to redirect through.
     * @param port - the port to use to redirect through.
     */
    private static void setJBWebViewProxy(CordovaWebView cordovaWebView, String host, int port)
    {
        // Uses the same capture rules as setChromiumWebViewProxy, except that the non-proxy
        // properties are snapshotted but not cleared. The web view update then runs on the current
        // thread, which under setWebViewProxy is a pool thread that has waited for the page to
        // finish.
        AuthProxy.clientLogger.logDebug("Setting web view proxy with 4.1 - 4.3 API to host: " + host + " and port: " + port);
        // setup JVM system properties...
        AuthProxy.clientLogger.logDebug("current http.proxyHost: " + System.getProperty("http.proxyHost"));
        AuthProxy.clientLogger.logDebug("current http.proxyPort: " + System.getProperty("http.proxyPort"));
        AuthProxy.clientLogger.logDebug("current http.nonProxyHosts: " + System.getProperty("http.nonProxyHosts"));
        RequestRedirector.httpNonProxyHosts = System.getProperty("http.nonProxyHosts");
        AuthProxy.clientLogger.logDebug("current https.proxyHost: " + System.getProperty("https.proxyHost"));
        AuthProxy.clientLogger.logDebug("current https.proxyPort: " + System.getProperty("https.proxyPort"));
        AuthProxy.clientLogger.logDebug("current https.nonProxyHosts: " + System.getProperty("https.nonProxyHosts"));
        RequestRedirector.httpsNonProxyHosts = System.getProperty("https.nonProxyHosts");

        if (originalHttpProxyHost == null) {
            String currentHttpProxyHost = System.getProperty("http.proxyHost");
            String currentHttpProxyPort = System.getProperty("http.proxyPort");
            if ((currentHttpProxyHost == null) || (!currentHttpProxyHost.equalsIgnoreCase(host)) ||
                    (currentHttpProxyPort == null) || (!currentHttpProxyPort.equalsIgnoreCase("" + port))) {
                originalHttpProxyHost = System.setProperty("http.proxyHost", host);
                originalHttpProxyPort = System.setProperty("http.proxyPort", "" + port);
                if (((originalHttpProxyHost != null) && !originalHttpProxyHost.isEmpty()) || ((originalHttpProxyPort != null) && !originalHttpProxyPort.equals("0"))) {
                    SocketAddress socketAddress = new InetSocketAddress(originalHttpProxyHost, Integer.parseInt(originalHttpProxyPort));
                    originalHttpProxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                } else {
                    originalHttpProxy = Proxy.NO_PROXY;
                }
            }

            String currentHttpsProxyHost = System.getProperty("https.proxyHost");
            String currentHttpsProxyPort = System.getProperty("https.proxyPort");
            if ((currentHttpsProxyHost == null) || (!currentHttpsProxyHost.equalsIgnoreCase(host)) ||
                    (currentHttpsProxyPort == null) || (!currentHttpsProxyPort.equalsIgnoreCase("" +port))) {
                originalHttpsProxyHost = System.setProperty("https.proxyHost", host);
                originalHttpsProxyPort = System.setProperty("https.proxyPort", "" + port);
                if (((originalHttpsProxyHost != null) && !originalHttpsProxyHost.isEmpty()) || ((originalHttpsProxyPort != null) && !originalHttpsProxyPort.equals("0"))) {
                    SocketAddress socketAddress = new InetSocketAddress(originalHttpsProxyHost, Integer.parseInt(originalHttpsProxyPort));
                    originalHttpsProxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                } else {
                    originalHttpsProxy = Proxy.NO_PROXY;
                }
            }
        }

        // Applied directly on this thread rather than through notifyProxyChange.
        RequestRedirector.notifyProxyChangeJB(cordovaWebView, host, port);
    }

    /**
     * Pushes host and port into a 4.1 to 4.3 web view through the reflective bridge chain, without
     * touching the properties or the originals. The CordovaWebView is passed to fromWebView, so it
     * must be an android.webkit.WebView for the invoke to succeed; any mismatch surfaces as a
     * logged IllegalArgumentException.
     */
    private static void notifyProxyChangeJB(CordovaWebView cordovaWebView, String host, int port)
    {
        final CordovaWebView webview = cordovaWebView;
        try
        {
            Class<?> wvcClass = Class.forName("android.webkit.WebViewClassic");
            Class[] wvParams = new Class[1];
            wvParams[0] = Class.forName("android.webkit.WebView");
            Method fromWebView = wvcClass.getDeclaredMethod("fromWebView", wvParams);
            Object webViewClassic = fromWebView.invoke(null, webview);
            Class<?> wv = Class.forName("android.webkit.WebViewClassic");
            Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = getFieldValueSafely(mWebViewCoreField, webViewClassic);
            Class<?> wvc = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = wvc.getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldInstance);
            Class<?> bf = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);
            Class<?> ppclass = Class.forName("android.net.ProxyProperties");
            Class[] pparams = new Class[3];
            pparams[0] = java.lang.String.class;
            pparams[1] = int.class;
            pparams[2] = java.lang.String.class;
            Constructor<?> ppcont = ppclass.getConstructor(pparams);
            Class<?> jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);
            updateProxyInstance.invoke(sJavaBridge, ppcont.newInstance(host, port, null));
            AuthProxy.clientLogger.logError("Setting web view proxy with 4.1 - 4.3 API successful!");
        }
        catch (ClassNotFoundException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchMethodException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalAccessException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalArgumentException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InvocationTargetException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchFieldException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InstantiationException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
    }

    /**
     * Overload for a plain WebView, used by onIABLoading; its steps match the CordovaWebView
     * version.
     */
    private static void notifyProxyChangeJB(WebView webview, String host, int port)
    {
        try
        {
            Class<?> wvcClass = Class.forName("android.webkit.WebViewClassic");
            Class[] wvParams = new Class[1];
            wvParams[0] = Class.forName("android.webkit.WebView");
            Method fromWebView = wvcClass.getDeclaredMethod("fromWebView", wvParams);
            Object webViewClassic = fromWebView.invoke(null, webview);
            Class<?> wv = Class.forName("android.webkit.WebViewClassic");
            Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = getFieldValueSafely(mWebViewCoreField, webViewClassic);
            Class<?> wvc = Class.forName("android.webkit.WebViewCore");
            Field mBrowserFrameField = wvc.getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldInstance);
            Class<?> bf = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);
            Class<?> ppclass = Class.forName("android.net.ProxyProperties");
            Class[] pparams = new Class[3];
            pparams[0] = java.lang.String.class;
            pparams[1] = int.class;
            pparams[2] = java.lang.String.class;
            Constructor<?> ppcont = ppclass.getConstructor(pparams);
            Class<?> jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);
            updateProxyInstance.invoke(sJavaBridge, ppcont.newInstance(host, port, null));
            AuthProxy.clientLogger.logError("Setting web view proxy with 4.1 - 4.3 API successful!");
        }
        catch (ClassNotFoundException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchMethodException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalAccessException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalArgumentException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InvocationTargetException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchFieldException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InstantiationException e)
        {
            AuthProxy.clientLogger.logError("Exception occurred while setting web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
    }

    /**
     * Undo web view proxy setting - restore the original proxy, or port 8080 if none was saved.
     * This is for  4.0.3-4.0.4 Ice Cream Sandwich APIs
     *
     * @param cordovaWebView
     */
    private static void unsetICSWebViewProxy(CordovaWebView cordovaWebView)
    {
        // Restores the properties as the other unset paths do, then updates the 4.0 bridge,
        // reached from WebView.mWebViewCore directly with no WebViewClassic step. The saved
        // originals are kept.
        final CordovaWebView webview = cordovaWebView;
        AuthProxy.clientLogger.logDebug("unset ICS WebView Proxy");
        // unset JVM system properties...
        AuthProxy.clientLogger.logDebug("current http.proxyHost: " + System.getProperty("http.proxyHost"));
        AuthProxy.clientLogger.logDebug("current http.proxyPort: " + System.getProperty("http.proxyPort"));
        AuthProxy.clientLogger.logDebug("current https.proxyHost: " + System.getProperty("https.proxyHost"));
        AuthProxy.clientLogger.logDebug("current https.proxyPort: " + System.getProperty("https.proxyPort"));

        if (originalHttpProxyHost != null) {
            System.setProperty("http.proxyHost", originalHttpProxyHost);
        } else {
            System.clearProperty("http.proxyHost");
        }
        if (originalHttpProxyPort != null) {
            System.setProperty("http.proxyPort", originalHttpProxyPort);
        } else {
            System.clearProperty("http.proxyPort");
        }
        if (originalHttpsProxyHost != null) {
            System.setProperty("https.proxyHost", originalHttpsProxyHost);
        } else {
            System.clearProperty("https.proxyHost");
        }
        if (originalHttpsProxyPort != null) {
            System.setProperty("https.proxyPort", originalHttpsProxyPort);
        } else {
            System.clearProperty("https.proxyPort");
        }

        try
        {
            Class<?> jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);
            Class<?> wv = Class.forName("android.webkit.WebView");
            Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = getFieldValueSafely(mWebViewCoreField, webview);
            Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldInstance);
            Class<?> bf = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);
            Class<?> ppclass = Class.forName("android.net.ProxyProperties");
            Class[] pparams = new Class[3];
            pparams[0] = java.lang.String.class;
            pparams[1] = int.class;
            pparams[2] = java.lang.String.class;
            Constructor<?> ppcont = ppclass.getConstructor(pparams);

            // Same fallback as the 4.1 to 4.3 path: 8080 unless a port was saved.
            int port = 8080;
            if (originalHttpProxyPort != null) {
                port = Integer.valueOf((originalHttpProxyPort));
            } else if (originalHttpProxyHost != null) {
                AuthProxy.clientLogger.logWarning("Original proxy host is not null when original proxy port is null.");
            }

            updateProxyInstance.invoke(sJavaBridge, ppcont.newInstance(originalHttpProxyHost, port, null));
            AuthProxy.clientLogger.logDebug("Setting web view proxy with 4.0 API successful!");
        }
        catch (ClassNotFoundException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchMethodException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchFieldException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalArgumentException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalAccessException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InvocationTargetException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        } catch (InstantiationException e) {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
    }

    /**
     * Make a call to internals of WebView to replace HTTP proxy
     * This is for  4.0.3-4.0.4 Ice Cream Sandwich APIs
     *
     * @param cordovaWebView
     * @param host - the proxy host to redirect through.
     * @param port - the port to use to redirect through.
     */
    private static void setICSWebViewProxy(CordovaWebView cordovaWebView, String host, int port)
    {
        // Uses the same capture rules as the 4.1 to 4.3 set path, then runs the update inline.
        // setWebViewProxy calls this without waiting for the page, so the bridge can be reached
        // while the page is still loading.
        final CordovaWebView webview = cordovaWebView;
        AuthProxy.clientLogger.logDebug("set ICS WebView Proxy to: " + host + ":" + port);
        // setup JVM system properties...
        AuthProxy.clientLogger.logDebug("current http.proxyHost: " + System.getProperty("http.proxyHost"));
        AuthProxy.clientLogger.logDebug("current http.proxyPort: " + System.getProperty("http.proxyPort"));
        AuthProxy.clientLogger.logDebug("current http.nonProxyHosts: " + System.getProperty("http.nonProxyHosts"));
        RequestRedirector.httpNonProxyHosts = System.getProperty("http.nonProxyHosts");
        AuthProxy.clientLogger.logDebug("current https.proxyHost: " + System.getProperty("https.proxyHost"));
        AuthProxy.clientLogger.logDebug("current https.proxyPort: " + System.getProperty("https.proxyPort"));
        AuthProxy.clientLogger.logDebug("current https.nonProxyHosts: " + System.getProperty("https.nonProxyHosts"));
        RequestRedirector.httpsNonProxyHosts = System.getProperty("https.nonProxyHosts");

        if (originalHttpProxyHost == null) {
            String currentHttpProxyHost = System.getProperty("http.proxyHost");
            String currentHttpProxyPort = System.getProperty("http.proxyPort");
            if ((currentHttpProxyHost == null) || (!currentHttpProxyHost.equalsIgnoreCase(host)) ||
                    (currentHttpProxyPort == null) || (!currentHttpProxyPort.equalsIgnoreCase("" + port))) {
                originalHttpProxyHost = System.setProperty("http.proxyHost", host);
                originalHttpProxyPort = System.setProperty("http.proxyPort", "" + port);
                if (((originalHttpProxyHost != null) && !originalHttpProxyHost.isEmpty()) || ((originalHttpProxyPort != null) && !originalHttpProxyPort.equals("0"))) {
                    SocketAddress socketAddress = new InetSocketAddress(originalHttpProxyHost, Integer.parseInt(originalHttpProxyPort));
                    originalHttpProxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                } else {
                    originalHttpProxy = Proxy.NO_PROXY;
                }
            }

            String currentHttpsProxyHost = System.getProperty("https.proxyHost");
            String currentHttpsProxyPort = System.getProperty("https.proxyPort");
            if ((currentHttpsProxyHost == null) || (!currentHttpsProxyHost.equalsIgnoreCase(host)) ||
                    (currentHttpsProxyPort == null) || (!currentHttpsProxyPort.equalsIgnoreCase("" +port))) {
                originalHttpsProxyHost = System.setProperty("https.proxyHost", host);
                originalHttpsProxyPort = System.setProperty("https.proxyPort", "" + port);
                if (((originalHttpsProxyHost != null) && !originalHttpsProxyHost.isEmpty()) || ((originalHttpsProxyPort != null) && !originalHttpsProxyPort.equals("0"))) {
                    SocketAddress socketAddress = new InetSocketAddress(originalHttpsProxyHost, Integer.parseInt(originalHttpsProxyPort));
                    originalHttpsProxy = new Proxy(Proxy.Type.HTTP, socketAddress);
                } else {
                    originalHttpsProxy = Proxy.NO_PROXY;
                }
            }
        }

        AuthProxy.clientLogger.logDebug("Setting web view proxy with 4.0 API.");
        RequestRedirector.notifyProxyChangeICS(webview, host, port);
    }

    /**
     * Updates the 4.0 bridge for a CordovaWebView. mWebViewCore is read from it as an
     * android.webkit.WebView field, so a view of another type makes Field.get throw
     * IllegalArgumentException, which is logged.
     */
    private static void notifyProxyChangeICS(CordovaWebView webview, String host, int port) {
        try
        {
            Class<?> jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);
            Class<?> wv = Class.forName("android.webkit.WebView");
            Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = getFieldValueSafely(mWebViewCoreField, webview);
            Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldInstance);
            Class<?> bf = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);
            Class<?> ppclass = Class.forName("android.net.ProxyProperties");
            Class[] pparams = new Class[3];
            pparams[0] = java.lang.String.class;
            pparams[1] = int.class;
            pparams[2] = java.lang.String.class;
            Constructor<?> ppcont = ppclass.getConstructor(pparams);
            updateProxyInstance.invoke(sJavaBridge, ppcont.newInstance(host, port, null));
            AuthProxy.clientLogger.logDebug("Setting web view proxy with 4.0 API successful!");
        }
        catch (ClassNotFoundException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchMethodException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchFieldException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalArgumentException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalAccessException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InvocationTargetException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InstantiationException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
    }

    /**
     * Plain WebView overload used by onIABLoading; its steps match the CordovaWebView version.
     */
    private static void notifyProxyChangeICS(WebView webview, String host, int port) {
        try
        {
            Class<?> jwcjb = Class.forName("android.webkit.JWebCoreJavaBridge");
            Class[] params = new Class[1];
            params[0] = Class.forName("android.net.ProxyProperties");
            Method updateProxyInstance = jwcjb.getDeclaredMethod("updateProxy", params);
            Class<?> wv = Class.forName("android.webkit.WebView");
            Field mWebViewCoreField = wv.getDeclaredField("mWebViewCore");
            Object mWebViewCoreFieldInstance = getFieldValueSafely(mWebViewCoreField, webview);
            Field mBrowserFrameField = Class.forName("android.webkit.WebViewCore").getDeclaredField("mBrowserFrame");
            Object mBrowserFrame = getFieldValueSafely(mBrowserFrameField, mWebViewCoreFieldInstance);
            Class<?> bf = Class.forName("android.webkit.BrowserFrame");
            Field sJavaBridgeField = bf.getDeclaredField("sJavaBridge");
            Object sJavaBridge = getFieldValueSafely(sJavaBridgeField, mBrowserFrame);
            Class<?> ppclass = Class.forName("android.net.ProxyProperties");
            Class[] pparams = new Class[3];
            pparams[0] = java.lang.String.class;
            pparams[1] = int.class;
            pparams[2] = java.lang.String.class;
            Constructor<?> ppcont = ppclass.getConstructor(pparams);
            updateProxyInstance.invoke(sJavaBridge, ppcont.newInstance(host, port, null));
            AuthProxy.clientLogger.logDebug("Setting web view proxy with 4.0 API successful!");
        }
        catch (ClassNotFoundException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchMethodException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (NoSuchFieldException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalArgumentException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (IllegalAccessException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InvocationTargetException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
        catch (InstantiationException e)
        {
            AuthProxy.clientLogger.logError("failed to set web view proxy: " + e.getLocalizedMessage());
            SMPBasePlugin.logStackTrace(AuthProxy.clientLogger, e);
        }
    }

    /**
     * Reads a field that may be private by making it accessible for the read and restoring the
     * earlier flag afterwards. If get throws, the restore line is skipped and the flag stays true.
     * Field.get accepts a null classInstance only for static fields.
     */
    private static Object getFieldValueSafely(Field field,
            Object classInstance) throws IllegalArgumentException,
            IllegalAccessException
    {
        boolean oldAccessibleValue = field.isAccessible();
        field.setAccessible(true);
        final Object result = field.get(classInstance);
        field.setAccessible(oldAccessibleValue);
        return result;
    }

    /**
     * Before setup this returns the field's starting value. After setupSocketChannelListener it
     * returns the OS-assigned port, which onProxyChange compares with http.proxyPort as a string.
     */
    static int getInterceptorProxyPort() { return RequestRedirector.interceptorProxyPort; }
}
