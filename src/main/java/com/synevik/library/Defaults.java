/*
 * Holds one shared boxed Boolean constant, set to false.
 */
package com.synevik.library;

public final class Defaults {

  public static final Boolean defaultFlag = Boolean.FALSE;
}
