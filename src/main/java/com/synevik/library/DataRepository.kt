/*
 * Exposes a rating both as observable LiveData and as a suspending lookup by id.
 */
package com.synevik.library

import androidx.lifecycle.LiveData

internal interface DataRepository : AsyncItemHandler<DraftMessage> {

    fun getRatingLiveData(): LiveData<DraftMessage>

    suspend fun fetchRating(id: Int): DraftMessage?
}
