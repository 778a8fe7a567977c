/*
 * attach, display and settingsActivity are shared with WallpaperTest and SettingsTest, and attach
 * replays the host's engine calls in the order the engine expects. preview() attaches the engine,
 * turns visibility on and lets the main looper run three seconds of scheduled frames. It then
 * calls draw 40 more times on its own bitmap and reports the service's static state. It turns
 * visibility off before opening the settings activity that the wallpaper metadata names.
 */
package jp.gr.java_conf.alpha.butterfly_demo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start of the wallpaper here. Robolectric is the Android, and this class plays the wallpaper
 * host's part: it binds the service, hands its engine a surface, makes it visible, runs its frame
 * loop, draws frames on a display-sized bitmap and opens the settings screen as the Settings button
 * would. Run it with {@code mvn -q test -Dtest=WallpaperPreview}; it writes
 * target/preview/wallpaper.png and target/preview/settings.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperPreview {
	private static void step(String what, Object result) {
		System.out.println("[preview] " + what + ": " + result);
	}

	private static void save(Bitmap bitmap, String name) throws Exception {
		// This is a relative path; the parent directory is created if it is missing, so a first
		// run can write the file.
		File file = new File("target/preview", name);
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		step("wrote", file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	static Display display(Context context) {
		return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
	}

	/** The host's part up to a surface of the display's size; returns the engine it created. */
	static ButterflyWallpaperService.AlphaWallpaperEngine attach(ButterflyWallpaperService service) {
		// The cast gives callers the engine's own methods, such as draw.
		ButterflyWallpaperService.AlphaWallpaperEngine engine =
				(ButterflyWallpaperService.AlphaWallpaperEngine) service.onCreateEngine();
		SurfaceHolder holder = engine.getSurfaceHolder();
		// The host order is onCreate, then onSurfaceCreated, then onSurfaceChanged with the
		// default display's size. Callers size their bitmaps from the same display, so drawn
		// frames match the surface.
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		Display display = display(service);
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, display.getWidth(),
				display.getHeight());
		return engine;
	}

	/** The settings activity that res/xml/wallpaper.xml names, as the wallpaper picker reads it. */
	static String settingsActivity(Context context) throws Exception {
		// Finds this package's services for the wallpaper service action, with their meta-data, so
		// WallpaperInfo can parse the wallpaper XML. get(0) throws if no such service is declared.
		ResolveInfo resolved = context.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(context.getPackageName()),
				PackageManager.GET_META_DATA).get(0);
		return new WallpaperInfo(context, resolved).getSettingsActivity();
	}

	@Test
	public void preview() throws Exception {
		ButterflyWallpaperService service = Robolectric.setupService(ButterflyWallpaperService.class);
		ButterflyWallpaperService.AlphaWallpaperEngine engine = attach(service);
		int width = display(service).getWidth(), height = display(service).getHeight();
		step("onCreateEngine, onSurfaceChanged " + width + "x" + height, "speed " + service.iDisplaySpeed
				+ " ms, size " + service.iDisplayScale + "%, relative " + service.isRelativeRatio
				+ ", shown " + service.iDisplayNumber + ", background " + service.iBackGround);
		engine.onVisibilityChanged(true);
		// Moves the main looper's clock forward three seconds, running each frame the engine
		// schedules on the way; the next scheduled time that follows shows the loop is still
		// armed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		step("frame loop ran 3 s", "next frame at "
				+ shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() + " ms");

		Bitmap surface = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(surface);
		// These frames are drawn directly, apart from the loop, so spawning and movement build up
		// in the saved image.
		for (int i = 0; i < 40; i++) {
			engine.draw(canvas);
		}
		step("drew 40 frames", "background " + ButterflyWallpaperService.mBackgroundImageFar.getWidth()
				+ "x" + ButterflyWallpaperService.mBackgroundImageFar.getHeight());
		// Only the first iDisplayNumber slots are in use, and a slot whose type is 0 is free.
		for (int i = 0; i < service.iDisplayNumber; i++) {
			AnimationState bs = ButterflyWallpaperService.AnimationStates[i];
			step("slot " + i, bs.iAnimationType == 0 ? "free" : "type " + bs.iAnimationType
					+ " state " + bs.iState + " centre " + bs.iPositionCX + "," + bs.iPositionCY
					+ " half size " + bs.iHalfWidth + "x" + bs.iHalfHeight);
		}
		save(surface, "wallpaper.png");
		// Stops the frame loop before the settings screen opens.
		engine.onVisibilityChanged(false);

		String settings = settingsActivity(service);
		step("settingsActivity", settings);
		// The class is loaded from the name the metadata gives. setup brings it to the resumed
		// state, so its decor view has a laid-out size to draw into the bitmap.
		Activity activity = Robolectric.buildActivity(
				Class.forName(settings).asSubclass(Activity.class),
				new Intent().setClassName(service.getPackageName(), settings)).setup().get();
		View root = activity.getWindow().getDecorView();
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		step("settings screen", activity.getTitle() + ", "
				+ ((ButterflyWallpaperSetting) activity).getListView().getCount() + " preferences");
		save(screen, "settings.png");
	}
}
