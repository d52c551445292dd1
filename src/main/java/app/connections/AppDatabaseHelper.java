/*
 * Creates and migrates the app's local SQLite database named "db" at schema version 11, which
 * holds favorite addresses, score comments and driver photo checksums. SQLiteOpenHelper calls
 * onCreate for a new file and onUpgrade when a file with a lower stored version is opened. Each
 * upgrade step keys off oldVersion alone, so one call can run several steps in sequence.
 */
package app.connections;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.taxi.AppSettings;
import app.logging.Logger;

public class AppDatabaseHelper extends SQLiteOpenHelper {

	public AppDatabaseHelper(Context context) {
		// The version passed here decides when onUpgrade runs. The tables onCreate builds should
		// match what the upgrade branches leave behind, or new installs and upgraded installs end
		// up with different columns.
		super(context, "db", null, 11);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (AppSettings.isLogEnabled()) Logger.info("--- onCreate database for ORDERs---");		
		
		
		db.execSQL("create table table_faivorite_addreses (id integer  primary key autoincrement"
						+ ",short_name text"
						+ ",full_name text"
						+ ",kind text"
						+ ",lat real"
						+ ",lon real"
						+ ",name_mode integer"
						+ ",id_addr integer"
				+ ");");
                

		db.execSQL("create table table_scores_comments (id integer  primary key" 
						+ ",score integer"
						+ ",order_view integer"
						+ ",name text"
				+ ");");

		db.execSQL("create table table_drivers_foto_info (id integer  primary key" 
						+ ",id_driver integer"
						+ ",crc_small_photo integer"
						+ ",crc_photo integer"
				+ ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


		// Drops and recreates the favorites table, which discards saved rows. The inner try lets a
		// missing table fall through to the create instead of aborting the transaction.
		if (oldVersion < 8) {
                                   
			db.beginTransaction();

			try {
                try {
                    db.execSQL("drop table table_faivorite_addreses");
                } catch (Exception e) {
                    Logger.error(e);
                }

				db.execSQL("create table table_faivorite_addreses (id integer  primary key autoincrement"
								+ ",short_name text"
								+ ",full_name text"
								+ ",kind text"
								+ ",lat real"
								+ ",lon real"
								+ ",id_addr integer"
						+ ");");
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}		

        // Runs for every file older than 11, including one the block above just rebuilt. A version
        // 7 file is therefore rebuilt twice and still ends with the name_mode column, and any
        // favorites are dropped again.
        if (oldVersion < 11) {

            db.beginTransaction();

            try {
                try {
                    db.execSQL("drop table table_faivorite_addreses");
                } catch (Exception e) {
                    Logger.error(e);
                }

                db.execSQL("create table table_faivorite_addreses (id integer  primary key autoincrement"
                        + ",short_name text"
                        + ",full_name text"
                        + ",kind text"
                        + ",lat real"
                        + ",lon real"
                        + ",name_mode integer"
                        + ",id_addr integer"
                        + ");");
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }


        }


		
		
		
		// Unlike the favorites steps, these two rebuilds are not wrapped in a transaction, so each
		// statement commits on its own.
		if (oldVersion < 8) {
            try {
                db.execSQL("drop table table_scores_comments");
            } catch (Exception e) {
                Logger.error(e);
            }
                	
            db.execSQL("create table table_scores_comments (id integer  primary key" 
            				+ ",score integer"
            				+ ",order_view integer"
            				+ ",name text"
                    + ");");
                

		}

		if (oldVersion < 8) {
            try {
                db.execSQL("drop table table_drivers_foto_info");
            } catch (Exception e) {
                Logger.error(e);
            }
                	
            db.execSQL("create table table_drivers_foto_info (id integer  primary key" 
            				+ ",id_driver integer"
            				+ ",crc_small_photo integer"
            				+ ",crc_photo integer"
                    + ");");
                

		}		
		
		// Removes favorites whose kind is place. c holds the number of rows deleted.
		if (oldVersion < 9) {
            int c = db.delete("table_faivorite_addreses",  "kind=?", new String[]{"place"});
            System.out.print(c);
		}

	}

}
