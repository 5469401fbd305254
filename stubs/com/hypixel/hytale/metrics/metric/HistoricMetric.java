// Stand-in for the host server's API (no registry serves it), written from the plug-in's calls.
package com.hypixel.hytale.metrics.metric;

import java.util.ArrayDeque;

/** Recorded samples, averaged over each of a few periods back from the newest sample. */
public final class HistoricMetric {

    private final long[] periodsMs;
    private final ArrayDeque<long[]> samples = new ArrayDeque<>();

    public HistoricMetric(long... periodsMs) {
        this.periodsMs = periodsMs;
    }

    public synchronized void add(long timestampMs, long value) {
        samples.addLast(new long[]{timestampMs, value});
        long longest = 0;
        for (long p : periodsMs) longest = Math.max(longest, p);
        while (samples.peekFirst()[0] < timestampMs - longest) samples.pollFirst();
    }

    /** Mean of the samples within the period; 0 with none. */
    public synchronized double getAverage(int period) {
        if (samples.isEmpty()) return 0;
        long from = samples.peekLast()[0] - periodsMs[period];
        long sum = 0;
        int n = 0;
        for (long[] s : samples) {
            if (s[0] >= from) {
                sum += s[1];
                n++;
            }
        }
        return n == 0 ? 0 : (double) sum / n;
    }
}
