/*
 * Parses JSON shaped like server messages into MessageQuery with Gson and
 * NMessageItemDeserializer, passes the result through the MessageConverter that ReplacementModule
 * defines, and checks the ChatMessage that comes out. The converter is taken from a standalone
 * Koin container built on Robolectric's application. Each conversion runs inside runBlocking, so
 * every test reads a finished message.
 */
package com.synevik.library

import com.google.gson.GsonBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.synevik.library.repository.remote.deserializers.NMessageItemDeserializer

/**
 * Server messages as the chat screen reads them (J16, J19, J20): the converter ReplacementModule
 * provides, fed with messages parsed the way the API client parses them.
 */
@RunWith(RobolectricTestRunner::class)
class MessageConversionTest {

    private val converter = koinApplication {
        androidContext(RuntimeEnvironment.getApplication())
        modules(module { ReplacementModule.defineBeans(this) })
    }.koin.get<MessageConverter>()

    private val gson = GsonBuilder().registerTypeAdapter(MessageQuery::class.java, NMessageItemDeserializer()).create()

    /**
     * runBlocking holds the test thread until the converter has returned its message.
     */
    private fun convert(json: String) = runBlocking { converter.convert(gson.fromJson(json, MessageQuery::class.java)) }

    @Test
    fun botQuestionBecomesARequestWithItsOptions() {
        val message = convert(
            """{"id": 41, "chat": 7, "from": "agent", "type": "message", "text": "Was it solved?", "createdAt": "1700000000",
               "parameters": {"fieldType": "boolean", "workflow": "wf-1", "path": ["customer", "solved"],
                              "options": [{"id": "o1", "value": "true"}, {"id": "o2", "value": "false"}]}}"""
        )

        assertTrue(message.isRequest())
        val request = message.getRequest()!!
        assertEquals(ChatMessage.BotParameters.ParameterType.BOOLEAN, request.type)
        assertEquals(listOf("o1", "o2"), request.options?.map { it.id })
        // The step is the message id as a string: id 41 gives "41".
        assertEquals("41", request.step)
        assertEquals("wf-1", request.workflowId)
        // The path list is joined with dots: ["customer", "solved"] becomes "customer.solved".
        assertEquals("customer.solved", request.key)
        assertEquals(7, message.chatId)
        // createdAt is a string of seconds, and the timestamp is in milliseconds: 1700000000
        // becomes 1_700_000_000_000.
        assertEquals(1_700_000_000_000L, message.timestamp)
    }

    @Test
    fun aLinkOrAFrameInTheTextKeepsEveryPartAroundIt() {
        val link = convert("""{"id": 4, "from": "agent", "type": "message", "createdAt": "1", "text": "(see https://acme.example/offer)"}""")
        // The text around the URL is kept as its own text parts, "(see " and ")", with the URL
        // between them as video content, so no characters are lost.
        assertEquals(listOf("(see ", "https://acme.example/offer", ")"),
            link.contents.map { (it as? MessageContent.TextContent)?.text ?: (it as MessageContent.VideoContent).url })

        val frame = convert("""{"id": 5, "from": "agent", "type": "message", "createdAt": "1",
            "text": "<iframe src=\"https://acme.example/tour\" title=\"Our tour\"></iframe>"}""")
        // The iframe becomes a markdown link built from its title and src.
        assertEquals("[Our tour](https://acme.example/tour)", (frame.contents.single() as MessageContent.TextContent).text)
    }

    @Test
    fun techEventAttachmentAndArticleMessages() {
        val rating = convert("""{"id": 1, "from": "tech", "type": "tech", "text": "request_rating", "createdAt": "1"}""")
        // A tech message carries its text as its type and has no request.
        assertEquals("request_rating", rating.type)
        assertNull(rating.getRequest())

        val file = convert(
            """{"id": 2, "from": "customer", "type": "message", "createdAt": "1",
               "attachments": [{"cdn_name": "abc", "extension": "png", "original_filename": "photo.png", "size": 2048}]}"""
        )
        // The png extension makes the attachment an image, and a message from the customer counts
        // as outgoing.
        assertEquals(ChatMessage.Attachment.Type.IMAGE, file.attachments?.single()?.type)
        assertTrue(file.contents.single() is MessageContent.FileContent)
        assertTrue(file.isOutgoing)

        val article = convert(
            """{"id": 3, "from": "agent", "type": "knowledgeBase", "createdAt": "1", "text": "see this",
               "knowledgeBase": {"id": 1000, "title": "Getting started", "preview": "https://acme.crunch.test/a/1000"}}"""
        )
        // The knowledgeBase object becomes the message's single article part, keeping its id and
        // title.
        val content = article.contents.single() as MessageContent.ArticleContent
        assertEquals(1000, content.article.id)
        assertEquals("Getting started", content.article.title)
    }
}
