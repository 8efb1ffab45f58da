package com.telbevo.ems.web;

import java.util.List;

/**
 * Per-thread cache of the features found unavailable. Every instance reads and writes the same
 * list of the current thread.
 */
public class ThreadLocalCache {

    private static final ThreadLocal<List<String>> unavailableFtrs = new ThreadLocal<List<String>>();

    public List<String> getUnavailableFtrs() {
        return unavailableFtrs.get();
    }

    public void setUnavailableFtrs(List<String> ftrs) {
        unavailableFtrs.set(ftrs);
    }
}
