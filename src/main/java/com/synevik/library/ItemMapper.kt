package com.synevik.library

internal class ItemMapper {

    /**
     * A single converter instance is reused for every category, in input order.
     */
    suspend fun mapItems(items: List<KbCategory>): List<Collection2> {
        val converter = ArticleConverter()
        return items.map { converter.convert(it) }
    }

}
