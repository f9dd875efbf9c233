/*
 * Adapts java.text.Format to a pair of helpers: a DatePrinter for output and a DateParser for
 * input, both built from the same pattern, time zone and locale. Callers get instances through the
 * static getInstance methods, which delegate to one shared FormatCache whose createFormat hook
 * builds a new object when asked. Equality and hashing follow the printer only.
 */
package com.synevik.library;

import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CachedDateFormat extends Format {
  /**
   * One cache shared by all callers. createFormat is the hook it calls to build an instance for a
   * pattern, time zone and locale.
   */
  private static final FormatCache<CachedDateFormat> FACTORY = new FormatCache<CachedDateFormat>() {
    @Override
    protected CachedDateFormat createFormat(
            final String pattern, final TimeZone timeZone, final Locale locale) {
      return new CachedDateFormat(pattern, timeZone, locale);
    }
  };
  private final DatePrinter printer;
  private final DateParser parser;
  protected CachedDateFormat(final String pattern, final TimeZone timeZone, final Locale locale) {
    // Passes a null century start to the four-argument constructor, which hands it to the parser.
    this(pattern, timeZone, locale, null);
  }
  protected CachedDateFormat(
          final String pattern,
          final TimeZone timeZone,
          final Locale locale,
          final Date centuryStart) {
    printer = new DatePrinter(pattern, timeZone, locale);
    parser = new DateParser(pattern, timeZone, locale, centuryStart);
  }
  public static CachedDateFormat getInstance(final String pattern, final Locale locale) {
    // Passes null as the time zone, leaving the choice to the cache.
    return FACTORY.getInstance(pattern, null, locale);
  }

  public static CachedDateFormat getInstance(final String pattern, final TimeZone timeZone, final Locale locale) {
    return FACTORY.getInstance(pattern, timeZone, locale);
  }

  public static CachedDateFormat getInstanceByStyle(final int style) {
    // Passes null for both time zone and locale to the cache's style lookup.
    return FACTORY.getFormatForStyle(style, null, null);
  }
  public String formatLong(final long millis) {
    return printer.format(millis);
  }
  public Date parseDate(final String source) throws ParseException {
    return parser.parse(source);
  }
  @Override
  public boolean equals(final Object object) {
    if (!(object instanceof CachedDateFormat)) {
      return false;
    }
    final CachedDateFormat other = (CachedDateFormat) object;
    // Only the printers are compared, and hashCode also uses the printer alone, so equal instances
    // always share a hash code.
    return printer.equals(other.printer);
  }
  @Override
  public StringBuffer format(final Object obj, final StringBuffer toAppendTo, final FieldPosition fieldPosition) {
    return printer.format(obj, toAppendTo, fieldPosition);
  }
  @Override
  public int hashCode() {
    return printer.hashCode();
  }
  @Override
  public Object parseObject(final String source, final ParsePosition pos) {
    return parser.parse(source, pos);
  }
  @Override
  public String toString() {
    return "FastDateFormat[" + printer.getPattern() + "," + printer.getLocale() + "," + printer.getTimeZone().getID() + "]";
  }
}
