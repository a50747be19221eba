/*
 * Stand-in for the AppC ad network's page of recommended apps, which is not rebuilt: an empty
 * activity, so that the post view's menu item has a screen to open.
 */
package jp.co.cayto.appc.sdk.android;

import android.app.Activity;

public class FloatContents extends Activity {
}
