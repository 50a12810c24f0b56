package com.sap.smp.client.httpc.utils;

import java.util.concurrent.Executor;

/**
 * This executor executes the submitted task on the calling thread.
 */
public enum SynchronousExecutor implements Executor {
    /**
     * Single instance; tasks run on the caller's thread, so exceptions propagate directly to it.
     */
    inst;
    
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
