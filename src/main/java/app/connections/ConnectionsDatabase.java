/*
 * Keeps server connection records (ServerInfo) in a local SQLite table behind a lazily created
 * singleton. open(Context) must run first to create the helper and the writable database; before
 * that and after close(), each method returns without touching storage, and getConnections returns
 * an empty Vector. Every public method except getInstance works under one shared lock. Each write
 * runs in its own transaction, and rows are matched by their orgId and dispatcherId pair. The
 * nested helper creates the table on first use and drops and recreates it on upgrade, so cached
 * rows are lost when the schema version changes.
 */
package app.connections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import app.connection.ServerInfo;

import app.geo.GeoPoint2;

import org.json.JSONException;

import util.StringUtils;

import app.taxi.AppSettings;

import app.logging.Logger;

public class ConnectionsDatabase {

  /**
   * Created on the first getInstance call; the static synchronized method keeps two threads from
   * each creating one.
   */
  static volatile ConnectionsDatabase instance = null;
  /**
   * Guards helper, database and context, so open and close cannot interleave with a query or a
   * transaction.
   */
  volatile Object lock = new Object();

  ConnectionsDbHelper helper;
  /**
   * Set by open and used only for AppSettings.isLoggingEnabled checks.
   */
  Context         context;
  // data
  SQLiteDatabase database;

  private ConnectionsDatabase() {
  }

  public static final synchronized ConnectionsDatabase getInstance() {
    if (instance == null) {
      instance = new ConnectionsDatabase();
    }
    return instance;
  }

  /**
   * Replaces any stored row for the same orgId and dispatcherId pair by deleting and then
   * inserting in one transaction. A JSONException from serializing extra is thrown before
   * setTransactionSuccessful, so the delete is rolled back and the exception is only logged.
   */
  public void addConnection(ServerInfo connection) {
    try {
      synchronized (lock) {
        if (null == database)
          return;
        // Checked before the transaction starts, so a blank address leaves existing rows
        // untouched.
        if (StringUtils.isBlank(connection.address))
          return; // nothing to store without an address
        database.beginTransaction();
        try {
          // Selection args are strings, so orgId 7 and dispatcherId 3 become "7" and "3" for the
          // two placeholders.
          int rows = database.delete("table_connections", "id_org=? and id_disp=?", new String[]{
              String.valueOf(connection.orgId), String.valueOf(connection.dispatcherId)
          });
          if (AppSettings.isLoggingEnabled(context))
            Logger.debug(String.format("--- removed " + rows + " old connection from Connections (id_org=%d, id_disp=%d) before add---", connection.orgId, connection.dispatcherId));
          ContentValues data = new ContentValues();
          data.put("id_org", connection.orgId);
          data.put("id_disp", connection.dispatcherId);
          data.put("address", connection.address);
          data.put("lat", connection.getCoords().latitude);
          data.put("lon", connection.getCoords().longitude);
          data.put("radius_meters", connection.getRadiusMeters());
          // Stored as cached_timestamp; getConnections passes it back into the ServerInfo
          // constructor.
          data.put("cached_timestamp", connection.getCreatedTime());
          data.put("bonuses_factor", connection.getBonusesFactor());
          data.put("addr_search_mode", connection.getAddressSearchMode());
          data.put("url_about", connection.getAboutUrl());
          data.put("url_become_driver", connection.getBecomeDriverUrl());
          // An empty string marks an unset extra; getConnections treats a blank value as no extra.
          data.put("extra_params", connection.isExtraSet() ? connection.getExtra().toJson() : "");
          // insertOrThrow throws on failure, so setTransactionSuccessful is skipped,
          // endTransaction rolls back the delete as well, and the exception reaches the caller.
          long lid = database.insertOrThrow("table_connections", null, data);
          if (AppSettings.isLoggingEnabled(context))
            Logger.debug(String.format("--- added id=" + lid + " connection to Connections (id_org=%d, id_disp=%d)---", connection.orgId, connection.dispatcherId));
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
        }
      }
    } catch (JSONException ex) {
      Logger.error(ex);
    }
  }

  /**
   * Deletes every row but keeps the table and the open database.
   */
  public void clearConnections() {
    synchronized (lock) {
      if (null == database)
        return;
      database.beginTransaction();
      try {
        int rows = database.delete("table_connections", null, null);
        if (AppSettings.isLoggingEnabled(context))
          Logger.debug("--- removed " + rows + " old connections from Connections---");
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * Nulls both fields after closing them, so later calls return early and a new open call can
   * recreate the helper.
   */
  public void close() {
    synchronized (lock) {
      if (null != helper)
        helper.close();
      if (null != database)
        database.close();
      helper = null;
      database = null;
    }
  }

  /**
   * Rows whose extra_params text fails to parse are logged and left out of the result, because
   * res.add follows setExtra inside the same try.
   */
  public Vector getConnections() {
    Vector res = new Vector();
    synchronized (lock) {
      if (null == database)
        return res;
      Cursor cursor = database.query("table_connections", null, null, null, null, null, null, null);
      try {
        if (null != cursor && cursor.moveToFirst()) {
          // Column indices are looked up once before the loop and reused for every row.
          int regionIdIdx = cursor.getColumnIndex("id_org");
          int cityIdIdx = cursor.getColumnIndex("id_disp");
          int addrIdx = cursor.getColumnIndex("address");
          int latIdx = cursor.getColumnIndex("lat");
          int lonIdx = cursor.getColumnIndex("lon");
          int radIdx = cursor.getColumnIndex("radius_meters");
          cursor.getColumnIndex("valid_until");
          int cachedIdx = cursor.getColumnIndex("cached_timestamp");
          int bonusFacIdx = cursor.getColumnIndex("bonuses_factor");
          int addrSearchModeIdx = cursor.getColumnIndex("addr_search_mode");
          int extraParamsIdx = cursor.getColumnIndex("extra_params");
          int urlAboutIdx = cursor.getColumnIndex("url_about");
          int urlBecomeDriverIdx = cursor.getColumnIndex("url_become_driver");
          do {
            // Arguments follow the constructor's order: org id, dispatcher id, address,
            // coordinates, radius, cached timestamp, bonuses factor, matching what addConnection
            // writes.
            ServerInfo connection = new ServerInfo( cursor.getInt(regionIdIdx), cursor.getInt(cityIdIdx), cursor.getString(addrIdx),
                new GeoPoint2( cursor.getDouble(latIdx), cursor.getDouble(lonIdx) ), cursor.getInt(radIdx), cursor.getLong(cachedIdx), cursor.getDouble(bonusFacIdx) );
            connection.setAddressSearchMode( cursor.getInt(addrSearchModeIdx) );
            connection.setAboutUrl( cursor.getString(urlAboutIdx) );
            connection.setBecomeDriverUrl( cursor.getString(urlBecomeDriverIdx) );
            String extra = cursor.getString(extraParamsIdx);
            try {
              if (!StringUtils.isBlank(extra))
                connection.setExtra( new ServerInfo.ExtraParams(extra) );
              res.add(connection);
            }
            catch (JSONException ex) {
              Logger.error(ex);
            }
          } while (cursor.moveToNext());
        }
      } finally {
        cursor.close();
      }
    }
    return res;
  }

  /**
   * Does nothing while a helper exists, so repeated calls keep the first context.
   * getWritableDatabase may run the helper's onCreate or onUpgrade.
   */
  public void open(Context ctx) {
    synchronized (lock) {
      if (null != helper)
        return;
      context = ctx;
      helper = new ConnectionsDbHelper(context);
      database = helper.getWritableDatabase();
    }
  }

  /**
   * Removes all rows for the orgId and dispatcherId pair; a missing pair just deletes zero rows.
   */
  public void removeConnection(ServerInfo connection) {
    synchronized (lock) {
      if (null == database)
        return;
      database.beginTransaction();
      try {
        int rows = database.delete("table_connections", "id_org=? and id_disp=?", new String[]{
            String.valueOf(connection.orgId), String.valueOf(connection.dispatcherId)
        });
        if (AppSettings.isLoggingEnabled(context))
          Logger.debug(String.format("--- removed " + rows + " old connection from Connections (id_org=%d, id_disp=%d)---", connection.orgId, connection.dispatcherId));
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * Swaps the whole table in one transaction. Entries with a blank address or an extra that fails
   * to serialize are skipped while the rest are committed. An insert failure propagates and rolls
   * back everything, including the delete.
   */
  public void replaceConnections(Vector connections) {
    synchronized (lock) {
      if (null == database)
        return;
      database.beginTransaction();
      try {
        int rows = database.delete("table_connections", null, null);
        if (AppSettings.isLoggingEnabled(context))
          Logger.debug("--- removed " + rows + " old connections from Connections---");
        for (int i = 0; i < connections.size(); ++i) {
          ServerInfo connection = (ServerInfo) connections.elementAt(i);
          if (StringUtils.isBlank(connection.address))
            continue; // nothing to store without an address
          try {
            ContentValues data = new ContentValues();
            data.put("id_org", connection.orgId);
            data.put("id_disp", connection.dispatcherId);
            data.put("address", connection.address);
            data.put("lat", connection.getCoords().latitude);
            data.put("lon", connection.getCoords().longitude);
            data.put("radius_meters", connection.getRadiusMeters());
            data.put("cached_timestamp", connection.getCreatedTime());
            data.put("bonuses_factor", connection.getBonusesFactor());
            data.put("addr_search_mode", connection.getAddressSearchMode());
            data.put("url_about", connection.getAboutUrl());
            data.put("url_become_driver", connection.getBecomeDriverUrl());
            data.put("extra_params", connection.isExtraSet() ? connection.getExtra().toJson() : "");
            database.insertOrThrow("table_connections", null, data);
          } catch (JSONException ex) {
            Logger.error(ex);
          }
        }
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    }
  }

  /**
   * Updates only the extra_params column of rows matching the pair. When no row matches, the count
   * is zero and nothing is inserted.
   */
  public void updateExtraParams(ServerInfo connection) {
    try {
      synchronized (lock) {
        if (null == database)
          return;
        database.beginTransaction();
        try {
          ContentValues data = new ContentValues();
          data.put("extra_params", connection.isExtraSet() ? connection.getExtra().toJson() : "");
          int rows = database.update("table_connections", data, "id_org=? and id_disp=?", new String[]{
              String.valueOf(connection.orgId), String.valueOf(connection.dispatcherId)
          });
          if (AppSettings.isLoggingEnabled(context))
            Logger.debug(String.format("--- updated " + rows + " connection extra_params from Connections (id_org=%d, id_disp=%d)---", connection.orgId, connection.dispatcherId));
          database.setTransactionSuccessful();
        } finally {
          database.endTransaction();
        }
      }
    } catch (JSONException ex) {
      Logger.error(ex);
    }
  }

  class ConnectionsDbHelper extends SQLiteOpenHelper {

    public ConnectionsDbHelper(Context context) {
      // Raising the version number makes the framework call onUpgrade on existing databases.
      super(context, "db_connections", null, 5);
    }

    void createTable(SQLiteDatabase db) {
      db.execSQL("create table table_connections (" +
              "id integer  primary key autoincrement," +
              "id_org integer," +
              "id_disp integer," +
              "addr_search_mode integer," +
              "valid_until integer," +
              "address text," +
              "lat real," +
              "lon real," +
              "bonuses_factor real," +
              "radius_meters integer," +
              "cached_timestamp integer," +
              "extra_params text," +
              "url_about text," +
              "url_become_driver text" +
              ");");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      if (AppSettings.isLoggingEnabled(context))
        Logger.debug("--- onCreate database for Connections---");
      createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Each branch drops and recreates the table, discarding cached connections. Because this
      // helper always passes version 5, an upgrade from it lands in the last branch, which uses
      // the current createTable schema.
      if ((oldVersion == 1) && (newVersion == 2)) {
        db.beginTransaction();
        try {
          try {
            // The drop has its own try, so a missing table is logged and creation still runs
            // within the transaction.
            db.execSQL("drop table table_connections");
          } catch (Exception ex) {
            Logger.error(ex);
          }
          db.execSQL("create table table_connections (" +
                  "id integer  primary key autoincrement," +
                  "id_org integer," +
                  "id_disp integer," +
                  "valid_until integer," +
                  "address text," +
                  "lat real," +
                  "lon real," +
                  "bonuses_factor real," +
                  "radius_meters integer," +
                  "cached_timestamp integer" +
                  ");");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      } else if (newVersion == 3) {
        db.beginTransaction();
        try {
          try {
            db.execSQL("drop table table_connections");
          } catch (Exception ex) {
            Logger.error(ex);
          }
          db.execSQL("create table table_connections (" +
                  "id integer  primary key autoincrement," +
                  "id_org integer," +
                  "id_disp integer," +
                  "addr_search_mode integer," +
                  "valid_until integer," +
                  "address text," +
                  "lat real," +
                  "lon real," +
                  "bonuses_factor real," +
                  "radius_meters integer," +
                  "cached_timestamp integer" +
                  ");");
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      } else if (newVersion == 4) {
        db.beginTransaction();
        try {
          try {
            db.execSQL("drop table table_connections");
          } catch (Exception ex) {
            Logger.error(ex);
          }
          createTable(db);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      } else if (newVersion == 5) {
        db.beginTransaction();
        try {
          try {
            db.execSQL("drop table table_connections");
          } catch (Exception ex) {
            Logger.error(ex);
          }
          createTable(db);
          db.setTransactionSuccessful();
        } finally {
          db.endTransaction();
        }
      }
    }
  }
}
