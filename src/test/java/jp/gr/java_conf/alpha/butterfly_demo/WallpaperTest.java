/*
 * Checks the engine's drawing, spawning, sizing, touch handling, frame scheduling and reloading of
 * settings. Each test gets a fresh service, an engine attached at the display's size and a bitmap
 * of the same size. frames() calls draw directly, so a test chooses how many frames run. write()
 * commits a setting that the service applies at once, as w4 shows. Results are read from the
 * service's static fields: AnimationStates, mBackgroundImageFar and bitAnimation.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import static jp.gr.java_conf.alpha.butterfly_demo.ButterflyWallpaperService.AnimationStates;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Jobs W1 to W4: the engine driven as the wallpaper host drives it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperTest {
	private ButterflyWallpaperService service;
	private ButterflyWallpaperService.AlphaWallpaperEngine engine;
	private int width;
	private int height;
	private Bitmap screen;

	@Before
	public void start() {
		service = Robolectric.setupService(ButterflyWallpaperService.class);
		engine = WallpaperPreview.attach(service);
		width = WallpaperPreview.display(service).getWidth();
		height = WallpaperPreview.display(service).getHeight();
		screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	}

	private void frames(int n) {
		Canvas canvas = new Canvas(screen);
		for (int i = 0; i < n; i++) {
			engine.draw(canvas);
		}
	}

	private void write(String key, String value) {
		service.getSharedPreferences(ButterflyWallpaperService.SHARED_PREFS_NAME,
				Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Draws frames until a butterfly is live, and returns it. */
	private AnimationState live() {
		// Gives up after 100 frames, and each frame checks only the first iDisplayNumber slots.
		for (int f = 0; f < 100; f++) {
			frames(1);
			for (int i = 0; i < service.iDisplayNumber; i++) {
				if (AnimationStates[i].iAnimationType != 0) {
					return AnimationStates[i];
				}
			}
		}
		throw new AssertionError("no live butterfly");
	}

	/** Each live slot's scale and half sizes follow its frames and the scale setting. */
	private void assertSizes(boolean relative, int percent) {
		int live = 0;
		for (int i = 0; i < service.iDisplayNumber; i++) {
			AnimationState bs = AnimationStates[i];
			if (bs.iAnimationType == 0) {
				continue;
			}
			live++;
			assertTrue(Arrays.asList(28, 39, 40, 80).contains(bs.iAnimationType));
			assertEquals(bs.iAnimationType,
					ButterflyWallpaperService.iSelectedType[bs.iBitmapNumber]);
			// The step grows with the slot index, and 30 / iDisplayNumber is integer division done
			// first. With 5 slots the steps are 76, 82, 88, 94 and 100; with 10 slots they run
			// from 73 to 100 in steps of 3.
			int step = 70 + 30 / service.iDisplayNumber * (i + 1);
			// Relative mode multiplies in the type's iREAL_SCALE entry and fixed mode does not, so
			// in fixed mode every type gets the same scale. For example, fixed at 87% with step
			// 100 gives 0.87.
			float scale = relative
					? ButterflyWallpaperService.iREAL_SCALE[bs.iAnimationType - 1] * percent * step
							/ 1000000f
					: percent * step / 10000f;
			assertEquals(scale, bs.fRandomScale, 1e-6f);
			// The frames are 128 pixels wide. For example, scale 0.87 truncates to 87, which gives
			// 128 * 87 / 200 = 55 with integer division.
			int half = 128 * (int) (scale * 100f) / 200;
			assertEquals(half, bs.iHalfWidth);
			assertEquals(half, bs.iHalfHeight);
		}
		assertTrue(live > 0);
	}

	@Test
	public void w1ShowsTheBackgroundAndTheDefaultTypesAtTheirSizes() {
		live();
		frames(30);
		// Sampled over the whole display, the background shows nearly everywhere.
		int background = 0;
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				// The 10 by 10 grid reaches both edges, with x running from 0 to width - 1. At
				// least 80 of the 100 samples must show that colour, which leaves room for
				// butterflies drawn over it.
				if (screen.getPixel(x * (width - 1) / 9, y * (height - 1) / 9) == 0xFFC8E6FA) {
					background++;
				}
			}
		}
		assertTrue(background >= 80);
		assertEquals(width, ButterflyWallpaperService.mBackgroundImageFar.getWidth());
		for (int j = 0; j < 4; j++) {
			// Index 0 is not checked. Indices 1 to FRAME_NUM - 1 hold 128-pixel-wide frames for
			// each of the four types.
			for (int k = 1; k < ButterflyWallpaperService.FRAME_NUM; k++) {
				assertEquals(128, ButterflyWallpaperService.bitAnimation[j][k].getWidth());
			}
		}
		// Frame _2 has its wings open, _4 closed.
		assertEquals(0, Color.alpha(ButterflyWallpaperService.bitAnimation[0][3].getPixel(20, 64)));
		assertSizes(true, 87);
	}

	@Test
	public void aBackgroundThatDoesNotDecodeSkipsTheFrameUntilOneDoes() {
		// This edition ships background 6 alone, so background 3 decodes to null.
		write("background_type", "3");
		frames(1);
		assertNull(ButterflyWallpaperService.mBackgroundImageFar);
		write("background_type", "6");
		frames(1);
		assertNotNull(ButterflyWallpaperService.mBackgroundImageFar);
	}

	@Test
	public void butterfliesMoveAndLeavingTheScreenFreesTheirSlot() {
		AnimationState bs = live();
		int x = bs.iPositionX, y = bs.iPositionY;
		for (int i = 0; i < 10 && x == bs.iPositionX && y == bs.iPositionY; i++) {
			frames(1);
		}
		assertTrue(x != bs.iPositionX || y != bs.iPositionY);
		// Moving it far past the left edge makes the next frame free the slot, setting its type to
		// 0.
		bs.iPositionX = -1000;
		frames(1);
		assertEquals(0, bs.iAnimationType);
	}

	@Test
	public void fixedScaleGivesEveryTypeTheSameSize() {
		write("display_scalemode", "0");
		live();
		assertSizes(false, 87);
	}

	@Test
	@Config(qualifiers = "+land")
	public void landscapeCropsAndRotatesTheBackground() {
		assertTrue(width > height);
		frames(1);
		assertEquals(width, ButterflyWallpaperService.mBackgroundImageFar.getWidth());
		assertEquals(height, ButterflyWallpaperService.mBackgroundImageFar.getHeight());
	}

	@Test
	public void spawnsTakeTheEightEntryPointsInTurn() {
		// With ten slots the eight entry points wrap around, so spawns 8 and 9 reuse points 0 and
		// 1.
		write("max_flying", "10");
		int spawned = 0;
		for (int f = 0; f < 50 && spawned < 10; f++) {
			// The first frame replaces every slot; later ones spawn into free slots.
			AnimationState[] before = AnimationStates.clone();
			boolean[] free = new boolean[10];
			for (int i = 0; i < 10; i++) {
				free[i] = before[i] == null || before[i].iAnimationType == 0;
			}
			frames(1);
			for (int i = 0; i < 10; i++) {
				AnimationState bs = AnimationStates[i];
				// A slot counts as a new spawn if it was free before or now holds a different
				// object. Its position must equal the next entry point in turn, and that point
				// depends on the slot's half sizes.
				if ((free[i] || bs != before[i]) && bs.iAnimationType != 0) {
					int hw = bs.iHalfWidth, hh = bs.iHalfHeight;
					int[][] entry = { { -2 * hh, height / 2 - hh }, { width - hw, -2 * hh },
							{ width, height - hh }, { -2 * hh, -hh }, { width, height / 2 - hh },
							{ -hw, height }, { width / 2 - hw, -2 * hh }, { width / 2 - hw, height } };
					assertEquals(entry[spawned % 8][0], bs.iPositionX);
					assertEquals(entry[spawned % 8][1], bs.iPositionY);
					spawned++;
				}
			}
		}
		assertEquals(10, spawned);
	}

	@Test
	public void w2TouchOnAButterflyMakesItFlee() {
		AnimationState bs = live();
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bs.iPositionCX,
				bs.iPositionCY, 0);
		engine.onTouchEvent(down);
		// A down event on a butterfly's centre switches it to STATE_FLYAWAY at once, without a
		// frame being drawn.
		assertEquals(ButterflyWallpaperService.STATE_FLYAWAY, bs.iState);
	}

	@Test
	public void touchAwayFromEveryButterflyChangesNothing() {
		// Butterflies spawned in this frame are still at their entry points on the edges.
		live();
		int[] before = new int[10];
		for (int i = 0; i < 10; i++) {
			before[i] = AnimationStates[i].iState;
		}
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, width / 2,
				height / 2, 0));
		// A free slot's centre is the origin; touching it must not wake it.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		for (int i = 0; i < 10; i++) {
			assertEquals(before[i], AnimationStates[i].iState);
		}
	}

	private Duration nextFrame() {
		// Robolectric returns Duration.ZERO when nothing is scheduled, and the stop checks rely on
		// that.
		return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
	}

	@Test
	public void w3VisibleLoopsEveryFlyingSpeedAndStopsWhenHidden() {
		write("flying_speed", "80");
		engine.onVisibilityChanged(true);
		long now = android.os.SystemClock.uptimeMillis();
		// With speed 80, turning visible leaves the next frame due at now + 80; running that frame
		// schedules the following one at now + 160.
		assertEquals(now + 80, nextFrame().toMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(80));
		assertEquals(now + 160, nextFrame().toMillis());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
		// At now + 120 an offset change reschedules from the current time, 120 + 80 = 200, in
		// place of the frame that was due at 160.
		engine.onOffsetsChanged(0.5f, 0, 0.25f, 0, -100, 0);
		assertEquals(now + 200, nextFrame().toMillis());
		engine.onVisibilityChanged(false);
		assertEquals(Duration.ZERO, nextFrame());
	}

	@Test
	public void w3SurfaceDestroyedOrEngineDestroyedStopsTheLoop() {
		engine.onVisibilityChanged(true);
		// Losing the surface cancels the pending frame. Turning visible again re-arms the loop,
		// and onDestroy then cancels it too.
		engine.onSurfaceDestroyed(engine.getSurfaceHolder());
		assertEquals(Duration.ZERO, nextFrame());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		engine.onVisibilityChanged(true);
		engine.onDestroy();
		assertEquals(Duration.ZERO, nextFrame());
	}

	@Test
	public void w4SettingsChangeReloadsEveryValueAndRebuildsTheBitmaps() {
		frames(1);
		write("flying_speed", "40");
		write("butterfly_scale", "9");
		write("display_scalemode", "0");
		write("max_flying", "10");
		// Each write is applied to the service at once: size step 9 becomes 150 percent, and
		// display_scalemode "0" turns relative sizing off.
		assertEquals(40, service.iDisplaySpeed);
		assertEquals(150, service.iDisplayScale);
		assertEquals(false, service.isRelativeRatio);
		assertEquals(10, service.iDisplayNumber);
		assertNull(ButterflyWallpaperService.mBackgroundImageFar);
		assertNull(ButterflyWallpaperService.bitAnimation[0][1]);
		frames(1);
		assertNotNull(ButterflyWallpaperService.mBackgroundImageFar);
		assertNotNull(ButterflyWallpaperService.bitAnimation[0][1]);
	}

	@Test
	public void desiredSizeChangeReloadsTheBitmaps() {
		frames(1);
		engine.onDesiredSizeChanged(width * 2, height);
		// A new desired size drops the background bitmap, as a settings change does.
		assertNull(ButterflyWallpaperService.mBackgroundImageFar);
	}
}
