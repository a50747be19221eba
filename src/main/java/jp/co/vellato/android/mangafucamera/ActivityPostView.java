/*
 * Turns the photo in temp.jpg into a manga-style panel, lets the user choose one of three tone
 * patterns, and saves or shares the result. onCreate reads the scene index from the intent and
 * calls createImageTemp2, which runs the image pipeline on a worker thread behind a progress
 * dialog. The dialog's dismiss listener shows the finished bitmap and clears mThread so another
 * run can start. Each colour button sets mPattern, which picks the row used from the Config
 * threshold tables, and reruns the pipeline. Tapping the image fades the button bar and action bar
 * in or out.
 */
package jp.co.vellato.android.mangafucamera;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import jp.co.cayto.appc.sdk.android.FloatContents;
import jp.co.vellato.android.extension.DateTimeEx;
import jp.co.vellato.android.extension.FileEx;
import jp.co.vellato.android.extension.graphics.AnimUtil;
import jp.co.vellato.android.extension.graphics.BitmapEffector;
import jp.co.vellato.android.uiframework.GuiHelper;

public class ActivityPostView extends SherlockActivity {
	private static final int OPTIONS_MENU_SHARE = 0;
	private static final int OPTIONS_MENU_SAVE = 1;
	private static final int OPTIONS_MENU_SHOW_GALLERY = 2;
	private static final int OPTIONS_MENU_PARAPARA = 3;
	private static final int OPTIONS_MENU_MANGA_GENERATOR = 4;
	private static final int OPTIONS_MENU_SODA = 5;
	private static final int OPTIONS_MENU_APPC = 6;
	private static final int OPTIONS_MENU_APP_INFO = 7;
	
	/**
	 * These values are indexes into mBtnColors and are also stored in mPattern, which selects a
	 * row of Config.AREAS_TEMP and Config.THRESHOLD_TEMP.
	 */
	private static final int COLOR_BRIGHT = 0;
	private static final int COLOR_MID = 1;
	private static final int COLOR_DARK = 2;
	
	private GuiHelper mGuiHelper = new GuiHelper(this);
	private View mLayoutBottom;
	private View[] mBtnColors = new View[3];
	
	private ImageView mImageView;
	private SettingManager mSettingManager;
	
	/**
	 * Row index into Config.SCENE_RID: column 0 gives the background resource and column 1 the
	 * frame, and 0 in either column means none.
	 */
	private int mSceneIndex;
	private int mPattern;

	/**
	 * Result of the last pipeline run. It is written on the worker thread and read on the UI
	 * thread by the dismiss listener, save and share, and it stays null if temp.jpg could not be
	 * decoded.
	 */
	private Bitmap mBitmapDest;
	private File mTmpFile;
	/**
	 * クリックリスナ
	 */
	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Each colour branch changes the pattern and button state right away, but
			// createImageTemp2 does nothing while a previous run's thread is still set.
			if (v == mBtnColors[COLOR_DARK]) {
				mPattern = COLOR_DARK;
				setColorButtonStatus();
				createImageTemp2();

			} else if (v == mBtnColors[COLOR_MID]) {
				mPattern = COLOR_MID;
				setColorButtonStatus();
				createImageTemp2();

			} else if (v == mBtnColors[COLOR_BRIGHT]) {
				mPattern = COLOR_BRIGHT;
				setColorButtonStatus();
				createImageTemp2();

			} else if ( v == mImageView) {
				// The bar counts as hidden only after the fade-out listener has set it GONE, so a
				// tap during the fade-out reaches hideButtons, whose guard ignores it.
				if (mLayoutBottom.getVisibility()==View.GONE) {
					showButtons();
				} else {
					hideButtons();
				}
			}
		}
	};
	
	/**
	 * アニメーションのリスナー
	 */
	private Animation.AnimationListener mAnimListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clearing the animation makes getAnimation return null, which lets the guards in
			// showButtons and hideButtons start the next fade.
			mLayoutBottom.setVisibility(View.GONE);
			mLayoutBottom.clearAnimation();
		}
		
	};
	
	/* (non Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSettingManager=SettingManager.getInstance(this);
		// initActionBar must run before setContentView, because Android accepts
		// requestWindowFeature only before content is added.
		initActionBar();
		setContentView(R.layout.activity_postview);
		// param
		mSceneIndex = this.getIntent().getExtras().getInt("scene_index");
		// The source photo is read from this fixed file in the default storage path; this activity
		// only reads it.
		mTmpFile = new File(FileEx.getDefaultStoragePath(this, false),"temp.jpg");
		
		initViews();
		
        // The first run uses the middle pattern that initViews selects.
        createImageTemp2();
	}

	/**
	 * View初期化
	 */
	private void initViews() {
		mLayoutBottom = findViewById(R.id.layout_menu);
		mBtnColors[COLOR_DARK] = findViewById(R.id.button_dark);
		mBtnColors[COLOR_MID] = findViewById(R.id.button_middle);
		mBtnColors[COLOR_BRIGHT] = findViewById(R.id.button_bright);
        mImageView = (ImageView)findViewById(R.id.imageView);
        // The middle pattern is the starting choice, and setColorButtonStatus disables its button
        // to mark it.
        mPattern = COLOR_MID;
        setColorButtonStatus();
        mBtnColors[COLOR_DARK].setOnClickListener(mButtonClickListener);
        mBtnColors[COLOR_MID].setOnClickListener(mButtonClickListener);
        mBtnColors[COLOR_BRIGHT].setOnClickListener(mButtonClickListener);
        mImageView.setOnClickListener(mButtonClickListener);
		// Once "remove_ad" is purchased, one ad view is hidden and the other is collapsed to zero
		// height.
		if (mSettingManager.isPurchase("remove_ad")==true) {
	      	// 広告をはずす
			View mAdlantisView = findViewById(R.id.adlantisView);
			mAdlantisView.setVisibility(View.GONE);
			View mAdAppcView = findViewById(R.id.floatview_1);
			mAdAppcView.getLayoutParams().height = 0;
		} 
	}
	/**
	 * カラーボタンの表示切替
	 */
	private void setColorButtonStatus() {
		// Only the current pattern's button is disabled, so the active choice cannot be picked
		// again while the other two stay enabled.
		for(int i=0; i<3; i++) {
			if (i == mPattern) {
				mBtnColors[i].setEnabled(false);
			} else {
				mBtnColors[i].setEnabled(true);
			}
		}
	}
	
	/**
	 * ボタンエリアの表示を行う
	 */
	private void showButtons() {
		// A fade starts only when no animation is attached or the last one has ended, so repeated
		// taps during a 600 ms fade are dropped.
		if (mLayoutBottom.getAnimation() == null || mLayoutBottom.getAnimation().hasEnded()) {
			mLayoutBottom.setVisibility(View.VISIBLE);
			mLayoutBottom.startAnimation(AnimUtil.createAlphaAnimation(600, 0, 1));
			getSupportActionBar().show();
		}
	}
	/**
	 * ボタンエリアを隠す
	 */
	private void hideButtons() {
		if (mLayoutBottom.getAnimation() == null || mLayoutBottom.getAnimation().hasEnded()) {
			// The view stays VISIBLE while alpha goes from 1 to 0; mAnimListener sets it GONE when
			// the fade ends.
			mLayoutBottom.startAnimation(AnimUtil.createAlphaAnimation(600, 1, 0, mAnimListener));
			getSupportActionBar().hide();
		}
	}
	/**
	 * ActionBarの初期化
	 */
	private void initActionBar() {
		// In overlay mode the action bar lies over the content instead of pushing it down, so
		// showing or hiding the bar does not move the image.
		this.requestWindowFeature(com.actionbarsherlock.view.Window.FEATURE_ACTION_BAR_OVERLAY);
		this.setTheme(R.style.Theme_Sherlock_ForceOverflow);
		ActionBar actionbar = getSupportActionBar();
		actionbar.setSubtitle(getString(R.string.beta));
		actionbar.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bar_bg_top_normal));
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);
	}
	
	/**
	 * 原稿を作成する。
	 */
	private void createImageTemp2() {
		// mThread acts as a busy flag: it is set here and cleared only in mDismissProgress, so
		// only one run happens at a time.
		if (mThread == null) {
			// ダイアログの生成
			final Dialog progress = mGuiHelper.createCustomProgressDialog(mDismissProgress, false);
			progress.show();
			mThread = new Thread(new Runnable() {
				@Override
				public void run() {
					// The photo is decoded again on each run, so every pattern change starts from
					// the unprocessed image rather than the last result.
					mBitmapDest = BitmapFactory.decodeFile(mTmpFile.getAbsolutePath());
					if (mBitmapDest != null) {
						mBitmapDest=BitmapEffector.noiseFilterBitmap(mBitmapDest);
						
						// Each of the 16 brightness bands gets a fill kind from the running sum of
						// band values up to and including it. Below the pattern's first limit it
						// gets 0 (black), below the second 1 (tone), below the third 2 (white),
						// and otherwise 3 (transparent). For example, with band values 0.1 and
						// 0.15 and limits 0.2 and 0.5, band 0 sums to 0.1 and gets 0, and band 1
						// sums to 0.25 and gets 1.
						float[] graphData = BitmapEffector.analyzeGrayScale16(mBitmapDest);
						int[] area = new int[16];
						float offset = 0f;
						for(int i=0; i<16; i++) {
							offset += graphData[i];
							if (offset < Config.AREAS_TEMP[mPattern][0]) {
								area[i]=0;
							} else if (offset < Config.AREAS_TEMP[mPattern][1]) {
								area[i]=1;
							} else if (offset < Config.AREAS_TEMP[mPattern][2]) {
								area[i]=2;
							} else {
								area[i]=3;
							}
						}
						
				        // 処理開始
						mBitmapDest = BitmapEffector.edgeBitmap(mBitmapDest, Config.THRESHOLD_TEMP[mPattern], false);
				        mBitmapDest = getCartoonaized(mBitmapDest, area);
					}
					// dismiss is called on every path, including a failed decode, so the dismiss
					// listener always runs and releases mThread.
					progress.dismiss();
				}
			});
	        mThread.start();
		}
	}
	/**
	 * カートゥナイズされたBitmapを返す
	 * @param bitmap 線画化済みのBitmap
	 * @param graphData 輝度帯ごとの塗り分け種別(0:黒 1:トーン 2:白 3:透明)
	 * @return シーンの背景とフレームを合成したBitmap
	 */
	private Bitmap getCartoonaized(Bitmap bitmap, int[] graphData) {
		// A null input is returned unchanged, and no background, hatching or frame is built.
		if (bitmap != null) {
			int pixels_height = bitmap.getHeight();
			int pixels_width = bitmap.getWidth();
			
			int[] pixels = new int[pixels_width * pixels_height];
			
			bitmap.getPixels(pixels, 0, pixels_width , 0, 0, pixels_width, pixels_height);
			for(int i=0; i<pixels_width; i++) {
				for(int j=0; j<pixels_height; j++) {
					
					// Pixels are addressed as i + j * width (column i, row j), which matches the
					// row stride passed to getPixels.
					int now = pixels[i+j*pixels_width];
					int rr = Color.red(now);
					int gg = Color.green(now);
					int bb = Color.blue(now);
					
					int a = 255; 
					int c = 0;
					// Brightness is the integer mean of the three channels, from 0 to 255.
					int Y = ((rr+gg+bb) /3);
					if (rr == 255 && gg == 0 && bb == 0) {
						// 純赤の画素は黒にする
						a = 255;
						c = 0;
					} else {
						// createImageTemp2 always passes 16 entries. With any other length the
						// 8-band branch below is used, and graphData then needs at least 8
						// entries.
						if (graphData.length == 16) {
							int id = 0;
							// Each band is 16 levels wide, so id equals Y / 16. For example, Y =
							// 100 falls in 96..111 and gives id 6.
							if (Y < 16) {id = 0;}
							else if (Y < 32) {id = 1;}
							else if (Y < 48) {id = 2;}
							else if (Y < 64) {id = 3;}
							else if (Y < 80) {id = 4;}
							else if (Y < 96) {id = 5;}
							else if (Y < 112) {id = 6;}
							else if (Y < 128) {id = 7;}
							else if (Y < 144) {id = 8;}
							else if (Y < 160) {id = 9;}
							else if (Y < 176) {id = 10;}
							else if (Y < 192) {id = 11;}
							else if (Y < 208) {id = 12;}
							else if (Y < 224) {id = 13;}
							else if (Y < 240) {id = 14;}
							else id = 15;
							// 値による深み付け
							if (graphData[id] == 0) {
								// 黒
								a = 255;
								c = 0;
							} else if (graphData[id] == 1) {
								// トーン
								a = 1;
								// Alpha 1 marks a tone pixel: drawn on its own it is nearly
								// invisible, but the hatching step below keeps its pattern exactly
								// where this alpha was written.
								c = 0;
							} else if (graphData[id] == 2) {
								// 白
								a = 255;
								c = 255;
							} else {
								// 透明
								a = 0;
								c = 0;
							}
						} else {
							int id = 0;
							// Same mapping with 32-level bands, so id equals Y / 32 and only
							// graphData[0..7] is used.
							if (Y < 32) {id = 0;}
							else if (Y < 64) {id = 1;}
							else if (Y < 96) {id = 2;}
							else if (Y < 128) {id = 3;}
							else if (Y < 160) {id = 4;}
							else if (Y < 192) {id = 5;}
							else if (Y < 224) {id = 6;}
							else id = 7;
							// 値による深み付け
							if (graphData[id] == 0) {
								// 黒
								a = 255;
								c = 0;
							} else if (graphData[id] == 1) {
								// トーン
								a = 1;
								c = 0;
							} else if (graphData[id] == 2) {
								// 白
								a = 255;
								c = 255;
							} else {
								// 透明
								a = 0;
								c = 0;
							}
						}
					}
					// Writes grey level c into all three colour channels, with alpha a.
					pixels[i+j*pixels_width]=Color.argb(a, c, c, c);
				}
			}
	        
			// With resId 0 there is no background image, so a white canvas of the Config image
			// size is used instead.
			int resId = Config.SCENE_RID[mSceneIndex][0];
			Bitmap retBitmap;
			Canvas canvas;
			if (resId == 0) {
				retBitmap = Bitmap.createBitmap(Config.IMAGE_WIDTH_PIXEL, Config.IMAGE_HEIGHT_PIXEL, Bitmap.Config.RGB_565);
				canvas = new Canvas(retBitmap);
				canvas.drawColor(Color.WHITE);
			} else {
				Bitmap background = BitmapFactory.decodeResource(getResources(), resId);
				// The copy is made mutable because a Canvas needs a mutable bitmap, and decoded
				// resources are immutable.
				retBitmap = background.copy(Bitmap.Config.RGB_565, true);
				canvas = new Canvas(retBitmap);
			}
			
			// ARGB_4444 keeps an alpha channel, so transparent and tone pixels let the background
			// underneath show through.
			Bitmap dest = Bitmap.createBitmap(pixels_width, pixels_height, Bitmap.Config.ARGB_4444);
			dest.setPixels(pixels, 0, pixels_width, 0, 0, pixels_width, pixels_height);
			// まず線画を敷く
	        canvas.drawBitmap(dest, 0, 0, null);
	        
	        // 次に斜線
			Bitmap naname = Bitmap.createBitmap(Config.IMAGE_WIDTH_PIXEL, Config.IMAGE_HEIGHT_PIXEL, Bitmap.Config.ARGB_4444);
			Bitmap brush = BitmapFactory.decodeResource(getResources(), R.drawable.tile_img5);
			// タイル模様
			Canvas c = new Canvas(naname);
			// Tiles start at the top-left and step by the brush size, so the last row and column
			// of tiles may be cut off at the edges.
			for(int y=0; y<naname.getHeight(); y+=brush.getHeight()) {
				for(int x=0; x<naname.getWidth(); x+=brush.getWidth()) {
					c.drawBitmap(brush, x, y, null);
				}
			}
			brush.recycle();
			// 重ねる
			int [] naname_pixels = new int[pixels_width * pixels_height];
			naname.getPixels(naname_pixels, 0, pixels_width , 0, 0, pixels_width, pixels_height);
			for(int i=0; i<pixels_width; i++) {
				for(int j=0; j<pixels_height; j++) {
					int alpha = Color.alpha(pixels[i+j*pixels_width]);
					// The test uses the pixels array, not dest, so the alpha-1 tone marker is read
					// exactly as written. Hatch pixels are cleared everywhere else, so the
					// diagonal pattern fills only the tone areas.
					if (alpha != 1) {
						naname_pixels[i+j*pixels_width] = Color.argb(0, 0, 0, 0);
					}
				}
			}
			naname.setPixels(naname_pixels, 0, pixels_width, 0, 0, pixels_width, pixels_height);
	        canvas.drawBitmap(naname, 0, 0, null);
	        
	        //　オプション　フレームを作る
	        resId = Config.SCENE_RID[mSceneIndex][1];
	        if (resId != 0) {
				Bitmap frame = BitmapFactory.decodeResource(getResources(), resId);
		        canvas.drawBitmap(frame, 0, 0, null);
		        frame.recycle();
	        }
	        return retBitmap;
		}
		return bitmap;
	}
	
	
	/**
	 * 進捗ダイアログを終了する
	 */
	private DialogInterface.OnDismissListener mDismissProgress = new DialogInterface.OnDismissListener() {
		/**
		 * 処理後に呼ばれる
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			// ノンレス進捗ダイアログを閉じるとこのメソッドが呼ばれ
			// ここで後処理を行う。
			mThread = null;
			// 処理完了したので、画像表示を行う。
			mImageView.setImageBitmap(mBitmapDest);
			// This runs on the UI thread after the worker dismisses the dialog. Together with the
			// mThread reset above, it ends one run and hides the bars so the new picture is seen
			// in full.
			hideButtons();
		}
	};
    
	/**
	 * Worker thread for the current pipeline run; a non-null value means a run is still in
	 * progress.
	 */
	private Thread mThread = null;

	/* (non Javadoc)
	 * @see com.actionbarsherlock.app.SherlockActivity#onPrepareOptionsMenu(com.actionbarsherlock.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * オプションメニューの追加
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item's order value equals its id constant, so menu order follows the constants
		// rather than the order of these calls. Save and Share always show as action buttons.
		menu.add(0, OPTIONS_MENU_SAVE, OPTIONS_MENU_SAVE, getString(R.string.menu_save))
		.setIcon(android.R.drawable.ic_menu_save)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		menu.add(0, OPTIONS_MENU_SHOW_GALLERY, OPTIONS_MENU_SHOW_GALLERY, getString(R.string.menu_show_gallery))
		.setIcon(android.R.drawable.ic_menu_gallery)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, OPTIONS_MENU_APP_INFO, OPTIONS_MENU_APP_INFO, getString(R.string.menu_info))
		.setIcon(android.R.drawable.ic_menu_info_details)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, OPTIONS_MENU_SHARE, OPTIONS_MENU_SHARE, getString(R.string.menu_share))
		.setIcon(android.R.drawable.ic_menu_share)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		menu.add(0, OPTIONS_MENU_APPC, OPTIONS_MENU_APPC, getString(R.string.menu_appc))
		.setIcon(android.R.drawable.ic_menu_add)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, OPTIONS_MENU_MANGA_GENERATOR, OPTIONS_MENU_MANGA_GENERATOR, getString(R.string.menu_manga_generator))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, OPTIONS_MENU_PARAPARA, OPTIONS_MENU_PARAPARA, getString(R.string.menu_parapara))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		menu.add(0, OPTIONS_MENU_SODA, OPTIONS_MENU_SODA, getString(R.string.menu_soda))
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
		return true;
	}
	
	
	/**
	 * オプションメニューの遷移処理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// One Intent is shared by the store-link branches and the FloatContents branch.
		Intent intent = new Intent();
		switch( item.getItemId() ){
		// The home/up button just closes this activity.
		case android.R.id.home:
			finish();
			break;
		case OPTIONS_MENU_SHARE: {
			postShareIntent();
			break;
		}
		case OPTIONS_MENU_SAVE: {
			saveImage();
			break;
		}
		case OPTIONS_MENU_SHOW_GALLERY: {
			// When callGallery2 returns false, no gallery could be opened and a toast is shown
			// instead.
			if (mGuiHelper.callGallery2(R.string.choose_app) == false) {
				mGuiHelper.raiseToast(getString(R.string.gallery_no_connect));
			}
			break;
		}
		/** 広告処理 */
		case OPTIONS_MENU_PARAPARA: {
	   		Uri  uriUrl = Uri.parse( "market://details?id=jp.co.vellato.android.paraparamangafucamera" );
	   		intent.setAction(Intent.ACTION_VIEW); 
	   		intent.setData(uriUrl);
	        startActivity(intent);
			break;
		}
		case OPTIONS_MENU_MANGA_GENERATOR: {
	   		Uri  uriUrl = Uri.parse( "market://details?id=jp.co.vellato.android.mangagenerator" );
	   		intent.setAction(Intent.ACTION_VIEW); 
	   		intent.setData(uriUrl);
	        startActivity(intent);
			break;
		}
		case OPTIONS_MENU_SODA: {
	   		Uri  uriUrl = Uri.parse( "https://play.google.com/store/apps/developer?id=SODA,Inc." );
	   		intent.setAction(Intent.ACTION_VIEW); 
	   		intent.setData(uriUrl);
	        startActivity(intent);
			break;
		}
		case OPTIONS_MENU_APPC:
			intent.setClass(ActivityPostView.this, FloatContents.class);
			startActivity(intent);
			break;
		case OPTIONS_MENU_APP_INFO:
			mGuiHelper.createInfoDialog(R.drawable.ic_launcher, R.string.app_name, R.string.info_message, R.string.mailto, R.string.mail_address, R.string.mail_subject, R.string.choose_email_client).show();
			break;
		}
		// Returns true for every item, including ids this switch does not handle.
		return true;
	}

	/**
	 * SNSの投稿を行う
	 */
	private void postShareIntent() {
		if (mBitmapDest != null) {
			// share.jpg is overwritten on each share. A write failure shows a toast and also
			// closes the activity.
			File sharefile = new File(FileEx.getDefaultStoragePath(this, false), "share.jpg");
			try {
				FileEx.writeBitmapAsJpeg(mBitmapDest, sharefile.getAbsolutePath(), Config.JPEG_QUALITY);
				mGuiHelper.postShareIntent(
						"image/jpeg",
						R.string.app_name,
						R.string.extra_text,
						sharefile,
						R.string.choose_app);
			} catch (FileNotFoundException e) {
				mGuiHelper.raiseToast("FileNotFoundException");
				e.printStackTrace();
				finish();
				return;
			} catch (IOException e) {
				mGuiHelper.raiseToast("IOException");
				e.printStackTrace();
				finish();
				return;
			}
	        
		}
		
	}

	/**
	 * 画像の保存を行う
	 */
	private void saveImage() {
		
		if (mBitmapDest != null) {
			// Images are saved under Config.SAVE_DIR_NAME on external storage, and the directory
			// and its parents are created on the first save.
			String path = Environment.getExternalStorageDirectory() + File.separator + Config.SAVE_DIR_NAME;
			File file = new File(path);
			if (file.exists() == false) {
				if (file.mkdirs() == false) {
					mGuiHelper.raiseToast("failed to make dirs");
					return;
				}
			}
			// The name is the prefix plus a timestamp to the second, so two saves within the same
			// second produce the same file name.
			file = new File(file, Config.FILENAME_PREFIX + DateTimeEx.getPresentDateTime("yyyyMMddHHmmss") + ".jpg");
			try {
				FileEx.writeBitmapAsJpeg(mBitmapDest, file.getAbsolutePath(), Config.JPEG_QUALITY);
			} catch (FileNotFoundException e) {
				mGuiHelper.raiseToast("FileNotFoundException");
				e.printStackTrace();
				return;
			} catch (IOException e) {
				mGuiHelper.raiseToast("IOException");
				e.printStackTrace();
				return;
			}
			// The image is added to the gallery only after the write succeeds; a failed write
			// returns early with a toast and no dialog.
			mGuiHelper.addImageToGallery(file.getAbsolutePath());
			
			DialogInterface.OnClickListener callback =
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (mGuiHelper.callGallery2(R.string.choose_app) == false) {
						mGuiHelper.raiseToast(getString(R.string.gallery_no_connect));
					}
				}
			};
			// The confirmation dialog passes callback next to the show-gallery label, so that
			// choice opens the gallery picker.
			mGuiHelper.createAlertDialog("", getString(R.string.save_complete),
					callback, getString(R.string.menu_show_gallery), null, getString(android.R.string.ok), true, null).show();
		}
	}
}
