/*
 * Stores and reads chat drafts in the DDraftMessage table, one row per chatId. Insert and delete
 * are suspending calls that go through CoroutinesRoom.execute, and each wraps a prepared adapter
 * statement in a write transaction. fetchRating reads the draft for one chatId, and
 * getRatingLiveData watches the single newest draft by timestamp. Both readers map the chatId,
 * text and timestamp columns into a DraftMessage and return null when no row matches. The adapters
 * built once in the constructor hold the SQL and the bind order that every insert and delete
 * reuses.
 */
package com.synevik.library;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.lifecycle.LiveData;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DraftMessageDaoImpl implements DraftMessageDao {
  // Database that every statement, transaction and LiveData in this class runs against; the
  // adapters below are bound to it as well.
  private final RoomDatabase __db;

  // Its statement uses INSERT OR REPLACE, so on a constraint conflict the existing row is replaced
  // instead of the insert failing.
  private final EntityInsertionAdapter<DraftMessage> __insertionAdapterOfDraftMessage;

  // Matches on chatId only, so the text and timestamp of the message passed to delete play no part
  // in choosing the row.
  private final EntityDeletionOrUpdateAdapter<DraftMessage> __deletionAdapterOfDraftMessage;

  public DraftMessageDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDraftMessage = new EntityInsertionAdapter<DraftMessage>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DDraftMessage` (`chatId`,`text`,`timestamp`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftMessage value) {
        // Placeholder positions 1 to 3 must follow the column order written in createQuery;
        // swapping them would store values in the wrong columns.
        stmt.bindLong(1, value.getChatId());
        // A draft may have no text; it is stored as SQL NULL, and both readers map NULL back to a
        // null text.
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        stmt.bindLong(3, value.getTimestamp());
      }
    };
    this.__deletionAdapterOfDraftMessage = new EntityDeletionOrUpdateAdapter<DraftMessage>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DDraftMessage` WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftMessage value) {
        stmt.bindLong(1, value.getChatId());
      }
    };
    new EntityDeletionOrUpdateAdapter<DraftMessage>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `DDraftMessage` SET `chatId` = ?,`text` = ?,`timestamp` = ? WHERE `chatId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DraftMessage value) {
        stmt.bindLong(1, value.getChatId());
        if (value.getText() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getText());
        }
        stmt.bindLong(3, value.getTimestamp());
        stmt.bindLong(4, value.getChatId());
      }
    };
  }

  @Override
  public Object insert(final DraftMessage message, Continuation<? super Unit> continuation) {
    // The true flag marks this work as transactional, so Room runs it on its transaction executor
    // and the suspending call resumes with Unit when it commits.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // setTransactionSuccessful is reached only if the insert returns normally; if the insert
        // throws, endTransaction in finally rolls the write back and the exception reaches the
        // caller.
        __db.beginTransaction();
        try {
          __insertionAdapterOfDraftMessage.insert(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object delete(final DraftMessage message, Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Binds the message's chatId and runs the delete; a chatId with no stored row changes
          // nothing and still completes normally.
          __deletionAdapterOfDraftMessage.handle(message);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object fetchRating(int chatId, Continuation<? super DraftMessage> continuation) {
    final String _sql = "SELECT * FROM DDraftMessage WHERE chatId = ? LIMIT 1";
    // Takes a pooled query with one argument slot, filled with chatId just below; the finally
    // block releases it back to the pool after the single read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, chatId);
    // Passing this signal to execute lets cancelling the calling coroutine cancel the pending
    // query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<DraftMessage>() {
      @Override
      public DraftMessage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are found by name, so the order SELECT * returns them in does not matter; a
          // column missing from the table throws here.
          final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final DraftMessage _result;
          // LIMIT 1 leaves at most one row; an empty cursor yields null, which is how callers
          // learn that a chat has no draft.
          if(_cursor.moveToFirst()) {
            final int _tmpChatId;
            _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result = new DraftMessage(_tmpChatId,_tmpText,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Runs on every path, including a failed read, so neither the cursor nor the pooled
          // statement leaks.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public LiveData<DraftMessage> getRatingLiveData() {
    // Picks the newest draft across all chats; for example, drafts with timestamps 100 and 250
    // yield the one at 250.
    final String _sql = "SELECT * FROM DDraftMessage ORDER BY timestamp DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The LiveData reruns the callable whenever DDraftMessage is invalidated by a write, so
    // observers get the new newest draft, or null once the table is empty.
    return __db.getInvalidationTracker().createLiveData(new String[]{"DDraftMessage"}, false, new Callable<DraftMessage>() {
      @Override
      public DraftMessage call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfChatId = CursorUtil.getColumnIndexOrThrow(_cursor, "chatId");
          final int _cursorIndexOfText = CursorUtil.getColumnIndexOrThrow(_cursor, "text");
          final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
          final DraftMessage _result;
          if(_cursor.moveToFirst()) {
            final int _tmpChatId;
            _tmpChatId = _cursor.getInt(_cursorIndexOfChatId);
            final String _tmpText;
            if (_cursor.isNull(_cursorIndexOfText)) {
              _tmpText = null;
            } else {
              _tmpText = _cursor.getString(_cursorIndexOfText);
            }
            final long _tmpTimestamp;
            _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
            _result = new DraftMessage(_tmpChatId,_tmpText,_tmpTimestamp);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here, because the same statement is reused on every rerun;
          // it is released in finalize instead.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are needed, since every column maps to a plain int, long or String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
