/*
 * Pairs each sort option with a FileItem comparator; NONE carries null.
 */
package com.synevik.library

import java.util.Comparator

enum class SortOrder(val comparator: Comparator<FileItem>?) {

    NONE(null), BY_NAME(NameComparator());

}
