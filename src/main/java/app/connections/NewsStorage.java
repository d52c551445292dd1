/*
 * Stores received news items in a separate SQLite database, db_news, and keeps for each origin and
 * destination pair the highest news id saved so far. One process-wide instance comes from
 * getInstance, and open must run before the other methods do anything: while database is null they
 * return early or hand back an empty Vector. Every method works inside the shared lock object, so
 * calls from different threads run one at a time. close resets the fields so that a later open
 * starts again.
 */
package app.connections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import app.order2.OrderIdent;
import app.taxi.AppSettings;
import app.logging.Logger;
import app.news.NewsItem;

public class NewsStorage {
	
	/**
	 * Guards both dbHelper and database. open, close and every reader and writer take it.
	 */
	volatile Object lock = new Object();
	 
	NewsDatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	static volatile NewsStorage instance;
	
	private NewsStorage() {}

	/**
	 * Creates the single instance lazily. The method is synchronized on the class, so two first
	 * callers cannot build two instances.
	 */
	public final static synchronized NewsStorage getInstance() {
		if (instance == null) {
			instance = new NewsStorage();
		}

		return instance;
	}	
	
	/**
	 * Inserts every item into table_news and writes each new row id back onto its NewsItem, then
	 * folds the batch into table_news_max_idents, all in one transaction. insertOrThrow throws on
	 * a failed row, which skips setTransactionSuccessful, so endTransaction rolls back the whole
	 * batch. A null Vector commits an empty transaction.
	 */
	public void saveNews(Vector news) {
		synchronized(lock) {
			if (database == null) return;
			HashMap<OrderIdent, Integer> newsIdents = new HashMap<OrderIdent, Integer>();			
			database.beginTransaction();
			try {
				if (news != null) {
					long receivedAt = System.currentTimeMillis();
					for (Object object : news) {
						NewsItem newsItem = (NewsItem) object;
						ContentValues cv = new ContentValues();
						OrderIdent newsIdent = newsItem.getIdent();
						
						cv.put("id_org", newsIdent.originId);
						cv.put("id_disp", newsIdent.destinationId);
						cv.put("id_news", newsIdent.routeId); // route_id is news_id to
	
						cv.put("date_time", newsItem.getDateTime());
						cv.put("title", newsItem.getTitle());
						cv.put("content", newsItem.getContent());
						
						cv.put("is_read", newsItem.isRead() ? 1 : 0);
						
						// All items from one call share the same receivedAt value, in
						// milliseconds.
						cv.put("received_at", receivedAt);
						
						// A validUntil of 0 is stored as SQL NULL rather than as 0.
						cv.put("valid_until", newsItem.getValidUntil() == 0 ? null : newsItem.getValidUntil());
						
						long id  = database.insertOrThrow("table_news", null, cv);
						newsItem.setId(id);
						
							
						
						// The key is built with a route id of 0, the same shape the stored-row
						// lookups use, and the map keeps the largest news id per pair. For
						// example, items (3,5,10) and (3,5,12) leave the entry (3,5)->12.
						OrderIdent oi = new OrderIdent(newsIdent.originId, newsIdent.destinationId, 0);
						if (!newsIdents.containsKey(oi) 
								|| (newsIdents.containsKey(oi) && newsIdents.get(oi) < newsIdent.routeId)) {
							newsIdents.put(oi, newsIdent.routeId);
						}
				
					}
				}
				
				// Compares the batch maxima with the stored ones. A pair whose stored id_news_max
				// is lower goes to updateIDs, a pair with no row goes to insertIDs, and an equal
				// or higher stored value is left alone. With stored (3,5)->11 and batch (3,5)->12,
				// one update writes 12.
				if (newsIdents.size() > 0) {
					Cursor cursor = database.query("table_news_max_idents", null, null, null, null, null, null);
					
					// we can have multiple updates!
					Vector insertIDs = new Vector();
					Vector updateIDs = new Vector();
					
					if (cursor == null) {
						cursor.close();
						return;
					}
	
					boolean empty = false;
					try {
						if (!cursor.moveToFirst()) {
							empty = true;
							// insert all
							for (OrderIdent nidnt : newsIdents.keySet()) {
								OrderIdent oi = new OrderIdent(nidnt.originId, nidnt.destinationId, newsIdents.get(nidnt));
								insertIDs.add(oi);
							}
						}						
						if (!empty) {
							// search them
							int columnId = cursor.getColumnIndex("id_org");
							int columnUserId = cursor.getColumnIndex("id_disp");
							int columnUserName = cursor.getColumnIndex("id_news_max");
							// Records every stored pair so the loop after the scan can find the
							// batch pairs that still need a row.
							Set<OrderIdent> storedIdents = new HashSet<OrderIdent>();
				
							do {
								OrderIdent dbIdent = new OrderIdent(cursor.getInt(columnId), cursor.getInt(columnUserId), 0);
								int dbNewsId = cursor.getInt(columnUserName);
								storedIdents.add(dbIdent);
								
								if (newsIdents.containsKey(dbIdent)) {
									if (cursor.getInt(columnUserName) < newsIdents.get(dbIdent)) {
										updateIDs.add(new OrderIdent(dbIdent.originId, dbIdent.destinationId, newsIdents.get(dbIdent))); 
									}
								}
				
				
			          
				
							} while (cursor.moveToNext());
							
							// insert the idents that have no stored row yet
							for (OrderIdent nidnt : newsIdents.keySet()) {
								if (!storedIdents.contains(nidnt)) {
									insertIDs.add(new OrderIdent(nidnt.originId, nidnt.destinationId, newsIdents.get(nidnt)));
								}
							}
						}
					} finally {
					    cursor.close();
				    }	
				
					// One ContentValues object is reused. Each pass overwrites all three keys, and
					// it is cleared before the insert loop.
					ContentValues cv = new ContentValues();
					for (int i = 0; i < updateIDs.size(); i++) {
						OrderIdent dbIdent = (OrderIdent) updateIDs.get(i);
						
						cv.put("id_org", dbIdent.originId);
						cv.put("id_disp", dbIdent.destinationId);
						cv.put("id_news_max", dbIdent.routeId);
						
						// The match uses origin and destination only, so every row for that pair
						// receives the new maximum.
						int count = database.update("table_news_max_idents", cv, 
								"id_org=? and id_disp=?", 
								new String[] {(dbIdent.originId) + "", 
											  (dbIdent.destinationId) + ""});
						if (AppSettings.isLogEnabled()) Logger.debug("Updates: " + count);
					}
					cv.clear();
					for (int i = 0; i < insertIDs.size(); i++) {
						OrderIdent dbIdent = (OrderIdent) insertIDs.get(i);
						
						cv.put("id_org", dbIdent.originId);
						cv.put("id_disp", dbIdent.destinationId);
						cv.put("id_news_max", dbIdent.routeId);
							
						long id = database.insert("table_news_max_idents", null, cv);
						if (AppSettings.isLogEnabled()) Logger.debug("Added: " + id);
					}
					
				}
				
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Deletes the row by its database id. Ids of 0 or below cannot match an autoincrement row, so
	 * those items are skipped, as is a null item.
	 */
	public void deleteNews(NewsItem newsItem) {		
		synchronized(lock) {
			if (database == null || newsItem == null
					|| newsItem.getId() <= 0)
				return;
			database.beginTransaction();
			try {
				database.delete("table_news", "id=?", new String[] {newsItem.getId() + ""});
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	/**
	 * Closes the helper and the database and sets both to null, so later calls do nothing until
	 * open runs again.
	 */
	public void close() {
		synchronized(lock) {
			if (dbHelper != null) 
				dbHelper.close();
			if (database != null)
				database.close();			
			dbHelper = null;
			database = null;
		}
	}
	
	/**
	 * Returns every stored news row as a NewsItem, without filtering on valid_until. An unopened
	 * or empty database gives an empty Vector. An is_read value of 1 maps to true and any other
	 * value to false.
	 */
	public Vector getAllNews() {
		Vector result = new Vector();
		
		synchronized(lock) {
			if (database == null)
				return result;
			
		
			Cursor cursor = database.query("table_news", null, null, null, null, null, null, null);
	
			if (cursor == null) {
				cursor.close();
				return result;
			}
			try {	        
		        if (!cursor.moveToFirst()) {
		        	return result;
		        }
		          
		        int columnId = cursor.getColumnIndex("id_org");
		        int columnUserId = cursor.getColumnIndex("id_disp");
		        int columnUserName = cursor.getColumnIndex("id_news");
		        int columnAppName = cursor.getColumnIndex("title");
		        int columnPackages = cursor.getColumnIndex("content");
		        int columnVersion = cursor.getColumnIndex("date_time");
		        int columnActive = cursor.getColumnIndex("is_read");
		        int columnIdent = cursor.getColumnIndex("id");
		        int columnValidUntil = cursor.getColumnIndex("valid_until");

		        
		        do {
		        	NewsItem anOrderInfo = new NewsItem(
		        			cursor.getInt(columnIdent),
		        			new OrderIdent(cursor.getInt(columnId), cursor.getInt(columnUserId), cursor.getInt(columnUserName)), 
		        	        cursor.getString(columnVersion),
		        	        cursor.getString(columnAppName),
		        	        cursor.getString(columnPackages),
		        	        cursor.getInt(columnActive) == 1 ? true : false, false, cursor.getLong(columnValidUntil));	
		        	result.add(anOrderInfo);					  
		        } while (cursor.moveToNext());				
			} finally {
				cursor.close();
			}
		}
		
		return result;		
	}
	
	/**
	 * Returns one OrderIdent per row of table_news_max_idents. The third field carries the highest
	 * news id stored for that origin and destination.
	 */
	public Vector getMaxIdents() {
		Vector result = new Vector();
		synchronized(lock) {
			if (database == null)
				return result;
	
			String query = "SELECT id_org,id_disp, id_news_max FROM table_news_max_idents";
			Cursor cursor = database.rawQuery(query, null);
			try {
		        if (!cursor.moveToFirst()) {
		        	return result;
		        }
		          
		        int columnId = cursor.getColumnIndex("id_org");
		        int columnUserId = cursor.getColumnIndex("id_disp");
		        int columnUserName = cursor.getColumnIndex("id_news_max");
		        	
		        
		        
		        do {
		        	result.add(new OrderIdent(cursor.getInt(columnId), cursor.getInt(columnUserId), cursor.getInt(columnUserName)));
		        } while (cursor.moveToNext());	
	
			} finally {
				cursor.close();
			}				
		}

		return result;
		
	}

	/**
	 * Opens the database only once. A second call while dbHelper is set does nothing, even with
	 * another Context. getWritableDatabase runs onCreate on first use.
	 */
	public void open(Context context) {
		synchronized(lock) {
			if (dbHelper != null) return;
			dbHelper = new NewsDatabaseHelper(context);
			database = dbHelper.getWritableDatabase();
		}
	}
	
	/**
	 * Schema version 1 with an empty onUpgrade. Raising the version without filling onUpgrade
	 * would leave existing files with the old tables.
	 */
	class NewsDatabaseHelper extends SQLiteOpenHelper {
		
		public NewsDatabaseHelper(Context context) {
			super(context, "db_news", null, 1);
			
		}
	
		@Override
		public void onCreate(SQLiteDatabase db) {
			if (AppSettings.isLogEnabled()) Logger.info("--- onCreate database for NewsStorage---");		
			
			db.execSQL("create table table_news_max_idents (id integer  primary key autoincrement"
							+ ",id_org integer"
							+ ",id_disp integer"
							+ ",id_news_max integer"
							+ ");");
	
			
			db.execSQL("create table table_news (id integer  primary key autoincrement"
							+ ",id_org integer"
							+ ",id_disp integer"
				            + ",id_news integer"
							+ ",date_time text"
							+ ",title text"
							+ ",content text"
							+ ",is_read integer"
							+ ",received_at integer"
							+ ",valid_until integer"
					+ ");");
	                  
	
		}
	
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
	}	
	
	
	
}
