/*
 * Tests ActivityPostView, which turns the camera's temp.jpg into a 480x640 manga page and offers
 * re-render buttons, auto-hiding controls, and menu items for share, save, gallery and links.
 * open() writes a striped gray image as temp.jpg, builds the activity for a scene and waits until
 * its ImageView holds a bitmap. Each call replaces mActivity, so page() and hatched() always read
 * the latest activity. hatched() counts pure black pixels in one row, which measures how much tone
 * hatching was drawn there.
 */
package jp.co.vellato.android.mangafucamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cayto.appc.sdk.android.FloatContents;
import jp.co.vellato.android.extension.FileEx;

@RunWith(RobolectricTestRunner.class)
public class ActivityPostViewTest {
    /** A scene with a background and a frame. */
    private static final int SCENE = 13;

    /**
     * The activity under test; setUp opens it and some tests open a new one.
     */
    private ActivityPostView mActivity;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshInstall();
        // The camera's picture: a dark top half over a light bottom half.
        open(SCENE, 0, 20, 320, 230);
    }

    /**
     * Writes the camera's temp.jpg, in gray stripes (first row, gray, ...), losslessly so the
     * grays stay exact, and opens the post view on it.
     */
    private void open(int scene, int... stripes) throws Exception {
        Bitmap photo = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        // The stripes come as (start row, gray) pairs. Each stripe ends where the next one starts,
        // and the last ends at row 640. Example: (0, 20, 320, 230) fills rows 0..319 with gray 20
        // and rows 320..639 with gray 230.
        for (int i = 0; i < stripes.length; i += 2) {
            int end = i + 2 < stripes.length ? stripes[i + 2] : 640;
            for (int y = stripes[i]; y < end; y++) {
                for (int x = 0; x < 480; x++) {
                    photo.setPixel(x, y, Color.rgb(stripes[i + 1], stripes[i + 1], stripes[i + 1]));
                }
            }
        }
        FileOutputStream out = new FileOutputStream(new File(FileEx.getDefaultStoragePath(
                RuntimeEnvironment.getApplication(), false), "temp.jpg"));
        // The content is PNG even though the name is temp.jpg; BitmapFactory detects the format
        // from the bytes.
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        mActivity = Robolectric.buildActivity(ActivityPostView.class,
                new Intent().putExtra("scene_index", scene)).setup().get();
        awaitPage();
    }

    private int hatched(int y) {
        int hatched = 0;
        for (int x = 0; x < 480; x++) {
            // Only exact opaque black counts, so anti-aliased or gray pixels don't add to the
            // total.
            hatched += page().getPixel(x, y) == Color.BLACK ? 1 : 0;
        }
        return hatched;
    }

    private Bitmap page() {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) mActivity.findViewById(R.id.imageView)).getDrawable();
        // The drawable is null until the first render finishes.
        return drawable == null ? null : drawable.getBitmap();
    }

    private void awaitPage() throws Exception {
        TestSupport.await(() -> page() != null);
    }

    private Intent clickMenu(int id) {
        // Menu items are clicked by id. The result is the next started intent, or null if the item
        // started nothing.
        shadowOf(mActivity).clickMenuItem(id);
        TestSupport.idle(0);
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void photoBecomesAMangaPageThatTheButtonsRenderAgain() throws Exception {
        Bitmap page = page();
        assertEquals(480, page.getWidth());
        assertEquals(640, page.getHeight());
        // The dark half is hatched with the tone tile, the light half shows the background, and
        // the scene's frame lies over the middle.
        assertTrue(hatched(100) > 30 && hatched(100) < 120);
        assertEquals(0, hatched(500));
        // Row 330, just below the stripe edge, shows the frame: it is neither pure black nor pure
        // white.
        assertTrue(page.getPixel(240, 330) != Color.BLACK && page.getPixel(240, 330) != Color.WHITE);

        View dark = mActivity.findViewById(R.id.button_dark);
        View middle = mActivity.findViewById(R.id.button_middle);
        // The middle pattern is the current one, so its button starts disabled. Pressing another
        // button disables that one and enables the rest.
        assertFalse(middle.isEnabled());
        dark.performClick();
        assertFalse(dark.isEnabled());
        assertTrue(middle.isEnabled());
        // A re-render replaces the bitmap instead of changing it, so the test waits until the
        // drawn bitmap is a different object.
        TestSupport.await(() -> page() != page);
        assertNotSame(page, page());
        Bitmap darkPage = page();
        View bright = mActivity.findViewById(R.id.button_bright);
        bright.performClick();
        assertFalse(bright.isEnabled());
        assertTrue(dark.isEnabled());
        TestSupport.await(() -> page() != darkPage);
        assertNotSame(darkPage, page());
    }

    @Test
    public void aMissingPhotoClosesTheProgressAndLetsTheNextRenderRun() throws Exception {
        File temp = new File(FileEx.getDefaultStoragePath(mActivity, false), "temp.jpg");
        File kept = new File(temp.getPath() + ".kept");
        // Moving temp.jpg aside makes the next activity's load fail.
        assertTrue(temp.renameTo(kept));
        mActivity = Robolectric.buildActivity(ActivityPostView.class,
                new Intent().putExtra("scene_index", SCENE)).setup().get();
        TestSupport.settle();
        // After the failed load, the progress dialog must not be left showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(kept.renameTo(temp));
        // With the file back, a re-render still runs and produces a full page.
        mActivity.findViewById(R.id.button_dark).performClick();
        awaitPage();
        assertEquals(480, page().getWidth());
    }

    @Test
    public void eachGrayKeepsTheFillOfItsHistogramBand() throws Exception {
        // Cumulative shares 0.4 up to gray 20, 0.65 up to 142 (band 128..143) and 0.85 up to 150
        // (band 144..159): with the middle pattern the first two bands are toned, the third white.
        open(0, 0, 20, 256, 142, 416, 150, 544, 250);
        assertTrue(hatched(100) > 30);
        assertTrue(hatched(336) > 30);
        assertEquals(Color.WHITE, page().getPixel(240, 480));
        assertEquals(0, hatched(480));
    }

    @Test
    public void tappingThePageShowsAndHidesTheButtons() throws Exception {
        View bar = mActivity.findViewById(R.id.layout_menu);
        TestSupport.idle(700);
        // The button bar hides on its own after a short delay.
        assertEquals(View.GONE, bar.getVisibility());
        // A tap shows the button bar again, and the action bar is still showing 2 s later.
        mActivity.findViewById(R.id.imageView).performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        TestSupport.idle(2000);
        assertTrue(mActivity.getSupportActionBar().isShowing());
        // A second tap hides both the button bar and the action bar.
        mActivity.findViewById(R.id.imageView).performClick();
        TestSupport.idle(2000);
        assertEquals(View.GONE, bar.getVisibility());
        assertFalse(mActivity.getSupportActionBar().isShowing());
    }

    @Test
    public void saveWritesTheDatedFileAndOffersTheGallery() {
        // Save starts no activity. It writes exactly one file named mangafu_ followed by 14 digits
        // and .jpg, and passes its path to the media scanner.
        assertEquals(null, clickMenu(1));
        File dir = new File(Environment.getExternalStorageDirectory(), "mangafucamera");
        String[] saved = dir.list();
        assertEquals(1, saved.length);
        assertTrue(saved[0], saved[0].matches("mangafu_\\d{14}\\.jpg"));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(new File(dir, saved[0]).getPath()));

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mActivity.getString(R.string.save_complete), shadowOf(dialog).getMessage().toString());
        // Here no gallery app answers, so the positive button only shows a toast.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(0);
        assertEquals(mActivity.getString(R.string.gallery_no_connect), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsShareJpg() {
        Intent chooser = clickMenu(0);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        File share = new File(FileEx.getDefaultStoragePath(mActivity, false), "share.jpg");
        // The send intent points at share.jpg in the default storage path, which must already hold
        // data.
        assertEquals(Uri.fromFile(share), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(share.length() > 0);
    }

    @Test
    public void showGalleryWithAndWithoutAnAppToAnswer() {
        // With no app for the gallery intent, a toast is shown instead of an activity.
        assertEquals(null, clickMenu(2));
        assertEquals(mActivity.getString(R.string.gallery_no_connect), ShadowToast.getTextOfLatestToast());

        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "gallery";
        gallery.activityInfo.name = "Gallery";
        // The resolve info is registered for exactly the gallery view intent, so the menu item now
        // starts a chooser wrapping it.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        Intent view = clickMenu(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void linksOpenTheirAddressesAndTheAdNetworkPage() {
        // Menu ids 3 to 5 open store pages, and id 6 starts the FloatContents activity.
        assertEquals("market://details?id=jp.co.vellato.android.paraparamangafucamera",
                clickMenu(3).getDataString());
        assertEquals("market://details?id=jp.co.vellato.android.mangagenerator", clickMenu(4).getDataString());
        assertTrue(clickMenu(5).getDataString().startsWith("https://play.google.com/store/apps/developer"));
        assertEquals(FloatContents.class.getName(), clickMenu(6).getComponent().getClassName());
    }
}
