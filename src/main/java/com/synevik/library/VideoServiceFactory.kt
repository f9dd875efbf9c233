/*
 * Koin factory that builds a VideoService from the Android context and a dependency registered
 * under the "video" qualifier. androidContext() throws if Koin has no Android context.
 */
package com.synevik.library

import com.gapps.library.api.VideoService
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object VideoServiceFactory : Function2<Scope, ParametersHolder, VideoService> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): VideoService {
        return buildVideoService(
            scope.androidContext(),
            scope.get(named("video"))
        )
    }

}
