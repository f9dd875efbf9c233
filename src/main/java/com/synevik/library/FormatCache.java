package com.synevik.library;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Keeps one format instance per pattern, time zone and locale; a null zone or locale means the
 * default one.
 */
abstract class FormatCache<F> {

  private final ConcurrentMap<String, F> instances = new ConcurrentHashMap<>();

  protected abstract F createFormat(String pattern, TimeZone timeZone, Locale locale);

  public F getInstance(final String pattern, TimeZone timeZone, Locale locale) {
    if (timeZone == null) {
      timeZone = TimeZone.getDefault();
    }
    if (locale == null) {
      locale = Locale.getDefault();
    }
    final String key = pattern + '\u0000' + timeZone.getID() + '\u0000' + locale;
    F format = instances.get(key);
    if (format == null) {
      final F created = createFormat(pattern, timeZone, locale);
      format = instances.putIfAbsent(key, created);
      if (format == null) {
        format = created;
      }
    }
    return format;
  }

  /**
   * The date pattern of a java.text.DateFormat style (SHORT, MEDIUM, LONG or FULL).
   */
  public F getFormatForStyle(final int style, final TimeZone timeZone, Locale locale) {
    if (locale == null) {
      locale = Locale.getDefault();
    }
    final DateFormat format = DateFormat.getDateInstance(style, locale);
    return getInstance(((SimpleDateFormat) format).toPattern(), timeZone, locale);
  }
}
