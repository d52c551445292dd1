/*
 * Keeps orders on the device in an SQLite database named orders_cache. Each order's JSON is stored
 * with its state code, type and address summary, and two side tables hold per-order price lists
 * and bonus records. init must run before getInstance returns anything but null. Order reads go
 * through an in-memory Vector of parsed orders that collectOrders fills and that each write to
 * orders_info discards, so the next read reloads. Two monitors are in use: the SQLiteDatabase
 * object guards database work and lock guards the cache. collectOrders takes database then lock,
 * and the other methods release database before taking lock.
 */
package app.connections;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import app.order2.Order;
import app.order2.Order2;
import app.order2.OrderIdent;
import app.order2.OrderNotifications;
import app.fragments.TripState;
import app.taxi.AppSettings;
import app.taxi.Place;
import app.logging.Logger;
import pricing.PriceList;
import util.StringUtils;

public class OrderStorage extends SQLiteOpenHelper {
	
	Context context;
	
	SQLiteDatabase database;
	
	Object lock = new Object();
	/**
	 * Holds the parsed rows of orders_info, or null when they must be reloaded. A null cache also
	 * makes getOrder read the table directly.
	 */
	Vector cache = null;
	
	static volatile OrderStorage instance;
	
	private OrderStorage(Context context){		
		super(context, "orders_cache", null, 2);
		this.context = context;
		// Opening the database here runs onCreate or onUpgrade during construction, so init does
		// disk work on the calling thread.
		database = this.getWritableDatabase();
	}
	
	public static void init(Context context){
		// Each call builds a new helper and replaces the instance. The previous helper is not
		// closed here.
		instance = new OrderStorage(context);
	}
	
	public final static synchronized OrderStorage getInstance() {
		return instance;
	}	
		
	/**
	 * Reads every row of orders_info without a WHERE clause and returns the first whose ident
	 * matches, parsed by its order_type. With checkActive, a match that OrderNotifications reports
	 * as inactive gives null instead of continuing the scan.
	 */
	private Order loadOrder(boolean checkActive, OrderIdent ident) {
		synchronized(database) {
			String query = "SELECT ident, state, short_description, content, hash, order_type FROM orders_info";
			Cursor cursor = database.rawQuery(query, null);
			if (cursor == null) {
				cursor.close();
				return null;
			}
	
			try {
		        if (!cursor.moveToFirst()) {
		        	return null;
		        }
		          
		        int columnIdent = cursor.getColumnIndex("ident");
		        int columnState = cursor.getColumnIndex("state");
		        int columnDescription = cursor.getColumnIndex("order_type");
		        int columnCreatedAt = cursor.getColumnIndex("short_description");
		        int columnDepartureDate = cursor.getColumnIndex("content");
		        int columnArrivalDate = cursor.getColumnIndex("hash");
		        
		        
		        
		        
		        do {
		        	
		        	OrderIdent id = OrderIdent.parse(cursor.getString(columnIdent));
		        	TripState state = OrderNotifications.stateFromCode(cursor.getInt(columnState));
					int rank = cursor.getInt(columnDescription);

					if (id.matches(ident)) {
						Order result = parseOrder(rank, cursor.getString(columnDepartureDate));
						
						if (checkActive) {
							if (!OrderNotifications.isActive(result)) {
								return null;
							}
						}
						
						
				        return result;
					}
		        	
		        } while (cursor.moveToNext());	
			} finally {
				cursor.close();
			}
			
		}
		return null;
	}	
	
	
	/**
	 * With onlyFinished, only rows with state code 6 or 7 (completed, cancelled) are removed. The
	 * cache is dropped afterwards so the next read reloads from the table.
	 */
	public void clearOrders(boolean onlyFinished) {
		synchronized(database) {
			database.beginTransaction();
		
			try {
				if (onlyFinished) {
					database.delete("orders_info", "state=? or state=? or state=? or state=?", 
							new String[]{"6", "7", "6", "7"} 
					);
				} else {
					database.delete("orders_info", null, null);
				}
				
				
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}

		}
			
		// The cache is cleared only after the database monitor is released, which keeps the
		// database-then-lock order.
		synchronized (lock) {			
			cache = null;
		}
	}

	/**
	 * order_type selects the class: 0 builds an Order and 1 builds an Order2. Any other value, or
	 * malformed JSON, gives null, and collectOrders skips null results.
	 */
	Order parseOrder(int rank, String content) {
		switch (rank) {
		case 0:
			try {
				JSONObject json = new JSONObject(content);
				return new Order(json);
			} catch (JSONException e) {
				Logger.error(e);
				return null;
			}
		case 1:
			try {
				JSONObject json = new JSONObject(content);
				return new Order2(json);
			} catch (JSONException e) {
				Logger.error(e);
				return null;
			}
		default:
			return null;
		}		
	}
	
	/**
	 * Reads the stored price list for one ident from orders_info_cp and looks only at the first
	 * matching row. Blank content, or JSON that PriceList rejects, both end in null.
	 */
	public final PriceList getOrderContent(OrderIdent ident) {
		if (ident == null) 
			return null;
		
		synchronized(database) {
			String query = "SELECT ident, content, hash FROM orders_info_cp WHERE ident=?";
			Cursor cursor = database.rawQuery(query, new String[]{ident.toString()});
			if (cursor == null) {
				cursor.close();
				return null;
			}
	
			try {
		        if (!cursor.moveToFirst()) 				
		        	return null;
		          
		        int columnIdent = cursor.getColumnIndex("ident");
		        int columnContent = cursor.getColumnIndex("content");
		        int columnHash = cursor.getColumnIndex("hash");
		        
		        do {
		        	OrderIdent id = OrderIdent.parse(cursor.getString(columnIdent));
		        	String content = cursor.getString(columnContent);

		        	if (StringUtils.isBlank(content))
		        		return null;
		        	
		        	try {
		        		return new PriceList(content);
		        	} catch (JSONException e) {
						Logger.error(e);
					}
		        
		        	break;
		        } while (cursor.moveToNext());	
			} finally {
				cursor.close();
			}
			
		}
		
		return null;
	}	
	
	
	/**
	 * When the cache is loaded it answers on its own, so an order missing from it is reported
	 * absent without reading the table. Otherwise loadOrder reads the table. In both paths
	 * excludeLock turns an inactive match into null.
	 */
	public Order getOrder(OrderIdent orderIdent, boolean excludeLock) {
		synchronized(lock) {
			if (cache != null) {
				for (Order info : (Vector<Order>)cache) {
					if (info.getIdent().matches(orderIdent)) {
						if (excludeLock) {
							if (!OrderNotifications.isActive(info))
								return null;
						}
						return info;
					}
				}
				return null;
			}
		}	
		
		return loadOrder(excludeLock, orderIdent);
	}
	
	/**
	 * true returns only active orders and false returns only inactive ones.
	 */
	public Vector getOrders(boolean onlyActive) {
		return collectOrders(onlyActive, !onlyActive);
	}
	
	/**
	 * Fills the cache on first use and then filters it, so orders_info is parsed once per
	 * invalidation. Passing both flags returns every cached order, and passing neither returns an
	 * empty Vector. An empty table returns before the cache is set, so the next call queries the
	 * table again.
	 */
	public Vector collectOrders(boolean active, boolean finished){
		Vector result = new Vector();
		if (database == null)
			return result;
		
		synchronized(database) {
			synchronized(lock) {
			if (cache == null) {
			
			String query = "SELECT ident, state, short_description, content, hash, order_type FROM orders_info";
			Cursor cursor = database.rawQuery(query, null);
			if (cursor == null) {
				cursor.close();
				return result;
			}
	
			try {
		        if (!cursor.moveToFirst()) {
		        	return result;
		        }
		          
		        int columnIdent = cursor.getColumnIndex("ident");
		        int columnState = cursor.getColumnIndex("state");
		        int columnDescription = cursor.getColumnIndex("order_type");
		        int columnCreatedAt = cursor.getColumnIndex("short_description");
		        int columnArrivalDate = cursor.getColumnIndex("hash");
		        int columnDepartureDate = cursor.getColumnIndex("content");
		        
		        
		        do {
		        	
		        	TripState state = OrderNotifications.stateFromCode(cursor.getInt(columnState));
					int rank = cursor.getInt(columnDescription);
					
					if (cache == null) 
						cache = new Vector();

					Order info = parseOrder(rank, cursor.getString(columnDepartureDate));

					if (info != null)
						cache.add(info);
		        	
		        } while (cursor.moveToNext());	
			} finally {
				cursor.close();
			}
			}
		
		if (cache == null)
			return result;
		for (Order info : (Vector<Order>)cache) {
			if (active) {
				if (OrderNotifications.isActive(info)) {
					result.add(info);
				}
			}
			if (finished) {
				if (!OrderNotifications.isActive(info)) {
					result.add(info);
				}
			}
		}
		
		return result;
		   }
		}
	}
	
	
	/**
	 * Replaces the bonus record for ident. Deleting first, inside the same transaction, leaves
	 * this method at most one row per ident. insert returns -1 on failure, which makes the result
	 * false.
	 */
	public boolean saveOrderBonuses(OrderIdent ident, int bonuses, double koeff) {
		long id = 0; 
		ContentValues cv = new ContentValues();
		synchronized(database) {
			database.beginTransaction();
			
			try {
				database.delete("orders_info_b", "ident=?", new String[] {ident.toString()});
				        
		        cv.put("ident", ident.toString());
		        cv.put("used_bonuses", bonuses);
		        cv.put("koeff", koeff);
		        
		        
		        id = (int) database.insert("orders_info_b", null, cv);
		        
		        database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		
		if (id <= 0) {
			return false;
		}
		return true;
	}		
	

	
	/**
	 * Uses the same delete-then-insert pattern for the price list JSON. The hash column is always
	 * written as 0.
	 */
	public final boolean saveOrderContent(OrderIdent ident, PriceList metrics) {
		long id = 0; 
		ContentValues cv = new ContentValues();
		synchronized(database) {
			database.beginTransaction();
			
			try {
				database.delete("orders_info_cp", "ident=?", new String[] {ident.toString()});
				        
		        cv.put("ident", ident.toString());
		        cv.put("content", metrics.toJson());
		        cv.put("hash", 0L);
		        
		        
		        id = (int) database.insert("orders_info_cp", null, cv);
		        
		        database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		
		if (id <= 0) {
			return false;
		}
		return true;
	}
	
	
	/**
	 * Returns true when at least one orders_info row had this ident. The cache is discarded even
	 * when nothing was deleted.
	 */
	public final boolean deleteOrder(OrderIdent ident) {
		if (ident == null)
			return false;
		int id = 0; 
		synchronized(database) {
			database.beginTransaction();
			
			try {				
				id = database.delete("orders_info", "ident=?", new String[] {ident.toString()});
				
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}			
		}
		
		synchronized(lock) {cache = null;}
		
		if (id <= 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * Only changes an existing row. When no row has this ident, update returns 0 and the method
	 * returns false without inserting.
	 */
	public final boolean updateOrder(Order info) {
		long id = 0; 
		synchronized(database) {

            OrderIdent ident = info.getIdent();
            // loadOrder runs while this thread already holds the database monitor. Java monitors
            // are reentrant, so its own synchronized(database) does not block.
            Order local = loadOrder(false, ident);
            if (local != null) {
                if (local.isFinished() && !info.isFinished()) { // a finished order must not be reopened
                    return false;
                }
            }

			database.beginTransaction();
		
			try {
		        ContentValues cv = new ContentValues();        
		        
		        cv.put("ident", info.getIdent().toString());        
		        cv.put("order_type", info.getRank());
		        // State is stored as the numeric code from OrderNotifications, and clearOrders
		        // filters on that code.
		        cv.put("state", OrderNotifications.codeFromState(info.getState()));
		        cv.put("short_description", Place.formatAddresses(info.getAddresses()));
		        cv.put("content", info.toJsonString());
		        cv.put("hash", info.hash);
		        
		        
		        id = database.update("orders_info", cv, "ident=?", new String[] {info.getIdent().toString()});
		   		        
		        database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
		
		// Runs even when the update matched no row. The early return for a finished order skips
		// it, because nothing was written.
		synchronized(lock) {cache = null;}
		
		if (id <= 0) {
			return false;
		}
		return true;
	}
	

	public final boolean insertOrder(Order info) {
		long id = 0;
        
        ContentValues cv = new ContentValues();
        
        OrderIdent ident = info.getIdent();
        // Insertion is refused only when getOrder finds a matching order that it reports as
        // active. This check runs before the database monitor is taken.
        Order local = getOrder(ident, true);
        if (local != null) {
            return false;
        }
		
		synchronized(database) {
			database.beginTransaction();
			
			try {
		        cv.put("ident", info.getIdent().toString());        
		        cv.put("order_type", info.getRank());
		        cv.put("state", OrderNotifications.codeFromState(info.getState()));
		        cv.put("short_description", Place.formatAddresses(info.getAddresses()));
                cv.put("content", info.toJsonString());
		        cv.put("hash", info.hash);
		        		        		        
		        
		        id = (int) database.insert("orders_info", null, cv);
		        
		        database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}			
		}
		
		synchronized(lock) {cache = null;}
		
		if (id <= 0) {
			return false;
		}
		return true;
	}	
	

	

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds all three tables at once. The upgrade path below gives a version 1 file the same
		// two side tables.
		if (AppSettings.isDebuggable(context)) Logger.info("--- onCreate database for OrderInfos---");		
		
		db.execSQL("create table orders_info (id integer  primary key autoincrement"
						+ ",ident text"
						+ ",order_type integer"
						+ ",state integer"
						+ ",short_description text"
						+ ",content text"
						+ ",hash integer"
				+ ");");
		
		db.execSQL("create table orders_info_cp (id integer  primary key autoincrement"
				+ ",ident text"				
				+ ",content text"				
				+ ",hash integer"
		+ ");");
		
		db.execSQL("create table orders_info_b (id integer  primary key autoincrement"
				+ ",ident text"				
				+ ",used_bonuses integer"				
				+ ",koeff double"
		+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (AppSettings.isDebuggable(context)) Logger.info("--- onUpgrade database for OrderInfos from: " + oldVersion + " to: " + newVersion + " ---");
		
		// Runs only when the target is exactly version 2. It adds the two side tables that version
		// 1 lacked and leaves orders_info as it was.
		if (oldVersion < 2 && newVersion == 2) {
			db.beginTransaction();
		
			try {
				db.execSQL("create table orders_info_cp (id integer  primary key autoincrement"
						+ ",ident text"				
						+ ",content text"				
						+ ",hash integer"
				+ ");");
				
				db.execSQL("create table orders_info_b (id integer  primary key autoincrement"
						+ ",ident text"				
						+ ",used_bonuses integer"				
						+ ",koeff double"
				+ ");");
				
		        
		        
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}
	



}
