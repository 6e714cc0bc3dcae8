/*
 * Checks in one test that the Application named by the manifest has loaded
 * assets/application.properties, the theme file, the asset fonts and the version stamp, and then
 * that the splash activity draws its expected colours. Each assertion reads the app's static state
 * after Robolectric has created the Application, so no set-up call is needed first.
 */
package com.evveto.forextrader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import com.evveto.forextrader.general.ClientServerConstants;
import com.evveto.forextrader.metadata.MetaData;
import com.evveto.forextrader.theme.ApplicationTheme;
import com.evveto.forextrader.theme.ThemeType;
import com.evveto.forextrader.ui.activity.SplashActivity;
import com.evveto.forextrader.utils.TypefaceManager;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start: the Application from the manifest sets itself up, and the splash is drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ForexTraderApplicationTest {

	@Test
	public void startsFromItsConfigurationAndShowsTheSplash() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof ForexTraderApplication);
		// assets/application.properties: the default look, not the Chinese target, services on this machine
		assertEquals(ThemeType.DEFAULT, ForexTraderApplication.getStartThemeType());
		assertFalse(ForexTraderApplication.isChineseTarget());
		assertTrue(ClientServerConstants.cstrUrlDemoProfileServicePrimary.startsWith("http://127.0.0.1:8090/"));
		// the theme file loaded: the redesign's resources stand for the base ones
		assertEquals(R.drawable.rate_header_background_redesign, ApplicationTheme.resThemeFilter(R.drawable.rate_header_background));
		assertEquals(Color.parseColor("#D6E6F7"), ApplicationTheme.getCurrentTheme().getTableSelectedRowColor());
		// the fonts from the assets, the cache stamped with this version
		Paint paint = new Paint();
		// assertNotSame compares object identity, so this only proves that the paint holds some
		// Typeface object other than DEFAULT_BOLD after typeface(paint) runs.
		TypefaceManager.typeface(paint);
		assertNotSame(Typeface.DEFAULT_BOLD, paint.getTypeface());
		assertEquals("1.0", MetaData.instance().mdPresets.getString("current_version", null));

		// setup() creates, starts and resumes the splash and lays it out, so the decor view
		// already has a width and height for the bitmap.
		View splash = Robolectric.buildActivity(SplashActivity.class).setup().get().getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(splash.getWidth(), splash.getHeight(), Bitmap.Config.ARGB_8888);
		// Robolectric draws no frames itself; this draw renders the laid-out tree once into the
		// bitmap with native graphics.
		splash.draw(new Canvas(shot));
		Set<Integer> colours = new HashSet<Integer>();
		// Only every fourth pixel in each direction is read. Any 4 consecutive coordinates contain
		// exactly one multiple of 4, so a colour that fills any 4×4 pixel square is always
		// sampled.
		for (int y = 0; y < shot.getHeight(); y += 4) {
			for (int x = 0; x < shot.getWidth(); x += 4) {
				colours.add(shot.getPixel(x, y));
			}
		}
		// Exact colour values are compared, so anti-aliased edge pixels count for nothing; each
		// colour only has to appear somewhere in the sample.
		assertTrue("background, logo and the name's text", colours.contains(Color.parseColor("#1F3A5F"))
				&& colours.contains(Color.parseColor("#2E9E4F")) && colours.contains(Color.WHITE));
	}
}
