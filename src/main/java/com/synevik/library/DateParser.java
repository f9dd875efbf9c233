package com.synevik.library;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses dates with one pattern, zone and locale; safe to share between threads. Two-digit years
 * fall in the hundred years from centuryStart when it is given.
 */
class DateParser {

  /**
   * SimpleDateFormat is not thread-safe, so each thread builds its own on first use.
   */
  private final ThreadLocal<SimpleDateFormat> format;

  DateParser(final String pattern, final TimeZone timeZone, final Locale locale, final Date centuryStart) {
    this.format = new ThreadLocal<SimpleDateFormat>() {
      @Override
      protected SimpleDateFormat initialValue() {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone);
        // Strict parsing: out-of-range fields such as month 13 fail instead of rolling over.
        format.setLenient(false);
        if (centuryStart != null) {
          format.set2DigitYearStart(centuryStart);
        }
        return format;
      }
    };
  }

  public Date parse(final String source) throws ParseException {
    return format.get().parse(source);
  }

  /**
   * Does not throw; on failure it returns null and sets the position's error index.
   */
  public Date parse(final String source, final ParsePosition position) {
    return format.get().parse(source, position);
  }
}
