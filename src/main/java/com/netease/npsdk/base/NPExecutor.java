/*
 * Background executors of the login SDK. NetworkIO runs the blocking HTTP calls off the main
 * thread; callers hand their results back to the main thread themselves.
 */
package com.netease.npsdk.base;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NPExecutor {

    public static final ExecutorService NetworkIO = Executors.newFixedThreadPool(3);
}
