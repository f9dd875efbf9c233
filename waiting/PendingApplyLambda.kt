package com.synevik.library

import kotlinx.coroutines.CoroutineScope

internal class PendingApplyLambda(private val apiConfig: ApiConfig) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // The anonymous id is applied and the client refreshed before pending actions run, so
        // those actions see the updated session.
        val anonymousId = apiConfig.anonymousIdStore().anonymousId()
        if (anonymousId != null) {
            apiConfig.userSession().applyAnonymousId(anonymousId)
            apiConfig.clientStore().refresh()
        }
        apiConfig.pendingActions().applyPending()
    }
}
