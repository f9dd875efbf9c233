/*
 * Supplies an empty, immutable list of classes through one static method.
 */
package com.synevik.library;

import java.util.Collections;
import java.util.List;

public final class EmptyClassListProvider implements ClassProvider {
    public static List<Class<?>> getEmptyClassList() {
        return Collections.emptyList();
    }
}
