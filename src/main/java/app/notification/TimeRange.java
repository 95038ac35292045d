/*
 * Pairs two TimeOfDay bounds. contains holds when start <= tod <= end, both inclusive, with no
 * wrap past midnight.
 */
package app.notification;

public class TimeRange {

    private TimeOfDay start;
    private TimeOfDay end;

    public TimeRange(TimeOfDay start, TimeOfDay end) {
        this.start = start;
        this.end = end;
    }

    public boolean contains(TimeOfDay tod) {
        return tod.minutesUntil(start) >= 0 && tod.minutesUntil(end) <= 0;
    }
}
