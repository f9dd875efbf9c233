/*
 * Wraps SimpleDateFormat in a ThreadLocal, so each thread formats with its own instance built from
 * the same pattern, zone and locale. Equality and hashing use those three values, so two printers
 * built alike compare equal.
 */
package com.synevik.library;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats dates with one pattern, zone and locale; safe to share between threads.
 */
class DatePrinter {

  private final String pattern;
  private final TimeZone timeZone;
  private final Locale locale;
  /**
   * One SimpleDateFormat per thread, because SimpleDateFormat is not thread-safe; each is created
   * on the first get() in its thread.
   */
  private final ThreadLocal<SimpleDateFormat> format;

  DatePrinter(final String pattern, final TimeZone timeZone, final Locale locale) {
    this.pattern = pattern;
    this.timeZone = timeZone;
    this.locale = locale;
    this.format = new ThreadLocal<SimpleDateFormat>() {
      @Override
      protected SimpleDateFormat initialValue() {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, locale);
        format.setTimeZone(timeZone);
        return format;
      }
    };
  }

  public String format(final long millis) {
    return format.get().format(new Date(millis));
  }

  /**
   * Takes a Date, a Calendar or a Long of milliseconds.
   */
  public StringBuffer format(final Object obj, final StringBuffer toAppendTo, final FieldPosition position) {
    // A Calendar becomes its Date, and the Calendar's own zone is ignored in favour of this
    // printer's. Anything else goes to SimpleDateFormat as it is, which takes a Date or a Number
    // and throws IllegalArgumentException otherwise.
    final Object value = obj instanceof java.util.Calendar ? ((java.util.Calendar) obj).getTime() : obj;
    return format.get().format(value, toAppendTo, position);
  }

  public String getPattern() {
    return pattern;
  }

  public Locale getLocale() {
    return locale;
  }

  public TimeZone getTimeZone() {
    return timeZone;
  }

  @Override
  public boolean equals(final Object object) {
    if (!(object instanceof DatePrinter)) {
      return false;
    }
    final DatePrinter other = (DatePrinter) object;
    return pattern.equals(other.pattern) && timeZone.equals(other.timeZone) && locale.equals(other.locale);
  }

  @Override
  public int hashCode() {
    // Mixes the three hashes with a factor of 13 over the same fields that equals compares.
    return pattern.hashCode() + 13 * (timeZone.hashCode() + 13 * locale.hashCode());
  }
}
