package com.obvomex.ObvoMex.utils;

import android.content.Context;

import com.obvomex.ObvoMex.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date text for the screens. The server sends dates as ISO 8601 ("2019-05-01T18:30:00.000Z") and
 * birth dates as "yyyy-MM-dd". Birth dates are shown and compared as "MM/dd/yyyy".
 */
public class DateUtils {

    /**
     * The server's date-time form, read in UTC. Parsing stops after the seconds, so fractions and
     * the trailing "Z" are accepted and ignored.
     */
    public static final SimpleDateFormat OBVOMEX_DATE_FORMAT = utc(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US));

    /**
     * Dates shown in the audio player, e.g. "May 1, 2019".
     */
    public static final SimpleDateFormat AAP_DATE_FORMAT = new SimpleDateFormat("MMM d, yyyy", Locale.getDefault());

    private static final String SERVER_BIRTH_DATE = "yyyy-MM-dd";
    private static final String DISPLAY_BIRTH_DATE = "MM/dd/yyyy";
    private static final String REQUEST_BIRTH_DATE = "yyyy/MM/dd";

    /**
     * Tried in order by {@link #parse(String, TimeZone)}; the first one that reads the whole text wins.
     */
    private static final String[] KNOWN_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "MM/dd/yyyy",
            "MM-dd-yyyy",
            "yyyy/MM/dd"
    };

    private DateUtils() {
    }

    private static SimpleDateFormat utc(SimpleDateFormat format) {
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Reads any of the known forms, or seconds / milliseconds since 1970 given as digits. Text
     * without a zone is read in {@code zone}. Returns null for blank or unreadable text.
     */
    static Date parse(String text, TimeZone zone) {
        if (StringUtils.isBlank(text)) {
            return null;
        }
        String value = text.trim();
        if (value.matches("\\d{9,13}")) {
            long number = Long.parseLong(value);
            return new Date(value.length() > 10 ? number : number * 1000L);
        }
        for (String pattern : KNOWN_FORMATS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(zone);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            if (date != null && position.getIndex() == value.length()) {
                return date;
            }
        }
        return null;
    }

    private static String format(Date date, String pattern, Locale locale) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * A birth date as stored on the user ("1990-05-01") in the "MM/dd/yyyy" form ("05/01/1990")
     * that the age checks parse. Blank or unreadable text gives "".
     */
    public static String formatBirthDate(String birthDate) {
        return format(parse(birthDate, TimeZone.getDefault()), DISPLAY_BIRTH_DATE, Locale.US);
    }

    /**
     * The birth date as the date picker shows it, "MM/dd/yyyy".
     */
    public static String displayFormatBirthDateOnTimeStamp(String birthDate) {
        return format(parse(birthDate, TimeZone.getDefault()), DISPLAY_BIRTH_DATE, Locale.US);
    }

    /**
     * The birth date as the date picker sends it, "yyyy/MM/dd"; with "/" replaced by "-" this is
     * the server's "yyyy-MM-dd".
     */
    public static String formatBirthDateOnTimeStamp(String birthDate) {
        return format(parse(birthDate, TimeZone.getDefault()), REQUEST_BIRTH_DATE, Locale.US);
    }

    /**
     * A date picked on the purchase form ("05/01/1990") in the form the user keeps
     * ("1990-05-01"). Unreadable text is returned as it came.
     */
    public static String getDobFormatFromPurchaseFormat(String pickerDate) {
        Date date = parse(pickerDate, TimeZone.getDefault());
        return date == null ? pickerDate : format(date, SERVER_BIRTH_DATE, Locale.US);
    }

    /**
     * A release date such as "2019-05-01" as "May 1, 2019". Blank or unreadable text gives "".
     */
    public static String formatReleaseDate(String releaseDate) {
        return format(parse(releaseDate, TimeZone.getDefault()), "MMM d, yyyy", Locale.getDefault());
    }

    /**
     * The month and year a season item came out, e.g. "May 2019". Blank or unreadable text gives
     * "".
     */
    public static CharSequence seasonReleaseDate(String releaseDate) {
        return format(parse(releaseDate, TimeZone.getDefault()), "MMMM yyyy", Locale.getDefault());
    }

    /**
     * A concert start such as "2019-05-01T19:30:00.000Z" in local time, e.g. "Wed, May 1, 2019 at
     * 7:30 PM". Unreadable text is returned as it came.
     */
    public static String getFormattedDateForConcert(String startTime) {
        Date date = parse(startTime, TimeZone.getTimeZone("UTC"));
        if (date == null) {
            return startTime == null ? "" : startTime;
        }
        return format(date, "EEE, MMM d, yyyy 'at' h:mm a", Locale.getDefault());
    }

    /**
     * Today as "yyyy-MM-dd". Stored daily counters are reset when this differs from the saved day.
     */
    public static String getTodayDate() {
        return format(new Date(), "yyyy-MM-dd", Locale.US);
    }

    /**
     * Short form for chat messages, e.g. "5 min. ago".
     */
    public static CharSequence timeDiffBetweenNow(Date date, Context context) {
        return timeDiffBetweenNow(date, context, true);
    }

    /**
     * How long ago {@code date} was: "Just now" under a minute, then "5 minutes ago", "2 hours
     * ago", "Yesterday", "3 days ago", and past a week the date itself. {@code abbreviated}
     * shortens the units ("5 min. ago"). A null date gives "".
     */
    public static CharSequence timeDiffBetweenNow(Date date, Context context, boolean abbreviated) {
        if (date == null) {
            return "";
        }
        long now = System.currentTimeMillis();
        long time = Math.min(date.getTime(), now);
        if (now - time < android.text.format.DateUtils.MINUTE_IN_MILLIS) {
            return context.getString(R.string.time_just_now);
        }
        int flags = abbreviated ? android.text.format.DateUtils.FORMAT_ABBREV_ALL : 0;
        return android.text.format.DateUtils.getRelativeTimeSpanString(time, now,
                android.text.format.DateUtils.MINUTE_IN_MILLIS, flags);
    }
}
