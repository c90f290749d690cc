package com.ibm.collaboration.realtime.location.nls;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A class which maintains time histograms, e.g. how many
 * events occurred during each minute.
 *
 * This class supports a bunch of time buckets of "interval" millisecond
 * length, cycling around every "interval * buckets" milliseconds in one
 * firmly-established time track.
 */
public class TimeHistogram {
    private final int numBucketLists;
    private final int numBuckets;
    private int buckets[][];
    private final long histogramInterval;
    private final long bucketInterval;
    private final long dumpTime;
    private final long startTime;

    // these next two variables let us record when
    // an event occurred and which bucket it belongs
    // to without calling currentTimeMillis or doing
    // modulo arithmetic more than once per event.
    private long lastEventTime;
    private int bucketIndex;

    private DumpListener dumpListener;
    private MultiDumpListener multiDumpListener;
    private Timer timer;

    /*
     * A listener to be notified when the histogram is about to switch to
     * a new timebase and dump a bucketful of data.
     */
    public interface DumpListener {
        /**
         * This method is invoked when it's time to
         * dump the time histogram.  The listener has
         * the opportunity to (for example) write the
         * accumulated counts out to a file.
         *
         * @param timeHistogram the time histogram being dumped
         * @param buckets the accumulated data
         * @param bucketTime the beginning time of the data, in
         *                   currentTimeMillis() format.
         */
        public void dumpHistogram(TimeHistogram timeHistogram,
                                  int buckets[],
                                  long bucketTime);
    }

    /*
     * A listener to be notified when the histogram is about to switch to
     * a new timebase and dump a bucketful of data.
     */
    public interface MultiDumpListener {
        /**
         * This method is invoked when it's time to
         * dump the time histogram.  The listener has
         * the opportunity to (for example) write the
         * accumulated counts out to a file.
         *
         * @param timeHistogram the time histogram being dumped
         * @param buckets the accumulated data
         * @param bucketTime the beginning time of the data, in
         *                   currentTimeMillis() format.
         */
        public void dumpHistogram(TimeHistogram timeHistogram,
                                  int buckets[][],
                                  long bucketTime);
    }

    /**
     * Construct a two-dimensional time histogram of the specified size.
     *
     * @param interval the number of milliseconds in each histogram bucket.
     * @param buckets the number of buckets in the histogram.
     */
    public TimeHistogram(int buckets, long interval) {
        this(1, buckets, interval, System.currentTimeMillis());
    }

    /**
     * Construct a two-dimensional time histogram of the specified size.
     *
     * @param interval the number of milliseconds in each histogram bucket.
     * @param buckets the number of buckets in the histogram.
     */
    public TimeHistogram(int buckets, long interval, long dumpTime) {
        this(1, buckets, interval, dumpTime);
    }

    /**
     * Construct a two-dimensional time histogram of the specified size.
     *
     * @param bucketLists Number of lists of buckets to maintain
     * @param buckets the number of buckets in the histogram.
     * @param interval the number of milliseconds in each histogram bucket.
     */
    public TimeHistogram(int bucketLists, int buckets, long interval, long dumpTime) {
        this.numBuckets = buckets;
        this.numBucketLists = bucketLists;
        this.bucketInterval = interval;
        // Both arguments must be positive. For example, 60 buckets of 60000 ms gives 3600000 ms. A
        // zero product makes the % below throw ArithmeticException, and scheduleAtFixedRate
        // rejects a period of 0.
        this.histogramInterval = interval * numBuckets;
        this.startTime = System.currentTimeMillis();
        // This is a daemon timer, so a histogram that is never cancelled does not keep the JVM
        // alive.
        timer = new Timer(true);

        // Compute initial dump time such that the passed-in dump time falls
        // on a histogram cycle boundary.  Make sure this falls in the past so
        // that the first dump happens one full histogram interval after it.

        long timeBase = (dumpTime - startTime) % histogramInterval;
        // Java's % keeps the sign of the dividend, so timeBase ends up in (-histogramInterval, 0].
        // With startTime=1000, interval 300 and dumpTime=1150: 150 becomes -150, this.dumpTime is
        // 850, and the first dump fires 150 ms later, at 1150. With dumpTime=0: -100 stays,
        // this.dumpTime is 900, and the first dump comes at 1200.
        if (timeBase > 0) {
            timeBase -= histogramInterval;
        }
        this.dumpTime = startTime + timeBase;

        this.buckets = newBuckets();
        TimerTask timerTask = new TimerTask() {
            public void run() {
                // The new array is built outside the lock, so countEvents is blocked only for the
                // swap.
                int newBuckets[][] = newBuckets();
                int oldBuckets[][];
                synchronized (TimeHistogram.this) {
                    oldBuckets = TimeHistogram.this.buckets;
                    TimeHistogram.this.buckets = newBuckets;
                }

                long now = System.currentTimeMillis();
                // The start time is estimated as one full cycle before now, not taken from
                // dumpTime.
                long startDumpTime = now - histogramInterval;

                // The dump runs outside the lock. Listeners receive the old array, which
                // countEvents no longer writes once the swap is done.
                TimeHistogram.this.dump(oldBuckets, startDumpTime);

            }
        };

        // The first delay is histogramInterval + timeBase, which is always in (0,
        // histogramInterval], so dumps land on cycle boundaries that line up with dumpTime.
        timer.scheduleAtFixedRate(
            timerTask,
            histogramInterval + timeBase,
            histogramInterval);
    }

    /**
     * Dump a snapshot of the current time histogram to the
     * DumpListener(s) of this TimeHistogram.
     */
    public void dumpSnapshot() {
        // This takes a copy, so the live counts are not reset and keep accumulating until the
        // timer swaps them.
        int oldBuckets[][] = getSnapshot();

        // Counting zero events refreshes lastEventTime and bucketIndex
        // to the current time without changing any bucket.
        countEvents(0);

        long lastEventTime;
        int bucketIndex;
        synchronized (this) {
            lastEventTime = this.lastEventTime;
            bucketIndex = this.bucketIndex;
        }

        // These steps round down to the start of the current bucket, measured from dumpTime, then
        // step back bucketIndex buckets to reach bucket 0. For example, dumpTime 900, interval
        // 1000, time 12345 and index 1 give 11 - 1 = 10, so 10000 + 900 = 10900.
        lastEventTime = (lastEventTime - dumpTime) / bucketInterval;
        lastEventTime -= bucketIndex;
        lastEventTime *= bucketInterval;
        lastEventTime += dumpTime;

        dump(oldBuckets, lastEventTime);
    }

    /**
     * Get a copy of the current histograms
     * @return a clone of the histogram
     */
    public int[][] getSnapshot() {
        int[][] newBuckets = new int[numBucketLists][numBuckets];
        int i = 0;
        synchronized (this) {
            while (i < numBucketLists) {
                int j = 0;
                while (j < numBuckets) {
                    // The copy is made under the lock, so a concurrent count or timer swap cannot
                    // interleave with it.
                    newBuckets[i][j] = buckets[i ][j];
                    ++j;
                }
                ++i;
            }
        }

        return newBuckets;
    }

    private void dump(int oldBuckets[][], long startDumpTime) {
        // The multi listener gets every list. The single listener gets only list 0.
        if (multiDumpListener != null) {
            multiDumpListener.dumpHistogram(this, oldBuckets, startDumpTime);
        }
        if (dumpListener != null) {
            dumpListener.dumpHistogram(this, oldBuckets[0], startDumpTime);
        }
    }

    private int[][] newBuckets() {
        int[][] newBuckets = new int[numBucketLists][numBuckets];
        int i = 0;
        while (i < numBucketLists) {
            int j = 0;
            while (j < numBuckets) {
                newBuckets[i][j] = 0;
                ++j;
            }
            ++i;
        }
        return newBuckets;
    }

    /**
     * Count a single event against the current bucket.
     */
    public void countEvent() {
        countEvents(0, 1);
    }

    /**
     * Count a single event against the current bucket.
     */
    public void countEvent(int bucketList) {
        countEvents(bucketList, 1);
    }

    /**
     * Count "count" events against the current bucket.
     *
     * @param count the number of events to accumulate.
     */
    public void countEvents(int count) {
        countEvents(0, count);
    }

    /**
     * Count "count" events against the current bucket.
     *
     * @param count the number of events to accumulate.
     */
    synchronized public void countEvents(int bucketList, int count) {
        // A bucketList at or past the number of lists is silently ignored. A negative one throws
        // ArrayIndexOutOfBoundsException.
        if (bucketList >= buckets.length) {
            return;
        }
        lastEventTime = System.currentTimeMillis();
        // The index is measured from dumpTime, not the epoch. For example, dumpTime 900, interval
        // 100, 10 buckets and time 2350 give 1450/100 = 14, and 14 % 10 = 4.
        bucketIndex = (int) (((lastEventTime - dumpTime) / bucketInterval) % numBuckets);
        // A count of 0 still refreshes lastEventTime and bucketIndex, which dumpSnapshot relies
        // on.
        if (count != 0) {
            buckets[bucketList][bucketIndex] += count;
        }
    }

    /**
     * Return the number of milliseconds in one bucket.
     */
    public long getBucketInterval() {
        return bucketInterval;
    }

    /**
     * Return the number of milliseconds in a full histogram.
     */
    public long getHistogramInterval() {
        return histogramInterval;
    }

    /**
     * Return the number of buckets in the histogram.
     */
    public int getNumBuckets() {
        return numBuckets;
    }

    /**
     * Set the named DumpListener for this TimeHistogram.
     *
     * @param dumpListener DumpListener
     */
    public void setDumpListener(DumpListener dumpListener) {
        this.dumpListener = dumpListener;
    }

    /**
     * Set the named MultiDumpListener for this TimeHistogram.
     *
     * @param multiDumpListener MultiDumpListener
     */
    public void setMultiDumpListener(MultiDumpListener multiDumpListener) {
        this.multiDumpListener = multiDumpListener;
    }

    /**
     * Cancel the timer associated with this object and thus
     * make it eligible for garbage collection.
     */
    public void cancel() {
        if (timer != null) {
            // After cancel, no further timer dumps happen. Counting still works but is never
            // dumped automatically.
            timer.cancel();
        }
    }
}
