package com.synevik.library

class ItemMapper {

    /**
     * A single converter instance is reused for every category, in input order.
     */
    suspend fun mapItems(items: List<KbCategory>): List<Collection2> {
        val converter = CollectionConverter()
        return items.map { converter.convert(it) }
    }

}
