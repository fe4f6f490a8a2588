/*
 * Opens the settings activity under Robolectric and checks two things: a changed pan speed reaches
 * the renderer of an engine that is already running, and the image buttons start view intents for
 * a web page and a market page.
 */
package ca.milario.SynergisticImageExplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The settings screen as the wallpaper picker opens it. */
@RunWith(RobolectricTestRunner.class)
public class PromotionActivityTest {

	@Test
	public void panSpeedChosenInSettingsReachesTheRunningRenderer() {
		// The direction object is captured before the change, so the new speed must be written
		// into this same object for the checks below to see it.
		DirectionF dir = WallpaperServiceTest.startEngine().renderer.dir1;
		PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();
		assertEquals(4, activity.getPreferenceScreen().getPreferenceCount());

		((ListPreference) activity.findPreference("PanSpeed")).setValue("Fast");

		assertEquals(0.02f, dir.length(), 1e-6f);
		assertTrue(dir.dx < 0);
		// Fast sets the length to 0.02 while dy/dx stays 0.0065/0.005 = 1.3 with dx negative, so
		// only the speed changes, not the heading.
		assertEquals(0.0065f / 0.005f, dir.dy / dir.dx, 1e-4f);
	}

	@Test
	public void imageButtonsOpenTheGalleryAndTheFifthTheMarket() {
		PromotionActivity activity = Robolectric.buildActivity(PromotionActivity.class).setup().get();

		activity.findViewById(R.id.imageButton1).performClick();
		assertEquals("Lauching webpage", ShadowToast.getTextOfLatestToast());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("www.gallery.example", page.getData().getHost());

		activity.findViewById(R.id.imageButton5).performClick();
		assertEquals("Lauching market", ShadowToast.getTextOfLatestToast());
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=ca.milario.AmethystCloudIE", market.getData().toString());
	}
}
