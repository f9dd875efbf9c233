/*
 * Bundles three message mappers so they travel as one dependency.
 */
package com.synevik.library

internal class MessageMappers(
    val messageItemMapper: MessageConverter,
    val messageOutItemMapper: MessageMapper,
    val messageSocketEditItemMapper: TextReplacementProcessor
) {
}
