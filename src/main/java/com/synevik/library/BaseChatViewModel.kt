/*
 * Base class for chat ViewModels that reads options, display state and users from a Repository and
 * runs coroutines on the main dispatcher. Subclasses use loadDeviceRequest to assemble a device
 * request, and getChatInfo resolves who a chat is with.
 */
package com.synevik.library

import android.content.Context
import android.graphics.Color
import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.ViewModel
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.ui.screens.main.ChatsViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

internal abstract class BaseChatViewModel(
        protected val context: Context,
        protected val repository: Repository,
) : ViewModel(), CoroutineScope {

    val options: HCOptions = repository.getOptions()

    private var supportTeamInfo: HcUserModel? = null

    fun setScreenTag(tag: String) {
        repository.setCustomField(tag)
        // After the tag is stored as the custom field, any tag other than "HcChatFragment" also
        // logs the repository out.
        if (tag != "HcChatFragment") {
            repository.logout()
        }
    }

    fun getChatState(): ChatsViewModel.DisplayMode {
        return repository.getDisplayMode()
    }

    fun isUserSignedIn(): Boolean {
        return repository.isSoundOn()
    }

    fun isChatEnabled(): Boolean {
        return repository.isChatVisible()
    }

    fun getChatInfo(managerId: Int?): HcUserModel? {
        // A non-negative managerId, including 0, is looked up in the repository; a null or
        // negative id, such as -1, falls back to the support team entry.
        return if (managerId != null && managerId >= 0) {
            repository.getUserById(managerId)
        } else {
            // The team entry is built once and cached for this ViewModel, so a team name that
            // changes later is not picked up.
            if (supportTeamInfo == null) {
                val teamName = repository.getTeamName()
                supportTeamInfo = HcUserModel().apply {
                    // The string from getTeamName() fills the placeholder in hc_support_team.
                    name = context.getString(R.string.hc_support_team, teamName)
                    avatarColor = Color.parseColor("#f3f3f3")
                    icon = AppCompatResources.getDrawable(context, R.drawable.ic_hc_group)
                    isTeam = true
                }
            }
            supportTeamInfo
        }
    }

    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    override fun onCleared() {
        super.onCleared()
        cancel()
    }

    /**
     * Combines the token, the device info built from it, the stored device id and the application
     * id into one request, and returns it together with the device id.
     */
    protected suspend fun loadDeviceRequest(user: HCUser?): DataHolder {
        val token = TokenProvider().getToken(context)
        val deviceInfo = DeviceInfoHolder().apply {
            data = RequestInfoFactory.buildRequestInfo(context, token)
        }

        val deviceId = repository.getCustomerRepository().getDeviceId()
        // Falls back to 0 when no application is stored.
        val applicationId = repository.getCredentials()?.id ?: 0
        val requestData = RequestInfoFactory.createDeviceRequest(deviceInfo, user, deviceId, applicationId)

        return DataHolder(deviceId, requestData)
    }

}
