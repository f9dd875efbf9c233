/*
 * Copies a User into a new HcUserModel field by field, deriving a short name from the initials of
 * the name, an avatar color and a location triple.
 */
package com.synevik.library

internal class UserMapper {
    suspend fun toModel(user: User): HcUserModel {
        val entity = HcUserModel()
        entity.id = user.id
        entity.city = user.city
        entity.name = user.name
        entity.generatedName = user.generatedName
        entity.telegramUsername = user.telegramUsername
        entity.telegramBotUsername = user.telegramBotUsername
        entity.shortName = initials(entity.name)
        entity.countryCode = user.countryCode
        entity.countryName = user.country
        entity.deviceId = user.deviceId
        val userColor = user.color?.let { HcColorUtils.parseColorOrNull(it) }
        // When color is null or parseColorOrNull yields null, the color comes from pickAvatarColor
        // with the user id.
        entity.avatarColor = userColor ?: HcUserModel.pickAvatarColor(user.id)
        entity.email = user.email
        entity.isUnsubscribed = user.unsubscribed
        entity.isBlocked = user.blocked
        entity.hasChats = user.hasChats ?: false

        // Country code and name are read back from entity, so the triple matches the fields just
        // set.
        val location = ParcelableTriple(entity.countryCode, entity.countryName, user.deviceId.toString())
        entity.location = location

        return entity
    }
}
