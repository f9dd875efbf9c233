package com.synevik.library

class AgentMapper {
    suspend fun toAgent(agent: ApplicationAgent): HcUserModel {
        val agent2 = HcUserModel()
        agent2.serverId = agent.id
        agent2.name = agent.fullName
        // Initials are built from the name set on the line above, so this call must come after
        // setName.
        agent2.setShortName(
            initials(
                agent2.name
            )
        )
        agent2.avatar = getImageUrl(0, agent.avatar)
        agent2.visible = agent.isVisible
        agent2.visibleInChats = agent.isVisibleInChat
        agent2.online = agent.isOnline
        // The avatar colour comes from the agent id rather than the name.
        agent2.setAvatarColor(
            HcUserModel.pickAvatarColor(
                agent.id
            )
        )
        agent2.disabled = agent.isDisabled
        return agent2
    }
}
