package com.synevik.library.repository.storage.database

import android.content.Context
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.synevik.library.RatingHistoryDao
import com.synevik.library.DraftMessageDao
import com.synevik.library.DraftMessageDaoImpl
import com.synevik.library.RatingHistoryDaoImpl

/**
 * The SDK's Room database: unsent drafts and the ratings given to articles.
 */
internal abstract class HcSdkDatabase : RoomDatabase() {
    abstract fun draftMessageDao(): DraftMessageDao
    abstract fun ratingHistoryDao(): RatingHistoryDao

    companion object {
        private const val NAME = "hc_sdk.db"
        const val VERSION = 1

        fun create(context: Context, useInMemoryDatabase: Boolean): HcSdkDatabase {
            val builder = if (useInMemoryDatabase) {
                Room.inMemoryDatabaseBuilder(context, HcSdkDatabase::class.java)
            } else {
                Room.databaseBuilder(context, HcSdkDatabase::class.java, NAME)
            }
            return builder.fallbackToDestructiveMigration().build()
        }
    }
}

/**
 * What Room's annotation processor would generate for HcSdkDatabase; Room finds it by this name.
 */
@Suppress("ClassName")
internal class HcSdkDatabase_Impl : HcSdkDatabase() {
    private val drafts by lazy { DraftMessageDaoImpl(this) }
    private val ratings by lazy { RatingHistoryDaoImpl(this) }

    override fun draftMessageDao(): DraftMessageDao = drafts
    override fun ratingHistoryDao(): RatingHistoryDao = ratings

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(VERSION) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `DDraftMessage` (`chatId` INTEGER NOT NULL, `text` TEXT, `timestamp` INTEGER NOT NULL, PRIMARY KEY(`chatId`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `DRatingHistory` (`id` INTEGER NOT NULL, `article` INTEGER NOT NULL, `type` INTEGER NOT NULL, `customer` INTEGER NOT NULL, PRIMARY KEY(`id`))")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `DDraftMessage`")
                db.execSQL("DROP TABLE IF EXISTS `DRatingHistory`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) = Unit

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase) = RoomOpenHelper.ValidationResult(true, null)
        }, IDENTITY, IDENTITY)
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker() = InvalidationTracker(this, "DDraftMessage", "DRatingHistory")

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        db.execSQL("DELETE FROM `DDraftMessage`")
        db.execSQL("DELETE FROM `DRatingHistory`")
    }

    private companion object {
        const val IDENTITY = "hc_sdk_database_1"
    }
}
