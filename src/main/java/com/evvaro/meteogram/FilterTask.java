package com.evvaro.meteogram;

/**
 * Posted after a row's value changes: kind 1 reruns the row filter with the last query, so rows
 * appear and disappear by their conditions.
 */
public final class FilterTask implements Runnable {
    public final RowAdapter adapter;
    public final int kind;

    public FilterTask(RowAdapter adapter, int kind) {
        this.adapter = adapter;
        this.kind = kind;
    }

    @Override
    public void run() {
        adapter.filter.filter(null);
    }
}
