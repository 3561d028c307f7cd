/*
 * Checks, in one test, where the launcher intent leads. On a first run the loading screen finishes
 * after a delay and starts both the tutorial and the main tab screen. The test builds each of
 * those activities itself, keeps the main screen paused and stopped while four left swipes finish
 * the tutorial, and then clicks through the tabs. A second launch checks that only the main screen
 * follows. The shadows listed in the config let Android's real tab classes host the tab screens.
 */
package com.velmeren.iwifi;

import static com.velmeren.iwifi.Servers.swipeLeft;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

/** The start: the launcher, the tutorial on the first run, the main screen's four tabs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { StartApp.RealActivityGroup.class, StartApp.RealTabActivity.class, StartApp.RealTabHost.class,
		StartApp.RealTabSpec.class, StartApp.NoSdkSandbox.class })
public class StartTest {
	@Rule
	public Servers servers = new Servers();

	@Test
	public void launcherGoesThroughTheTutorialOnTheFirstRunToTheFourTabs() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());

		// first run: the tutorial lies over the main screen
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		// Setup alone starts nothing, so the next screens wait on a delayed step that only the
		// looper's clock can reach.
		assertNull(shadowOf(loading).peekNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(loading.isFinishing());
		// Started intents are handed back last first, so the tutorial, returned first, was started
		// after the main screen.
		Intent tutorialIntent = shadowOf(loading).getNextStartedActivity();
		Intent mainIntent = shadowOf(loading).getNextStartedActivity();
		assertEquals(TutorialActivity.class.getName(), tutorialIntent.getComponent().getClassName());
		assertEquals(MainTabActivity.class.getName(), mainIntent.getComponent().getClassName());
		assertNull(shadowOf(loading).getNextStartedActivity());

		// The main screen is brought up first and then paused and stopped, as it would be under
		// the tutorial; restart and resume bring it back once the tutorial finishes.
		ActivityController<MainTabActivity> main = Robolectric.buildActivity(MainTabActivity.class, mainIntent).setup();
		main.pause().stop();
		TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, tutorialIntent).setup().get();
		// Three swipes move through the pages without finishing the tutorial; the fourth, on the
		// last page, finishes it.
		for (int page = 1; page <= 3; page++) {
			swipeLeft(tutorial);
			assertFalse(tutorial.isFinishing());
		}
		swipeLeft(tutorial);
		assertTrue(tutorial.isFinishing());
		main.restart().resume();

		// the four tabs, each selected in turn
		TabWidget tabs = main.get().getTabWidget();
		assertEquals(4, tabs.getTabCount());
		Class<?>[] screens = { SliderMainActivity.class, EarnAidouActivity.class, SideActivity.class,
				SliderPersonCenterActivity.class };
		int[] labels = { R.string.tab_internet, R.string.tab_aidou, R.string.tab_around, R.string.tab_mine };
		for (int i = 0; i < 4; i++) {
			tabs.getChildTabViewAt(i).performClick();
			// Idling runs any work the click posted before the hosted activity is read.
			shadowOf(Looper.getMainLooper()).idle();
			Activity shown = main.get().getCurrentActivity();
			assertEquals(screens[i], shown.getClass());
			TextView label = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tab_tv);
			assertEquals(app.getString(labels[i]), label.getText().toString());
			assertEquals(app.getResources().getColor(R.color.tab_color), label.getCurrentTextColor());
			assertTrue(shown.getWindow().getDecorView().isShown());
		}

		// a later run goes straight to the main screen
		LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// The null that follows shows that only one screen was started this time.
		assertEquals(MainTabActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}
}
