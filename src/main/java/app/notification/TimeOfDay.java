/*
 * Stores an hour and minute. minutesUntil returns this time's minutes since midnight minus the
 * other's, e.g. 7:30 against 6:00 gives 90.
 */
package app.notification;

public class TimeOfDay {
    private int hour;
    private int minute;

    public TimeOfDay(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
    }

    public int minutesUntil(TimeOfDay other) {
        int otherMin = other.hour * 60 + other.minute;
        int min = this.hour * 60 + this.minute;

        return min - otherMin;
    }
}
