/*
 * A process-wide singleton wraps the "setting" SharedPreferences file and stores purchase flags,
 * the transaction-restore flag, camera availability, the first-run flag and the chosen camera id.
 * Each setter writes with commit, so the value is on disk before it returns. Each getter falls
 * back to false, or to 0 for the camera id, when nothing has been stored.
 */
package jp.co.vellato.android.mangafucamera;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {

    private static SettingManager mInstance = null;

    private String PREF_NAME = "setting";
    private SharedPreferences mPref;

    private SettingManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the singleton instance of SettingManager.
     */
    public static SettingManager getInstance(Context context) {
        // The null check is not synchronized, so it relies on callers using it from one thread,
        // such as the UI thread.
        if (mInstance == null) {
            // you have to use application context to avoid memory leak
            mInstance = new SettingManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public boolean isPurchase(String itemId) {
        // The item id itself is the key, so "remove_ad" shares the file with fixed keys such as
        // "db_initialized".
        return mPref.getBoolean(itemId, false);
    }

    public void setPurchase(String itemId, boolean purchase) {
        mPref.edit().putBoolean(itemId, purchase).commit();
    }

    // -----------------------------------------------------------

    protected synchronized void setInitializedDB(boolean initialized) {
        // ActivityShop sets this after a successful restore response, which stops further restore
        // requests.
        mPref.edit().putBoolean("db_initialized", initialized).commit();
    }

    protected synchronized boolean isInitializedDB() {
        return mPref.getBoolean("db_initialized", false);
    }

    protected boolean isAvailableBackCamera() {
        return mPref.getBoolean("available_back_camera", false);
    }

    protected synchronized void setAvailableBackCamera(boolean isAvailable) {
        mPref.edit().putBoolean("available_back_camera", isAvailable).commit();
    }

    protected boolean isAvailableFrontCamera() {
        return mPref.getBoolean("available_front_camera", false);
    }

    protected synchronized void setAvailableFrontCamera(boolean isAvailable) {
        mPref.edit().putBoolean("available_front_camera", isAvailable).commit();
    }

    protected boolean hasInitialized() {
        return mPref.getBoolean("has_initialized", false);
    }

    protected synchronized void setInitialized(boolean hasInitialized) {
        // ActivitySplash reads this flag to pick the screen to open.
        mPref.edit().putBoolean("has_initialized", hasInitialized).commit();
    }

    protected int getCameraId() {
        // Defaults to camera id 0 when no id has been saved.
        return mPref.getInt("camera_id", 0);
    }

    protected synchronized void setCameraId(int cameraId) {
        mPref.edit().putInt("camera_id", cameraId).commit();
    }
}
