package unnamed;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns a server timestamp (ISO 8601 in UTC, e.g. 2021-05-01T10:00:00.000Z) into the text a list
 * shows: relative to the server clock within a week ("5 minutes ago"), else the date in the user's
 * date format. Text that is not such a timestamp is shown as it is.
 */
public final class TimeFormatter {
    private final java.text.DateFormat dateFormat;
    private final SimpleDateFormat isoFormat;

    public TimeFormatter(Context context) {
        dateFormat = DateFormat.getMediumDateFormat(context);
        isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        isoFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public String format(String timestamp) {
        Date date;
        try {
            date = isoFormat.parse(timestamp);
        } catch (ParseException e) {
            return timestamp;
        }
        long now = TimeUtils.now();
        if (Math.abs(now - date.getTime()) < DateUtils.WEEK_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.MINUTE_IN_MILLIS).toString();
        }
        return dateFormat.format(date);
    }
}
