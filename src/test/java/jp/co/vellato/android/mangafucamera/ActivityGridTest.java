/*
 * Tests ActivityGrid's scene picker: the two tabs and their sync with the ViewPager, the scene
 * grid that launches ActivityCamera with the tapped index, a store link, and the info dialog that
 * leads to a mail chooser. setUp prepares a fresh install and store state through TestSupport
 * before every activity is built.
 */
package jp.co.vellato.android.mangafucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityGridTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        TestSupport.store();
    }

    @Test
    public void sceneGridOpensTheCameraWithTheTappedScene() {
        ActivityGrid grid = Robolectric.setupActivity(ActivityGrid.class);
        TestSupport.idle(0);
        ViewGroup tabs = (ViewGroup) grid.findViewById(R.id.tabs);
        // Exactly two tabs exist, labelled from their titles, and the first one starts selected.
        assertEquals(2, tabs.getChildCount());
        assertEquals("free item", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("shop", ((TextView) tabs.getChildAt(1)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());

        GridView gridView = (GridView) grid.findViewById(R.id.gridView);
        // The grid shows one cell for each scene in Config.SCENE_RID.
        assertEquals(Config.SCENE_RID.length, gridView.getAdapter().getCount());
        // getView with no recycled view builds cell 5, and clicking it starts ActivityCamera with
        // scene index 5.
        gridView.getAdapter().getView(5, null, gridView).performClick();
        Intent intent = shadowOf(grid).getNextStartedActivity();
        assertEquals(ActivityCamera.class.getName(), intent.getComponent().getClassName());
        assertEquals(5, intent.getIntExtra("scene_index", -1));

        ViewPager pager = (ViewPager) grid.findViewById(R.id.pager);
        // The selection follows the pager in both directions: a tab click moves the pager, and
        // moving the pager reselects the tab.
        tabs.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getChildAt(1).isSelected());
        // The shop page has a buy button with a click listener attached.
        assertTrue(grid.findViewById(R.id.buy_button).hasOnClickListeners());
        pager.setCurrentItem(0);
        assertTrue(tabs.getChildAt(0).isSelected());
        assertFalse(tabs.getChildAt(1).isSelected());

        // This text view opens a market details page with ACTION_VIEW.
        grid.findViewById(R.id.textView_parapara).performClick();
        Intent link = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("market://details?id=jp.co.vellato.android.paraparamangafucamera", link.getDataString());
    }

    @Test
    public void infoDialogMailsTheDeveloper() {
        ActivityGrid grid = Robolectric.setupActivity(ActivityGrid.class);
        grid.findViewById(R.id.buttonInfo).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(grid.getString(R.string.info_message), shadowOf(dialog).getMessage().toString());
        // The positive button opens a chooser wrapping a mail intent whose recipient and subject
        // come from string resources.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(grid.getString(R.string.mail_address),
                mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(grid.getString(R.string.mail_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
