package com.caldetra.xqsAscan.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One thread pool shared by the app. It grows as needed, so a long-running loop never keeps
 * another task waiting.
 */
public class ThreadModel {

    private static ThreadModel mInstance;
    private final ExecutorService globalThreadPool = Executors.newCachedThreadPool();

    private ThreadModel() {
    }

    public static synchronized ThreadModel getInstance() {
        if (mInstance == null) {
            mInstance = new ThreadModel();
        }
        return mInstance;
    }

    public ExecutorService getGlobalThreadPool() {
        return globalThreadPool;
    }
}
