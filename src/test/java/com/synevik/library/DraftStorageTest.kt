/*
 * Builds a standalone Koin container holding only the database and repository definitions on
 * Robolectric's application, then calls StorageRepository's draft methods directly inside
 * runBlocking, closing the Room database after each test.
 */
package com.synevik.library

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Unsent drafts (J33) kept per chat in the SDK's Room database, as DatabaseModule and RepositoryModule wire it. */
@RunWith(RobolectricTestRunner::class)
class DraftStorageTest {

    private val koin = koinApplication {
        androidContext(RuntimeEnvironment.getApplication())
        modules(module {
            DatabaseModule.defineBeans(this)
            RepositoryModule(this)
        })
    }.koin

    private val repository = koin.get<StorageRepository>()

    @After
    fun close() = koin.get<com.synevik.library.repository.storage.database.HcSdkDatabase>().close()

    @Test
    fun draftIsSavedReplacedAndDeletedPerChat() = runBlocking {
        repository.saveDraft(7, "first words")
        repository.saveDraft(8, "other chat")
        // A second save for chat 7 replaces its draft, while chat 8 keeps its own.
        repository.saveDraft(7, "second words")

        assertEquals("second words", repository.loadDraft(7)?.text)
        assertEquals("other chat", repository.loadDraft(8)?.text)

        // Deleting chat 7's draft makes loadDraft return null for it and leaves chat 8's
        // untouched.
        repository.deleteDraft(7)
        assertNull(repository.loadDraft(7))
        assertEquals("other chat", repository.loadDraft(8)?.text)
    }
}
