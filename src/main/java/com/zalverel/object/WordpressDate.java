package com.zalverel.object;

import android.text.TextUtils;

import com.zalverel.utils.SettingsUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Converts date based on default date_format option from Wordpress.
 * php - D - A textual representation of a day, three letters - Mon through Sun
 * l - A full textual representation of the day of the week - Sunday through Saturday
 * j - Day of the month without leading zeros - 1 to 31
 * d - Day of the month, 2 digits with leading zeros - 01 to 31
 * S - English ordinal suffix for the day of the month, 2 characters - st, nd, rd or th. Works well with j
 * n - Numeric representation of a month, without leading zeros - 1 through 12
 * m - Numeric representation of a month, with leading zeros - 01 through 12
 * F - A full textual representation of a month, such as January or March - January through December
 * M - A short textual representation of a month, three letters - Jan through Dec
 * Y - A full numeric representation of a year, 4 digits - Examples: 1999 or 2003
 * y - A two digit representation of a year - Examples: 99 or 03
 * a - Lowercase Ante meridiem and Post meridiem - am or pm
 * A - Uppercase Ante meridiem and Post meridiem - AM or PM
 * h - 12-hour format of an hour with leading zeros - 01 through 12
 * g - 12-hour format of an hour without leading zeros - 1 through 12
 * H - 24-hour format of an hour with leading zeros - 00 through 23
 * G - 24-hour format of an hour without leading zeros - 0 through 23
 * i - Minutes with leading zeros - 00 to 59
 * s - Seconds, with leading zeros - 00 through 59
 * T - Timezone abbreviation of the machine running the code - Examples: EST, MDT, PDT ...
 * c - ISO 8601 date - e.g.: 2004-02-12T15:19:21+00:00
 * r - RFC 2822 formatted date - Ex.: Thu, 21 Dec 2000 16:01:07 +0200
 */
public class WordpressDate {

    /**
     * With an English locale, "F j, Y" renders as "June 11, 2015".
     */
    private static final String DEFAULT_DATE_FORMAT = "F j, Y";

    /**
     * Lazily created without locking. The instance holds no state, so any copy behaves the same.
     */
    public static WordpressDate getInstance() {
        if (wordpressDate == null) {
            wordpressDate = new WordpressDate();
        }
        return wordpressDate;
    }

    private static WordpressDate wordpressDate;

    private WordpressDate () {
    }

    public String parse(Date date) {
        // Uses the date format from settings, falling back to the default when that is empty.
        return parse(date, SettingsUtils.getDateFormat());
    }

    /**
     * Converts date based on custom date_format option
     * @param date date should be parsed
     * @param dateFormat template of date
     * @return dateString (e.g. Jun 11, 2015)
     */
    public String parse(Date date, String dateFormat) {
        // Both null and "" fall back to the default format.
        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = DEFAULT_DATE_FORMAT;
        }
        String dateString = "";
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }
        // Each format character is converted on its own, and unknown characters are copied as they
        // are. "F j, Y" becomes "June" + " " + "11" + "," + " " + "2015". With a null date every
        // letter is copied, so the result is the format text itself.
        for (int i = 0; i < dateFormat.length(); i++) {
            char currentChar = dateFormat.charAt(i);
            String currentString = parseString(currentChar, date);
            if (TextUtils.isEmpty(currentString)) {
                dateString += currentChar;
            } else {
                dateString += currentString;
            }
        }
        return dateString;
    }

    /**
     * Names and am/pm follow the device locale, and times use the device time zone.
     */
    private String parseString(char symbol, Date date) {
        if (date == null) {
            return "";
        }
        switch (symbol) {
            case 'A':
                return new SimpleDateFormat("a", Locale.getDefault()).format(date).toUpperCase();
            case 'a':
                return new SimpleDateFormat("a", Locale.getDefault()).format(date).toLowerCase();
            case 'g':
                return new SimpleDateFormat("h", Locale.getDefault()).format(date);
            case 'G':
                return new SimpleDateFormat("H", Locale.getDefault()).format(date);
            case 'h':
                return new SimpleDateFormat("hh", Locale.getDefault()).format(date);
            case 'H':
                return new SimpleDateFormat("HH", Locale.getDefault()).format(date);
            case 'i':
                return new SimpleDateFormat("mm", Locale.getDefault()).format(date);
            case 's':
                return new SimpleDateFormat("ss", Locale.getDefault()).format(date);
            case 'd':
                return new SimpleDateFormat("dd", Locale.getDefault()).format(date);
            case 'j':
                return new SimpleDateFormat("d", Locale.getDefault()).format(date);
            case 'l':
                return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
            case 'D':
                return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
            case 'm':
                return new SimpleDateFormat("MM", Locale.getDefault()).format(date);
            case 'n':
                return new SimpleDateFormat("M", Locale.getDefault()).format(date);
            case 'F':
                return new SimpleDateFormat("MMMM", Locale.getDefault()).format(date);
            case 'M':
                return new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
            case 'y':
                return new SimpleDateFormat("yy", Locale.getDefault()).format(date);
            case 'Y':
                return new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
            // The ordinal suffix is always English, whatever the locale.
            case 'S':
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                return getDayOfMonthSuffix(calendar.get(Calendar.DAY_OF_MONTH));
            case 'T':
                return new SimpleDateFormat("z", Locale.getDefault()).format(date);
            case 'c':
                // Z writes the offset without a colon, e.g. 2004-02-12T15:19:21+0000.
                return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault()).format(date);
            case 'r':
                return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.getDefault()).format(date);
            default:
                return "";
        }
    }

    /**
     * Accepts 1-31 and returns "" outside that range. 11, 12 and 13 take "th", while 21, 22 and 23
     * give "st", "nd" and "rd".
     */
    private String getDayOfMonthSuffix(final int n) {
        if (n < 1 || n > 31) {
            return "";
        }
        if (n >= 11 && n <= 13) {
            return "th";
        }
        switch (n % 10) {
            case 1:  return "st";
            case 2:  return "nd";
            case 3:  return "rd";
            default: return "th";
        }
    }
}
