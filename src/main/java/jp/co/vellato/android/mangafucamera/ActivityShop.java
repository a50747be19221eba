/*
 * The shop screen sells one item, the remove-ad item, through a BillingService this activity
 * creates and unbinds itself. Each resume opens a PurchaseDatabase, registers a purchase observer
 * and reads the owned product ids on a worker thread. The ids are then handed back to the UI
 * thread, which stores the remove-ad flag in SettingManager and enables the buy button only when
 * that item is not owned. Billing callbacks restore transactions until one restore has succeeded,
 * which is recorded in SettingManager. onResume and onPause pair the database open and close and
 * the observer register and unregister.
 */
package jp.co.vellato.android.mangafucamera;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashSet;
import java.util.Set;

import jp.co.vellato.android.mangafucamera.marketbilling.BillingService;
import jp.co.vellato.android.mangafucamera.marketbilling.Consts;
import jp.co.vellato.android.mangafucamera.marketbilling.PurchaseDatabase;
import jp.co.vellato.android.mangafucamera.marketbilling.PurchaseObserver;
import jp.co.vellato.android.mangafucamera.marketbilling.ResponseHandler;
import jp.co.vellato.android.uiframework.GuiHelper;

public class ActivityShop extends SherlockActivity {

    private GuiHelper mGuiHelper = new GuiHelper(this);
    private SettingManager mSettingManager;

    private Set<String> mOwnedItems = new HashSet<String>();
    private BillingService mBillingService;

    private Handler mHandler;
    private MyPurchaseObserver mPurchaseObserver;
    private PurchaseDatabase mPurchaseDatabase;

    private Button mBuyButton;

    private static final int OPTIONS_MENU_APP_INFO = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar();
        setContentView(R.layout.activity_shop);

        this.mSettingManager = SettingManager.getInstance(this);

        prepareInAppPurchase();
    }

    /**
     * mHandler is created here on the UI thread, so runnables posted to it later from the loader
     * thread run on the UI thread.
     */
    private void prepareInAppPurchase() {
        mHandler = new Handler();
        mPurchaseObserver = new MyPurchaseObserver(mHandler);
        mBillingService = new BillingService();
        mBillingService.setContext(this);

        // A false result only shows a toast; the screen still opens with the buy button disabled
        // until owned items load.
        if (!mBillingService.checkBillingSupported()) {
            mGuiHelper.raiseToast(getString(R.string.not_available_in_app_purchase));
        }
    }

    private void initActionBar() {
        // The theme must be set before setContentView in onCreate inflates the layout, which is
        // why initActionBar runs first.
        setTheme(R.style.Theme_Sherlock_ForceOverflow);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setSubtitle(getString(R.string.shop));
        actionbar.setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bg_top_normal));
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();

        // A new database is opened on each resume because onPause closes the previous one.
        mPurchaseDatabase = new PurchaseDatabase(this);
        ResponseHandler.register(mPurchaseObserver);
        // This must follow the database creation, because the worker thread queries
        // mPurchaseDatabase.
        initializeOwnedItems();
    }

    @Override
    public void onPause() {
        super.onPause();
        ResponseHandler.unregister(mPurchaseObserver);
        mPurchaseDatabase.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mBillingService.unbind();
        mBillingService.stopSelf();
    }

    private void initViews() {
        mBuyButton = (Button)findViewById(R.id.buy_button);
        // The button stays disabled until doInitializeOwnedItems confirms the remove-ad item is
        // not owned.
        mBuyButton.setEnabled(false);

        mBuyButton.setOnClickListener(onClickButtonListener);

        // The flag saved by the last load is used here, so the adlantisView is hidden at once,
        // before the new load finishes.
        if (mSettingManager.isPurchase(Config.ITEM_ID_REMOVE_AD)) {
            View adlantis = findViewById(R.id.adlantisView);
            adlantis.setVisibility(View.GONE);
        }
    }

    private void restoreDatabase() {
        Config.log(this.getClass().getSimpleName() + " restoreDatabase()");
        // Transactions are restored only until a RESULT_OK restore response has set
        // db_initialized.
        if (mSettingManager.isInitializedDB()) {
            return;
        }
        mBillingService.restoreTransactions();
    }

    private void initializeOwnedItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    private void doInitializeOwnedItems() {
        Config.log(this.getClass().getSimpleName() + " doInitializeOwnedItems()");
        Cursor cursor = mPurchaseDatabase.queryAllPurchasedItems();
        // With no cursor, mOwnedItems and the button are left as they are, so the button stays
        // disabled.
        if (cursor == null) {
            return;
        }

        final Set<String> ownedItems = new HashSet<String>();
        try {
            // Product ids come from the "_id" column; a missing column throws, and the finally
            // block still closes the cursor.
            int productIdCol = cursor.getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            cursor.close();
        }

        // We will add the set of owned items in a new Runnable that runs on
        // the UI thread so that we don't need to synchronize access to
        // mOwnedItems.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The set is replaced rather than merged, so an id gone from the database is
                // dropped; for example, owned {remove_ad} becoming {} stores false and enables the
                // button.
                mOwnedItems.clear();
                mOwnedItems.addAll(ownedItems);

                if (mOwnedItems.contains(Config.ITEM_ID_REMOVE_AD)) {
                    mSettingManager.setPurchase(Config.ITEM_ID_REMOVE_AD, true);
                    mBuyButton.setEnabled(false);
                } else {
                    mSettingManager.setPurchase(Config.ITEM_ID_REMOVE_AD, false);
                    mBuyButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu item id 1, order 1, is always shown in the action bar.
        menu.add(0, OPTIONS_MENU_APP_INFO, 1, getString(R.string.menu_info))
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true is returned for every item, including ids neither case matches.
        switch (item.getItemId()) {
        case OPTIONS_MENU_APP_INFO:
            mGuiHelper.createInfoDialog(
                    R.drawable.ic_launcher,
                    R.string.app_name,
                    R.string.info_message,
                    R.string.mailto,
                    R.string.mail_address,
                    R.string.mail_subject,
                    R.string.choose_email_client).show();
            break;
        // The home button was made clickable in initActionBar, and it simply closes this screen.
        case android.R.id.home:
            finish();
            break;
        }
        return true;
    }

    /**
     * Receives billing results and turns them into transaction restores and the db_initialized
     * flag.
     */
    private class MyPurchaseObserver extends PurchaseObserver {

        public MyPurchaseObserver(Handler handler) {
            super(ActivityShop.this, handler);
            Config.log(" MyPurchaseObserver()");
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Config.log("onBillingSupported() supported:" + supported);
            if (supported) {
                restoreDatabase();
            } else {
                mGuiHelper.raiseToast(getString(R.string.not_available_in_app_purchase));
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            Config.log("onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);
            // PURCHASED, CANCELED and REFUNDED each request a restore; any other state is only
            // logged.
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                Config.log("onPurchaseStateChange() state:PURCHASED");
                mBillingService.restoreTransactions();
            } else if (purchaseState == Consts.PurchaseState.CANCELED) {
                Config.log("onPurchaseStateChange() state:CANCELED");
                mBillingService.restoreTransactions();
            } else if (purchaseState == Consts.PurchaseState.REFUNDED) {
                Config.log("onPurchaseStateChange() state:REFUNDED");
                mBillingService.restoreTransactions();
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            Config.log("onRequestPurchaseResponse()" + request.mProductId + ": " + responseCode);
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Config.log("purchase was successfully sent to server");
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                Config.log("user canceled purchase");
            } else {
                Config.log("purchase failed");
            }
        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {
            // Only RESULT_OK records the restore, so after a failure the next supported-billing
            // callback asks again.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Config.log(this.getClass().getSimpleName() + " onRestoreTransactionsResponse() 成功");
                mSettingManager.setInitializedDB(true);
            } else {
                Config.log(this.getClass().getSimpleName()
                        + " onRestoreTransactionsResponse() error: " + responseCode);
            }
        }
    }

    private View.OnClickListener onClickButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The listener is shared by reference, so it acts only when the view is the current
            // buy button.
            if (v == mBuyButton) {
                Config.log(getClass().getSimpleName() + " onClickButtonListener");
                // The purchase is requested with a null payload; a false result is only logged.
                if (!mBillingService.requestPurchase(Config.ITEM_ID_REMOVE_AD, null)) {
                    Config.log(getClass().getSimpleName() + " requestPurchase() error");
                }
            }
        }
    };
}
