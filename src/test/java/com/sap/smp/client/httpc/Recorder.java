/*
 * Collects the outcome of one conversation. Each callback appends a label such as "response 200",
 * "responseFilter" or "error" to events and stores the matching object, and onCompletion releases
 * a one-shot latch. run attaches the recorder as both listeners before starting. await blocks the
 * test thread until completion, so fields read afterwards see the callbacks' writes.
 */
package com.sap.smp.client.httpc;

import com.sap.smp.client.httpc.events.ICancellationEvent;
import com.sap.smp.client.httpc.events.IReceiveEvent;
import com.sap.smp.client.httpc.listeners.IConversationFlowListener;
import com.sap.smp.client.httpc.listeners.IResponseListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Response and flow listener that records how a conversation ended. */
public class Recorder implements IResponseListener, IConversationFlowListener {

	public final List<String> events = new ArrayList<String>();
	public volatile IReceiveEvent response;
	public volatile String text;
	public volatile Object cancellation;
	public volatile IOException error;
	private final CountDownLatch done = new CountDownLatch(1);

	@Override
	public void onResponseReceived(IReceiveEvent event) throws IOException {
		response = event;
		// The whole body is read here into text. A response without a reader leaves text null.
		text = event.getReader() != null ? IReceiveEvent.Util.getResponseBody(event.getReader()) : null;
		events.add("response " + event.getResponseStatusCode());
	}

	private void cancelled(String kind, ICancellationEvent event) {
		// Only the latest cancellation's result is kept. kind is the label that tests compare in
		// events.
		cancellation = event.getResult();
		events.add(kind);
	}

	@Override
	public void onCancellationByRequestFilter(ICancellationEvent event) {
		cancelled("requestFilter", event);
	}

	@Override
	public void onCancellationByResponseFilter(ICancellationEvent event) {
		cancelled("responseFilter", event);
	}

	@Override
	public void onCancellationByRequestListener(ICancellationEvent event) {
		cancelled("requestListener", event);
	}

	@Override
	public void onExternalCancellation(ICancellationEvent event) {
		cancelled("external", event);
	}

	@Override
	public void onMaximumRestartsReached(ICancellationEvent event) {
		cancelled("maxRestarts", event);
	}

	@Override
	public void onCommunicationError(IOException exception) {
		error = exception;
		events.add("error");
	}

	@Override
	public void onCompletion() {
		events.add("completion");
		done.countDown();
	}

	/** Starts the conversation with this recorder and waits until it has completed. */
	public Recorder run(IHttpConversation conversation) throws InterruptedException {
		// The listeners are set before start, since the conversation may call them as soon as it
		// runs.
		conversation.setResponseListener(this).setFlowListener(this).start();
		return await();
	}

	public Recorder await() throws InterruptedException {
		// Twenty seconds covers the web flows, where the conversation waits while the test drives
		// the login activity. On timeout the message lists the events seen so far.
		if (!done.await(20, TimeUnit.SECONDS)) {
			throw new AssertionError("conversation did not complete: " + events);
		}
		return this;
	}
}
