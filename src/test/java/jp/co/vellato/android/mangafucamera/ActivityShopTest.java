package jp.co.vellato.android.mangafucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import jp.co.vellato.android.mangafucamera.marketbilling.Consts;
import jp.co.vellato.android.mangafucamera.marketbilling.PurchaseDatabase;

@RunWith(RobolectricTestRunner.class)
public class ActivityShopTest {
    private MarketBillingService mStore;
    private SettingManager mSettings;

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance below, so the settings come from a newly built singleton
        // rather than the one the previous test left.
        TestSupport.freshInstall();
        mStore = TestSupport.store();
        mSettings = SettingManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * True only for VISIBLE; an ad view that is GONE or INVISIBLE counts as hidden.
     */
    private static boolean adsShown(Activity activity) {
        return activity.findViewById(R.id.adlantisView).getVisibility() == View.VISIBLE;
    }

    @Test
    public void buyingUnpaidKeepsTheAds() throws Exception {
        ActivityShop shop = Robolectric.setupActivity(ActivityShop.class);
        // await gives up silently after ten seconds, so it is the assertTrue below that fails if
        // the button never becomes enabled.
        TestSupport.await(() -> shop.findViewById(R.id.buy_button).isEnabled());
        View buy = shop.findViewById(R.id.buy_button);
        assertTrue(buy.isEnabled());
        buy.performClick();
        TestSupport.settle();
        assertFalse(mSettings.isPurchase(Config.ITEM_ID_REMOVE_AD));
        assertTrue(adsShown(shop));
        assertTrue(buy.isEnabled());
    }

    @Test
    public void boughtItemRemovesTheAdsFromTheNextResume() throws Exception {
        // Marked before the grid is built, so the purchase below is answered as paid.
        mStore.markBought(Config.ITEM_ID_REMOVE_AD);
        ActivityController<ActivityGrid> controller = Robolectric.buildActivity(ActivityGrid.class).setup();
        ActivityGrid grid = controller.get();
        TestSupport.await(() -> mSettings.isInitializedDB());
        View buy = grid.findViewById(R.id.buy_button);
        buy.performClick();
        TestSupport.settle();
        // The item is paid, yet the ads still show until the grid is paused and resumed.
        assertTrue(adsShown(grid));

        controller.pause().resume();
        TestSupport.await(() -> mSettings.isPurchase(Config.ITEM_ID_REMOVE_AD));
        assertTrue(mSettings.isPurchase(Config.ITEM_ID_REMOVE_AD));
        assertFalse(adsShown(grid));
        assertEquals(0, grid.findViewById(R.id.floatview_1).getLayoutParams().height);
        assertFalse(buy.isEnabled());

        // A new grid's shop page takes the stored purchase as it is built, with no pause.
        ActivityGrid next = Robolectric.setupActivity(ActivityGrid.class);
        TestSupport.settle();
        View nextBuy = next.findViewById(R.id.buy_button);
        assertFalse(nextBuy.isEnabled());
        // With the ads gone the pager keeps the room down to the bottom, and the shop page's own
        // ad view goes too.
        View pager = next.findViewById(R.id.pager);
        assertTrue(pager.getHeight() > 0);
        assertEquals(((View) pager.getParent()).getHeight(), pager.getBottom());
        assertEquals(View.GONE,
                ((View) nextBuy.getParent()).findViewById(R.id.adlantisView).getVisibility());

        ActivityShop shop = Robolectric.setupActivity(ActivityShop.class);
        TestSupport.settle();
        assertFalse(adsShown(shop));
        assertFalse(shop.findViewById(R.id.buy_button).isEnabled());
    }

    @Test
    public void restoreIsAskedOnceAndRewritesTheOwnedItems() throws Exception {
        PurchaseDatabase db = new PurchaseDatabase(RuntimeEnvironment.getApplication());
        db.replacePurchasedItems(Arrays.asList(Config.ITEM_ID_REMOVE_AD));
        db.close();
        mSettings.setPurchase(Config.ITEM_ID_REMOVE_AD, true);

        // The store holds nothing as bought: the restore clears the item and, on resume, the flag.
        ActivityController<ActivityShop> controller = Robolectric.buildActivity(ActivityShop.class).setup();
        // The test takes the DB-initialised flag as the sign that the restore has answered.
        TestSupport.await(() -> mSettings.isInitializedDB());
        assertTrue(mSettings.isInitializedDB());
        controller.pause().resume();
        TestSupport.await(() -> controller.get().findViewById(R.id.buy_button).isEnabled());
        assertFalse(mSettings.isPurchase(Config.ITEM_ID_REMOVE_AD));
        assertTrue(controller.get().findViewById(R.id.buy_button).isEnabled());

        // Once restored, a new start asks no more, so the store's new item stays unknown.
        mStore.markBought(Config.ITEM_ID_REMOVE_AD);
        // The item is now bought at the store, yet the flag stays false, which shows that this
        // start sent no second restore.
        Robolectric.setupActivity(ActivityGrid.class);
        TestSupport.settle();
        assertFalse(mSettings.isPurchase(Config.ITEM_ID_REMOVE_AD));
    }

    @Test
    public void withoutTheStoreTheShopSaysPurchaseIsUnavailable() {
        // Overrides the binding made in setUp: binding the billing action now fails, and the shop
        // must show the unavailable toast at once, with no settling.
        shadowOf((Application) RuntimeEnvironment.getApplication())
                .declareActionUnbindable(Consts.MARKET_BILLING_SERVICE_ACTION);
        ActivityShop shop = Robolectric.setupActivity(ActivityShop.class);
        assertEquals(shop.getString(R.string.not_available_in_app_purchase),
                ShadowToast.getTextOfLatestToast());
    }
}
