/*
 * Queues outgoing chat messages (text, files and bot replies), announces each new message to
 * weakly held MessageListeners, and then sends the messages one at a time, favouring the current
 * chat. Files go through UploadWorker jobs on WorkManager. Their WorkInfo LiveData is observed
 * with this object as the LifecycleOwner, and when a job finishes, every message waiting on that
 * file name gets the attachment and is queued. Upload progress and failure are routed to
 * UploadListeners keyed by file name. Registrations made while those listeners are being called
 * are deferred and replayed afterwards. When the device is offline, the message goes back into the
 * cache and a single network-retry job resumes processQueue.
 */
package com.synevik.library

import android.content.Context
import android.util.SparseArray
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.synevik.library.repository.remote.api.BotApi
import com.synevik.library.repository.remote.api.MessageSenderApi
import com.synevik.library.ChatMessage.BotOption
import com.synevik.library.utils.upload_download.UploadWorker
import com.synevik.library.ChatMessage.BotParameters
import java.lang.ref.WeakReference
import java.util.UUID
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

internal class MessageSender(
    val context: Context,
    val api: MessageSenderApi,
    val botApi: BotApi,
    val senderCache: MessageCache = MessageQueue(),
    private val maxFileSize: Int = 16194304,
    private val sender: String = "client",
) : CoroutineScope, LifecycleOwner {
    companion object Holder

    /**
     * Each read builds a fresh SupervisorJob, so coroutines started with launch share no parent
     * job and one failing does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = SupervisorJob() + Dispatchers.Main

    private val lifecycleRegistry = LifecycleRegistry(this)

    /**
     * WeakReference does not override equals, so adding the same listener twice creates two
     * entries, and each entry is notified.
     */
    val listeners = LinkedHashSet<WeakReference<MessageListener>>()
    private var idCounter = 0
    /**
     * When set, processQueue takes this chat's messages before any other chat's.
     */
    private var currentChatId: Int? = null
    private var isSendPaused = false
    /**
     * Non-null while a retry loop is pending; startRetry uses it to keep at most one loop running.
     */
    internal var retryJob: Job? = null

    private val uploadListeners = HashMap<String, MutableList<WeakReference<UploadListener>>>()
    /**
     * Holds one file name per listener id; registering the same id under a second name overwrites
     * the first, so removal only clears the latest name.
     */
    private val listenerIdToFileName = SparseArray<String>()

    /**
     * File messages waiting for their upload to finish, looked up by client id when
     * onWorkInfoChanged completes them.
     */
    private val messagesByClientId = HashMap<String, Message>()
    /**
     * File name to the client ids of messages waiting on that upload; several sends of one name
     * share a single upload.
     */
    private val clientIdsByFileName = HashMap<String?, MutableList<String>>()
    /**
     * Work ids of uploads in flight, by file name; an entry here stops sendFile from starting a
     * second upload of the same name.
     */
    private val workIds = HashMap<String?, UUID>()

    // While listeners are being notified, (un)registrations are deferred until flushPending()
    private var isDispatching = false
    /**
     * Keyed by file name, so if a name is registered twice during one dispatch, only the last
     * listener is kept.
     */
    private val pendingRegistrations = LinkedHashMap<String, WeakReference<UploadListener>>()
    private val pendingUnregistrations = mutableListOf<WeakReference<UploadListener>>()
    /**
     * Completed attachments by original file name, reused so a later send of the same name skips
     * uploading.
     */
    private val uploadedFiles = HashMap<String?, Message.FileAttachment>()

    interface MessageListener {
        fun onMessageSent(message: MessageQuery?) {}
        fun onChatUpdated(chatData: ChatModel) {}
        fun onError(chatId: Int, messageCode: String) {}
        fun onMessagesAdded(data: List<Message>) {}
    }

    interface UploadListener {
        fun getListenerId(): Int
        fun onProgress(fileName: String?, progress: Float)
        fun onFailed(fileName: String?, error: Boolean)
    }

    override fun getLifecycle(): Lifecycle = lifecycleRegistry

    init {
        // Moving to STARTED makes this owner active, which LiveData requires before it delivers
        // WorkInfo updates to observers registered in sendFile.
        lifecycleRegistry.currentState = Lifecycle.State.CREATED
        lifecycleRegistry.currentState = Lifecycle.State.STARTED
    }

    /**
     * Runs only after isDispatching is cleared, so the replayed calls take effect at once instead
     * of being deferred again; listeners already collected are skipped.
     */
    private fun flushPending() {
        pendingRegistrations.forEach { (fileName, weakListener) ->
            weakListener.get()?.let { listener ->
                addUploadListener(fileName, listener)
            }
        }
        pendingRegistrations.clear()

        pendingUnregistrations.forEach { weakListener ->
            weakListener.get()?.let { listener ->
                removeUploadListener(listener)
            }
        }
        pendingUnregistrations.clear()
    }

    fun addUploadListener(
        fileName: String,
        listener: UploadListener,
    ) {
        // Registering while listeners are being called would change uploadListeners during the
        // forEach, so the request is parked until flushPending.
        if (isDispatching) {
            pendingRegistrations[fileName] = WeakReference(listener)
            return
        }

        listenerIdToFileName.put(listener.getListenerId(), fileName)

        val list = uploadListeners.getOrPut(fileName) { mutableListOf() }
        list.add(WeakReference(listener))
    }

    fun removeUploadListener(listener: UploadListener) {
        if (isDispatching) {
            pendingUnregistrations.add(WeakReference(listener))
            return
        }

        val id = listener.getListenerId()
        val fileName = listenerIdToFileName[id]

        // Drops the whole entry once no listener remains, so the map does not keep empty lists for
        // finished files.
        uploadListeners[fileName]?.let { list ->
            list.removeAll(ListenerRemovalFilter(listener))
            if (list.isEmpty()) uploadListeners.remove(fileName)
        }
        listenerIdToFileName.remove(id)
    }

    fun cancelUpload(fileName: String?) {
        val workId = workIds[fileName]
        if (workId != null) {
            WorkManager.getInstance(context).cancelWorkById(workId)
            failUpload(fileName)
        } else {
            Logger.log("HCMessagesSender", "Upload worker not found")
        }
    }

    /** Tells the listeners of [fileName] that its upload ended without a file, and forgets its work. */
    private fun failUpload(fileName: String?) {
        // The flag defers any (un)registration a listener makes from onFailed until the loop is
        // over.
        isDispatching = true
        uploadListeners[fileName]?.forEach { listener ->
            listener.get()?.onFailed(fileName, true)
        }

        // With the work id gone, the next sendFile of this name starts a fresh upload rather than
        // waiting on the failed one.
        workIds.remove(fileName)
        isDispatching = false

        flushPending()
    }

    fun sendUploaded(
        chatId: Int?,
        uuid: UUID,
        prefillMessage: String? = null,
        isRead: Boolean = false,
        departmentId: Int? = null,
        agentId: Int? = null,
    ) {
        // Returns quietly for an unknown uuid; a Pair entry came from putPending's text branch,
        // and an AttachmentMeta entry came from its file branch.
        val data = this.pendingUploads[uuid.toString()] ?: return

        if (data is Pair<*, *>) {
            sendText(
                chatId,
                data.first as String,
                data.second as String?,
                prefillMessage,
                isRead,
                departmentId = departmentId,
                agentId = agentId
            )
        }

        if (data is AttachmentMeta) sendFile(chatId, data)
    }

    fun putPending(
        uuid: String,
        text: String?,
        subject: String?,
        file: AttachmentMeta?,
    ) {
        // If both text and file are given, the file is stored second and replaces the text under
        // the same uuid.
        text?.let {
            this.pendingUploads[uuid] = Pair(it, subject)
        }
        file?.let {
            this.pendingUploads[uuid] = it
        }
    }

    private val pendingUploads = LinkedHashMap<String, Any>()

    fun sendText(
        chatId: Int?,
        text: String?,
        subject: String? = null,
        prefillMessage: String? = null,
        isRead: Boolean = false,
        isHidden: Boolean = false,
        departmentId: Int? = null,
        agentId: Int? = null,
        isEmail: Boolean = false,
    ) {
        text ?: return

        val time = System.currentTimeMillis()
        // Text longer than 5,000 characters is split into several messages, each stamped 10 ms
        // later than the one before to keep their order. For example, 12,000 characters gives
        // chunks of 5,000, 5,000 and 2,000 at time, time+10 and time+20. An empty string gives no
        // chunks, so listeners receive an empty list.
        val messages = text.chunked(5_000)
            .mapIndexed { i, chunk ->
                createMessage(
                    chatId,
                    null,
                    time + i * 10L,
                    chunk,
                    subject = subject,
                    isHidden = isHidden,
                    isRead = isRead,
                    isEmail = isEmail,
                    messageId = prefillMessage,
                    departmentId = departmentId,
                    agentId = agentId,
                )
            }

        // Listeners hear about the messages before any of them is queued for sending.
        listeners.forEach { it.get()?.onMessagesAdded(messages) }
        messages.forEach { enqueueMessage(it) }
    }

    fun sendFile(
        chatId: Int?,
        meta: AttachmentMeta?,
        agentId: Int? = null,
        isHidden: Boolean = false,
        departmentId: Int? = null,
    ) {
        meta ?: return

        // Oversized files are reported to listeners with chatId -1 when no chat is set, and no
        // message is created.
        if (meta.size > maxFileSize) {
            listeners.forEach { weakListener ->
                weakListener.get()?.onError(chatId ?: -1, "error_file_size")
            }
            return
        }

        val message = createMessage(
            chatId,
            null,
            System.currentTimeMillis(),
            null,
            file = meta,
            isHidden = isHidden,
            agentId = agentId,
            departmentId = departmentId,
        )
        listeners.forEach { it.get()?.onMessagesAdded(listOf(message)) }

        messagesByClientId[message.clientId] = message
        // A file with no name is filed under the empty string.
        val fileName = meta.name ?: ""
        clientIdsByFileName
            .getOrPut(fileName) { mutableListOf() }
            .add(message.clientId)

        // There are three cases. A cached upload is attached and sent at once. If no upload is
        // running, one is started and observed. If an upload is already running, the message only
        // waits in clientIdsByFileName until onWorkInfoChanged completes it.
        when {
            uploadedFiles[fileName] != null -> {
                message.file = uploadedFiles[fileName]
                enqueueMessage(message)
            }

            workIds[fileName] == null -> {
                val uuid = UploadWorker.startUpload(context, meta, message.clientId, chatId)
                workIds[fileName] = uuid

                val wi = WorkManager.getInstance(context).getWorkInfoByIdLiveData(uuid)
                // Observing with this owner ties delivery to the lifecycle that init left in
                // STARTED.
                wi.observe(this) { workInfo ->
                    onWorkInfoChanged(workInfo)
                }
            }
        }
    }

    fun sendBot(
        chatId: Int?,
        botParams: BotParameters? = null,
        option: BotOption? = null,
        variableValue: String? = null,
        optionText: String? = null,
        departmentId: Int? = null,
    ) {
        val message = createMessage(
            chatId,
            null,
            System.currentTimeMillis(),
            null,
            botParams = botParams,
            option = option,
            variableValue = variableValue,
            departmentId = departmentId,
        )

        // The visible text falls back from optionText to the option's text, then to the typed
        // variable value.
        message.text = optionText ?: option?.text ?: variableValue
        // The client id uses the option id first, then its text, then the variable value, and is
        // an empty string if none is set.
        message.clientId = option?.id ?: option?.text ?: variableValue ?: ""

        listeners.forEach { it.get()?.onMessagesAdded(listOf(message)) }
        enqueueMessage(message)
    }

    fun processQueue() {
        // Takes one message per call, from the current chat if it has one and otherwise the next
        // in the cache; enqueueMessage calls this once per message it adds.
        val message = senderCache.pollById(currentChatId) ?: senderCache.poll()
        message ?: return

        // When sending cannot happen now, the message returns to the cache and the retry loop will
        // call processQueue again later.
        if (!isOnline() || isSendPaused) {
            senderCache.enqueue(message)
            startRetry()
        } else {
            launch(Dispatchers.Main) {
                sendMessageCoroutine(message)
            }
        }
    }

    private fun resendCurrent() {
        val message = senderCache.pollById(currentChatId)
        message ?: return
        enqueueMessage(message)
    }

    fun addListener(listener: MessageListener) {
        listeners.add(WeakReference(listener))
    }

    fun removeListener(listener: MessageListener) {
        // Also clears entries whose listener has already been collected.
        listeners.removeAll { it.get() == null || it.get() === listener }
    }

    private fun onWorkInfoChanged(workInfo: WorkInfo) {
        val outputData = workInfo.outputData
        val data = outputData.keyValueMap

        // A failed job reports its name under the "fileName" output key, unlike success, which
        // uses "originalFilename".
        if (workInfo.state == WorkInfo.State.FAILED) {
            failUpload(outputData.getString("fileName"))
            return
        }

        // Output data stays empty until the job ends, so an empty map means this update carries
        // progress.
        if (data.isEmpty()) {
            handleProgress(workInfo.progress)
        } else {
            val fileName = outputData.getString("originalFilename")
            val uploadedFile = Message.FileAttachment.FileAttachmentBuilder()
                .withCdnName(outputData.getString("cdnName"))
                .withExtension(outputData.getString("format"))
                .withOriginalFilename(fileName)
                .withSize(outputData.getLong("bytes", 0L))
                .withResourceType(outputData.getString("mimeType"))
                .build()

            // Every message waiting on this name gets the uploaded attachment and is queued, and the
            // finished work is forgotten; the cached entry lets later sends of the same name skip
            // uploading.
            if (fileName != null && uploadedFile != null) {
                uploadedFiles[fileName] = uploadedFile
                workIds.remove(fileName)

                clientIdsByFileName.remove(fileName)?.let { clientIds ->
                    clientIds
                        .map { messagesByClientId.remove(it) }
                        .filterNotNull()
                        .map {
                            it.file = uploadedFile
                            it
                        }
                        .forEach {
                            enqueueMessage(it)
                        }
                }
            }
        }
    }

    private fun handleProgress(data: Data) {
        val fileName = data.getString("fileName")
        val progress = data.getFloat("progress", 0f)

        // Guards uploadListeners against changes made from inside onProgress; flushPending applies
        // them afterwards.
        isDispatching = true

        uploadListeners[fileName]?.forEach { listener ->
            listener.get()?.onProgress(fileName, progress)
        }

        isDispatching = false

        flushPending()
    }

    private fun startRetry() {
        // A loop already pending will pick up this message too, because processQueue re-reads the
        // cache.
        if (retryJob != null) return

        retryJob = launch {
            retryNetwork(
                delayMillis = 0,
                period = 200,
                resetJob = { retryJob = null }
            )
        }
    }

    private fun isOnline(): Boolean = context.isNetworkAvailable()

    /**
     * Returns the counter and then increments it, so the first call returns 0 and the second
     * returns 1.
     */
    fun nextId(): Int {
        val id = idCounter
        idCounter++
        return id
    }

    fun setCurrentChat(chatId: Int) {
        currentChatId = chatId
        // Sends any message waiting for this chat first, then shows listeners the messages still
        // cached for it.
        processQueue()

        val snapshot = senderCache.getByChatId(chatId)
        if (snapshot.isNotEmpty()) {
            listeners.forEach { it.get()?.onMessagesAdded(snapshot) }
        }
    }

    fun hasUploadWork(name: String?): Boolean {
        return workIds[name] != null
    }

    private fun enqueueMessage(message: Message) {
        senderCache.enqueue(message)
        processQueue()
    }

    /**
     * Forgets the message's bookkeeping by its attachment's original file name. Removing the work
     * id lets a later send of that name start a new upload; the WorkManager job itself is not
     * cancelled here.
     */
    fun removeMessage(message: Message) {
        val fileName = message.file?.originalFilename

        messagesByClientId.remove(message.clientId)
        workIds.remove(fileName)
        clientIdsByFileName[fileName]?.let { clientIds ->
            clientIds.removeAll { it == message.clientId }
            if (clientIds.isEmpty()) clientIdsByFileName.remove(fileName)
        }
    }

    private suspend fun retryNetwork(
        delayMillis: Long = 0L,
        period: Long = 0L,
        resetJob: () -> Unit,
    ): Unit = coroutineScope {
        // The callback is given to networkRetry with the start delay and the 200 ms period that
        // startRetry passes in.
        networkRetry(
            delayBeforeCheckInMillis = delayMillis,
            onionMillis = period,
        ) {
            resetJob()
            processQueue()
        }
    }

    private fun createMessage(
        chatId: Int?,
        userId: Int?,
        timestamp: Long,
        text: String?,
        attachments: KnowledgeArticle? = null,
        messageId: String? = null,
        subject: String? = null,
        file: AttachmentMeta? = null,
        isHidden: Boolean = false,
        isRead: Boolean = false,
        isEmail: Boolean = false,
        departmentId: Int? = null,
        agentId: Int? = null,
        botParams: BotParameters? = null,
        option: BotOption? = null,
        variableValue: String? = null,
    ): Message {
        // The local attachment only describes the picked file; onWorkInfoChanged later replaces
        // message.file with the attachment the upload returned.
        val messageFile = file?.let {
            Message.FileAttachment.FileAttachmentBuilder()
                .withExtension(file.extension)
                .withOriginalFilename(file.name)
                .withSize(file.size)
                .withThumbnail(file)
                .withResourceType(file.mimeType)
                .build()
        }

        // A bot query is built only when bot parameters exist and there is either an option or a
        // value. An option selects the option-selection mutation; otherwise the data-collection
        // mutation is used.
        val query = if (botParams != null && (option != null || variableValue != null)) {
            val queryText = if (option != null) "\n" +
                    "      \n" +
                    "      mutation(\$reply: WorkflowOptionSelectionReply!) {\n" +
                    "        optionSelectionReply(reply: \$reply){\n" +
                    "          state\n" +
                    "        }\n" +
                    "      }\n" +
                    "    " else "\n" +
                "      \n" +
                "      mutation(\$reply: WorkflowDataCollectionReply!) {\n" +
                "        dataCollectionReply(reply: \$reply){\n" +
                "          state\n" +
                "        }\n" +
                "      }\n" +
                "    "

            Message.QueryPayload.QueryPayloadBuilder()
                .withQuery(queryText)
                .withReplyId(botParams.step)
                .withValue(variableValue)
                .withOption(option?.id)
                .withWorkflowId(botParams.workflowId)
                .build()
        } else null

        return Message.MessageBuilder()
            .withChatId(chatId)
            .withServerId(messageId?.toIntOrNull())
            .withText(text)
            .withTimestamp(timestamp)
            .withFrom(sender)
            .withInternal(isHidden)
            .withFile(messageFile)
            .withQuery(query)
            .withAgent(departmentId, true)
            .withAttachments(attachments)
            .withSubject(subject)
            .apply {
                // Only when the sender is "agent" is withAgent called a second time, with agentId,
                // after the departmentId call above.
                if (sender == "agent" && agentId != null) {
                    withAgent(agentId, true)
                }
            }
            .build()
    }
}
