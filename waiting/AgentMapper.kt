package com.synevik.library

class AgentMapper {
    suspend fun toAgent(agent: ApplicationAgent): BotRequest {
        val agent2 = BotRequest()
        agent2.setServerId(agent.id)
        agent2.setName(agent.fullName)
        // Initials are built from the name set on the line above, so this call must come after
        // setName.
        agent2.setShortName(
            initials(
                agent2.getName()
            )
        )
        agent2.setAvatar(getImageUrl(0, agent.avatar))
        agent2.setVisible(agent.isVisible)
        agent2.setVisibleInChats(agent.isVisibleInChat)
        agent2.setOnline(agent.isOnline)
        // The avatar colour comes from the agent id rather than the name.
        agent2.setAvatarColor(
            BotRequest.colorForId(
                agent.id
            )
        )
        agent2.setDisabled(agent.isDisabled)
        return agent2
    }
}
