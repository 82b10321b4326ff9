// Stand-in for the native PDF engine, which can't be had: PDF date strings (D:YYYYMMDDHHmmSSOHH'mm),
// read and written by Apache PDFBox.
package com.pspdfkit.internal.jni;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.apache.pdfbox.util.DateConverter;

import java.util.Calendar;
import java.util.Date;

public final class NativeDateUtilities {
    private NativeDateUtilities() {
    }

    /** The date of the string, or null when it isn't a date. */
    @Nullable
    public static Date stringToPdfDate(@NonNull String string) {
        Calendar calendar = DateConverter.toCalendar(string);
        return calendar == null ? null : calendar.getTime();
    }

    @NonNull
    public static String pdfDateToString(@NonNull Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DateConverter.toString(calendar);
    }
}
