package com.synevik.library

class SearchItemMapper {
    suspend fun toModel(user: User): HcUserModel {
        val entity = HcUserModel()
        entity.serverId = user.id
        entity.city = user.city
        entity.name = user.name
        entity.generatedName = user.generatedName
        entity.telegramUsername = user.telegramUsername
        entity.telegramBotUsername = user.telegramBotUsername
        // This must run after name is set, because the short name is derived from entity.name.
        entity.shortName = StringResolver.resolve(entity.name)
        entity.countryCode = user.countryCode
        entity.countryName = user.countryName
        entity.deviceId = user.deviceId
        val userColor = user.avatarColorCode?.let { ColorUtils2.parseColorOrNull(it) }
        // An avatar colour that is missing or unparsable falls back to a colour derived from the
        // user id.
        entity.avatarColor = userColor ?: HcUserModel.pickAvatarColor(user.id)
        entity.email = user.email
        entity.unsubscribed = user.unsubscribed
        entity.blocked = user.blocked
        entity.hasChats = user.hasChats ?: false
        entity.avatar = user.avatar

        // This reads countryCode and countryName back from the entity, so it must follow their
        // assignment.
        val location = ParcelableTriple(entity.countryCode, entity.countryName, user.deviceId)
        entity.location = location

        return entity
    }
}
