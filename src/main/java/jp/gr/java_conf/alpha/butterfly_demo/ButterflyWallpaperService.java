/*
 * Runs an animated live wallpaper in which butterflies fly, hover and flee across a background
 * image. The service creates one AlphaWallpaperEngine per wallpaper. The engine reads its settings
 * from shared preferences. Whenever the background bitmap is missing or recycled, initDraw decodes
 * the background and the butterfly frame bitmaps into static arrays. drawFrame locks the surface,
 * calls draw and reposts itself through a Handler every iDisplaySpeed milliseconds while visible.
 * draw spawns butterflies into free slots of the static AnimationStates array, advances each one's
 * state, wing frame and position, and frees slots that leave the screen; touches switch nearby
 * butterflies to STATE_FLYAWAY.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.Random;

public class ButterflyWallpaperService extends WallpaperService {

	public static final String LOG_D_TAG = "ButterflyLiveWallpaperDemo";
    /**
     * Behaviour states held in AnimationState.iState; draw moves among MOVE, MOVE2, HALT and
     * FLYAWAY at random each frame.
     */
    public static final int STATE_REST = 0;
    public static final int STATE_MOVE = 1;
    public static final int STATE_MOVE2 = 2;
    public static final int STATE_HALT = 3;
    public static final int STATE_FLYAWAY = 4;
    /**
     * Frame slots per butterfly type in bitAnimation; initDraw fills indexes 1 to 3 from drawables
     * butterfly<type>_2 to _4, and draw maps wing frame 1 to index 2.
     */
    public static final int FRAME_NUM = 4;
    /**
     * Length of AnimationStates; the max_flying setting is used as a loop bound over that array,
     * so it must not exceed this.
     */
    public static final int MAX_DSPLAY_NUM = 10;
	/**
	 * Rows of bitAnimation and length of iSelectedType, so iSelectedCount must stay at or below
	 * it.
	 */
	public static final int MAX_DISPLAY_TYPES = 5;
	/**
	 * Matches the 170 entries of iREAL_SCALE, which is indexed by type number minus one.
	 */
	public static final int SELECTABLE_TYPES = 170;

    /**
     * Set once in onCreate from DeployUtil.isDebuggable; every Log.d call in the service is
     * guarded by it.
     */
    public static boolean isDebugMode = false;	
	
	//バタフライのサイズ
	public static final int iREAL_SCALE[] = {
        100, 140, 130, 120, 110,
        140, 160, 130, 110, 50,
        100, 50, 120, 100, 60,
        80, 90, 110, 110, 90,

        75, 95, 75, 160, 100, 
        65, 60, 50, 50, 100,
        80, 100, 50, 80, 100,
        130, 110, 40, 50, 50,

        85, 60, 75, 75, 60,
        140, 90, 130, 70, 80,
        60, 150, 70, 70, 60,
        80, 130, 100, 120, 100,

        150, 100, 50, 110, 70,
        60, 150, 100, 125, 35,
        55, 50, 75, 40, 80,
        55, 100, 45, 75, 50,
        100, 50, 60, 50, 50,

        55, 50, 110, 130, 55,
        65, 90, 60, 110, 65,
        50, 80, 50, 120, 100,
        60, 55, 80, 95, 90,
        100, 80, 150, 80, 35,

        85, 70, 65, 44, 88,
        130, 150, 100, 80, 32,
        40, 95, 70, 60, 50,
        90, 110, 100, 130, 130,

        56, 60, 50, 75, 50, 
        67, 70, 86, 100, 100,
        52, 89, 90, 90, 85,
        50, 75, 80, 50, 65,

        50, 50, 34, 36, 60,
        70, 90, 30, 30, 30,
        140, 126, 120, 75, 75,
        40, 70, 60, 52, 68	
	};
	
	//固定バタフライのサイズ
	public static final int iFIX_SCALE[] = {
        50, 62, 75, 87, 100,
        112, 125, 137, 150
	};	
	
	/**
	 * Private SharedPreferences file that every engine reads and listens to.
	 */
	public static final String SHARED_PREFS_NAME = "jp.gr.java_conf.alpha.butterfly_demo.ButterflyWallpaperSetting";
	public static final String ANIMATION_TYPE_KEY = "butterfly_type";
	
	//壁紙設定
	public int iSelectedCount;   		//選択されたバタフライタイプ数
	/**
	 * Number n used to build the drawable name background_n; the preference default is 6.
	 */
	public int iBackGround;		 		//選択された背景
	/**
	 * Delay in milliseconds passed to postDelayed between frames, so a larger value gives a slower
	 * animation.
	 */
	public int iDisplaySpeed;			//選択された表示速度
	/**
	 * Percentage taken from iFIX_SCALE; setting 4 gives 87.
	 */
	public int iDisplayScale;	 	 	//選択された表示倍率(設定値)
	/**
	 * True when display_scalemode is "1"; then each type's iREAL_SCALE entry also scales its size.
	 */
	public boolean isRelativeRatio;		//相対倍率使用
	/**
	 * Number of AnimationStates slots that draw and onTouchEvent walk, from max_flying.
	 */
	public int iDisplayNumber;	     	//選択されたバタフライ数	
	
	//壁紙変数	
	public int iDispWidth;
	/**
	 * Display size read in initDraw, used for the background rectangle, the spawn points and the
	 * on-screen tests.
	 */
	public int iDispHeight;
	
	/**
	 * Type numbers copied into iSelectedType on every preference change; each is one-based into
	 * iREAL_SCALE and names the butterfly<type>_k drawables.
	 */
	private static final int DefaultAnime[] = {
		28, 39, 40, 80
	};

	/**
	 * Background cropped to the display. Null or recycled means all bitmaps must be rebuilt, which
	 * draw checks before every frame.
	 */
	public static Bitmap mBackgroundImageFar;
	
	/**
	 * Wing frames per selected type; row j belongs to iSelectedType[j] and is chosen through
	 * AnimationState.iBitmapNumber.
	 */
	public static Bitmap bitAnimation[][] = new Bitmap[MAX_DISPLAY_TYPES][FRAME_NUM];
	
	/**
	 * Next spawn position, 0 to 7, advanced once per spawn and reset to 0 on every settings
	 * reload.
	 */
	public int iDispPosition;
	
	/**
	 * Static slots shared by all engines; an iAnimationType of 0 marks a free slot.
	 */
	public static AnimationState AnimationStates[] = new AnimationState[MAX_DSPLAY_NUM];
	
	/**
	 * Type numbers the spawner picks from; only the first iSelectedCount entries are filled.
	 */
	public static int iSelectedType[] = new int[MAX_DISPLAY_TYPES];
	
	@Override
	public void onCreate()
	{
		// Computed before any engine is created, so all later logging already knows the mode.
		isDebugMode = DeployUtil.isDebuggable(this);
		if (isDebugMode) Log.d(LOG_D_TAG, "onCreate");
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy()
	{
		if (isDebugMode) Log.d(LOG_D_TAG, "onDestroy");
		super.onDestroy();
	}
	
	@Override
	public Engine onCreateEngine() {
		if (isDebugMode) Log.d(LOG_D_TAG, "onCreateEngine");
		return new AlphaWallpaperEngine();
	}

	/**
	 * Holds per-wallpaper drawing state: the Handler loop, the visibility flag and the random
	 * source. The bitmaps and butterfly slots it works on are static fields of the outer service.
	 */
	class AlphaWallpaperEngine extends Engine implements OnSharedPreferenceChangeListener
	{
		private final Handler handler = new Handler();

		private Context mContext;
		private Random objRandom = new Random();
		
		/**
		 * Posted with a delay by drawFrame to produce the next frame.
		 */
		private final Runnable drawRunnable = new Runnable() {
			public void run() {
				drawFrame();
			}
		};
		/**
		 * Stops drawFrame from reposting; set by onVisibilityChanged and cleared by
		 * onSurfaceDestroyed.
		 */
		private boolean isVisible;
		SharedPreferences prefs;
		private int iMemoryClass;

		public AlphaWallpaperEngine() 
		{
			if (isDebugMode) Log.d(LOG_D_TAG, "AlphaWallpaperEngine()");
			
			prefs = ButterflyWallpaperService.this.
				getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			// Registering here means settings edited while the engine exists reach
			// onSharedPreferenceChanged.
			prefs.registerOnSharedPreferenceChangeListener(this);

			ActivityManager activityManager = (ActivityManager) ButterflyWallpaperService.this.getSystemService(Context.ACTIVITY_SERVICE); 
			// Per-app heap limit in megabytes, logged in debug mode.
			iMemoryClass = activityManager.getMemoryClass();
			if (isDebugMode) Log.d(LOG_D_TAG, "getMemoryClass()=:" + iMemoryClass );
		}

		/**
		 * Reloads every setting whatever the key and recycles the bitmaps, so the next draw calls
		 * initDraw and rebuilds them. onSurfaceChanged and onDesiredSizeChanged also call it
		 * directly with a null key. Integer.parseInt throws NumberFormatException on a non-numeric
		 * value.
		 */
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) 
		{
			if (isDebugMode) Log.d(LOG_D_TAG, "onSharedPreferenceChanged");
						
			String prefString = prefs.getString("background_type", "6");
			iBackGround = Integer.parseInt(prefString);
			prefString = prefs.getString("flying_speed", "120");
			iDisplaySpeed = Integer.parseInt(prefString);

            String prefString2 = prefs.getString("display_scalemode", "1");
            if (prefString2.equals("1")) {
                isRelativeRatio = true;
            } else
            {
                isRelativeRatio = false;
            }

			prefString = prefs.getString("butterfly_scale", "4");
			// The setting is one-based into the nine-entry iFIX_SCALE, so it must be 1 to 9; "4"
			// gives index 3 and 87.
			iDisplayScale = iFIX_SCALE[Integer.parseInt(prefString) - 1];

			prefString = prefs.getString("max_flying", "5");
			iDisplayNumber = Integer.parseInt(prefString);

			// The selected types always become the four DefaultAnime entries, so iSelectedCount is
			// 4 after this.
			for (int i = 0; i < DefaultAnime.length; i++)
			{
				iSelectedType[i] = DefaultAnime[i];
			}
			iSelectedCount = DefaultAnime.length;
					
			// Frames are recycled only when a background exists, and index 0 is skipped because it
			// is never loaded.
			if( mBackgroundImageFar != null)
			{
				mBackgroundImageFar.recycle();
				mBackgroundImageFar = null;
				for(int m=0; m<MAX_DISPLAY_TYPES; m++)
					for(int n=1; n<FRAME_NUM; n++)
					{
						if (bitAnimation[m][n] != null)
						{	
							bitAnimation[m][n].recycle();
							bitAnimation[m][n] = null;
						}
					}
			}
			
			iDispPosition = 0;
		}

		/**
		 * Rebuilds the display size, the slot array and all bitmaps. draw calls it whenever the
		 * background is null or recycled, so it runs after every settings reload. Replacing the
		 * slots with new AnimationState objects removes every butterfly currently shown.
		 */
		private void initDraw()
		{
			if (isDebugMode) Log.d(LOG_D_TAG, "initDraw");
			
			for(int j=0;j<MAX_DSPLAY_NUM;j++)
			{
				AnimationStates[j] = new AnimationState();
			}
			
			mContext = ButterflyWallpaperService.this.getBaseContext();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
    		Display disp = wm.getDefaultDisplay();
    		iDispWidth = disp.getWidth();
    		iDispHeight = disp.getHeight();

			// Recycles any previous bitmaps before decoding new ones, by the same rule as
			// onSharedPreferenceChanged.
			if( mBackgroundImageFar != null)
			{
				mBackgroundImageFar.recycle();
				mBackgroundImageFar = null;
				for(int m=0; m<MAX_DISPLAY_TYPES; m++)
					for(int n=1; n<FRAME_NUM; n++)
					{
						if (bitAnimation[m][n] != null)
						{	
							bitAnimation[m][n].recycle();
							bitAnimation[m][n] = null;
						}
					}
			}
			
			//下記ソースを変更する場合は、以後の処理が正しく動くかどうか十分に注意すること
			mContext = ButterflyWallpaperService.this.getBaseContext();
            Resources mRes = mContext.getResources();
			
			int iResourceID;
            // Looks up the background by name; iBackGround 6 gives the drawable background_6.
            iResourceID = ButterflyWallpaperService.this.getResources().getIdentifier(
            		"background_" + String.valueOf(iBackGround),
            		"drawable", ButterflyWallpaperService.this.getPackageName());
            	
            Bitmap bitmap = null;
            Options opt = new Options();
            opt.inPurgeable = true;
            bitmap = BitmapFactory.decodeResource(mRes, iResourceID, opt);
            // If decoding fails, the background stays null and no frames are loaded, so the next
            // draw calls initDraw again.
            if (bitmap == null)
            {
                if (isDebugMode) Log.d(LOG_D_TAG, "Background:decodeResource error" );
                mBackgroundImageFar = null;
        	}else
        	{
        		int iX,iY,iX2,iY2;
        		// In landscape the crop takes at most display-height pixels across and
        		// display-width pixels down, then rotates it 90 degrees. For example, on a
        		// 1280x720 display a 1000x1500 image is cut to 720x1280 and becomes 1280x720.
        		if( iDispWidth > iDispHeight)
        		{
        			if( bitmap.getWidth() > iDispHeight)
        				iX = iDispHeight;
        			else
        				iX = bitmap.getWidth();
        			if( bitmap.getHeight() > iDispWidth)
        				iY = iDispWidth;
        			else
        				iY = bitmap.getHeight();
				
        			Matrix matrix = new Matrix();
        	        matrix.preRotate(90);   
					// A failed crop is only logged, leaving mBackgroundImageFar unchanged.
					try{
			            mBackgroundImageFar = Bitmap.createBitmap(bitmap, 0, 0, iX, iY, matrix, false);
					}catch(Exception e)
					{
						if (isDebugMode) Log.d(LOG_D_TAG, "Background:createBitmap exception" );
					}
        	    } else
        	    {
        	    	// In portrait the crop is the top-left corner, at most the display size; draw
        	    	// stretches it to fill the display.
        	    	if( bitmap.getWidth() > iDispWidth)
        	    		iX2 = iDispWidth;
        	    	else
        	    		iX2 = bitmap.getWidth();
        			if( bitmap.getHeight() > iDispHeight)
        				iY2 = iDispHeight;
        			else
        				iY2 = bitmap.getHeight();
					try{
						mBackgroundImageFar = Bitmap.createBitmap(bitmap, 0, 0, iX2, iY2);
					}catch(Exception e)
					{
						if (isDebugMode) Log.d(LOG_D_TAG, "Background:createBitmap exception" );
					}
        	    }

				// Frames are decoded only after the background decoded. For each selected type j,
				// frames k 1 to 3 come from butterfly<type>_2 to _4; type 28 gives butterfly28_2,
				// _3 and _4 in row j.
				for(int j=0; j<iSelectedCount; j++)
				{
					for(int k=1; k<FRAME_NUM; k++)
					{
					
						String szBitmapString = "butterfly" + String.valueOf(iSelectedType[j]) + "_" + String.valueOf(k+1);
						int iResourceID2 = ButterflyWallpaperService.this.getResources().getIdentifier(
								szBitmapString,
			            		"drawable", ButterflyWallpaperService.this.getPackageName());
						bitmap = BitmapFactory.decodeResource(mRes, iResourceID2);	
							
    		            // createScaledBitmap gets the bitmap's own width and height, so the stored
    		            // frame keeps its decoded size.
    		            bitAnimation[j][k] = Bitmap.createScaledBitmap(bitmap,
    		            		bitmap.getWidth(), bitmap.getHeight(), false);
					}
				}
        	}
		}
		
		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			if (isDebugMode) Log.d(LOG_D_TAG, "onCreate:Engine");

			prefs = ButterflyWallpaperService.this.
			getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
			prefs.registerOnSharedPreferenceChangeListener(this);
			
			// By default we don't get touch events, so enable them.
			setTouchEventsEnabled(true);
		}

		@Override
		public void onDestroy() 
		{
			super.onDestroy();
			if (isDebugMode) Log.d(LOG_D_TAG, "onDestroy:Engine");
			prefs.unregisterOnSharedPreferenceChangeListener(this);
			// Cancelling the pending frame stops the draw loop once the engine is destroyed.
			handler.removeCallbacks(drawRunnable);
		}
		
		@Override
		public void onVisibilityChanged(boolean visible) {
			if (isDebugMode) Log.d(LOG_D_TAG, "onVisibilityChanged:" + visible);
			// Showing restarts the loop at once through drawFrame. Hiding only cancels the pending
			// frame, and isVisible false keeps drawFrame from reposting.
			isVisible = visible;
			if (visible) {
				prefs = ButterflyWallpaperService.this.
				getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
				prefs.registerOnSharedPreferenceChangeListener(this);				
				drawFrame();
			} else {
				handler.removeCallbacks(drawRunnable);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format,
				int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (isDebugMode) Log.d(LOG_D_TAG, "onSurfaceChanged");
			
			// Reloading settings discards the bitmaps, so the frame drawn next rebuilds them at
			// the new display size through initDraw.
			onSharedPreferenceChanged(prefs, null);
			drawFrame();
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			if (isDebugMode) Log.d(LOG_D_TAG, "onSurfaceCreated");
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			if (isDebugMode) Log.d(LOG_D_TAG, "onSurfaceDestroyed");
			// With isVisible false, no later drawFrame reposts itself until the wallpaper becomes
			// visible again.
			isVisible = false;
			handler.removeCallbacks(drawRunnable);
		}
		
		@Override
		public void onDesiredSizeChanged(int desiredWidth, int desiredHeight) {
			if (isDebugMode) Log.d(LOG_D_TAG, "onDesiredSizeChanged:desiredWidth=" + 
					desiredWidth + ", desiredHeight=" + desiredHeight);
			
			// Same reload-then-draw path as onSurfaceChanged, so bitmaps are rebuilt for the new
			// size.
			onSharedPreferenceChanged(prefs, null);
			drawFrame();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset,
				float xStep, float yStep, int xPixels, int yPixels) {
			if (isDebugMode) Log.d(LOG_D_TAG, "onOffsetsChanged:xOffset=" + xOffset + 
					", yOffset=" + yOffset + ", xStep=" + xStep + ", yStep=" + yStep +
					", xPixels=" + xPixels + ", yPixels=" + yPixels);
			
			// Scrolling redraws at once; the offsets are not used, so the picture does not pan.
			drawFrame();
		}

		/*
		 * A touch close to the centre of a shown butterfly makes it fly away
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (isDebugMode) Log.d(LOG_D_TAG, "onTouchEvent");
			// Only ACTION_DOWN is tested. A slot is hit when the touch lies within a quarter of
			// the sprite's width and height from its centre; iHalfWidth 40 allows 20 pixels either
			// side. Free slots (type 0) are never changed.
			if (event.getAction() == MotionEvent.ACTION_DOWN) 
			{
				float fX = event.getX();
				float fY = event.getY();
				int iX,iY;
				
				for(int i=0; i<iDisplayNumber; i++)
				{
					AnimationState bs = AnimationStates[i];
					iX = Math.abs((int)fX-(bs.iPositionX+bs.iHalfWidth));
					iY = Math.abs((int)fY-(bs.iPositionY+bs.iHalfHeight));
					if(iX <= bs.iHalfWidth/2)
						if(iY <= bs.iHalfHeight/2)
							if(bs.iAnimationType != 0)
								bs.iState = STATE_FLYAWAY;
				}
			}
			
			super.onTouchEvent(event);
		}
		
		/*
		 * Draw one frame of the animation. This method gets called repeatedly
		 * by posting a delayed Runnable while the wallpaper is visible.
		 */
		private synchronized void drawFrame() 
		{
			final SurfaceHolder holder = getSurfaceHolder();
			if (holder != null)
			{
				Canvas c = null;
				try {
					// lockCanvas can return null, for example while the surface is not ready; then
					// nothing is drawn but the loop still reposts.
					c = holder.lockCanvas();
					if (c != null) 
					{
						draw(c);
					}
				} finally {
					if (c != null) {
						try{
							// An IllegalArgumentException from posting is only logged, so the loop
							// keeps running.
							holder.unlockCanvasAndPost(c);
						}catch( IllegalArgumentException e )
						{
							if (isDebugMode) Log.d(LOG_D_TAG, "unlockCanvasAndPost:IllegalArgumentException" );
						}
					}
				}
				// Removing first keeps at most one drawRunnable queued, even when lifecycle
				// callbacks call drawFrame directly.
				handler.removeCallbacks(drawRunnable);
				if (isVisible) {
					handler.postDelayed(drawRunnable, iDisplaySpeed );
				}
			}
		}
		
		
		
		/**
		 * Draws the background, then updates and draws each of the first iDisplayNumber slots in
		 * the same pass, so the frame delay also sets how fast butterflies move.
		 */
		public void draw(Canvas c)
		{
	        c.save();	

	        //背景コピー
	        if((mBackgroundImageFar != null) && (!mBackgroundImageFar.isRecycled()) )
	        {
	        }else
           	{
	        	// A missing or recycled background is the signal to rebuild all bitmaps and slots
	        	// before drawing; if none decodes, this frame is skipped and the next one retries.
	        	initDraw();
	        	if (mBackgroundImageFar == null)
	        	{
	        		c.restore();
	        		return;
	        	}
           	}

	        // The background is stretched to the full display rectangle whatever its cropped size.
	        Rect dst = new Rect( 0 , 0 , iDispWidth , iDispHeight);
	        c.drawBitmap(mBackgroundImageFar, null, dst, null);
	        
		    for(int i=0; i<iDisplayNumber; i++)
		    {
		        AnimationState bs = AnimationStates[i];

		        //表示状態にする
		        if(bs.iAnimationType == 0)
		        {
		        	// A free slot spawns on about 30 percent of frames, when nextInt(1000) returns
		        	// 0 to 300.
		        	if(objRandom.nextInt(1000) > 300) 
		        		continue;

	            	if(iSelectedCount > 1) //複数選択されているなら選択された種類の中から描画のアニメーションのタイプを選択
	            	{
	                	int num = objRandom.nextInt(iSelectedCount);

	                	int iAnimType = iSelectedType[num];
	                	int Count = 0;
	                	for( int k = 0; k<iDisplayNumber; k++)
	                	{
	                		if(iAnimType == AnimationStates[k].iAnimationType)
	                			Count++;
	                	}
	                	// A type is skipped for this frame while it already fills its share of
	                	// slots. With 5 slots and 4 types the share is 5/4+1 = 2, so a type is
	                	// taken only while fewer than 2 slots show it.
	                	if (Count < iDisplayNumber/iSelectedCount+1) //同じ種類が多く表示されているならこのフレームでは選ばない
	                	{
	                		bs.iAnimationType = iSelectedType[num];
	                		bs.iBitmapNumber = num;
	                    
	                    	//スケール倍率設定
	                		if (isRelativeRatio)
	                		{
	                			// Scale is a fraction of the bitmap size. With type 28
	                			// (iREAL_SCALE 50), iDisplayScale 87, 5 slots and i 0, 30/5*1 is
	                			// 6, so 4350*76/1000000 = 0.3306. Later slots get larger factors,
	                			// up to 100. 30/iDisplayNumber is integer division.
	                			bs.fRandomScale = (iREAL_SCALE[bs.iAnimationType-1]*iDisplayScale)*(70 + 30/iDisplayNumber*(i+1))/1000000f;
	                		} else
	                		{
		                    	// Without relative scaling all types share the setting;
		                    	// 87*76/10000 = 0.6612.
		                    	bs.fRandomScale = (iDisplayScale)*(70 + 30/iDisplayNumber*(i+1))/10000f;
	                		}
	                    	//バタフライの画像切り取りサイズ
	                    	bs.iHalfHeight = bitAnimation[num][1].getHeight()*(int)(bs.fRandomScale*100f)/200;
	                    	// Half sizes come from frame index 1 times the scale truncated to
	                    	// whole percent; a 200-pixel-high frame at 0.3306 gives 200*33/200 =
	                    	// 33. iHalfDiagonal is the centre-to-corner distance.
	                    	bs.iHalfWidth = bitAnimation[num][1].getWidth()*(int)(bs.fRandomScale*100f)/200;
	                    	bs.iHalfDiagonal = (int) Math.sqrt(bs.iHalfHeight*bs.iHalfHeight + bs.iHalfWidth*bs.iHalfWidth);
	                	}else
	                		continue;
	            	}else //選択されたものが一種類の時
	            	{
	            		bs.iAnimationType = iSelectedType[0];
	                    bs.iBitmapNumber = 0;
	            	}
	            	
            		// Each spawn starts in STATE_MOVE at wing frame 1.
            		bs.iState = STATE_MOVE;
            		bs.iAnimation = 1;

            		//バタフライの位置設定
	                switch (iDispPosition){
	                    case 0: //左より(中央)
	                        bs.iDirection =15-objRandom.nextInt(31);
	                        bs.iPositionX = -2*((bs.iHalfHeight));
	                        bs.iPositionY = iDispHeight/2 - (bs.iHalfHeight);
	                        break;
	                    case 1: //上より(右少し内側)
	                        bs.iDirection =150-objRandom.nextInt(31);
	                        bs.iPositionX = iDispWidth - bs.iHalfWidth;
	                        bs.iPositionY = -2*(bs.iHalfHeight);
	                        break;
	                    case 2: //右より(下)
	                        bs.iDirection =240-objRandom.nextInt(31);
	                        bs.iPositionX = iDispWidth;
	                        bs.iPositionY = iDispHeight - (bs.iHalfHeight);
	                        break;
	                    case 3: //左上より
	                        bs.iDirection =60-objRandom.nextInt(31);
	                        bs.iPositionX = -2*((bs.iHalfHeight));
	                        bs.iPositionY = - (bs.iHalfHeight);
	                        break;
	                    case 4: //右より(中央)
	                        bs.iDirection =195-objRandom.nextInt(31);
	                        bs.iPositionX = iDispWidth;
	                        bs.iPositionY = iDispHeight/2 - (bs.iHalfHeight);
	                        break;
	                    case 5: //左下より
	                        bs.iDirection =330-objRandom.nextInt(31);
	                        bs.iPositionX = - bs.iHalfWidth;
	                        bs.iPositionY = iDispHeight;
	                        break;
	                    case 6: //上より(中央)
	                        bs.iDirection =105-objRandom.nextInt(31);
	                        bs.iPositionX = iDispWidth/2 - bs.iHalfWidth;
	                        bs.iPositionY = -2*(bs.iHalfHeight);
	                        break;
	                    default: //下より(中央)
	                        bs.iDirection =285-objRandom.nextInt(31);
	                        bs.iPositionX = iDispWidth/2 - bs.iHalfWidth;
	                        bs.iPositionY = iDispHeight;
	                        break;
	                }
	                
	                // Positions cycle 0 to 7, so eight successive spawns use eight different entry
	                // points, with 7 handled by default.
	                if (iDispPosition == 7) iDispPosition = 0;
	                    else 
	                        iDispPosition +=1;
		            
	                // The centre is stored because the on-screen test and the drawing matrix use
	                // it.
	                bs.iPositionCX = bs.iPositionX + bs.iHalfWidth;
	                bs.iPositionCY = bs.iPositionY + bs.iHalfHeight;
	                
		        }
            	else //表示状態なら処理
		        {
            		// A slot stays alive while its top-left corner lies within a margin around the
            		// display: three half-heights to the left and above, one half-height to the
            		// right and below. Outside that margin the slot is freed for a later spawn.
            		if((bs.iPositionX > -(bs.iHalfHeight*3+1)) && (bs.iPositionX < iDispWidth+bs.iHalfHeight+1))
            		{
            			if((bs.iPositionY > -(bs.iHalfHeight*3+1)) && (bs.iPositionY < iDispHeight +bs.iHalfHeight+1))
            			{
            				// Random state changes and turns happen only while the centre is on
            				// screen; off screen the state is forced to MOVE, so the butterfly
            				// keeps flying.
            				if ((bs.iPositionCX > 0) && (bs.iPositionCX < iDispWidth) &&
            						(bs.iPositionCY > 0) && (bs.iPositionCY < iDispHeight))
	            			{
	            				if (bs.iState == STATE_MOVE)
	            				{
	            					// From MOVE, each frame goes to HALT with chance 101/1000,
	            					// otherwise to MOVE2 with chance 51/1000. FLYAWAY falls back
	            					// to MOVE at about 2 percent per frame.
	            					if(objRandom.nextInt(1000) <= 100)
	            						bs.iState = STATE_HALT; //待機
	            					else if (objRandom.nextInt(1000) <= 50)
	            						bs.iState = STATE_MOVE2; //急移動開始
	            				}else if (bs.iState == STATE_MOVE2)
	            				{
	            					if(objRandom.nextInt(1000) <= 50)
	            						bs.iState = STATE_HALT; //待機
	            					else if (objRandom.nextInt(1000) <= 200)
	            						bs.iState = STATE_MOVE; //離れ移動開始
	            				}else if (bs.iState == STATE_FLYAWAY)
	            				{
	            					if(objRandom.nextInt(1000) <= 20)
	            						bs.iState = STATE_MOVE; //プレイヤーから逃げて離れ移動
	            				}else if (bs.iState == STATE_HALT)
	            				{
	            					if(objRandom.nextInt(1000) <= 100)
	            						bs.iState = STATE_MOVE; //待機を解除して離れ移動
	            				}
	            				
            					// About 30 percent of frames turn the heading by -30 to 30
            					// degrees, wrapped back into 0 to 359.
            					if(objRandom.nextInt(1000) <= 300)
            					{
            						bs.iDirection += (30-objRandom.nextInt(61));
            						if (bs.iDirection < 0)
            							bs.iDirection += 360;
            						else if (bs.iDirection >= 360)
            							bs.iDirection -= 360;
            					}
	        				}else
	        					bs.iState = STATE_MOVE;
            				
            				//トランジション変更
            				switch (bs.iState) {
            					// In MOVE and HALT the wing cycle is 1, 2, then 3 or (40 percent)
            					// 4, then 4 back to 1; MOVE2 and FLYAWAY flap between 2 and 4.
            					case STATE_MOVE:
            					case STATE_HALT://待機中も翅のアニメーションを行う
                                    if(bs.iAnimation == 2) //画像最大(羽広げ)の次はランダムで判定
                                    {
                                        if(objRandom.nextInt(1000) <= 400)//画像の振動を行う
                                            bs.iAnimation = 4; 
                                        else
                                            bs.iAnimation += 1;
                                    }
                                    else if(bs.iAnimation >= 4)
                                        bs.iAnimation = 1;
                                    else
                                        bs.iAnimation += 1;
                                    break;
            					case STATE_MOVE2:
            					case STATE_FLYAWAY:
                                    if (bs.iAnimation >= 4)
                                        bs.iAnimation = 2;
                                    else
                                        bs.iAnimation = 4;	//羽を上下振動
                                    break;
                       		}
            				
           					//位置移動
            				if (bs.iState != STATE_HALT)
            				{
	            				// The step per frame depends on the wing frame. Frame 2 moves 30
	            				// pixels in MOVE2 or FLYAWAY and 20 in MOVE, frame 3 moves 10, and
	            				// other frames move 15 in FLYAWAY and 3 otherwise. Cos and sin of
	            				// the heading split the step, so heading 90 with 20 moves 20 down.
	            				if(bs.iAnimation == 2)
	            				{
	            					if((bs.iState == STATE_MOVE2) || (bs.iState == STATE_FLYAWAY))
	            					{
	            						bs.iPositionX += (int)(Math.cos(Math.toRadians(bs.iDirection)) * 30);
	            						bs.iPositionY += (int)(Math.sin(Math.toRadians(bs.iDirection)) * 30);
	            					} else
	            					{
	            						bs.iPositionX += (int)(Math.cos(Math.toRadians(bs.iDirection)) * 20);
	            						bs.iPositionY += (int)(Math.sin(Math.toRadians(bs.iDirection)) * 20);
	            					}
	            				} else if(bs.iAnimation == 3)
	            				{
	            					bs.iPositionX += (int)(Math.cos(Math.toRadians(bs.iDirection)) * 10);
	            					bs.iPositionY += (int)(Math.sin(Math.toRadians(bs.iDirection)) * 10);
	            				} else if (bs.iState == STATE_FLYAWAY)
	            				{
	            					bs.iPositionX += (int)(Math.cos(Math.toRadians(bs.iDirection)) * 15);
	            					bs.iPositionY += (int)(Math.sin(Math.toRadians(bs.iDirection)) * 15);
	            				}else
	            				{
	            					bs.iPositionX += (int)(Math.cos(Math.toRadians(bs.iDirection)) * 3);
	            					bs.iPositionY += (int)(Math.sin(Math.toRadians(bs.iDirection)) * 3);
	            				}
            				}else //待機中の処理
            				{
            					if (bs.iState == STATE_HALT)
            					{
            						// A halted butterfly jitters by 0 to 2 pixels on each axis.
            						if(objRandom.nextBoolean()) bs.iPositionX += objRandom.nextInt(3);
            							else bs.iPositionX -= objRandom.nextInt(3);
            							
            						if(objRandom.nextBoolean()) bs.iPositionY += objRandom.nextInt(3);
            							else bs.iPositionY -= objRandom.nextInt(3);
            							
            					}
            				}
		            
            				// Recomputed after moving so this frame's drawing and the next frame's
            				// on-screen test use the new centre.
            				bs.iPositionCX = bs.iPositionX + bs.iHalfWidth;
            				bs.iPositionCY = bs.iPositionY + bs.iHalfHeight;
            				
            				Matrix matrix = new Matrix();
		            
	        				matrix.reset();
	        				// Scales the frame, shifts its scaled centre to the origin using the
	        				// half sizes (already in scaled pixels), rotates by heading plus 90
	        				// degrees, then moves it to the butterfly's centre.
	        				matrix.postScale(bs.fRandomScale, bs.fRandomScale);
	        				matrix.postTranslate(-bs.iHalfWidth, -bs.iHalfHeight);
	        				matrix.postRotate(bs.iDirection + 90);
	        				matrix.postTranslate(bs.iPositionCX, bs.iPositionCY);

	        				// Frame 1 reuses bitmap index 2, so frames 1 and 3 show the same image
	        				// and index 0 is never drawn.
	        				if (bs.iAnimation == 1)
		            		{
		            			c.drawBitmap(bitAnimation[bs.iBitmapNumber][2], matrix, null);
		            		}else
		            		{
		            			c.drawBitmap(bitAnimation[bs.iBitmapNumber][bs.iAnimation-1], matrix, null);
		            		}
            			}else //画面から消失
            			{
            				bs.iAnimationType = 0;
            			}
            		}else 
            			bs.iAnimationType = 0;//停止状態にする
		        }
		    }
		    c.restore();
		}
    }
}
