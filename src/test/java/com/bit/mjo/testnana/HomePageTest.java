/*
 * Tests of HomePage. One test checks that the launcher intent opens HomePage and waits until both
 * offer pages show a loaded bitmap. The other test checks that Play refuses an empty number,
 * stores a typed number, starts PlayActivity, and shows the stored number again on a new HomePage.
 */
package com.bit.mjo.testnana;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class HomePageTest extends AppTest {

    @Test
    public void launcherOpensHomeWithTheOffers() throws Exception {
        // The launch intent is resolved from the manifest's MAIN/LAUNCHER entry, so this also
        // checks the manifest.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(HomePage.class.getName(), launch.getComponent().getClassName());
        HomePage home = Robolectric.buildActivity(HomePage.class, launch).setup().get();
        ViewPager pager = home.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        // Picasso decodes each offer on its own thread, then sets it on the main thread
        for (int i = 0; i < 100 && !loaded(pager); i++) {
            // Up to 100 rounds of 50 ms, about five seconds: the sleep gives the loader thread
            // time, and idle(0) runs the main-thread task that sets the image.
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(loaded(pager));
        assertEquals("Play", ((Button) home.findViewById(R.id.play)).getText().toString());
    }

    /**
     * True only when every page's child view is an ImageView holding a BitmapDrawable whose bitmap
     * is 64 pixels wide; this relies on child i being page i and on both pages having been
     * created.
     */
    private static boolean loaded(ViewPager pager) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            ImageView page = (ImageView) pager.getChildAt(i);
            if (page == null || !(page.getDrawable() instanceof BitmapDrawable)
                    || ((BitmapDrawable) page.getDrawable()).getBitmap().getWidth() != 64) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void playNeedsTheWhatsAppNumberAndStoresIt() {
        HomePage home = Robolectric.buildActivity(HomePage.class).setup().get();
        home.findViewById(R.id.play).performClick();
        assertTrue(ShadowToast.showedToast("Enter Your WhatsApp Nu. to Play & Earn!"));
        // The empty-number click must not start PlayActivity; started returns null because nothing
        // for that class is queued.
        assertNull(started(PlayActivity.class));

        ((EditText) home.findViewById(R.id.mobno)).setText("9876");
        home.findViewById(R.id.play).performClick();
        assertEquals("9876", prefs().getmobno());
        assertEquals(PlayActivity.class.getName(), started(PlayActivity.class).getComponent().getClassName());

        // A second HomePage instance reads the number back from SharedPreManager, so the stored
        // value outlives the first screen.
        HomePage again = Robolectric.buildActivity(HomePage.class).setup().get();
        assertEquals("9876", ((EditText) again.findViewById(R.id.mobno)).getText().toString());
    }
}
