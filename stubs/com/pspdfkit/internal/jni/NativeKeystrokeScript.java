// Stand-in for the native PDF engine, which can't be had: runs a form field's keystroke script. No
// JavaScript engine runs here; the stand-in knows the keystroke calls of Acrobat's form scripts
// (AFNumber_Keystroke, AFDate_Keystroke(Ex), AFTime_Keystroke(Ex), AFSpecial_Keystroke) and
// accepts or rejects the value as they do. Other scripts accept every value.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class NativeKeystrokeScript {
    private static final Pattern CALL = Pattern.compile("(AFNumber_Keystroke|AFDate_KeystrokeEx|AFDate_Keystroke|AFTime_KeystrokeEx|AFTime_Keystroke|AFSpecial_Keystroke)\\s*\\(([^)]*)\\)");
    /** The formats of AFDate_Keystroke and AFTime_Keystroke, by their argument. */
    private static final String[] DATE_FORMATS = {"m/d", "m/d/yy", "mm/dd/yy", "mm/yy", "d-mmm", "d-mmm-yy", "dd-mmm-yy", "yy-mm-dd",
        "mmm-yy", "mmmm-yy", "mmm d, yyyy", "mmmm d, yyyy", "m/d/yy h:MM tt", "m/d/yy HH:MM"};
    private static final String[] TIME_FORMATS = {"HH:MM", "h:MM tt", "HH:MM:ss", "h:MM:ss tt"};
    /** The digits of the AFSpecial_Keystroke formats: zip code, zip+4, phone number (local or with area code), social security number. */
    private static final int[][] SPECIAL_DIGITS = {{5}, {9}, {7, 10}, {9}};
    private static final Pattern DATE_TOKEN = Pattern.compile("yyyy|yy|mmmm|mmm|mm|m|dddd|dd|d|HH|H|hh|h|MM|M|ss|s|tt|t");
    /**
     * Acrobat's t is the one-letter a or p and tt the full am or pm; both map to Java's a here, so
     * even a t format needs AM or PM.
     */
    private static final String[][] JAVA_DATE_TOKENS = {{"yyyy", "yyyy"}, {"yy", "yy"}, {"mmmm", "MMMM"}, {"mmm", "MMM"}, {"mm", "MM"},
        {"m", "M"}, {"dddd", "EEEE"}, {"dd", "dd"}, {"d", "d"}, {"HH", "HH"}, {"H", "H"}, {"hh", "hh"}, {"h", "h"}, {"MM", "mm"},
        {"M", "m"}, {"ss", "ss"}, {"s", "s"}, {"tt", "a"}, {"t", "a"}};

    private NativeKeystrokeScript() {
    }

    /** Runs the script for a keystroke that leaves the value (its last one when willCommit). */
    @NonNull
    static NativeJSResult run(@Nullable String script, @NonNull String value, boolean willCommit) {
        Matcher call = script == null ? null : CALL.matcher(script);
        // Only the first of the calls above in the script counts, even one inside a JavaScript
        // comment or string, and nothing else of the script runs, where a JavaScript engine would
        // run all of it.
        if (call == null || !call.find()) return new NativeJSResult(null, null, new NativeJSResult.JSValue(value));
        String[] arguments = call.group(2).split(",");
        boolean accepted;
        try {
            String argument = arguments[0].trim();
            switch (call.group(1)) {
                case "AFNumber_Keystroke":
                    int separatorStyle = Integer.parseInt(arguments[1].trim());
                    accepted = number(value, separatorStyle == 2 || separatorStyle == 3 ? "," : "\\.", willCommit);
                    break;
                case "AFDate_Keystroke":
                    accepted = !willCommit || date(value, DATE_FORMATS[Integer.parseInt(argument)]);
                    break;
                case "AFTime_Keystroke":
                    accepted = !willCommit || date(value, TIME_FORMATS[Integer.parseInt(argument)]);
                    break;
                case "AFSpecial_Keystroke":
                    accepted = special(value, SPECIAL_DIGITS[Integer.parseInt(argument)], willCommit);
                    break;
                default:
                    // The Ex forms take the format itself, in quotes.
                    String format = call.group(2).trim();
                    if (!format.matches("\"[^\"]*\"")) throw new IllegalArgumentException(format);
                    accepted = !willCommit || date(value, format.substring(1, format.length() - 1));
            }
        } catch (RuntimeException e) {
            return new NativeJSResult(new NativeJSResult.JSError("TypeError: bad arguments for " + call.group(1) + ": " + call.group(2)), null, null);
        }
        return new NativeJSResult(null, new NativeJSResult.JSEvent(accepted), new NativeJSResult.JSValue(value));
    }

    /** A number being typed, or a whole number when committed, with the decimal separator. */
    private static boolean number(@NonNull String value, @NonNull String separator, boolean willCommit) {
        String pattern = willCommit ? "[+-]?(\\d+(" + separator + "\\d*)?|" + separator + "\\d+)" : "[+-]?\\d*(" + separator + "\\d*)?";
        return value.isEmpty() || value.matches(pattern);
    }

    /** Whether the value is a date or time in the Acrobat format (an empty value is none). */
    private static boolean date(@NonNull String value, @NonNull String format) {
        if (value.isEmpty()) return true;
        StringBuilder pattern = new StringBuilder();
        Matcher token = DATE_TOKEN.matcher(format);
        int end = 0;
        while (token.find()) {
            pattern.append(quote(format.substring(end, token.start())));
            for (String[] tokens : JAVA_DATE_TOKENS) {
                if (tokens[0].equals(token.group())) pattern.append(tokens[1]);
            }
            end = token.end();
        }
        pattern.append(quote(format.substring(end)));
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern.toString(), Locale.US);
        dateFormat.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        return dateFormat.parse(value, position) != null && position.getIndex() == value.length();
    }

    @NonNull
    private static String quote(@NonNull String text) {
        return text.isEmpty() ? "" : "'" + text.replace("'", "''") + "'";
    }

    /** Digits and separators, as many digits as the format has (up to as many while typing). */
    private static boolean special(@NonNull String value, @NonNull int[] digitCounts, boolean willCommit) {
        // Acrobat's AFSpecial_Keystroke holds the value to a mask of digit and separator places;
        // this stub only counts digits, so separators may stand anywhere.
        if (!value.matches("[\\d ()+.-]*")) return false;
        int digits = value.replaceAll("\\D", "").length();
        if (value.isEmpty() || !willCommit) return digits <= digitCounts[digitCounts.length - 1];
        for (int count : digitCounts) {
            if (digits == count) return true;
        }
        return false;
    }
}
