/*
 * Implements RatingHistoryDao with Room, storing RatingHistory rows in the DRatingHistory table.
 * It offers one write and two lookups, each taking a Continuation. Each method wraps its database
 * work in a Callable handed to CoroutinesRoom.execute, which runs it as a coroutine and resumes
 * the continuation with the result. Writes go through one insertion adapter built in the
 * constructor and shared by every insert. Reads acquire a pooled query, bind article and customer,
 * and map the first row, or return null when no row matches.
 */
package com.synevik.library;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class RatingHistoryDaoImpl implements RatingHistoryDao {
  private final RoomDatabase __db;

  /**
   * Holds the compiled insert for RatingHistory. Because it uses INSERT OR REPLACE, a uniqueness
   * conflict replaces the stored row instead of making the insert fail.
   */
  private final EntityInsertionAdapter<RatingHistory> __insertionAdapterOfRatingHistory;

  public RatingHistoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRatingHistory = new EntityInsertionAdapter<RatingHistory>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `DRatingHistory` (`id`,`article`,`type`,`customer`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RatingHistory value) {
        // Placeholders are 1-based and follow the column order in the INSERT text: id, article,
        // type, customer. Each value is bound as a long.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getArticle());
        stmt.bindLong(3, value.getType());
        stmt.bindLong(4, value.getCustomer());
      }
    };
    new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM DRatingHistory  WHERE customer = ?";
        return _query;
      }
    };
  }

  @Override
  public Object insert(final RatingHistory ratingHistory,
      Continuation<? super Unit> continuation) {
    // The true flag tells Room this block runs in a transaction, so it is sent to Room's
    // transaction executor.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfRatingHistory.insert(ratingHistory);
          // Marking success before endTransaction commits the insert. If insert throws, this line
          // is skipped and endTransaction in the finally block rolls the transaction back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object findIdByArticleAndCustomer(final int article, final int customer,
      Continuation<? super Integer> continuation) {
    final String _sql = "SELECT id FROM DRatingHistory WHERE article = ? AND customer = ? LIMIT 1";
    // acquire hands out a pooled statement sized for two arguments. It must be returned with
    // release, which the finally block does after closing the cursor.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, article);
    _argIndex = 2;
    _statement.bindLong(_argIndex, customer);
    // The cancellation signal lets Room stop the query when the calling coroutine is cancelled.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final Integer _result;
          // There are three outcomes. No matching row gives null, and a row whose id is SQL NULL
          // also gives null. Otherwise the int id is returned: for example, a stored row with
          // article 7, customer 3 and id 12 returns 12. LIMIT 1 keeps it to one row even when
          // several match.
          if(_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public Object findByArticleAndCustomer(final int article, final int customer,
      Continuation<? super RatingHistory> continuation) {
    final String _sql = "SELECT * FROM DRatingHistory WHERE article = ? AND customer = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, article);
    _argIndex = 2;
    _statement.bindLong(_argIndex, customer);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<RatingHistory>() {
      @Override
      public RatingHistory call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are resolved by name because SELECT * gives no fixed order in the query
          // text. A missing column throws IllegalArgumentException before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfArticle = CursorUtil.getColumnIndexOrThrow(_cursor, "article");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCustomer = CursorUtil.getColumnIndexOrThrow(_cursor, "customer");
          final RatingHistory _result;
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final int _tmpArticle;
            _tmpArticle = _cursor.getInt(_cursorIndexOfArticle);
            final int _tmpType;
            _tmpType = _cursor.getInt(_cursorIndexOfType);
            final int _tmpCustomer;
            _tmpCustomer = _cursor.getInt(_cursorIndexOfCustomer);
            // Builds the entity in constructor order: id, article, type, customer. When no row
            // matches, the result is null instead, so callers must handle a missing entry.
            _result = new RatingHistory(_tmpId,_tmpArticle,_tmpType,_tmpCustomer);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  /**
   * Room asks for the type converters this DAO depends on. The list is empty because every column
   * is read and bound as a plain integer.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
