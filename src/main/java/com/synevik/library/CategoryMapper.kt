/*
 * Converts each KbCategory, in order, into a KbCollection, using one CategoryConverter per call.
 */
package com.synevik.library

internal class CategoryMapper {

    suspend fun mapCategories(items: List<KbCategory>): List<KbCollection> {
        val converter = CategoryConverter()
        return items.map { converter.convert(it) }
    }

}
