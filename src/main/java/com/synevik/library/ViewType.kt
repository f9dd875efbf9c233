/*
 * Wraps an Int view type in its own inline value type.
 */
package com.synevik.library

@JvmInline
internal value class ViewType(val viewType: Int)
