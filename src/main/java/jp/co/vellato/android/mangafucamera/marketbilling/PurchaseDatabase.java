/*
 * Keeps the set of bought product ids in a one-table SQLite database. Each instance opens the
 * writable database in its constructor and holds it until close. BillingService opens one instance
 * per answer, writes, and closes it. insertPurchasedItem adds one id; replacePurchasedItems
 * rewrites the whole set inside a transaction.
 */
package jp.co.vellato.android.mangafucamera.marketbilling;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * The items that the store holds as bought, one row per product id in the column _id.
 */
public class PurchaseDatabase {
    private static final String DATABASE_NAME = "purchase.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PURCHASED_ITEMS_TABLE_NAME = "purchased";
    private static final String PURCHASED_PRODUCT_ID_COL = "_id";

    private final DatabaseHelper mDatabaseHelper;
    private final SQLiteDatabase mDb;

    public PurchaseDatabase(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        // Opening creates the file and, on first use, the table through DatabaseHelper.onCreate.
        mDb = mDatabaseHelper.getWritableDatabase();
    }

    public void close() {
        // Closes the database that mDb points at; the instance can't be used after this.
        mDatabaseHelper.close();
    }

    /**
     * Throws IllegalStateException once the database is closed.
     */
    public Cursor queryAllPurchasedItems() {
        return mDb.query(PURCHASED_ITEMS_TABLE_NAME, new String[] {PURCHASED_PRODUCT_ID_COL},
                null, null, null, null, null);
    }

    /**
     * Records a bought item; an item already listed stays listed once.
     */
    public void insertPurchasedItem(String productId) {
        ContentValues values = new ContentValues();
        values.put(PURCHASED_PRODUCT_ID_COL, productId);
        // replace is an INSERT OR REPLACE on the primary key, so recording an id twice still
        // leaves one row.
        mDb.replace(PURCHASED_ITEMS_TABLE_NAME, null, values);
    }

    /**
     * Makes the table list exactly the given items.
     */
    public void replacePurchasedItems(List<String> productIds) {
        // The delete and the inserts form one transaction: if any step throws, endTransaction
        // rolls back and the old rows stay.
        mDb.beginTransaction();
        try {
            // An empty list leaves the table empty.
            mDb.delete(PURCHASED_ITEMS_TABLE_NAME, null, null);
            for (String productId : productIds) {
                insertPurchasedItem(productId);
            }
            mDb.setTransactionSuccessful();
        } finally {
            mDb.endTransaction();
        }
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The id is the primary key, which is what makes replace in insertPurchasedItem drop
            // duplicates.
            db.execSQL("CREATE TABLE " + PURCHASED_ITEMS_TABLE_NAME + "("
                    + PURCHASED_PRODUCT_ID_COL + " TEXT PRIMARY KEY)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
