/*
 * Pairs a numeric id with a title; both are read-only.
 */
package com.synevik.library

internal class TitledItem(val id: Int, val title: String)
