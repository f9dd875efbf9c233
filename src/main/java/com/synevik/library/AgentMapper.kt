/*
 * Converts an ApplicationAgent into the HcUserModel shown in the UI, copying its fields and
 * deriving initials, an avatar URL and a color.
 */
package com.synevik.library

internal class AgentMapper {
    suspend fun toAgent(agent: ApplicationAgent): HcUserModel {
        val agent2 = HcUserModel()
        agent2.id = agent.id
        agent2.name = agent.fullName
        // This reads agent2.name, so it must stay after the name assignment.
        agent2.shortName = initials(
                agent2.name
            )
        agent2.avatar = getImageUrl(0, agent.avatar)
        agent2.isVisible = agent.isVisible
        agent2.isVisibleInChats = agent.isVisibleInChat
        agent2.isOnline = agent.isOnline
        agent2.avatarColor = HcUserModel.pickAvatarColor(
                agent.id
            )
        agent2.isDisabled = agent.isDisabled
        return agent2
    }
}
