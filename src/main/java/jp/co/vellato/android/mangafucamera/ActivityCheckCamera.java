/*
 * Runs a one-time camera check. A button starts a delayed probe of the back camera. If the device
 * reports a camera count and a usable front camera, a second delayed probe checks the front
 * camera. Each probe writes its result into SettingManager. Dismissing the progress dialog is the
 * hand-off: its listener reads the stored flags and shows either a failure dialog that offers to
 * quit or mail a size report, or a notice dialog whose dismissal marks setup as done and opens
 * ActivityGrid. The probe callbacks and both listeners share the camera count and the four size
 * lists held in fields.
 */
package jp.co.vellato.android.mangafucamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.List;

import jp.co.vellato.android.extension.ErrorReporter;
import jp.co.vellato.android.mangafucamera.widgetEx.SodaCameraPreview;
import jp.co.vellato.android.uiframework.GuiHelper;

public class ActivityCheckCamera extends SherlockActivity  {
	private static final int OPTIONS_MENU_APP_INFO = 1;
	private Activity mCurrentActivity = this;
	/**
	 * Camera count from the probe, where -1 means it could not be determined. It decides which
	 * probing path runs and which result branches the dismiss listener can reach.
	 */
	private int mNumberOfCamera;
	private GuiHelper mGuiHelper = new GuiHelper(this);

	private SettingManager mSettingManager;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// エラーレポート
		ErrorReporter.setup(this.getApplicationContext());
		ErrorReporter.bugreport(this);
		mSettingManager = SettingManager.getInstance(this);
		initActionBar();
		setContentView(R.layout.activity_checkcamera);
		// This button is the only thing that starts the check; nothing runs on creation alone.
		findViewById(R.id.button_startCameraCheck).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				checkCamera();
			}});
	}

	private void initActionBar(){
		setTheme(R.style.Theme_Sherlock);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bar_bg_top_normal));
	}

	private void checkCamera(){
		// Every probe path below ends in dialog.dismiss(), and that dismissal is what triggers all
		// result handling in mProgressDismiss.
		final Dialog dialog = mGuiHelper.createCustomProgressDialog(mProgressDismiss,false);
		dialog.show();

		// The Handler is created on the UI thread, so both probes run there in sequence: the back
		// probe 1500 ms after the click, and the front probe 1000 ms after the back probe
		// finishes.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable(){
			@Override
			public void run() {
				// 0: back camera, 1: front camera
				final SodaCameraPreview sodaCameraPreview = new SodaCameraPreview(mCurrentActivity, 0);
				mNumberOfCamera = sodaCameraPreview.getNumberOfCameras();
				// -1: number of cameras could not be determined
				if(mNumberOfCamera == -1){
					mListPreviewBack = sodaCameraPreview.getSupportPreviewSizes();
					mListPictureBack = sodaCameraPreview.getSupportPictureSizes();
					final boolean backPreviewSizeOk = sodaCameraPreview.isAvailablePreviewSize();
					final boolean backPictureSizeOk = sodaCameraPreview.isAvailablePictureSize();
					sodaCameraPreview.stop();
					if(backPreviewSizeOk && backPictureSizeOk){
						mSettingManager.setAvailableBackCamera(true);
					}
					else{
						mSettingManager.setAvailableBackCamera(false);
					}

					// カメラ系のダイアログを１つにする為、最後に表示する
					dialog.dismiss();

				}else{
					// These start false so that an unavailable back camera counts as failing both
					// size checks without its sizes being queried.
					boolean backPreviewSizeOk = false;
					boolean backPictureSizeOk = false;
					final boolean backOk = sodaCameraPreview.isAvailableCamera(0);
					final boolean frontOk = sodaCameraPreview.isAvailableCamera(1);
					if(backOk == true){
						mListPreviewBack = sodaCameraPreview.getSupportPreviewSizes();
						mListPictureBack = sodaCameraPreview.getSupportPictureSizes();
						backPreviewSizeOk = sodaCameraPreview.isAvailablePreviewSize();
						backPictureSizeOk = sodaCameraPreview.isAvailablePictureSize();
					}
					// The back preview is stopped here, before the front preview is created in the
					// later callback, so the two previews are never open at the same time.
					sodaCameraPreview.stop();
					if(backOk == true  && backPreviewSizeOk && backPictureSizeOk){
						mSettingManager.setAvailableBackCamera(true);
					}
					else{
						mSettingManager.setAvailableBackCamera(false);
					}

					// With no usable front camera, the front flag is written false and the dialog
					// is dismissed at once, skipping the second delayed probe.
					if(frontOk == false){
						mSettingManager.setAvailableFrontCamera(false);

						// カメラ系のダイアログを１つにする為、最後に表示する
						dialog.dismiss();
					}else{
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								SodaCameraPreview sodaCameraPreview = new SodaCameraPreview(mCurrentActivity, 1);

								mListPreviewFront = sodaCameraPreview.getSupportPreviewSizes();
								mListPictureFront = sodaCameraPreview.getSupportPictureSizes();
								final boolean frontPreviewSizeOk = sodaCameraPreview.isAvailablePreviewSize();
								final boolean frontPictureSizeOk = sodaCameraPreview.isAvailablePictureSize();
								sodaCameraPreview.stop();

								// frontOk is always true here, because this runnable is posted
								// only in the else branch, so the result depends only on the two
								// size checks.
								if(frontOk == true  && frontPictureSizeOk && frontPreviewSizeOk){
									mSettingManager.setAvailableFrontCamera(true);
								}
								else{
									mSettingManager.setAvailableFrontCamera(false);
								}

								// カメラ系のダイアログを１つにする為、最後に表示する
								dialog.dismiss();
							}},1000); 
						}
				}
			}},1500);
	}

	/**
	 * These lists are filled during probing and stay null for any camera that was never probed.
	 * Only the bug report mail reads them.
	 */
	private List<Camera.Size> mListPreviewFront = null;
	private List<Camera.Size> mListPictureFront = null;
	private List<Camera.Size> mListPreviewBack = null;
	private List<Camera.Size> mListPictureBack = null;
	private DialogInterface.OnDismissListener mProgressDismiss = new DialogInterface.OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface dialog) {
			
			// With mNumberOfCamera at -1 (unknown), only the both-failed case is singled out; any
			// other result falls to the last branch with camera id 0.
			boolean backOk = mSettingManager.isAvailableBackCamera();
			boolean frontOk = mSettingManager.isAvailableFrontCamera();
			String title = getString(R.string.app_name);
			// Every branch shares this model line and appends its own message after it.
			String msg = "MODEL: "+Build.MODEL+"\n";
			// The failure dialog is not cancelable, so the user must either quit or send a report.
			// Neither path reaches showNextActivity, so setup is never marked initialized.
			if(backOk == false && frontOk == false){
				// カメラが利用できない
				msg += getString(R.string.dialog_camera_both_ng);
				AlertDialog.Builder adb = new AlertDialog.Builder(mCurrentActivity).setTitle(title)
						.setMessage(msg)
						.setNegativeButton(getString(R.string.finish_app), new DialogInterface.OnClickListener(){
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}})
						.setPositiveButton(R.string.mailto, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Builds a plain-text report: a version line (empty if the
									// package lookup fails), model and device, then one line per
									// non-null list. For example, back picture sizes 640x480 and
									// 320x240 give "backcamera(picture):640*480, 320*240, " with a
									// trailing separator.
									String msg;
									try {
										PackageInfo info=getPackageManager().getPackageInfo(mCurrentActivity.getPackageName(),0);
										msg = "Version "+info.versionName+"\n";
									} catch (PackageManager.NameNotFoundException e) {
										msg="";
									}
									msg+="MODEL: "+Build.MODEL+", DEVICE:"+Build.DEVICE;
									if(mListPictureBack != null){
										msg+="\nbackcamera(picture):";
										for(Camera.Size size: mListPictureBack){
											msg+=size.width+"*"+size.height+", ";
										}
									}
									if(mListPreviewBack != null){
										msg+="\nbackcamera(preview):";
										for(Camera.Size size: mListPreviewBack){
											msg+=size.width+"*"+size.height+", ";
										}
									}
									if(mListPictureFront != null){
										msg+="\nfrontcamera(picture):";
										for(Camera.Size size: mListPictureFront){
											msg+=size.width+"*"+size.height+", ";
										}
									}
									if(mListPreviewFront != null){
										msg+="\nfrontcamera(preview):";
										for(Camera.Size size: mListPreviewFront){
											msg+=size.width+"*"+size.height+", ";
										}
									}

									// The mail goes out through a chooser with the recipient taken
									// from resources. The activity finishes right after starting
									// the chooser, whether or not mail is sent.
									Intent intent = new Intent(Intent.ACTION_SEND);  
									String[] to={getString(R.string.mail_address)};
									intent.putExtra(Intent.EXTRA_EMAIL, to);    
									intent.putExtra(Intent.EXTRA_TEXT, msg);
									intent.putExtra(Intent.EXTRA_SUBJECT,  getString(R.string.app_name));
									intent.setType("message/rfc822");
									startActivity(Intent.createChooser(intent,getString(R.string.choose_email_client)));
									finish();
								}}).setCancelable(false);
				AlertDialog alertDialog = adb.create();
				alertDialog.show();
			}
			else if (mNumberOfCamera >= 1 && frontOk == false){
				// バックカメラのみ
				msg+= getString(R.string.dialog_camera_out_only);
				mGuiHelper.createSimpleAlertDialogWithCallback(title, msg, mNoticeDialogDismiss).show();
				// The camera id is stored right after show(), so it is already saved when
				// dismissal leads to showNextActivity.
				mSettingManager.setCameraId(0);
			}
			else if (mNumberOfCamera >= 1 && backOk == false){
				// フロントカメラのみ
				msg+= getString(R.string.dialog_camera_in_only);
				mGuiHelper.createSimpleAlertDialogWithCallback(title, msg, mNoticeDialogDismiss).show();
				mSettingManager.setCameraId(1);
			}
			else{
				// OK
				msg+= getString(R.string.dialog_camera_ok);
				mGuiHelper.createSimpleAlertDialogWithCallback(title, msg, mNoticeDialogDismiss).show();
				mSettingManager.setCameraId(0);
			}
		}
	};

	/**
	 * Attached only to the three notice dialogs; the failure dialog has its own button handlers.
	 */
	private DialogInterface.OnDismissListener mNoticeDialogDismiss = new DialogInterface.OnDismissListener(){
		@Override
		public void onDismiss(DialogInterface dialog) {
			showNextActivity();
		}
	};

	private void showNextActivity(){
		// The initialized flag is set only here, after a notice dialog other than the failure one
		// has been dismissed.
		mSettingManager.setInitialized(true);
		Intent intent = new Intent();
		intent.setClass(this, ActivityGrid.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// This is the only menu item, and it is always shown on the action bar.
		menu.add(Menu.NONE, OPTIONS_MENU_APP_INFO, Menu.FIRST, getString(R.string.menu_info)).setIcon(android.R.drawable.ic_menu_info_details).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// True is returned for every item id, but only the info item opens a dialog.
		switch (item.getItemId()) {
		case OPTIONS_MENU_APP_INFO:
			mGuiHelper.createInfoDialog(R.drawable.ic_launcher, R.string.app_name, R.string.info_message,R.string.mailto,R.string.mail_address,R.string.mail_subject,R.string.choose_email_client).show();
			break;
		}
		return true;
	}
}
