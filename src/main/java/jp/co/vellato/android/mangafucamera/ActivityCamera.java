/*
 * Runs the camera screen: it shows a live preview from the camera id stored in SettingManager,
 * lays the chosen scene image over it, and takes a photo when that image is tapped. onResume finds
 * the views and starts SodaCameraPreview; its ready callback adds the overlay at the preview's
 * size and, 100 ms later, sets up the direction button. A tap on the overlay autofocuses and
 * shoots; the picture callback reduces the JPEG to 640x480, rotates it, mirrors it for camera id
 * 1, writes it to temp.jpg and opens ActivityPostView with the same scene index. isTakingPicture
 * blocks repeat taps and the back button during a capture, and onPause releases the preview so the
 * next onResume builds a fresh one.
 */
package jp.co.vellato.android.mangafucamera;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.IOException;

import jp.co.vellato.android.extension.FileEx;
import jp.co.vellato.android.extension.graphics.BitmapEx;
import jp.co.vellato.android.mangafucamera.widgetEx.SodaCameraPreview;
import jp.co.vellato.android.uiframework.GuiHelper;

public class ActivityCamera extends Activity {
	/**
	 * Outer-activity reference for the anonymous listeners, where this would mean the listener.
	 */
	private Activity mThis = this;
	
	private LinearLayout mContentsContainer;
	private FrameLayout mCameraContainer;
	
	private View mBtnDirection;
	private GuiHelper mGuiHelper = new GuiHelper(this);
	private ImageView mOverlayImageView;	
	private SodaCameraPreview mPreview;
	/**
	 * True from onPreviewReady until closeCamera or changeDirection; startCamera does nothing
	 * while it is true.
	 */
	private boolean isCameraInit = false;
	private float mRatio;
	private SettingManager mSettingManager;
	
	/**
	 * Row of Config.SCENE_RID that picks the overlay; it is passed on unchanged to
	 * ActivityPostView.
	 */
	private int mImageIndex = 0;

	/**
	 * Fixed file name, so each capture overwrites the previous one.
	 */
	private File mTmpFile;
	/**
	 * Set when the overlay is tapped and cleared only after the post view is started; while it is
	 * true, taps and back presses are ignored.
	 */
	private boolean isTakingPicture = false;
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		
		mSettingManager = SettingManager.getInstance(this);
		
		mTmpFile = new File(FileEx.getDefaultStoragePath(this, false), "temp.jpg");
		
		// The launching intent must carry extras; a missing scene_index key reads as 0.
		mImageIndex = getIntent().getExtras().getInt("scene_index");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Views are looked up again on every resume, before startCamera uses mCameraContainer.
		initViews();		
		mGuiHelper.setBackLightAlwaysOn(true);
		
		startCamera();
	}
	
	@Override
	public void onPause() {
		mGuiHelper.setBackLightAlwaysOn(false);
		closeCamera();
		super.onPause();
	}
	
	private void initViews() {
		mCameraContainer = (FrameLayout) findViewById(R.id.cameraContainer);		
		mBtnDirection = findViewById(R.id.buttonDirection);
		mContentsContainer  = (LinearLayout)findViewById(R.id.contentsContainer);
		
		if(mSettingManager.isPurchase("remove_ad")){
			findViewById(R.id.adlantisView).setVisibility(View.GONE);
		}
	}
	
	public void startCamera() {
    	if (!isCameraInit) {
    		// Clears any old preview view before the new one is added.
    		mCameraContainer.removeAllViews();
    		
    		try {
    			mPreview = new SodaCameraPreview(mThis, mSettingManager
				.getCameraId());
    			FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
    					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
    					Gravity.TOP | Gravity.CENTER_HORIZONTAL);

    			mCameraContainer.addView(mPreview, vlp);
    			// Until this callback fires, isCameraInit stays false, so a further startCamera
    			// would rebuild the preview.
    			mPreview.setOnPreviewReady(mPreviewReadyCallback);
    		} catch (RuntimeException e) {
    			Config.log(getClass().getSimpleName() + " startCamera() RuntimeException", e);
    			showErrorDialog(R.string.camera_error);
    		}    		
    	}
    }
	
	SodaCameraPreview.PreviewReadyCallback mPreviewReadyCallback = new SodaCameraPreview.PreviewReadyCallback() {
		@Override
		public void onPreviewReady(int width, int height) {
			Config.log(getClass().getSimpleName()
					+ " onPreviewReady() w:" + width + " h:" + height);
			isCameraInit = true;
			// The float cast keeps the fraction; with integer division, 640 / 480 would give 1
			// instead of 1.333.
			mRatio = (float) Config.IMAGE_WIDTH_PIXEL / width;
			Config.log(getClass().getSimpleName()
					+ " onPreviewReady() mRatio:" + mRatio);
			
			
			// Sizing the overlay to the preview's pixels, together with FIT_XY, stretches the
			// scene image to cover exactly the preview area.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
			
			mOverlayImageView = new ImageView(mThis);
			mOverlayImageView.setImageResource(Config.SCENE_RID[mImageIndex][1]);
			mOverlayImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// The overlay itself serves as the shutter button.
			mOverlayImageView.setOnClickListener(onClickButtonListener);
			
			mContentsContainer.removeAllViews();
			mContentsContainer.addView(mOverlayImageView, layoutParams);
			
			// Runs 100 ms later on the main thread and is skipped if the preview was closed in the
			// meantime.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (mPreview != null) {
						setCameraDirectionButtonStatus();
						mContentsContainer.requestLayout();
						return;
					}
				}
			}, 100L);
		}
		
		@Override
		public void onError(Exception e) {
			mGuiHelper.createSimpleAlertDialogWithCallback("",
					"failed to start preview",
					new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface arg0) {
							mThis.finish();
						}
					}).show();
		}
	};
    
	private void showErrorDialog(final int msgRid) {
		// Posting to the UI thread lets this be called from a thread that may not own the views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mGuiHelper.createSimpleAlertDialogWithCallback("",
						getString(msgRid),
						new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								mThis.finish();
							}
						}).show();
			}
		});
	}


	private View.OnClickListener onClickButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Config.log("onClickButtonListener");
			if (!isTakingPicture) {
				if(v == mOverlayImageView){
					// The flag is set before autofocus starts, so a second tap during focusing or
					// capture is ignored.
					isTakingPicture = true;
					if (mPreview == null) {
						finish();
					} else {
						mPreview.autoFocus(takenPictureListener, mShutterListener);
					}
				}
				else if (v == mBtnDirection) {
					// Any id other than 0 becomes 0, so the id always toggles between 0 and 1.
					if (mSettingManager.getCameraId() == 0) {
						mSettingManager.setCameraId(1);
					} else {
						mSettingManager.setCameraId(0);
					}
					changeDirection();
				} 
			}
		}
	};

	
	private void setCameraDirectionButtonStatus() {
		// On FROYO the button is left as laid out; on other versions it works only when both back
		// and front cameras are available.
		if (Build.VERSION.SDK_INT != Build.VERSION_CODES.FROYO) {
			if (mSettingManager.isAvailableBackCamera()
					&& mSettingManager.isAvailableFrontCamera()) {
				mBtnDirection.setEnabled(true);
				mBtnDirection.setOnClickListener(onClickButtonListener);
	
				if (mSettingManager.getCameraId() == 0) {
					((ImageView) (mBtnDirection))
							.setImageResource(R.drawable.tool_icon_direction_back);
				} else {
					((ImageView) (mBtnDirection))
							.setImageResource(R.drawable.tool_icon_direction_front);
				}
			}else {
			// カメラがそもそも一個しか無い場合ボタンを表示しない
				mBtnDirection.setEnabled(false);
				mBtnDirection.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Does nothing if no preview was started; resetting isCameraInit lets the next startCamera
	 * build a new one.
	 */
	private void closeCamera() {
		if (mPreview != null) {
			mPreview.stopPreview();
			mCameraContainer.removeAllViews();
			mPreview = null;
			isCameraInit = false;
		}
	}
	
	private void changeDirection() {
		// The old view is left in the container here; startCamera removes it because isCameraInit
		// is now false.
		if (mPreview != null) {
			mPreview.stopPreview();
			isCameraInit = false;
			mPreview = null;
			startCamera();
		}
	}	
	
	private Camera.ShutterCallback mShutterListener = new Camera.ShutterCallback() {
		public void onShutter() {
			Config.log(getClass().getSimpleName() + " onShutter()");
		}
	}; 
	
	private Camera.PictureCallback takenPictureListener = new Camera.PictureCallback() {
		public void onPictureTaken(byte[] data, Camera camera) {
			Bitmap bm = null;
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opt);
				// A bounds-only decode reads the width. Each case ends at 640x480: 1280 / 2 = 640;
				// 1600 / 2 = 800, then scaled; 800 and any other width are scaled directly, the
				// others first sampled down by a whole factor.
				switch (opt.outWidth) {
				case 640:
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					break;
				case 800:
					bm = BitmapFactory.decodeByteArray(data, 0, data.length);
					bm = Bitmap.createScaledBitmap(bm, 640, 480, true);
					break;
				case 1280:
					opt.inSampleSize = 2;
					opt.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
					break;
				case 1600:
					opt.inSampleSize = 2;
					opt.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
					bm = Bitmap.createScaledBitmap(bm, 640, 480, true);
					break;
				default: 
					// A width of 2592 gives 2592 / 640 = 4, which is about 648 px after decoding
					// and then exactly 640x480; widths under 640 give 0, so max keeps the factor
					// at 1.
					opt.inSampleSize = Math.max(1, opt.outWidth / 640);
					opt.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
					bm = Bitmap.createScaledBitmap(bm, 640, 480, true);
					break;
				}
				
				// 撮影した画像を正位置表示へ変換
				float deg = 90;
				// deg is 90 for the back camera and -90 for camera id 1.
				if (mSettingManager.getCameraId() == 1) {
					deg = -90;
				}
				Bitmap bm2 = BitmapEx.rotateBitmap(bm, deg);
				bm.recycle();
				
				// フロントカメラ撮影の場合は左右反転させる
				if ( mSettingManager.getCameraId() == 1){
					Matrix m = new Matrix();
					// An x scale of -1 mirrors the image left to right.
					m.setScale(-1f, 1f);
					bm2 = Bitmap.createBitmap(bm2, 0, 0, bm2.getWidth(), bm2.getHeight(), m, true);
				}
				
				// テンポラリファイルに保存
				FileEx.writeBitmapAsJpeg(bm2, mTmpFile.getAbsolutePath(), Config.JPEG_QUALITY);
				bm2.recycle();
				
				// インテントを開始
				Intent intent = new Intent();
				intent.setClass(mThis, ActivityPostView.class);
				intent.putExtra("scene_index",  mImageIndex);
				startActivity(intent);
				// Cleared only on success; both error paths finish the activity instead.
				isTakingPicture = false;
			} catch (OutOfMemoryError e) {
				// On running out of memory, it shows a toast, asks for garbage collection and
				// leaves the screen.
				mGuiHelper.raiseToast(getString(R.string.out_of_memory));
				System.gc();
				finish();
			} catch (IOException e) {
				e.printStackTrace();
				mGuiHelper.raiseToast("IOException");
				finish();
			}
		}
	};

	@Override
	public void onBackPressed() {
		// While a capture is running, the back press is swallowed.
		if(!isTakingPicture) {
			super.onBackPressed();
		}
	}
}
