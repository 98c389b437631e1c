// Stand-in for the home server client library's TimeSpan (a signed duration counted in ticks of 100 ns).
package com.welvera.open.client.utils;

public class TimeSpan implements Comparable<TimeSpan> {

    public static final long TICKS_PER_MILLISECOND = 10000L;
    public static final long TICKS_PER_SECOND = TICKS_PER_MILLISECOND * 1000L;
    public static final long TICKS_PER_MINUTE = TICKS_PER_SECOND * 60L;
    public static final long TICKS_PER_HOUR = TICKS_PER_MINUTE * 60L;
    public static final long TICKS_PER_DAY = TICKS_PER_HOUR * 24L;

    public static final TimeSpan ZERO = new TimeSpan(0L);

    private final long ticks;

    public TimeSpan(long ticks) {
        this.ticks = ticks;
    }

    public TimeSpan(int hours, int minutes, int seconds) {
        this(hours * TICKS_PER_HOUR + minutes * TICKS_PER_MINUTE + seconds * TICKS_PER_SECOND);
    }

    public long getTicks() {
        return ticks;
    }

    public int getDays() {
        return (int) (ticks / TICKS_PER_DAY);
    }

    public int getHours() {
        return (int) (ticks / TICKS_PER_HOUR % 24);
    }

    public int getMinutes() {
        return (int) (ticks / TICKS_PER_MINUTE % 60);
    }

    public int getSeconds() {
        return (int) (ticks / TICKS_PER_SECOND % 60);
    }

    public int getMilliseconds() {
        return (int) (ticks / TICKS_PER_MILLISECOND % 1000);
    }

    @Override
    public int compareTo(TimeSpan other) {
        return ticks < other.ticks ? -1 : (ticks == other.ticks ? 0 : 1);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TimeSpan && ((TimeSpan) o).ticks == ticks;
    }

    @Override
    public int hashCode() {
        return (int) (ticks ^ (ticks >>> 32));
    }

    @Override
    public String toString() {
        return ISO8601Parser.getIsoTimeSpan(this);
    }
}
