// Stand-in for the SDK's servers, which cannot be had here: a small working server on okhttp's
// mockwebserver that answers the routes of HcApi, AuthApi, KbApi and BotApi and the realtime
// socket. It keeps its state in memory, made from the calls themselves and from seed.json (one
// organisation with its app id and secret, departments and a small knowledge base). It is a
// TLS-tunnelling proxy for https://<org>.synevik.test, https://<org>.crunch.test and
// https://gateway.synevik.test, serves the video host's pages a test puts up and, as the CDN
// https://ucarecdn.com, the files uploaded; start() points the JVM at it (https.proxyHost/Port, trustStore).
package com.synevik.standin

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.security.KeyStore
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer private constructor(seed: JsonObject) {

    /** Seconds an access token lives; a test may shorten it to see the refresh. */
    @Volatile
    var accessTokenLifetime = 3600

    /** Set by a test to have the CDN go down: uploads wait until the latch opens, then are refused. */
    @Volatile
    var outage: java.util.concurrent.CountDownLatch? = null

    private val gson = Gson()
    private val server = MockWebServer()
    private val organizations = seed.getAsJsonArray("organizations").map { Organization(it.asJsonObject) }
        .associateBy { it.domain }

    /** Every request the server answered, in order. */
    val requests: MutableList<RecordedRequest> = CopyOnWriteArrayList()

    /** Pages of the video host, by host and path, that a test puts up. */
    val pages: MutableMap<String, String> = java.util.concurrent.ConcurrentHashMap()

    /** The files uploaded, or put up by a test, by their CDN id: bytes and type. */
    val files: MutableMap<String, Pair<ByteArray, String>> = java.util.concurrent.ConcurrentHashMap()

    fun organization(domain: String): Organization = organizations.getValue(domain)

    fun shutdown() = server.shutdown()

    private fun start(ca: HeldCertificate) {
        val leaf = HeldCertificate.Builder()
            .addSubjectAlternativeName("*.synevik.test")
            .addSubjectAlternativeName("*.crunch.test")
            .addSubjectAlternativeName("localhost")
            .addSubjectAlternativeName("www.youtube.com")
            .addSubjectAlternativeName("ucarecdn.com")
            .signedBy(ca)
            .build()
        val certificates = HandshakeCertificates.Builder().heldCertificate(leaf, ca.certificate).build()
        server.useHttps(certificates.sslSocketFactory(), true)
        server.protocols = listOf(Protocol.HTTP_1_1)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                if (request.method == "CONNECT") return tunnel()
                requests += request
                return try {
                    route(request)
                } catch (e: Exception) {
                    json(500, error(e.toString()))
                }
            }

            override fun peek() = tunnel()
        }
        server.start()
        System.setProperty("https.proxyHost", server.hostName)
        System.setProperty("https.proxyPort", server.port.toString())
    }

    private fun tunnel() = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

    // ---- routing

    private fun route(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        val host = request.getHeader("Host")!!.substringBefore(':')
        val path = url.encodedPath.trim('/')
        val method = request.method!!
        if (host == "gateway.synevik.test") return botReply(request)
        // The CDN answers over HTTP/2 in life, so its header names come in lower case.
        if (host == "ucarecdn.com") return files[path.substringBefore('/')]
            ?.let { (bytes, type) -> MockResponse().setHeader("content-type", type).setBody(okio.Buffer().write(bytes)) } ?: json(404, error("no file"))
        if (host.endsWith("youtube.com")) return pages[host + request.path]?.let { MockResponse().setBody(it) } ?: json(404, error("no page"))
        val domain = host.substringBefore('.')
        val org = organizations[domain] ?: return json(404, error("no organization $domain"))
        val body = request.body.clone().readUtf8().takeIf { it.isNotBlank() && request.getHeader("Content-Type")?.contains("json") == true }
            ?.let { JsonParser.parseString(it) }
        if (host.endsWith(".crunch.test")) return org.knowledgeBase(path, url.queryParameter("searchQuery"), body)
        val segments = path.split('/')
        return when {
            path == "socket" -> org.socket(request)
            path == "new-api/customer/auth" -> org.auth(method, request)
            path.startsWith("api/v2/applications/") -> org.authorized(request) { org.application() }
            path.matches(Regex("new-api/application/\\d+/departments")) ->
                org.authorized(request) { ok(obj("data" to org.departments)) }
            path == "api/v2/devices" && method == "POST" -> org.authorized(request) { customer -> org.saveDevice(null, body!!.asJsonObject, customer) }
            path.matches(Regex("api/v2/devices/\\d+")) -> org.saveDevice(segments[3].toInt(), body!!.asJsonObject, null)
            path.matches(Regex("api/v2/devices/\\d+/events")) -> org.customerOf(request) { ok(JsonObject()) }
            path.matches(Regex("api/v[23]/(auto|manual)-messages/(opened|clicked|replied)/\\d+")) -> ok(JsonObject())
            path == "api/v2/ping" -> MockResponse().setBody("\"pong\"")
            path == "time" -> MockResponse().setBody((System.currentTimeMillis() / 1000).toString())
            path == "uploadcare" -> outage?.let { it.await(); json(503, error("CDN down")) } ?: org.upload(request)
            path == "new-api/customer/unread-chats" -> org.customerOf(request) { customer ->
                ok(obj("data" to obj("count" to org.chatsOf(customer).count { chat -> chat.unread() > 0 })))
            }
            else -> org.customerOf(request) { customer -> org.chatRoute(method, segments, url.queryParameterNames.associateWith { url.queryParameter(it)!! }, body, customer) }
        }
    }

    private fun botReply(request: RecordedRequest): MockResponse {
        val payload = JsonParser.parseString(request.body.clone().readUtf8()).asJsonObject
        val reply = payload.getAsJsonObject("variables")?.getAsJsonObject("reply")
        val org = organizations.values.firstOrNull { it.lastCustomer != null } ?: return json(401, error("no session"))
        val customer = org.lastCustomer!!
        val chat = org.chatsOf(customer).maxByOrNull { it.id } ?: return json(404, error("no chat"))
        // A picked option is kept under its text, as the bot's message offered it; the app shows its own copy.
        val option = reply?.get("option")?.takeUnless { it.isJsonNull }?.asString
        val offered = chat.messages.mapNotNull { it.getAsJsonObject("parameters")?.getAsJsonArray("options") }.flatten()
            .map { it.asJsonObject }.firstOrNull { it["id"].asString == option }
        val text = reply?.get("value")?.takeUnless { it.isJsonNull }?.asString ?: offered?.get("value")?.asString ?: option
        chat.add(obj("text" to text, "from" to "customer", "type" to "optionSelectionReply"))
        return ok(obj("data" to obj("optionSelectionReply" to obj("state" to "ok")), "text" to text))
    }

    // ---- an organisation and what its calls create

    inner class Organization(seed: JsonObject) {
        val domain: String = seed["domain"].asString
        val appId: Int = seed["appId"].asInt
        private val secret: String = seed["secret"].asString
        val attributes: JsonObject = seed.getAsJsonObject("application")
        val departments: JsonObject = seed.getAsJsonObject("departments")
        @Volatile var teamOnline: Boolean = seed["teamOnline"]?.asBoolean ?: true
        private val categories = seed.getAsJsonObject("kb").getAsJsonArray("categories")
        private val articles = seed.getAsJsonObject("kb").getAsJsonArray("articles").map { it.asJsonObject }

        val customers = mutableListOf<JsonObject>()
        private val devices = mutableMapOf<Int, Pair<JsonObject, JsonObject>>()
        val chats = mutableListOf<Chat>()
        private val tokens = mutableMapOf<String, Token>()
        private val sockets = CopyOnWriteArrayList<WebSocket>()

        /** What the customers' apps sent over the socket. */
        val socketFrames: MutableList<JsonObject> = CopyOnWriteArrayList()

        /** The customer who last signed in; the SDK's device calls carry no token, so they are theirs. */
        @Volatile var lastCustomer: JsonObject? = null

        /** Lives while fewer than lifetime + 1 whole seconds have passed, the rule the SDK applies. */
        private inner class Token(val customer: JsonObject, val refresh: String, val lifetime: Int) {
            private val issued = System.currentTimeMillis()
            val expired get() = (System.currentTimeMillis() - issued) / 1000 > lifetime
        }

        fun auth(method: String, request: RecordedRequest): MockResponse = synchronized(this) {
            val header = request.getHeader("Authorization").orEmpty()
            val url = request.requestUrl!!
            when (method) {
                "POST" -> {
                    val match = Regex("Bearer product=\"(\\d+)\" secret=\"([^\"]*)\"").matchEntire(header)
                    if (match == null || match.groupValues[1].toInt() != appId || match.groupValues[2] != secret) {
                        return json(401, error("wrong product or secret"))
                    }
                    val customerId = url.queryParameter("customerId")?.toIntOrNull()
                    val externalId = url.queryParameter("externalId")
                    val customer = customers.firstOrNull { it["id"].asInt == customerId }
                        ?: externalId?.let { id -> customers.firstOrNull { it["user_id"]?.takeUnless(JsonElement::isJsonNull)?.asString == id } }
                        ?: newCustomer(externalId)
                    issue(customer)
                }
                "PUT" -> {
                    val access = tokens[header.removePrefix("Bearer ")]
                    if (access == null || access.refresh != url.queryParameter("refreshToken")) {
                        return json(401, error("wrong refresh token"))
                    }
                    tokens.remove(header.removePrefix("Bearer "))
                    issue(access.customer)
                }
                // The SDK ends a session after each customer update and goes on with the same
                // device, so a log-out leaves the device's customer and tokens as they are.
                else -> ok(JsonObject())
            }
        }

        private fun newCustomer(externalId: String?) = obj(
            "id" to customers.size + 1, "user_id" to externalId, "name" to null, "email" to null,
            "phone" to null, "company" to null, "custom_data" to JsonObject(), "blocked" to false,
            "first_seen" to now()
        ).also { customers += it }

        private fun issue(customer: JsonObject): MockResponse {
            val access = UUID.randomUUID().toString()
            val refresh = UUID.randomUUID().toString()
            tokens[access] = Token(customer, refresh, accessTokenLifetime)
            lastCustomer = customer
            return ok(obj(
                "data" to obj("token_type" to "Bearer", "access_token" to access, "refresh_token" to refresh, "expires_in" to accessTokenLifetime),
                "customer_id" to customer["id"].asInt
            ))
        }

        /** Answers only a request that carries a live access token of this organisation. */
        fun authorized(request: RecordedRequest, answer: (JsonObject) -> MockResponse): MockResponse {
            val token = synchronized(this) { tokens[request.getHeader("Authorization").orEmpty().removePrefix("Bearer ")] }
            if (token == null || token.expired) return json(401, error("missing or expired token"))
            return answer(token.customer)
        }

        fun customerOf(request: RecordedRequest, answer: (JsonObject) -> MockResponse): MockResponse {
            val customer = lastCustomer ?: return json(401, error("no customer session"))
            return synchronized(this) { answer(customer) }
        }

        fun application(): MockResponse = ok(obj(
            "data" to obj("type" to "applications", "id" to appId, "attributes" to attributes, "customer_authentication_secret" to null),
            "included" to JsonArray(), "agents" to JsonObject(), "is_mobile" to true,
            "is_team_online" to teamOnline, "is_chat_visible" to true, "operating_hours" to null
        ))

        fun saveDevice(id: Int?, body: JsonObject, signedIn: JsonObject?): MockResponse = synchronized(this) {
            val data = body.getAsJsonObject("data") ?: return json(422, error("no data"))
            val deviceId = id ?: (devices.size + 1)
            val customer = signedIn ?: devices[deviceId]?.second ?: return json(404, error("no device $deviceId"))
            val attributes = data.getAsJsonObject("attributes") ?: JsonObject()
            attributes.addProperty("id", deviceId)
            data.getAsJsonObject("relationships")?.getAsJsonObject("customer")?.getAsJsonObject("data")
                ?.getAsJsonObject("attributes")?.entrySet()?.forEach { (key, value) -> customer.add(key, value) }
            devices[deviceId] = attributes to customer
            ok(obj(
                "data" to obj("type" to "devices", "id" to deviceId, "attributes" to attributes),
                "included" to JsonArray().apply { add(obj("id" to customer["id"].asString, "type" to "customers", "attributes" to customer)) }
            ))
        }

        fun upload(request: RecordedRequest): MockResponse {
            val boundary = request.getHeader("Content-Type")!!.substringAfter("boundary=")
            val part = okhttp3.MultipartReader(request.body.clone(), boundary).nextPart()!!
            val name = Regex("filename=\"([^\"]*)\"").find(part.headers["Content-Disposition"].orEmpty())?.groupValues?.get(1) ?: "file"
            val type = part.headers["Content-Type"] ?: "application/octet-stream"
            val bytes = part.body.readByteArray()
            val id = UUID.randomUUID().toString()
            files[id] = bytes to type
            val format = name.substringAfterLast('.', "")
            return ok(obj(
                "public_id" to id, "version" to 1, "signature" to id.take(8), "format" to format,
                "resource_type" to if (type.startsWith("image/")) "image" else "raw", "created_at" to now(),
                "bytes" to bytes.size, "type" to "upload", "etag" to id.takeLast(8), "original_filename" to name.substringBeforeLast('.'),
                "url" to "http://ucarecdn.com/$id/", "secure_url" to "https://ucarecdn.com/$id/"
            ))
        }

        fun chatsOf(customer: JsonObject) = chats.filter { it.customer === customer && !it.deleted }

        fun chatRoute(method: String, segments: List<String>, query: Map<String, String>, body: JsonElement?, customer: JsonObject): MockResponse {
            val broadcast = segments.getOrNull(2) == "broadcast-chat"
            val isChatPath = segments.take(2) == listOf("new-api", "customer") && (segments.getOrNull(2) == "chat" || broadcast)
            val agentPath = segments.take(3) == listOf("new-api", "agent", "chat")
            if (!isChatPath && !agentPath) return json(404, error("no route ${segments.joinToString("/")}"))
            val chatId = segments.getOrNull(3)?.toIntOrNull()
            if (chatId == null) {
                return when (method) {
                    "GET" -> ok(obj("data" to JsonArray().apply { list(customer, query).forEach { add(it.json()) } }))
                    "POST" -> newChat(customer, body!!.asJsonObject)
                    else -> json(405, error(method))
                }
            }
            val chat = chats.firstOrNull { it.id == chatId && it.customer === customer } ?: return json(404, error("no chat $chatId"))
            return when (segments.getOrNull(4)) {
                null -> when (method) {
                    "GET" -> ok(obj("chat" to chat.json()))
                    "PUT" -> {
                        body?.asJsonObject?.entrySet()?.forEach { (key, value) -> chat.fields.add(key, value) }
                        emit("chat_changed", chat.json())
                        if (agentPath) ok(obj("chat" to chat.json())) else ok(JsonObject())
                    }
                    else -> json(405, error(method))
                }
                "messages" -> when {
                    segments.size > 5 && method == "PUT" -> chat.messages.firstOrNull { it["id"].asInt == segments[5].toInt() }
                        ?.apply { body!!.asJsonObject.entrySet().forEach { (key, value) -> add(key, value) }; addProperty("edited", true) }
                        ?.let { ok(it).also { _ -> emit("message_changed", it) } } ?: json(404, error("no message"))
                    method == "GET" -> ok(obj("data" to chat.page(query), "chat" to chat.json()))
                    method == "POST" -> ok(chat.add(body!!.asJsonObject.apply { addProperty("from", "customer") }).also { emit("message_added", it) })
                    else -> json(405, error(method))
                }
                "read" -> {
                    chat.messages.forEach { it.addProperty("read", true) }
                    ok(JsonObject())
                }
                "state" -> {
                    chat.deleted = body?.asJsonObject?.get("deleted")?.asBoolean ?: false
                    ok(JsonObject())
                }
                "reply" -> {
                    val message = chat.add(body!!.asJsonObject.getAsJsonObject("message").apply { addProperty("from", "customer") })
                    ok(obj("chat" to chat.json(), "message" to message))
                }
                else -> json(404, error("no route"))
            }.also { if (broadcast) chat.fields.addProperty("broadcastChat", chat.id) }
        }

        private fun list(customer: JsonObject, query: Map<String, String>): List<Chat> {
            val search = query["searchQuery"]?.lowercase()
            val all = chatsOf(customer)
                .filter { search == null || it.messages.any { m -> m["text"]?.asString?.lowercase()?.contains(search) == true } }
                .sortedWith(compareByDescending<Chat> { if (query["orderBy"] == "unread") it.unread() else 0 }.thenByDescending { it.lastAt })
            val offset = query["offset"]?.toInt() ?: 0
            val limit = query["limit"]?.toInt() ?: all.size
            return all.drop(offset).take(limit)
        }

        private fun newChat(customer: JsonObject, draft: JsonObject): MockResponse {
            val chat = Chat(chats.size + 1, customer)
            draft.get("department")?.takeIf { it.isJsonObject }?.let { chat.fields.add("department", it.asJsonObject["id"]) }
            chats += chat
            var last: JsonObject? = null
            draft.getAsJsonArray("messages")?.forEach { last = chat.add(it.asJsonObject.apply { addProperty("from", "customer") }) }
            emit("chat_created", chat.json())
            return ok(obj("chat" to chat.json(), "message" to last))
        }

        /** The articles' ratings as they came, newest last. */
        val articleRatings = CopyOnWriteArrayList<JsonObject>()

        fun knowledgeBase(path: String, searchQuery: String?, body: JsonElement?): MockResponse {
            val segments = path.split('/')
            return when {
                path.matches(Regex("new-api/kb/articles/\\d+/rating")) -> article(segments[3].toInt())?.let {
                    val rating = obj("id" to articleRatings.size + 1, "article" to segments[3].toInt(), "type" to body!!.asJsonObject["type"].asInt)
                    articleRatings += rating
                    ok(obj("data" to rating, "message" to obj("info" to "Thank you")))
                } ?: json(404, error("no article"))
                path == "new-api/kb/categories" -> ok(obj("data" to JsonArray().apply { categories.forEach { add(category(it.asJsonObject)) } }))
                path.startsWith("new-api/kb/categories/") -> categories.map { it.asJsonObject }.firstOrNull { it["id"].asInt == segments[3].toInt() }
                    ?.let { ok(obj("data" to category(it))) } ?: json(404, error("no category"))
                path.matches(Regex("new-api/kb/articles/\\d+(/preview)?")) -> article(segments[3].toInt())
                    ?.let { if (path.endsWith("/preview")) ok(it) else ok(obj("data" to it)) } ?: json(404, error("no article"))
                path == "new-api/kb/search" -> {
                    val words = searchQuery.orEmpty().lowercase()
                    val found = articles.filter { "${it["title"].asString} ${it["content"].asString}".lowercase().contains(words) }
                    val foundCategories = categories.map { it.asJsonObject }.filter { it["title"].asString.lowercase().contains(words) }
                    ok(obj("data" to obj(
                        "entities" to obj(
                            "categories" to JsonArray().apply { foundCategories.forEach { add(category(it)) } },
                            "sections" to JsonArray(),
                            "articles" to JsonArray().apply { found.forEach { add(it) } }
                        ),
                        "resultsCount" to found.size + foundCategories.size
                    )))
                }
                else -> json(404, error("no route $path"))
            }
        }

        private fun article(id: Int) = articles.firstOrNull { it["id"].asInt == id }

        /** The seed lists articles by id; answers carry the articles themselves. */
        private fun articlesOf(ids: JsonArray) = JsonArray().apply { ids.forEach { id -> article(id.asInt)?.let(::add) } }

        private fun category(seed: JsonObject): JsonObject = seed.deepCopy().apply {
            val sections = JsonArray()
            getAsJsonArray("sections").forEach { section ->
                sections.add(section.asJsonObject.deepCopy().apply {
                    addProperty("articlesCount", getAsJsonArray("articles").size())
                    add("articles", articlesOf(getAsJsonArray("articles")))
                })
            }
            add("sections", sections)
            add("articles", articlesOf(getAsJsonArray("articles")))
        }

        // ---- realtime

        fun socket(request: RecordedRequest): MockResponse = MockResponse().withWebSocketUpgrade(object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                sockets += webSocket
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                socketFrames += JsonParser.parseString(text).asJsonObject
            }

            override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
                sockets -= webSocket
                webSocket.close(code, null)
            }

            override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                sockets -= webSocket
            }
        })

        /** Sends an event to every open socket of this organisation. */
        fun emit(event: String, data: JsonElement?) {
            val frame = gson.toJson(obj("event" to event, "data" to data))
            sockets.forEach { it.send(frame) }
        }

        val openSockets: Int get() = sockets.size
    }

    inner class Chat(val id: Int, val customer: JsonObject) {
        val fields = obj("status" to 1, "rating" to null, "department" to null, "locked" to false, "type" to "chat")
        val messages = mutableListOf<JsonObject>()
        var deleted = false
        var lastAt = now()

        fun add(message: JsonObject): JsonObject {
            // The app sends its files as a list; a message holds one file.
            (message["file"] as? JsonArray)?.let { files -> message.remove("file"); files.firstOrNull()?.let { message.add("file", it) } }
            message.addProperty("id", messages.size + 1 + id * 1000)
            message.addProperty("chat", id)
            message.addProperty("read", message["from"]?.asString == "customer")
            if (!message.has("createdAt") || message["createdAt"].asString.isBlank()) message.addProperty("createdAt", now())
            lastAt = message["createdAt"].asString
            messages += message
            return message
        }

        fun unread() = messages.count { !it["read"].asBoolean }

        fun page(query: Map<String, String>): JsonArray {
            val limit = query["limit"]?.toInt() ?: 20
            val before = query["before"]?.toBigDecimalOrNull()
            val older = if (before == null) messages else messages.filter { it["createdAt"].asString.toBigDecimal() < before }
            val offset = query["offset"]?.toInt() ?: 0
            // Newest first, as the SDK reads a page.
            return JsonArray().apply { older.dropLast(offset).takeLast(limit).asReversed().forEach { add(it) } }
        }

        fun json(): JsonObject = fields.deepCopy().apply {
            addProperty("id", id)
            addProperty("createdAt", messages.firstOrNull()?.get("createdAt")?.asString ?: lastAt)
            addProperty("lastMessageAt", lastAt)
            add("lastMessage", messages.lastOrNull())
            add("customer", customer)
            addProperty("unreadMessagesCount", unread())
        }
    }

    // ---- JSON helpers

    private fun now() = System.currentTimeMillis().let { "${it / 1000}.${(it % 1000).toString().padStart(3, '0')}" }

    private fun obj(vararg pairs: Pair<String, Any?>) = JsonObject().apply {
        pairs.forEach { (key, value) ->
            when (value) {
                null -> add(key, JsonNull.INSTANCE)
                is JsonElement -> add(key, value)
                is Number -> addProperty(key, value)
                is Boolean -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }
    }

    private fun error(message: String) = obj("errors" to JsonArray().apply { add(obj("message" to message)) })

    private fun ok(body: JsonElement) = json(200, body)

    private fun json(code: Int, body: JsonElement) = MockResponse().setResponseCode(code)
        .setHeader("Content-Type", "application/json").setBody(gson.toJson(body))

    companion object {
        private const val CA_PROPERTY = "synevik.standin.ca"

        /**
         * Starts a server from seed.json and points this JVM's HTTPS at it. One CA serves the whole
         * JVM, so clients built for an earlier server keep trusting the later ones.
         */
        fun start(seedFile: File = File("stubs/server/seed.json")): StandInServer {
            val ca = System.getProperty(CA_PROPERTY)?.let { HeldCertificate.decode(it) } ?: newAuthority()
            return StandInServer(JsonParser.parseString(seedFile.readText()).asJsonObject).apply { start(ca) }
        }

        private fun newAuthority(): HeldCertificate {
            val ca = HeldCertificate.Builder().certificateAuthority(0).commonName("SyneVik stand-in CA").build()
            val store = KeyStore.getInstance("JKS").apply {
                load(null, null)
                setCertificateEntry("standin", ca.certificate)
            }
            val file = File.createTempFile("standin-trust", ".jks").apply { deleteOnExit() }
            file.outputStream().use { store.store(it, "changeit".toCharArray()) }
            System.setProperty("javax.net.ssl.trustStore", file.absolutePath)
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit")
            System.setProperty(CA_PROPERTY, ca.certificatePem() + ca.privateKeyPkcs8Pem())
            return ca
        }
    }
}
