/*
 * Hosts a paged screen. The first page is a grid of scene icons that open the camera activity, and
 * the last page is a shop that sells the single in-app item "remove_ad". onCreate builds the pager
 * and starts the billing service, and the purchase observer restores past transactions while the
 * local purchase database is still marked uninitialized. Each onResume opens the purchase database
 * and reads the owned items on a background thread, then posts the result to the UI thread, which
 * stores the flag in the settings and applies it to the ad views through initAd. onPause releases
 * the observer and the database, and onDestroy releases the billing service.
 */
package jp.co.vellato.android.mangafucamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.astuetz.viewpagertabs.ViewPagerTabProvider;
import com.astuetz.viewpagertabs.ViewPagerTabs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.vellato.android.extension.ErrorReporter;
import jp.co.vellato.android.mangafucamera.marketbilling.BillingService;
import jp.co.vellato.android.mangafucamera.marketbilling.Consts;
import jp.co.vellato.android.mangafucamera.marketbilling.PurchaseDatabase;
import jp.co.vellato.android.mangafucamera.marketbilling.PurchaseObserver;
import jp.co.vellato.android.mangafucamera.marketbilling.ResponseHandler;
import jp.co.vellato.android.uiframework.GuiHelper;

public class ActivityGrid extends FragmentActivity {
    /**
     * Gives anonymous listeners and inner adapters the outer activity as a Context, since "this"
     * inside them means the inner object.
     */
    private Activity mCurrentActivity = this;

    private GuiHelper mGuiHelper = new GuiHelper(this);

    private GridView mGridView;
    private MyPagerAdapter mPagerAdapter;
    /**
     * Buy button of the shop page. It is null while that page is not instantiated, and initAd
     * checks for that before touching it.
     */
    private View mBtnBuy = null;

    private SettingManager mSettingManager;

    /**
     * Holds the middle pages of the pager. The list starts empty and nothing in this class adds to
     * it, so the pager holds just the free page and the shop page.
     */
    private List<PageItem> mPageItemList;

    private MyPurchaseObserver mPurchaseObserver;
    private Handler mHandler;
    private BillingService mBillingService;
    private PurchaseDatabase mPurchaseDatabase;

    /**
     * Product ids read from the purchase database. It is written only inside the runnable posted
     * to mHandler, so on the UI thread.
     */
    private Set<String> mOwnedItems = new HashSet<String>();

    /**
     * Runs once billing is reported supported. A restore happens only while the settings say the
     * database is uninitialized, and onRestoreTransactionsResponse sets that flag after a
     * successful restore, so later runs skip it.
     */
    private void restoreDatabase() {
        Config.log(getClass().getSimpleName() + " restoreDatabase()");
        // 購入情報の復元はDBが未初期化の場合のみ行う
        if (!mSettingManager.isInitializedDB()) {
            mBillingService.restoreTransactions();
        }
    }

    /**
     * The database read runs off the UI thread, and its result comes back through mHandler.
     */
    private void initializeOwnedItems() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                doInitializeOwnedItems();
            }
        }).start();
    }

    /**
     * Reads every purchased row, collects the "_id" column as product ids, and hands the set to
     * the UI thread. A null cursor or an IllegalStateException from the query ends the method
     * early and leaves mOwnedItems and the ad state as they were.
     */
    private void doInitializeOwnedItems() {
        Config.log(getClass().getSimpleName() + " doInitializeOwnedItems()");
        Cursor cursor;
        try {
            cursor = mPurchaseDatabase.queryAllPurchasedItems();
            if (cursor == null) {
                return;
            }
        } catch (IllegalStateException e) {
            return;
        }

        final Set<String> ownedItems = new HashSet<String>();
        try {
            int productIdCol = cursor
                    .getColumnIndexOrThrow("_id");
            while (cursor.moveToNext()) {
                String productId = cursor.getString(productIdCol);
                ownedItems.add(productId);
            }
        } finally {
            // The finally block closes the cursor even when getColumnIndexOrThrow throws because
            // the column is missing.
            cursor.close();
        }

        // mHandler was created on the UI thread in prepareInAppPurchase, so this runnable and the
        // view work in initAd run there. For example, rows "remove_ad" and one other id make the
        // setting true and hide the ads, while no rows make it false.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Replacing the contents rather than merging them keeps only the ids of the latest
                // read.
                mOwnedItems.clear();
                mOwnedItems.addAll(ownedItems);
                if (mOwnedItems.contains("remove_ad")) {
                    mSettingManager.setPurchase("remove_ad", true);
                    initAd();
                } else {
                    mSettingManager.setPurchase("remove_ad", false);
                    initAd();
                }
            }
        });
    }

    /**
     * The Handler must exist before the observer that receives it and before initializeOwnedItems
     * posts to it, and onCreate calls this method before onResume can run. checkBillingSupported
     * leads to onBillingSupported on the observer, which may start a restore.
     */
    private void prepareInAppPurchase() {
        mHandler = new Handler();
        mPurchaseObserver = new MyPurchaseObserver(mHandler);
        ResponseHandler.register(mPurchaseObserver);
        mBillingService = new BillingService();
        mBillingService.setContext(this);
        mBillingService.checkBillingSupported();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ErrorReporter.setup(getApplicationContext());
        ErrorReporter.bugreport(this);
        // initAd and the observer callbacks both read the settings, so they are fetched before the
        // pager or billing is set up.
        mSettingManager = SettingManager.getInstance(this);
        setContentView(R.layout.activity_grid);

        prepareInAppPurchase();

        final ViewPager pager = (ViewPager) findViewById(R.id.pager);
        mPageItemList = new ArrayList<PageItem>();
        mPagerAdapter = new MyPagerAdapter(mPageItemList);
        // The tabs take their labels from this adapter through ViewPagerTabProvider.getTitle.
        pager.setAdapter(mPagerAdapter);

        ViewPagerTabs tabs = (ViewPagerTabs) findViewById(R.id.tabs);
        tabs.setViewPager(pager);

        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies the stored purchase flag right away; the background read below may change it
        // shortly after.
        initAd();

        // 初期化処理を行う必要がある
        mPurchaseDatabase = new PurchaseDatabase(this);
        ResponseHandler.register(mPurchaseObserver);
        this.initializeOwnedItems();
    }

    /**
     * When remove_ad is purchased, this hides the banner, collapses floatview_1 to zero height and
     * disables the buy button. Otherwise it only re-enables the buy button. It is called from
     * onResume, after the owned-items read, and when the shop page is built.
     */
    private void initAd() {
        if (mSettingManager.isPurchase("remove_ad")) {
            findViewById(R.id.adlantisView).setVisibility(View.GONE);
            View adAppC = findViewById(R.id.floatview_1);
            adAppC.getLayoutParams().height = 0;
            if (mBtnBuy != null) {
                mBtnBuy.setEnabled(false);
                // The shop page holds an ad view of its own, which the lookup above doesn't reach.
                ((View) mBtnBuy.getParent()).findViewById(R.id.adlantisView)
                        .setVisibility(View.GONE);
            }
        } else {
            if (mBtnBuy != null) {
                mBtnBuy.setEnabled(true);
            }
        }
    }

    @Override
    protected void onPause() {
        // Releases the observer registration and the database opened in onResume.
        ResponseHandler.unregister(mPurchaseObserver);
        mPurchaseDatabase.close();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The billing service is created only once, in onCreate, so it is released here and not in
        // onPause.
        mBillingService.unbind();
        mBillingService.stopSelf();
    }

    /**
     * Only the info button is wired here. The grid and shop views are wired as their pages are
     * instantiated.
     */
    private void initViews() {
        findViewById(R.id.buttonInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGuiHelper
                        .createInfoDialog(R.drawable.ic_launcher, R.string.app_name,
                                R.string.info_message, R.string.mailto, R.string.mail_address,
                                R.string.mail_subject, R.string.choose_email_client)
                        .show();
            }
        });

    }

    /**
     * Title holder for one middle page of the pager.
     */
    private class PageItem {
        private String mTitle;

        public String getTitle() {
            return mTitle;
        }

        public PageItem(String title) {
            mTitle = title;
        }
    }

    /**
     * Pages are numbered 0 for the free grid, 1 to size for the entries of mList, and size+1 for
     * the shop. With the empty list that means page 0 is the grid and page 1 is the shop.
     */
    private class MyPagerAdapter extends PagerAdapter implements ViewPagerTabProvider {
        private List<PageItem> mList;

        public MyPagerAdapter(List<PageItem> items) {
            this.mList = items;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // When the shop page leaves the pager, clearing mBtnBuy stops initAd from touching a
            // detached button.
            if (position == mList.size() + 1) {
                mBtnBuy = null;
            }
            ((ViewPager) container).removeView((View) object);

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Two fixed pages plus one page for each list entry.
            return mList.size() + 2;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            int layoutId = 0;
            if (position == 0) {
                layoutId = R.layout.activity_grid_free;
            } else if (position == mList.size() + 1) {
                layoutId = R.layout.activity_shop;
            } else {
                layoutId = 0;
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            // The page is inflated without a parent and then added to the pager. The page view is
            // also the object returned, which isViewFromObject compares against.
            View layout = inflater.inflate(layoutId, null);
            ((ViewPager) container).addView(layout);

            if (position == 0) {
                // The lookup goes through the activity, and it finds the grid because the page was
                // just added to the pager.
                mGridView = (GridView) findViewById(R.id.gridView);
                mGridView.setAdapter(new GridViewAdapter(mCurrentActivity, R.layout.cell_base,
                        createBindDatas()));
            } else if (position == mList.size() + 1) {
                // The buy button sends the purchase request, and the outcome arrives later in
                // MyPurchaseObserver.
                mBtnBuy = layout.findViewById(R.id.buy_button);
                mBtnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A false return means the request could not be sent, and it is only
                        // logged.
                        if (!mBillingService.requestPurchase("remove_ad", null)) {
                            Config.log(getClass().getSimpleName() + " requestPurchase() error");
                        }
                    }
                });
                // Applies the current purchase state to the new buy button and to the shop page's
                // own ad view.
                initAd();
                findViewById(R.id.textView_parapara).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store details page for the app id given in this URI.
                        Uri uri = Uri
                                .parse("market://details?id=jp.co.vellato.android.paraparamangafucamera");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }
            return layout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object returned by instantiateItem is the page view itself, so identity decides
            // the match.
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved, and restoreState ignores what it is given.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Middle pages map to list index position-1. For example, with one item, position 1 reads
         * mList.get(0) and position 2 is the shop.
         */
        @Override
        public String getTitle(int position) {
            String title = null;
            if (position == 0) {
                title = getString(R.string.free_item);
            } else if (position == mList.size() + 1) {
                title = getString(R.string.shop);
            } else {
                final PageItem block = mList.get(position - 1);
                title = block.getTitle();
            }
            return title;
        }
    }

    /**
     * Builds one entry per row of Config.SCENE_RID and takes each icon resource from column 2. A
     * grid position equals its row index, and that index is what the click sends as scene_index.
     */
    private BindData[] createBindDatas() {
        BindData[] datas = new BindData[Config.SCENE_RID.length];
        for (int i = 0; i < Config.SCENE_RID.length; i++) {
            datas[i] = new BindData(Config.SCENE_RID[i][2]);
        }
        return datas;
    }

    private class BindData {
        int iconId;

        BindData(int id) {
            iconId = id;
        }
    }

    private static class ViewHolder {
        ImageView imageView;
    }

    private class GridViewAdapter extends ArrayAdapter<BindData> {
        private LayoutInflater mInflater;
        private int mLayoutId;

        public GridViewAdapter(Context context, int layoutId, BindData[] datas) {
            // Resource 0 is passed because getView inflates mLayoutId itself and never uses the
            // adapter's default view.
            super(context, 0, datas);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mLayoutId = layoutId;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when nothing is recycled, and its ImageView is cached in
            // the tag so recycled cells skip findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(mLayoutId, parent, false);
                holder = new ViewHolder();

                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listener is reset on every bind because a recycled cell may now show a different
            // position.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mCurrentActivity, ActivityCamera.class);
                    intent.putExtra("scene_index", position);
                    startActivity(intent);
                }
            });
            BindData data = getItem(position);

            holder.imageView.setImageResource(data.iconId);
            return convertView;
        }

    }

    /**
     * Receives the billing results routed through ResponseHandler while it is registered between
     * onResume and onPause.
     */
    private class MyPurchaseObserver extends PurchaseObserver {
        public MyPurchaseObserver(Handler handler) {
            super(ActivityGrid.this, handler);
            Config.log(" MyPurchaseObserver()");
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Config.log("onBillingSupported() supported:" + supported);
            if (supported) {
                restoreDatabase();
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
                long purchaseTime, String developerPayload) {
            Config.log("onPurchaseStateChange() itemId: " + itemId + " " + purchaseState);

            // 購入完了状態なら
            if (purchaseState == Consts.PurchaseState.PURCHASED) {
                Config.log("onPurchaseStateChange() state:PURCHASED");

                // 再度課金情報を復元
                mBillingService.restoreTransactions();
            } else if (purchaseState == Consts.PurchaseState.CANCELED) {
                Config.log("onPurchaseStateChange() state:CANCELED");
                mBillingService.restoreTransactions();

            } else if (purchaseState == Consts.PurchaseState.REFUNDED) {
                // 払い戻し処理がなされた場合の挙動
                Config.log("onPurchaseStateChange() state:REFUNDED");

                // 再度課金情報を復元
                mBillingService.restoreTransactions();
            }
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {
            // 購入リクエストが正常でも不正でも来る
            Config.log("onRequestPurchaseResponse()" + request.mProductId + ": " + responseCode);
            // The request outcome is only logged; changes to what is owned arrive through
            // onPurchaseStateChange.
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
            // Only a successful restore marks the database initialized, so a failed one is tried
            // again the next time billing is reported supported.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                Config.log(getClass().getSimpleName() + " onRestoreTransactionsResponse() 成功");
                mSettingManager.setInitializedDB(true);
            } else {
                Config.log(getClass().getSimpleName() + " onRestoreTransactionsResponse() error: "
                        + responseCode);
            }
        }
    }
}
