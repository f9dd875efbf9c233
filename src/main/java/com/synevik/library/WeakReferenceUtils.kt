package com.synevik.library

import java.lang.ref.WeakReference

/**
 * Removes every entry whose referent equals o, not just the first; iterator removal avoids
 * concurrent modification.
 */
internal fun <T> removeReference(list: MutableCollection<WeakReference<T>>, o: T) {
    val iterator = list.iterator()
    while (iterator.hasNext()) {
        // пройтись по коллекции в поисках объекта и удалить
        val reference = iterator.next()
        // A cleared reference yields null, so passing a null o also drops cleared entries.
        val target = reference.get()
        if (target == o) {
            iterator.remove()
        }
    }
}
