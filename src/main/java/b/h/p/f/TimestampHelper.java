/*
 * Picks a timestamp in nanoseconds, stores it as lastTimestamp and returns it.
 */
package b.h.p.f;

public final class TimestampHelper {
    private long lastTimestamp;
    private boolean paused;

    public final long getLastTimestamp() {
        return this.lastTimestamp;
    }

    public final long recordTimestamp(long timestamp) {
        // While paused, the argument is ignored and the current nanoTime is used instead.
        if (this.paused) {
            timestamp = System.nanoTime();
            this.lastTimestamp = timestamp;
            return timestamp;
        }
        long value;
        // Zero means no timestamp: recordTimestamp(0) stores and returns the current nanoTime.
        if (timestamp != 0) {
            value = timestamp;
        } else {
            value = System.nanoTime();
        }
        this.lastTimestamp = value;
        return this.lastTimestamp;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }
}
