/*
 * Turns a JSON date string into a Date for Gson. When the app's time-zone setting is non-empty, it
 * first appends the GMT offset from that setting to the string. If parsing with the offset fails,
 * the string is parsed again with the plain pattern, and null is returned if that fails too.
 */
package com.zalverel.object;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zalverel.utils.SettingsUtils;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDeserializer implements JsonDeserializer<Date> {
    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        String timeZone = SettingsUtils.getTimeZone();
        String date = json.getAsString();
        DateFormat format;

        if (!TextUtils.isEmpty(timeZone)) {
            String format_str = "yyyy-MM-dd kk:mm:ss";

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                format_str += "XXX";
            else
                format_str += "ZZ";

            double formated_tz = 0;
            try {
                formated_tz = Double.parseDouble(timeZone);
            } catch (NumberFormatException ignored) {}

            // Append the configured GMT offset (hours as a decimal) to the date string
            int hour = (int) formated_tz;
            // Casting truncates toward zero. A setting of 5.5 gives hour 5 and minute 30, written
            // "+05:30"; -3.5 gives -3 and -30, which Math.abs and the sign test write as "-03:30".
            // A non-numeric setting leaves 0, giving "+00:00".
            int minute = (int) ((formated_tz - hour) * 60);
            String gmtOffset = String.format(Locale.US, "%02d:%02d", Math.abs(hour), Math.abs(minute));

            date = date + (formated_tz >= 0 ? ("+" + gmtOffset) : ("-" + gmtOffset));

            format = new SimpleDateFormat(format_str);
        } else {
            format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");
        }


        try {
            return format.parse(date);
        } catch (ParseException e) {
            try {
                e.printStackTrace();
                // DateFormat.parse(String) may stop before the end of the text, so this pattern
                // reads the date and time, ignores the appended offset and uses the default time
                // zone.
                SimpleDateFormat noTimeFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss");

                return noTimeFormat.parse(date);
            } catch (ParseException e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }
}
