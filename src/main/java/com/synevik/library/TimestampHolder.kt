/*
 * A mutable Long box, starting at 0, that callers can share and update.
 */
package com.synevik.library

class TimestampHolder(var value: Long = 0)
