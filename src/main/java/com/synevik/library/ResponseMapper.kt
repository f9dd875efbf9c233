package com.synevik.library

internal class ResponseMapper {

    /**
     * Copies only id and title; any other fields of the response are dropped.
     */
    suspend fun map(response: Request2): TitledItem {
        return TitledItem(response.id, response.name)
    }

}
