/*
 * Holds the app's constant data: the purchasable item id, file naming, the JPEG quality, the
 * camera bitmap size and a debug-gated log wrapper. SCENE_RID is a table of scenes where each row
 * holds {background, screentone, icon} drawable ids, and 0 means that layer is absent. For
 * example, the first row has only an icon, and the row with bg_speed has all three layers.
 * THRESHOLD_TEMP and AREAS_TEMP are plain numeric tables.
 */
package jp.co.vellato.android.mangafucamera;

import android.util.Log;

/**
 * マスターデータ、定数定義など
 */
public class Config {

    private static final String TAG = "mangafucamera";

    /**
     * Both log methods print only when this is true, and it is private, so only code in Config can
     * change it.
     */
    private static boolean DEBUG = false;

    /**
     * The same string is the purchase product id and the SettingManager preference key for its
     * purchased flag.
     */
    public static final String ITEM_ID_REMOVE_AD= "remove_ad";

    /**
     * Prefix for saved image file names; SAVE_DIR_NAME names the folder they go into.
     */
    public static final String FILENAME_PREFIX = "mangafu_";
    public static final String SAVE_DIR_NAME = "mangafucamera";

    /**
     * The highest JPEG quality, on a 0 to 100 scale.
     */
    public static final int JPEG_QUALITY = 100;

    /**
     * camera から渡される bitmap サイズ
     */
    public static final int IMAGE_WIDTH_PIXEL = 480;
    /**
     * The width and height of the camera bitmap in pixels, portrait: 480 wide by 640 high.
     */
    public static final int IMAGE_HEIGHT_PIXEL = 640;

    /**
     * {背景, スクリーントーン, アイコン} 0で指定なし
     */
    public static final int[][] SCENE_RID = {
            // 白紙
            {0, 0, R.drawable.icon_white},
            {0, R.drawable.sf_gigigi, R.drawable.icon_gigigi},
            {0, R.drawable.sf_doon2, R.drawable.icon_doon2},
            {0, R.drawable.sf_doujou, R.drawable.icon_doujou},
            {0, R.drawable.sf_gyun3, R.drawable.icon_gyun3},
            {0, R.drawable.sf_won, R.drawable.icon_won},
            {R.drawable.bg_speed, R.drawable.sf_spapa, R.drawable.icon_speed_spapa},
            {0, R.drawable.sf_zuzun, R.drawable.icon_zuzun},
            {0, R.drawable.sf_gugogo_bg01, R.drawable.icon_gugogo},
            {0, R.drawable.sf_uwaa, R.drawable.icon_uwaa},
            {0, R.drawable.sf_dodon_bg02, R.drawable.icon_dodon},
            {0, R.drawable.sf_baan, R.drawable.icon_baan},
            {R.drawable.bg_black, R.drawable.sf_gaan, R.drawable.icon_gaan},
            {R.drawable.bg_heart, R.drawable.sf_ufufu, R.drawable.icon_ufufu},
            {R.drawable.bg_thunder, R.drawable.sf_daa, R.drawable.icon_daa},
            {R.drawable.bg_hafin, R.drawable.sf_hafin, R.drawable.icon_hafin},

            {0, R.drawable.sf_gogogo, R.drawable.icon_gogogo},
            {R.drawable.bg_11, R.drawable.sf_syasyasya, R.drawable.icon05},
            {R.drawable.bg_03, R.drawable.sf_pikkan, R.drawable.icon06},
            {R.drawable.bg_04, R.drawable.sf_kirararan, R.drawable.icon07},
            {R.drawable.bg_12, R.drawable.sf_foo, R.drawable.icon08},

            {0, R.drawable.sf_daga_bg02, R.drawable.icon09},

            {R.drawable.bg_21, R.drawable.sf_dodon, R.drawable.icon10},
            {R.drawable.bg_05, R.drawable.sf_conclusion, R.drawable.icon11},

            {0, R.drawable.sf_yareyare_bg02, R.drawable.icon12},

            {R.drawable.bg_09, R.drawable.sf_mitaka, R.drawable.icon13},
            {R.drawable.bg_17, R.drawable.sf_zutto, R.drawable.icon14},
            {R.drawable.bg_19, R.drawable.sf_nakayochi, R.drawable.icon15},

            {R.drawable.bg_16, R.drawable.sf_watashiga, R.drawable.icon16},

            {R.drawable.bg_25, R.drawable.sf_shibuya, R.drawable.icon_shibuya},
            {R.drawable.bg_23, R.drawable.sf_dogyan, R.drawable.icon_dogyan},
            {0, R.drawable.sf_gyun, R.drawable.icon_gyun}
    };

    /**
     * Six integers falling by one from 60 to 55.
     */
    public static final int[] THRESHOLD_TEMP = {60, 59, 58, 57, 56, 55};
    /**
     * Three rows of three fractions, each row ascending and all between 0 and 1.
     */
    public static final float[][] AREAS_TEMP = {
        {0.15f, 0.6f, 0.81f}, {0.31f, 0.68f, 0.87f}, {0.39f, 0.72f, 0.9f}
    };

    /**
     * Messages go to the debug log under the "mangafucamera" tag.
     */
    public static void log(String message) {
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void log(String message, Throwable t) {
        if (Config.DEBUG) {
            Log.d(TAG, message, t);
        }
    }
}
