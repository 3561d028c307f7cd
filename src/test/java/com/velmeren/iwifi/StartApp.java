package com.velmeren.iwifi;

import static com.velmeren.iwifi.Servers.swipeLeft;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

/**
 * Starts the app the way its host does; the default test run leaves it out. Run it with
 * {@code mvn -B test -Dtest=StartApp}. The replacement servers run on 127.0.0.1 (Servers). The
 * manifest's launcher Activity starts, and every screen it reaches follows: each is saved to
 * {@code <build dir>/screens/<n>-<Activity>.png} (a tab as {@code <n>-<Activity>-<tab>.png}), and its
 * text is printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { StartApp.RealActivityGroup.class, StartApp.RealTabActivity.class, StartApp.RealTabHost.class,
		StartApp.RealTabSpec.class, StartApp.NoSdkSandbox.class })
public class StartApp {
	/** Robolectric's own shadows of these fake the tabs; these let Android's own code host them. */
	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The host runs no SDK sandbox (Android's own check would ask its system context). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	@Rule
	public Servers servers = new Servers();

	private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();
	private File dir;
	private int n;

	@Test
	public void start() throws Exception {
		Properties config = new Properties();
		try (InputStream in = getClass().getResourceAsStream("/com/android/tools/test_config.properties")) {
			config.load(in);
		}
		dir = new File(new File(config.getProperty("android_resource_apk")).getParentFile(), "screens");
		dir.mkdirs();

		Application app = RuntimeEnvironment.getApplication();
		open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		while (!screens.isEmpty()) {
			Activity top = screens.peek().get();
			if (top instanceof TabActivity) {
				// the user selects each tab in turn
				TabWidget tabs = ((TabActivity) top).getTabWidget();
				for (int i = 0; i < tabs.getTabCount(); i++) {
					tabs.getChildTabViewAt(i).performClick();
					settle(Duration.ZERO);
					shoot(top, "-" + ((TabActivity) top).getTabHost().getCurrentTabTag());
				}
				return;
			}
			shoot(top, "");
			// the screen goes on by itself (a delay) or by the user's swipe to the left
			settle(Duration.ofSeconds(5));
			for (int i = 0; i < 10 && !top.isFinishing() && shadowOf(top).peekNextStartedActivity() == null; i++) {
				swipeLeft(top);
				settle(Duration.ZERO);
			}
			follow(top);
		}
	}

	/** Opens what the top screen started, over it, and drops it once it is finishing. */
	private void follow(Activity top) {
		Intent next;
		if (top.isFinishing()) {
			screens.pop().pause().stop().destroy();
			if (!screens.isEmpty()) {
				screens.peek().restart().resume();
			}
		}
		Deque<Intent> started = new ArrayDeque<Intent>();
		while ((next = shadowOf(top).getNextStartedActivity()) != null) {
			started.push(next); // handed back last first
		}
		for (Intent intent : started) {
			open(intent);
		}
		if (screens.isEmpty()) {
			throw new AssertionError(top.getClass().getSimpleName() + " led nowhere");
		}
	}

	@SuppressWarnings("unchecked")
	private void open(Intent intent) {
		try {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			if (!screens.isEmpty()) {
				screens.peek().pause().stop();
			}
			screens.push(Robolectric.buildActivity(type, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper, lets background requests answer, and moves the clock on by delay. */
	private static void settle(Duration delay) throws InterruptedException {
		Servers.settle();
		shadowOf(Looper.getMainLooper()).idleFor(delay);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Draws the window's decor view into a PNG and prints the text on screen. */
	private void shoot(Activity activity, String tab) throws Exception {
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		View decor = activity.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, dm.widthPixels, dm.heightPixels);
		Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(dir, (++n) + "-" + activity.getClass().getSimpleName() + tab + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + file);
		printText(decor);
	}

	private static void printText(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printText(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
