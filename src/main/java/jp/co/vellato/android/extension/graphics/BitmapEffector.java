/*
 * Applies per-pixel and 3x3-neighbourhood effects to Android bitmaps: edge marking, median noise
 * filtering, box blur, sharpening, saturation and brightness shifts, posterised grayscale,
 * binarisation, gray-level histograms and color-matrix filters. Most methods read every pixel into
 * an int array with getPixels, compute each output pixel from source values only, and write the
 * results back with setPixels, so a pixel's result never depends on neighbours that were already
 * changed. The neighbourhood filters create one BitmapEffector and call summary8, summary9 or
 * grid9 for each pixel, then read the public fields those calls fill. Each call overwrites the
 * previous pixel's values. Some methods return a new bitmap and some write into the given one when
 * it is mutable. The try-wrapped methods return null on any exception.
 */
package jp.co.vellato.android.extension.graphics;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapEffector{
	/** 通常カラーモード */
	public static final int COLOR_MODE_ORIGINAL = 0;
	/** グレースケールカラーモード */
	public static final int COLOR_MODE_GRAYSCALE = 1;
	/** セピアカラーモード */
	public static final int COLOR_MODE_SEPIA = 2;
	/** ネガのカラーモード */
	public static final int COLOR_MODE_REVERSE = 3;
	
	
	
	/**
	 * Number of in-bounds pixels counted by the last summary8, summary9 or grid9 call. In an image
	 * at least 2 pixels wide and high, summary8 gives 3 at a corner, 5 on an edge and 8 inside,
	 * and summary9 and grid9 give 4, 6 and 9. Callers divide by it or use it as a sort range.
	 */
	public int availablePixelCount = 0;
	/**
	 * Per-channel sums of the pixels added by summary8 or summary9. They are at most 9 × 255 =
	 * 2295, so they cannot overflow.
	 */
	public int summaryRed;
	public int summaryGreen;
	public int summaryBlue;
	/**
	 * Channel values stored by grid9 in row-major window order. Only indices below
	 * availablePixelCount belong to the current pixel; the rest keep values from an earlier call.
	 * noiseFilterBitmap sorts these arrays in place.
	 */
	public int[] grid9Red = new int[9];
	public int[] grid9Green = new int[9];
	public int[] grid9Blue = new int[9];
	
	/**
	 * Marks pixels that are darker than their neighbours in pure red with the source alpha and
	 * keeps every other pixel, returning a mutable copy, or null on failure. For each channel it
	 * takes the neighbour sum minus count × centre, clamps that to 0..255 and compares the channel
	 * mean with threshold. Example: a centre red of 100 among eight neighbours of 120 gives 960 −
	 * 800 = 160. A centre brighter than its surroundings gives a negative value, is clamped to 0,
	 * and so is not marked for any threshold of 0 or more.
	 */
	public static final Bitmap edgeBitmap(Bitmap src,int threshold,boolean edge3D){
		Bitmap bitmap = null;
		try{
			// Works on an ARGB_8888 mutable copy, so src itself is not written.
			bitmap = src.copy(Config.ARGB_8888, true);
			int width = src.getWidth();
			int height = src.getHeight();
			int pixelsize = width * height;
			int[] srcPixels = new int[pixelsize];
			int[] dstPixels = new int[pixelsize];
			
			BitmapEffector effector = new BitmapEffector();
			
			src.getPixels(srcPixels, 0, width, 0, 0, width, height);
			// dstPixels starts as the source image, so unmarked pixels keep their colour.
			// srcPixels is never written, so marks do not feed into later pixels' sums.
			src.getPixels(dstPixels, 0, width, 0, 0, width, height);
			
			int temp = 0;
			for(int y = 0;y < height;y++){
				for(int x = 0; x < width;x++){
					int index = x + y * width;
					// Refills the effector's shared fields for this pixel; they must be read
					// before the next call.
					effector.summary8(width, height, x, y, srcPixels, index);
					
					int colourRed = Color.red(srcPixels[index]);
					int colourGreen = Color.green(srcPixels[index]);
					int colourBlue = Color.blue(srcPixels[index]);
					
					colourRed = (effector.summaryRed - (effector.availablePixelCount * colourRed) );
					colourGreen = (effector.summaryGreen - (effector.availablePixelCount * colourGreen) );
					colourBlue = (effector.summaryBlue - (effector.availablePixelCount * colourBlue) );
					if(colourRed < 0)colourRed = 0;
					if(colourRed > 255)colourRed = 255;
					if(colourGreen < 0)colourGreen = 0;
					if(colourGreen > 255)colourGreen = 255;
					if(colourBlue < 0)colourBlue = 0;
					if(colourBlue > 255)colourBlue = 255;				
				
					// Mean of the clamped channel differences, range 0..255, so a threshold of 255
					// or more marks nothing.
					int average = (colourRed + colourGreen + colourBlue) / 3;
					if(average > threshold){
						dstPixels[index] = Color.argb(Color.alpha(srcPixels[index]), 255, 0, 0);
						// Also paints the pixels one step back, one row up, and one row up and
						// back, computed as flat indices. Only negative indices are skipped.
						if(edge3D){
							temp = index - 1;
							if(temp >= 0)dstPixels[temp] = Color.argb(Color.alpha(srcPixels[temp]), 255, 0, 0);
							temp = index - width;
							if(temp >= 0)dstPixels[temp] = Color.argb(Color.alpha(srcPixels[temp]), 255, 0, 0);
							temp = index - width - 1;
							if(temp >= 0)dstPixels[temp] = Color.argb(Color.alpha(srcPixels[temp]), 255, 0, 0);
						}						
					}
				}
			}
			
			bitmap.setPixels(dstPixels, 0, width, 0, 0, width, height);

		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Uses the same edge test as edgeBitmap, but returns a new bitmap that holds only the marks:
	 * marked pixels are red with the source alpha, and all others are fully transparent. Returns
	 * null on failure.
	 */
	public static final Bitmap edgeBitmap2(Bitmap src,int threshold,boolean edge3D){
		Bitmap bitmap = null;
		try{
			bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Config.ARGB_8888);
			int width = src.getWidth();
			int height = src.getHeight();
			int pixelsize = width * height;
			int[] srcPixels = new int[pixelsize];
			int[] dstPixels = new int[pixelsize];
			
			BitmapEffector effector = new BitmapEffector();
			
			src.getPixels(srcPixels, 0, width, 0, 0, width, height);
			
			int temp = 0;
			for(int y = 0;y < height;y++){
				for(int x = 0; x < width;x++){
					int index = x + y * width;
					effector.summary8(width, height, x, y, srcPixels, index);
					
					int colourRed = Color.red(srcPixels[index]);
					int colourGreen = Color.green(srcPixels[index]);
					int colourBlue = Color.blue(srcPixels[index]);
					
					colourRed = (effector.summaryRed - (effector.availablePixelCount * colourRed) );
					colourGreen = (effector.summaryGreen - (effector.availablePixelCount * colourGreen) );
					colourBlue = (effector.summaryBlue - (effector.availablePixelCount * colourBlue) );
					if(colourRed < 0)colourRed = 0;
					if(colourRed > 255)colourRed = 255;
					if(colourGreen < 0)colourGreen = 0;
					if(colourGreen > 255)colourGreen = 255;
					if(colourBlue < 0)colourBlue = 0;
					if(colourBlue > 255)colourBlue = 255;				
				
					int average = (colourRed + colourGreen + colourBlue) / 3;
					if(average > threshold){
						dstPixels[index] = Color.argb(Color.alpha(srcPixels[index]), 255, 0, 0);
						if(edge3D){
							// These extra marks land on indices already visited in scan order, so
							// the else branch of later pixels cannot clear them.
							temp = index - 1;
							if(temp >= 0)dstPixels[temp] = Color.argb(Color.alpha(srcPixels[temp]), 255, 0, 0);
							temp = index - width;
							if(temp >= 0)dstPixels[temp] = Color.argb(Color.alpha(srcPixels[temp]), 255, 0, 0);
							temp = index - width - 1;
							if(temp >= 0)dstPixels[temp] = Color.argb(Color.alpha(srcPixels[temp]), 255, 0, 0);
						}						
					}else{
						// Unmarked pixels become fully transparent, because dstPixels is not
						// pre-filled from the source here.
						dstPixels[index] = Color.argb(0, 0, 0, 0);
					}
				}
			}
			
			bitmap.setPixels(dstPixels, 0, width, 0, 0, width, height);

		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * A 3x3 median filter applied to each channel. A mutable src is filtered in place and
	 * returned; an immutable one is first copied to a mutable ARGB_8888 bitmap. For each pixel,
	 * grid9 gathers the in-bounds window values, each channel array is sorted over that count, and
	 * the element at count / 2 is taken. With an even count such as 4 this is index 2, the upper
	 * of the two middle values. Alpha comes from the centre pixel.
	 */
	public static final Bitmap noiseFilterBitmap(Bitmap src){
		Bitmap bitmap = null;
		
		if(src.isMutable() == false){
			src = src.copy(Config.ARGB_8888, true);
		}
		bitmap = src;
		try{
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int pixelsize = width * height;
			int[] srcPixels = new int[pixelsize];
			int[] dstPixels = new int[pixelsize];
			
			BitmapEffector effector = new BitmapEffector();
			
			bitmap.getPixels(srcPixels, 0, width, 0, 0, width, height);
			for(int y = 0;y < height;y++){
				for(int x = 0; x < width;x++){
					int index = x + y * width;
					
					effector.grid9(width, height, x, y, srcPixels, index);
										
					// Sorts only the filled slots 0..count−1. Each channel is sorted on its own,
					// so the output colour need not match any single source pixel.
					quickSort(effector.grid9Red,0,effector.availablePixelCount - 1);
					quickSort(effector.grid9Green,0,effector.availablePixelCount - 1);
					quickSort(effector.grid9Blue,0,effector.availablePixelCount - 1);
					
					dstPixels[index] = 
						Color.argb(Color.alpha(srcPixels[index]), effector.grid9Red[effector.availablePixelCount / 2],effector.grid9Green[effector.availablePixelCount / 2],effector.grid9Blue[effector.availablePixelCount / 2]);
				}
			}
			// Results are collected in a separate array first, so every median is taken from
			// unfiltered neighbours.
			bitmap.setPixels(dstPixels, 0, width, 0, 0,width, height);
		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	//勝手ソート
	public static void quickSort(int a[],int left,int right){
		// Sorts a[left..right] ascending, both ends inclusive, using a middle-element pivot and a
		// Hoare-style partition. It recurses into the left part and loops on the right part
		// instead of recursing. Example: [3,1,2] takes pivot 1 and swaps 3 with 1 to give [1,3,2];
		// the next pass then sorts [3,2] into [1,2,3].
		while(true){
			int i=left;
			int j=right;
			int w;
			int pivot=a[(left+right)>>1];
			while(true){
				while(a[i]<pivot)++i;
				while(pivot<a[j])--j;
				// Both scans stop on elements equal to the pivot, so the pivot value keeps i and j
				// inside the range during the first pass.
				if(i<=j){
					w=a[i];
					a[i]=a[j];
					a[j]=w;
					++i;
					--j;
				}
				if(i>j)break;
			}
			// The left part [left..j] is sorted recursively, and the right part [i..right] becomes
			// the next pass of the outer loop.
			if(left<j)quickSort(a,left,j);
			left=i;
			// Stops once the right part holds at most one element.
			if(i>=right)return;
		}
	}
	
	/**
	 * Changes colourfulness on a copy of src, returning null on failure. Each output channel is
	 * (own × k + others × j) / 1000, with k = 1000 + 2·value and j = −value. Since k + 2j = 1000,
	 * gray pixels are unchanged and value 0 is the identity. Example: value 100 on (200,100,100)
	 * gives red (240000 − 20000)/1000 = 220 and green = blue = (−20000 + 120000 − 10000)/1000 =
	 * 90, a stronger colour. Negative values shrink the gaps between channels, close to gray near
	 * −333.
	 */
	public static final Bitmap adjustColourfulness(Bitmap src,int value){
		Bitmap bitmap = null;
		try{
			bitmap = src.copy(Config.ARGB_8888, true);
			int width = src.getWidth();
			int height = src.getHeight();
			int pixelsize = width * height;
			int[] srcPixels = new int[pixelsize];
			int[] dstPixels = new int[pixelsize];
			int k = 1000 + (2 * value);
			int j = -1 * value;
			src.getPixels(srcPixels, 0, width, 0, 0, width, height);
			for(int y = 0;y < height;y++){
				for(int x = 0; x < width;x++){
					int index = x + y * width;
					
					
					int colourAlpha = Color.alpha(srcPixels[index]);
					int colourRed = Color.red(srcPixels[index]);
					int colourGreen = Color.green(srcPixels[index]);
					int colourBlue = Color.blue(srcPixels[index]);
					
					int effectedRed = ((colourRed * k) + (colourGreen * j) + (colourBlue * j)) / 1000;
					int effectedGreen = ((colourRed * j) + (colourGreen * k) + (colourBlue * j)) / 1000;
					int effectedBlue = ((colourRed * j) + (colourGreen * j) + (colourBlue * k)) / 1000;
					
					// Large values push channels outside 0..255, so each channel is clamped before
					// packing.
					if(effectedRed < 0)effectedRed = 0;
					if(effectedRed > 255)effectedRed = 255;
					if(effectedGreen < 0)effectedGreen = 0;
					if(effectedGreen > 255)effectedGreen = 255;
					if(effectedBlue < 0)effectedBlue = 0;
					if(effectedBlue > 255)effectedBlue = 255;
					
					dstPixels[index] = 
							Color.argb(colourAlpha, effectedRed,effectedGreen,effectedBlue);
				}
			}
			bitmap.setPixels(dstPixels, 0, width, 0, 0,width, height);
		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}
		
		return bitmap;
	}
	/**
	 * Adds value to red, green and blue of a copy of src, clamps each to 0..255 and keeps alpha.
	 * Example: value 20 turns (250,100,0) into (255,120,20), and value −20 turns it into
	 * (230,80,0). Clamped channels lose detail, so +20 followed by −20 does not always restore a
	 * pixel.
	 */
	public static final Bitmap adjustBrightness(Bitmap src,int value){
		Bitmap bitmap = null;
		try{
			bitmap = src.copy(Config.ARGB_8888, true);
			int width = src.getWidth();
			int height = src.getHeight();
			int pixelsize = width * height;
			int[] srcPixels = new int[pixelsize];
			int[] dstPixels = new int[pixelsize];
			
			src.getPixels(srcPixels, 0, width, 0, 0, width, height);
			for(int y = 0;y < height;y++){
				for(int x = 0; x < width;x++){
					int index = x + y * width;
					
					int colourAlpha = Color.alpha(srcPixels[index]);
					int colourRed = Color.red(srcPixels[index]);
					int colourGreen = Color.green(srcPixels[index]);
					int colourBlue = Color.blue(srcPixels[index]);
					
					colourRed = colourRed + value;
					colourGreen = colourGreen + value;
					colourBlue = colourBlue + value;
					
					if(colourRed < 0)colourRed = 0;
					if(colourRed > 255)colourRed = 255;
					if(colourGreen < 0)colourGreen = 0;
					if(colourGreen > 255)colourGreen = 255;
					if(colourBlue < 0)colourBlue = 0;
					if(colourBlue > 255)colourBlue = 255;
					
					dstPixels[index] = Color.argb(colourAlpha,colourRed,colourGreen,colourBlue);
				}
			}
			
			bitmap.setPixels(dstPixels, 0, width, 0, 0,width, height);
		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * A 3x3 box blur on a copy of src. Each channel becomes the integer mean of the in-bounds
	 * window, centre included, taken from summary9. Border pixels therefore average fewer pixels:
	 * 4 at a corner and 6 on an edge. Example: a centre of 90 among eight neighbours of 0 gives 90
	 * / 9 = 10. Alpha comes from the centre.
	 */
	public static final Bitmap shadeBitmap(Bitmap src){
		Bitmap bitmap = null;
		
		try{
			bitmap = src.copy(Config.ARGB_8888, true);
			int width = src.getWidth();
			int height = src.getHeight();
			int pixelsize = width * height;
			int[] srcPixels = new int[pixelsize];
			int[] dstPixels = new int[pixelsize];
			
			BitmapEffector effector = new BitmapEffector();
			
			src.getPixels(srcPixels, 0, width, 0, 0, width, height);
			for(int y = 0;y < height;y++){
				for(int x = 0; x < width;x++){
					int index = x + y * width;
					effector.summary9(width, height, x, y, srcPixels, index);
					
					// availablePixelCount is at least 1 here because summary9 always counts the
					// centre, so these divisions are never by zero.
					dstPixels[index] = Color.argb(Color.alpha(srcPixels[index]), effector.summaryRed / effector.availablePixelCount,effector.summaryGreen / effector.availablePixelCount,effector.summaryBlue / effector.availablePixelCount);
				}
			}
			
			bitmap.setPixels(dstPixels, 0, width, 0, 0,width, height);
		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Sharpens by boosting the centre c against the sum of its n neighbours from summary8. Without
	 * smooth the result is (c·(2+n) − sum)/2 = c + (n·c − sum)/2, so a flat area keeps its value
	 * for any n. Example: a centre of 100 among eight 80s gives (1000 − 640)/2 = 180. With smooth,
	 * the centre weight is (20 + 10n)/60 and each neighbour weighs −5/60, so the same pixel gives
	 * (10000 − 3200)/60 = 113.
	 */
	public static final Bitmap sharpnessBitmap(Bitmap src,boolean smooth){
		Bitmap bitmap = null;
		
		try{
			bitmap = src.copy(Config.ARGB_8888, true);
			int width = src.getWidth();
			int height = src.getHeight();
			int pixelsize = width * height;
			int[] srcPixels = new int[pixelsize];
			int[] dstPixels = new int[pixelsize];
			
			BitmapEffector effector = new BitmapEffector();
			
			src.getPixels(srcPixels, 0, width, 0, 0, width, height);
			for(int y = 0;y < height;y++){
				for(int x = 0; x < width;x++){
					int index = x + y * width;
					effector.summary8(width, height, x, y, srcPixels, index);
					
					int colourRed = Color.red(srcPixels[index]);
					int colourGreen = Color.green(srcPixels[index]);
					int colourBlue = Color.blue(srcPixels[index]);
					
					// The smooth weights sum to (20 + 5n)/60, which is 1 only when n = 8. An
					// interior flat area therefore keeps its value, while a flat value c on an
					// edge (n = 5) becomes 45c/60.
					if(smooth==true){
						colourRed = ((colourRed * (20 + (effector.availablePixelCount * 10))) + (effector.summaryRed * -5)) / 60;
						colourGreen = ((colourGreen * (20 + (effector.availablePixelCount * 10))) + (effector.summaryGreen * -5)) / 60;
						colourBlue = ((colourBlue * (20 + (effector.availablePixelCount * 10))) + (effector.summaryBlue * -5)) / 60;
					}else{
						colourRed = ((colourRed * (2 + effector.availablePixelCount)) - effector.summaryRed) / 2;
						colourGreen = ((colourGreen * (2 + effector.availablePixelCount)) - effector.summaryGreen) / 2;
						colourBlue = ((colourBlue * (2 + effector.availablePixelCount)) - effector.summaryBlue) / 2;
					}
					
					if(colourRed < 0)colourRed = 0;
					if(colourRed > 255)colourRed = 255;
					if(colourGreen < 0)colourGreen = 0;
					if(colourGreen > 255)colourGreen = 255;
					if(colourBlue < 0)colourBlue = 0;
					if(colourBlue > 255)colourBlue = 255;
					
					dstPixels[index] = Color.argb(Color.alpha(srcPixels[index]), colourRed,colourGreen,colourBlue);
				}
			}
			
			bitmap.setPixels(dstPixels, 0, width, 0, 0,width, height);
		}catch(Exception e){
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;
	}
		
	/***
	 * 8方向の合計を取る
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 * @param srcPixels
	 * @param index
	 */
	public void summary8(int width,int height,int x,int y,int[] srcPixels,int index){
		// Resets the count and sums first, so nothing carries over from the previous pixel. Each
		// neighbour is added only if its row and column lie inside the image, checked with x, y,
		// width and height rather than with index, so no neighbour is taken from the wrong row.
		// The centre itself is not added. index must equal x + y × width.
		availablePixelCount = 0;
		summaryRed = 0;
		summaryGreen = 0;
		summaryBlue = 0;
		/*
		 * 上の列
		 */
		if(y > 0){
			/*
			 * 左上
			*/
			if(x > 0){
				availablePixelCount++;
				int color = srcPixels[index - 1 - width];
				summaryRed += Color.red(color);
				summaryGreen += Color.green(color);
				summaryBlue += Color.blue(color);
			}	
			availablePixelCount++;
			int color = srcPixels[index - width];
			summaryRed += Color.red(color);
			summaryGreen += Color.green(color);
			summaryBlue += Color.blue(color);	
			
			if(x < width - 1){
				availablePixelCount++;
				color = srcPixels[index + 1 - width];
				summaryRed += Color.red(color);
				summaryGreen += Color.green(color);
				summaryBlue += Color.blue(color);
			}	
		}
		/*
		 * 中の列
		 */
		/*
		 * 左
		*/
		if(x > 0){
			availablePixelCount++;
			int color = srcPixels[index - 1];
			summaryRed += Color.red(color);
			summaryGreen += Color.green(color);
			summaryBlue += Color.blue(color);
		}
		
		/*
		 * 右
		*/
		if(x < width - 1){
			availablePixelCount++;
			int color = srcPixels[index + 1];
			summaryRed += Color.red(color);
			summaryGreen += Color.green(color);
			summaryBlue += Color.blue(color);
		}
		/*
		 * 下の列
		 */
		if(y < height - 1){
			/*
			 * 左下
			*/
			if(x > 0){
				availablePixelCount++;
				int color = srcPixels[index - 1 + width];
				summaryRed += Color.red(color);
				summaryGreen += Color.green(color);
				summaryBlue += Color.blue(color);
			}	
			availablePixelCount++;
			int color = srcPixels[index + width];
			summaryRed += Color.red(color);
			summaryGreen += Color.green(color);
			summaryBlue += Color.blue(color);	
			
			if(x < width - 1){
				availablePixelCount++;
				color = srcPixels[index + 1 + width];
				summaryRed += Color.red(color);
				summaryGreen += Color.green(color);
				summaryBlue += Color.blue(color);
			}	
		}
	}
	/***
	 * 9方向の合計を取る
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 * @param srcPixels
	 * @param index
	 */
	public void summary9(int width,int height,int x,int y,int[] srcPixels,int index){
		// Uses the same reset and bounds checks as summary8, but also adds the centre pixel, so
		// the count is at least 1 and the sums cover the whole in-bounds 3x3 window.
		availablePixelCount = 0;
		summaryRed = 0;
		summaryGreen = 0;
		summaryBlue = 0;
		/*
		 * 上の列
		 */
		if(y > 0){
			/*
			 * 左上
			*/
			if(x > 0){
				availablePixelCount++;
				int color = srcPixels[index - 1 - width];
				summaryRed += Color.red(color);
				summaryGreen += Color.green(color);
				summaryBlue += Color.blue(color);
			}	
			availablePixelCount++;
			int color = srcPixels[index - width];
			summaryRed += Color.red(color);
			summaryGreen += Color.green(color);
			summaryBlue += Color.blue(color);	
			
			if(x < width - 1){
				availablePixelCount++;
				color = srcPixels[index + 1 - width];
				summaryRed += Color.red(color);
				summaryGreen += Color.green(color);
				summaryBlue += Color.blue(color);
			}	
		}
		/*
		 * 中の列
		 */
		/*
		 * 左
		*/
		if(x > 0){
			availablePixelCount++;
			int color = srcPixels[index - 1];
			summaryRed += Color.red(color);
			summaryGreen += Color.green(color);
			summaryBlue += Color.blue(color);
		}
		
		// 中心
		availablePixelCount++;
		int color = srcPixels[index];
		summaryRed += Color.red(color);
		summaryGreen += Color.green(color);
		summaryBlue += Color.blue(color);
		
		/*
		 * 右
		*/
		if(x < width - 1){
			availablePixelCount++;
			color = srcPixels[index + 1];
			summaryRed += Color.red(color);
			summaryGreen += Color.green(color);
			summaryBlue += Color.blue(color);
		}
		/*
		 * 下の列
		 */
		if(y < height - 1){
			/*
			 * 左下
			*/
			if(x > 0){
				availablePixelCount++;
				color = srcPixels[index - 1 + width];
				summaryRed += Color.red(color);
				summaryGreen += Color.green(color);
				summaryBlue += Color.blue(color);
			}	
			availablePixelCount++;
			color = srcPixels[index + width];
			summaryRed += Color.red(color);
			summaryGreen += Color.green(color);
			summaryBlue += Color.blue(color);	
			
			if(x < width - 1){
				availablePixelCount++;
				color = srcPixels[index + 1 + width];
				summaryRed += Color.red(color);
				summaryGreen += Color.green(color);
				summaryBlue += Color.blue(color);
			}	
		}
		
	}
	
	/***
	 * 9方向の値を配列に格納する
	 * @param width
	 * @param height
	 * @param x
	 * @param y
	 * @param srcPixels
	 * @param index
	 */
	public void grid9(int width,int height,int x,int y,int[] srcPixels,int index){
		// Fills the grid9 arrays from slot 0 in row-major window order, top-left to bottom-right,
		// centre included. availablePixelCount ends as the number of slots written. The arrays are
		// not cleared, so slots at or above the count hold earlier values and readers must stop at
		// the count. At most 9 slots are written, which matches the array size.
		availablePixelCount = 0;
		
		/*
		 * 上の列
		 */
		if(y > 0){
			/*
			 * 左上
			*/
			if(x > 0){
				
				int color = srcPixels[index - 1 - width];
				
				grid9Red[availablePixelCount] = Color.red(color);
				grid9Green[availablePixelCount] = Color.green(color);
				grid9Blue[availablePixelCount] = Color.blue(color);
				// The count is incremented after each store, so it always names the next free
				// slot.
				availablePixelCount++;
			}	
			int color = srcPixels[index - width];
			grid9Red[availablePixelCount] = Color.red(color);
			grid9Green[availablePixelCount] = Color.green(color);
			grid9Blue[availablePixelCount] = Color.blue(color);
			availablePixelCount++;
			
			if(x < width - 1){
				
				color = srcPixels[index + 1 - width];
				grid9Red[availablePixelCount] = Color.red(color);
				grid9Green[availablePixelCount] = Color.green(color);
				grid9Blue[availablePixelCount] = Color.blue(color);
				availablePixelCount++;
			}	
		}
		/*
		 * 中の列
		 */
		/*
		 * 左
		*/
		if(x > 0){			
			int color = srcPixels[index - 1];
			grid9Red[availablePixelCount] = Color.red(color);
			grid9Green[availablePixelCount] = Color.green(color);
			grid9Blue[availablePixelCount] = Color.blue(color);
			availablePixelCount++;
		}
		
		// 中心
		int color = srcPixels[index];
		grid9Red[availablePixelCount] = Color.red(color);
		grid9Green[availablePixelCount] = Color.green(color);
		grid9Blue[availablePixelCount] = Color.blue(color);
		availablePixelCount++;
		/*
		 * 右
		*/
		if(x < width - 1){

			color = srcPixels[index + 1];
			grid9Red[availablePixelCount] = Color.red(color);
			grid9Green[availablePixelCount] = Color.green(color);
			grid9Blue[availablePixelCount] = Color.blue(color);
			availablePixelCount++;
		}
		/*
		 * 下の列
		 */
		if(y < height - 1){
			/*
			 * 左下
			*/
			if(x > 0){
				color = srcPixels[index - 1 + width];
				grid9Red[availablePixelCount] = Color.red(color);
				grid9Green[availablePixelCount] = Color.green(color);
				grid9Blue[availablePixelCount] = Color.blue(color);
				availablePixelCount++;
			}	
			color = srcPixels[index + width];
			grid9Red[availablePixelCount] = Color.red(color);
			grid9Green[availablePixelCount] = Color.green(color);
			grid9Blue[availablePixelCount] = Color.blue(color);
			availablePixelCount++;
			
			if(x < width - 1){
				color = srcPixels[index + 1 + width];
				grid9Red[availablePixelCount] = Color.red(color);
				grid9Green[availablePixelCount] = Color.green(color);
				grid9Blue[availablePixelCount] = Color.blue(color);
				availablePixelCount++;
			}	
		}
		
	}
	
	/**
	 * Marks pixels whose brightness differs from the pixel to their left by more than threshold,
	 * painting them opaque red and leaving all others unchanged. A mutable src is changed in place
	 * and returned; an immutable one is copied first; a null src gives null. Neighbours outside
	 * the image are skipped, so in the first column the value is the pixel's own mean. Example: a
	 * gray 120 pixel there is marked whenever threshold is below 120.
	 */
	public static Bitmap edgeDetectionEmbos(Bitmap src , final int threshold){
    	Bitmap bm = null;
    	if(src != null){
    		if(src.isMutable() == false){
    			src = src.copy(Config.ARGB_8888, true);
    		}
    		bm = src;
    		int h = bm.getHeight();
    		int w = bm.getWidth();
    	
    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		bm.getPixels(pixels, 0, w, 0, 0, w, h);
    		// Marks go into a clone, so every difference is taken from unmarked source values.
    		int[] px = pixels.clone();

    		final int[][] pattern = new int[][]{ 
    				{0,-1, 0},
    				{0, +1,0},
    				{0,0,0},    				
    		};
        
    		// YY walks columns (0..w−1) and XX walks rows (0..h−1), so the flat index is YY +
    		// XX·w. The same swap holds for Y and X below: Y is the horizontal offset and X the
    		// vertical one.
    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int v=0, rr=0,gg=0,bb=0;
    				for(int Y=-1 ; Y<=1 ; Y++){
    					for(int X=-1 ; X<=1 ; X++){
    						// Neighbours outside the image add nothing to the sums.
    						if(0<=Y+YY && w>Y+YY && 0<=X+XX && h>X+XX){
    							final int c = pixels[(Y+YY)+(X+XX)*w];
    							// pattern is indexed by horizontal offset first. The −1 at
    							// pattern[0][1] weights the pixel one column to the left, and the
    							// +1 weights the centre.
    							rr += Color.red(c)*pattern[Y+1][X+1];
    							gg += Color.green(c)*pattern[Y+1][X+1];
    							bb += Color.blue(c)*pattern[Y+1][X+1];
    						}
    					}
    				}
    				// Absolute values make a step counted alike whichever side is brighter; the
    				// channel mean is then compared with threshold.
    				rr= Math.abs(rr); gg = Math.abs(gg); bb = Math.abs(bb);
    				v = (rr+gg+bb)/3;
    				if(v>threshold){
    					px[YY+XX*w] = Color.rgb(255, 0, 0);
    				}
    			}
    		}
    		bm.setPixels(px, 0, w, 0, 0, w, h);
    	}
    	return bm;
    }
    
    /**
     * 輪郭検出 エンボス
     *
     * @param src    　元画像
     * @param threshold  閾値
     * @return 輪郭検出画像
     */
    public static Bitmap edgeDetectionEmbos2(Bitmap src , final int threshold){
        // Runs two 3x3 kernels and marks a pixel opaque red if either response's channel mean
        // exceeds threshold. All other pixels become fully transparent in a new ARGB_8888 bitmap.
        // src is only read, even though an immutable src is still copied for reading.
        Bitmap bm = null;
        if(src != null){
        	if(src.isMutable() == false){
    			src = src.copy(Config.ARGB_8888, true);
    		}
    		bm = src;
    		int h = bm.getHeight();
    		int w = bm.getWidth();

    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		bm.getPixels(pixels, 0, w, 0, 0, w, h);
    		int[] px = pixels.clone();

    		// As in edgeDetectionEmbos, the first index is the horizontal offset. pattern_h
    		// therefore weights the row above +1 and the row below −1 across all three columns, so
    		// it responds to vertical brightness changes.
    		final int[][] pattern_h = new int[][]{
    				{ 1,0,-1},
    				{ 1,0,-1},
    				{ 1,0,-1}
    		};
    		// pattern_v weights the left column +1 and the right column −1, so it responds to
    		// horizontal changes. Example: a left column of gray 200 against a right column of 50
    		// gives 3·200 − 3·50 = 450 per channel.
    		final int[][] pattern_v = new int[][]{
    				{ 1, 1, 1},
    				{ 0, 0, 0},
    				{-1,-1,-1} 
    		};

    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int vh=0 , rr_h=0,gg_h=0,bb_h=0;
    				int vv=0 , rr_v=0,gg_v=0,bb_v=0;
    				for(int Y=-1 ; Y<=1 ; Y++){
    					for(int X=-1 ; X<=1 ; X++){
    						if(0<=Y+YY && w>Y+YY && 0<=X+XX && h>X+XX){
    							final int c = pixels[(Y+YY)+(X+XX)*w];
    							rr_h += Color.red(c)*pattern_h[Y+1][X+1];
    							gg_h += Color.green(c)*pattern_h[Y+1][X+1];
    							bb_h += Color.blue(c)*pattern_h[Y+1][X+1];
    							
    							rr_v += Color.red(c)*pattern_v[Y+1][X+1];
    							gg_v += Color.green(c)*pattern_v[Y+1][X+1];
    							bb_v +=Color.blue(c)*pattern_v[Y+1][X+1];
    						}
    					}
    				}
    				rr_h= Math.abs(rr_h); gg_h = Math.abs(gg_h); bb_h = Math.abs(bb_h);
    				rr_v= Math.abs(rr_v); gg_v = Math.abs(gg_v); bb_v = Math.abs(bb_v);
    				vh = (rr_h+gg_h+bb_h)/3;
    				vv  =(rr_v+gg_v+bb_v)/3;
    				// A response in either direction alone is enough to mark the pixel.
    				if(vh>threshold || vv >threshold){
    					px[YY+XX*w] = Color.rgb(255, 0, 0);
    				}else{
    					px[YY+XX*w] = Color.argb(0x00, 0x00, 0x00, 0x00);
    				}
    			}
    		}
    		// The results are written into a fresh bitmap, which replaces the bitmap that was
    		// read.
    		bm =	Bitmap.createBitmap(w, h, Config.ARGB_8888);
    		bm.setPixels(px, 0, w, 0, 0, w, h);    		
        }
        return bm;
    }

	/**
	 * Draws src through a zero-saturation ColorMatrix onto a new ARGB_8888 bitmap of the same size
	 * and returns that bitmap. src is not modified.
	 */
	public static Bitmap getGrayscale_ColorMatrixColorFilter(Bitmap src) {  
		int width, height;  
		height = src.getHeight();  
		width = src.getWidth();  

		Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);  
		Canvas c = new Canvas(bmpGrayscale);  
		Paint paint = new Paint();  
		ColorMatrix cm = new ColorMatrix();  
		cm.setSaturation(0);  
		ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);  
		paint.setColorFilter(f);  
		c.drawBitmap(src, 0, 0, paint);  
		return bmpGrayscale;  
		} 
    /**
     * 2値化
     *
     * @param src 画像
     * @return 白黒画像
     */
    public static Bitmap effectBinarization(Bitmap src){
    	// Thresholds the channel mean at 128: means 0..127 become black and 128..255 become white.
    	// Example: (100,150,140) has mean 130 and turns white. The result is a new opaque bitmap,
    	// since Color.rgb sets full alpha; src is only read, and a null src gives null.
    	Bitmap bm = null;
    	if(src != null){
    		bm = src;
    		int h = bm.getHeight();
    		int w = bm.getWidth();

    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		bm.getPixels(pixels, 0, w, 0, 0, w, h);

    		// YY is the column and XX the row, so each pixel sits at XX·w + YY. The grayscale and
    		// histogram methods below use the same layout.
    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int v=0, rr=0,gg=0,bb=0;
    				int color = pixels[XX*w+YY];
    				rr = Color.red(color);
    				gg = Color.green(color);
    				bb = Color.blue(color);
    				
    				if((rr+gg+bb)/3 < 128)v=0;
    				else v=0xff;
    				
    				rr= gg = bb = v;
    				pixels[XX*w+YY] = Color.rgb(rr, gg, bb);
    			}
    		}
    		bm =	Bitmap.createBitmap(w, h, Config.ARGB_8888);
    		bm.setPixels(pixels, 0, w, 0, 0, w, h);    		
    	}
    	return bm;
    }

    /**
     * グレースケール
     * @param src 画像
     * @return 単色画像
     */
    public static Bitmap getGrayScale16(Bitmap src){
    	// Posterises to 16 gray levels based on the channel mean. Unlike the other grayscale
    	// methods, it writes into src when src is mutable and returns it; an immutable src is
    	// first copied with its own config. Alpha is replaced by full opacity.
    	Bitmap bm = null;
    	if(src != null){
    		if(src.isMutable() == false){
    			src = src.copy(src.getConfig(), true);
    		}
    		bm = src;
    		int h = bm.getHeight();
    		int w = bm.getWidth();    	
    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		bm.getPixels(pixels, 0, w, 0, 0, w, h);
    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int v=0, rr=0,gg=0,bb=0;
    				int color = pixels[XX*w+YY];
    				rr = Color.red(color);
    				gg = Color.green(color);
    				bb = Color.blue(color);
    				int Y = (rr+gg+bb)/3;
    				// The bands are about 17 wide and map to levels 0, 17, 34, … 239, 255.
    				// Example: a mean of 100 is below 101 and becomes 85. These bands differ from
    				// analyzeGrayScale16's equal 16-wide bins.
    				if(Y < 16)v = 0;
    				else if(Y < 33)v = 17;
    				else if(Y < 50)v = 34;
    				else if(Y < 67)v = 51;
    				else if(Y < 84)v = 68;
    				else if(Y < 101)v = 85;
    				else if(Y < 118)v = 102;
    				else if(Y < 136)v = 119;
    				else if(Y < 153)v = 137;
    				else if(Y < 170)v = 154;
    				else if(Y < 187)v = 171;
    				else if(Y < 204)v = 188;
    				else if(Y < 221)v = 205;
    				else if(Y < 238)v = 222;
    				else if(Y < 254)v = 239;
    				else v=0xff;
    				rr= gg = bb = v;
    				pixels[XX*w+YY] = Color.rgb(rr, gg, bb);
    			}
    		}
    		bm.setPixels(pixels, 0, w, 0, 0, w, h);
    	}
    	return bm;
    }


    /**
     * グレースケール
     * @param src 画像
     * @return 単色画像
     */
    public static Bitmap getGrayScale8(Bitmap src){
    	// Posterises to 8 gray levels on a new opaque ARGB_8888 bitmap and leaves src unchanged; a
    	// null src gives null.
    	Bitmap bm = null;
    	if(src != null){
    		int h = src.getHeight();
    		int w = src.getWidth();    	
    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		src.getPixels(pixels, 0, w, 0, 0, w, h);
    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int v=0, rr=0,gg=0,bb=0;
    				int color = pixels[XX*w+YY];
    				rr = Color.red(color);
    				gg = Color.green(color);
    				bb = Color.blue(color);
    				int Y = (rr+gg+bb)/3;
    				// The mean bands are 32 wide and map to 0, 36, 73, 109, 145, 182, 218 and 255,
    				// steps of about 255/7. Example: a mean of 100 becomes 109. These bands match
    				// analyzeGrayScale8's bins.
    				if(Y < 32)v = 0;
    				else if(Y < 64)v = 36;
    				else if(Y < 96)v = 73;
    				else if(Y < 128)v = 109;
    				else if(Y < 160)v = 145;
    				else if(Y < 192)v = 182;
    				else if(Y < 224)v = 218;
    				else v=0xff;
    				rr= gg = bb = v;
    				pixels[XX*w+YY] = Color.rgb(rr, gg, bb);
    			}
    		}
    		bm =	Bitmap.createBitmap(w, h, Config.ARGB_8888);
    		bm.setPixels(pixels, 0, w, 0, 0, w, h);    		
    	}
    	return bm;
    }

    /**
     * グレースケール
     * @param src 画像
     * @return 単色画像
     */
    public static Bitmap getGrayScale4(Bitmap src){
    	// Same scheme as getGrayScale8, with four 64-wide bands mapped to 0, 85, 170 and 255.
    	// Example: a mean of 150 becomes 170.
    	Bitmap bm = null;
    	if(src != null){
    		int h = src.getHeight();
    		int w = src.getWidth();    	
    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		src.getPixels(pixels, 0, w, 0, 0, w, h);
    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int v=0, rr=0,gg=0,bb=0;
    				int color = pixels[XX*w+YY];
    				rr = Color.red(color);
    				gg = Color.green(color);
    				bb = Color.blue(color);
    				int Y = (rr+gg+bb)/3;
    				if(Y < 64)v = 0;
    				else if(Y < 128)v = 85;
    				else if(Y < 192)v = 170;
    				else v=0xff;
    				rr= gg = bb = v;
    				pixels[XX*w+YY] = Color.rgb(rr, gg, bb);
    			}
    		}
    		bm =	Bitmap.createBitmap(w, h, Config.ARGB_8888);
    		bm.setPixels(pixels, 0, w, 0, 0, w, h);    		
    	}
    	return bm;
    }

    /**
     * グレースケール
     * @param src 画像
     * @return 単色画像
     */
    public static Bitmap getGrayScale6(Bitmap src){
    	// Same scheme, with six bands split at 43, 85, 128, 171 and 213 and levels 0, 51, 102,
    	// 154, 205 and 255. Example: a mean of 100 becomes 102.
    	Bitmap bm = null;
    	if(src != null){
    		int h = src.getHeight();
    		int w = src.getWidth();    	
    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		src.getPixels(pixels, 0, w, 0, 0, w, h);
    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int v=0, rr=0,gg=0,bb=0;
    				int color = pixels[XX*w+YY];
    				rr = Color.red(color);
    				gg = Color.green(color);
    				bb = Color.blue(color);
    				int Y = (rr+gg+bb)/3;
    				if(Y < 43)v = 0;
    				else if(Y < 85)v = 51;
    				else if(Y < 128)v = 102;
    				else if(Y < 171)v = 154;
    				else if(Y < 213)v = 205;
    				else v=0xff;
    				rr= gg = bb = v;
    				pixels[XX*w+YY] = Color.rgb(rr, gg, bb);
    			}
    		}
    		bm =	Bitmap.createBitmap(w, h, Config.ARGB_8888);
    		bm.setPixels(pixels, 0, w, 0, 0, w, h);
    	}
    	return bm;
    }

    /**
     * ヒストグラムの計算
     * @param src 画像
     * @return ドット割合（8段階）
     */
    public static float[] analyzeGrayScale8(Bitmap src){
    	// Returns, for each of the 8 mean-brightness bands used by getGrayScale8, the fraction of
    	// all pixels that fall in that band. The fractions add up to 1 apart from float rounding.
    	// A null src gives null rather than an empty array.
    	int[] count = new int[8];
    	if(src != null){
    		int h = src.getHeight();
    		int w = src.getWidth();

    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		src.getPixels(pixels, 0, w, 0, 0, w, h);
    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int rr=0,gg=0,bb=0;
    				int color = pixels[XX*w+YY];
    				rr = Color.red(color);
    				gg = Color.green(color);
    				bb = Color.blue(color);
    				int Y = (rr+gg+bb)/3;
    				if(Y < 32)count[0]++;
    				else if(Y < 64)count[1]++;
    				else if(Y < 96)count[2]++;
    				else if(Y < 128)count[3]++;
    				else if(Y < 160)count[4]++;
    				else if(Y < 192)count[5]++;
    				else if(Y < 224)count[6]++;
    				else count[7]++;
    			}
    		}
    		float ret[] = new float[8];
    		// Dividing by a float yields fractions rather than integer zeros. Example: 25 of 100
    		// pixels in band 3 give 0.25.
    		float whole = (float)w * h;
    		for(int i = 0 ; i < 8 ; i++){
    			ret[i] = count[i] / whole;
    		}
    		return ret;
    	}
    	return null;
    }

    /**
     * ヒストグラムの計算
     * @param src 画像
     * @return ドット割合（16段階）
     */
    public static float[] analyzeGrayScale16(Bitmap src){
    	// Same as analyzeGrayScale8, but with sixteen equal 16-wide bins, so the bin is mean / 16.
    	// Example: a mean of 100 lands in bin 6.
    	int[] count = new int[16];
    	if(src != null){
    		int h = src.getHeight();
    		int w = src.getWidth();

    		final int pTotal = w*h;
    		int[] pixels = new int[pTotal];
    		src.getPixels(pixels, 0, w, 0, 0, w, h);
    		for(int YY = 0 ; YY < w ; YY++){
    			for(int XX = 0 ; XX < h ; XX++){
    				int rr=0,gg=0,bb=0;
    				int color = pixels[XX*w+YY];
    				rr = Color.red(color);
    				gg = Color.green(color);
    				bb = Color.blue(color);
    				int Y = (rr+gg+bb)/3;
    				if(Y < 16)count[0]++;
    				else if(Y < 32)count[1]++;
    				else if(Y < 48)count[2]++;
    				else if(Y < 64)count[3]++;
    				else if(Y < 80)count[4]++;
    				else if(Y < 96)count[5]++;
    				else if(Y < 112)count[6]++;
    				else if(Y < 128)count[7]++;
    				else if(Y < 144)count[8]++;
    				else if(Y < 160)count[9]++;
    				else if(Y < 176)count[10]++;
    				else if(Y < 192)count[11]++;
    				else if(Y < 208)count[12]++;
    				else if(Y < 224)count[13]++;
    				else if(Y < 240)count[14]++;
    				else count[15]++;
    			}
    		}
    		float ret[] = new float[16];
    		float whole = (float)w * h;
    		for(int i = 0 ; i < 16 ; i++){
    			ret[i] = count[i] / whole;
    		}
    		return ret;
    	}
    	return null;
    }

    /***
     *画像にフィルタをかける。<br>
     *colorModeはこのクラスのCOLOR_MODE_*で指定する。
     * @param srcBitmap
     * @param colorMode
     */
	public static Bitmap effectBitmap(Bitmap srcBitmap, int colorMode) {
		
		// Draws srcBitmap onto a Canvas over itself through the mode's matrix and returns the same
		// object. srcBitmap must therefore be mutable, because the Canvas constructor rejects
		// immutable bitmaps. Opaque pixels take the filtered colour; translucent ones are blended
		// over their old values by the default source-over mode. COLOR_MODE_ORIGINAL applies no
		// filter.
		ColorMatrix cm = getColorMatrix(colorMode);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		//カラーフィルタの作成
		if(cm != null){
			paint.setColorFilter(new ColorMatrixColorFilter(cm));
		}
		//Canvasの作成
		Canvas canvas = new Canvas(srcBitmap);
		//Canvasに合成
		canvas.drawBitmap(srcBitmap, 0.0f, 0.0f, paint);
		return srcBitmap;
	}
    
	/***
	 * ColorMatrixを作成する。
	 * @param colorMode BitmapEffector.COLOR_MODE_*
	 * @return COLOR_MODE_ORIGINALの場合はnull
	 */
	private static ColorMatrix getColorMatrix(int colorMode){
		// new ColorMatrix() starts as the identity, so a colorMode with no case returns a matrix
		// that changes nothing. Only COLOR_MODE_ORIGINAL returns null.
		ColorMatrix cm = new ColorMatrix();
		switch (colorMode) {
		case COLOR_MODE_ORIGINAL:
			cm = null;
			break;
		case COLOR_MODE_GRAYSCALE:
	        // Every output channel gets the same sum 0.298912·R + 0.586611·G + 0.114478·B, while
	        // alpha passes through. Example: (200,100,50) gives about 124 in each channel.
	        cm.set(new float[] { 
	        		0.298912f, 0.586611f, 0.114478f, 0, 0, //red
	        		0.298912f, 0.586611f, 0.114478f, 0, 0, //green
	        		0.298912f, 0.586611f, 0.114478f, 0, 0, //blue
	        		0, 0, 0, 1, 0 });
			break;
		case COLOR_MODE_SEPIA:		
			// Scales red, green and blue by 0.9, 0.7 and 0.4 with no mixing between channels.
			// Example: white becomes (229.5, 178.5, 102) before rounding.
			cm.set(new float[] { 
					0.9f, 0, 0, 0, 0, //red
					0, 0.7f, 0, 0, 0, //green
					0, 0, 0.4f, 0, 0, //blue
					0, 0, 0, 1.0f, 0 });
			break;
		case COLOR_MODE_REVERSE:
			// The −1 scale plus the 255 offset turns each channel into 255 − value. Example:
			// (200,100,0) becomes (55,155,255); alpha is unchanged.
			cm.set(new float[] { 
					-1f, 0f, 0f, 0f, 255f, //R
					0f, -1f, 0f, 0f, 255f, //G
					0f, 0f, -1f, 0f, 255f, //B
					0f, 0f, 0f, 1f, 0f });
			break;
		default:
			break;
		}
		return cm;
	}
}
