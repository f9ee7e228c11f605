/*
 * Tests of PlayMain, the arena where two players take turns spinning. arena() stores the player's
 * preferences, gives both wallets 5 points, and builds the activity with the extras PlayActivity
 * passes. The tests then act as the other phone by writing Playing/<name>/win and the wallets
 * directly. Each turn's result and the wallet changes are read back from the display text, the
 * points views and AdsEarnT.
 */
package com.bit.mjo.testnana;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PlayMainTest extends AppTest {
    /**
     * Every text the board shows is recorded here, because a result can be replaced by the next
     * message within the same idle.
     */
    private final List<String> board = new ArrayList<>();
    /**
     * Kept so that a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<PlayMain> controller;

    // The arena on the phone of me, as PlayActivity opens it (extras: pid, me, req, omob).
    private PlayMain arena(String me, String mob, String pid, Boolean req, String omob) {
        prefs().storepname(me);
        if (mob != null) prefs().storemobno(mob);
        // Both wallets start at 5 whoever opens the arena, which fixes the arithmetic of the spin
        // tests.
        db("AdsEarnT/111/money").setValue("5");
        db("AdsEarnT/222/money").setValue("5");
        Intent intent = new Intent(app(), PlayMain.class);
        if (pid != null) intent.putExtra("pid", pid);
        // me and req are only added when req is given, so the waiting player's intent carries just
        // pid and omob.
        if (req != null) intent.putExtra("me", me).putExtra("req", req);
        if (omob != null) intent.putExtra("omob", omob);
        controller = Robolectric.buildActivity(PlayMain.class, intent).setup();
        PlayMain arena = controller.get();
        ((TextView) arena.findViewById(R.id.displybr)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is added after setup, so only texts shown after the arena opened are
                // recorded.
                board.add(s.toString());
            }
        });
        idle(0);
        return arena;
    }

    // Bob's phone has accepted Al's request.
    private static void accepted() {
        for (String player : new String[]{"Al", "Bob"}) {
            // Al is a (the requester) and Bob is b under both players' entries, with con true.
            db("Playing/" + player + "/a").setValue("Al");
            db("Playing/" + player + "/b").setValue("Bob");
            db("Playing/" + player + "/con").setValue(true);
        }
    }

    private static String text(PlayMain arena, int id) {
        return ((TextView) arena.findViewById(id)).getText().toString();
    }

    private static Button button(PlayMain arena, int id) {
        return arena.findViewById(id);
    }

    private static void assertLeft(PlayMain arena) {
        // Leaving means the activity is finishing, shows the toast, and has queued a HomePage
        // start.
        assertTrue(arena.isFinishing());
        assertTrue(ShadowToast.showedToast("You Left the Game!"));
        assertNotNull(started(HomePage.class));
    }

    @Test
    public void requesterConnectsWhenTheOtherAccepts() {
        // The requester waits behind a progress dialog and marks itself busy under PlayReq; once
        // both Playing entries say connected, it is the requester's turn first.
        PlayMain arena = arena("Al", "111", "Bob", true, "222");
        ProgressDialog waiting = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Waiting for the player's response...", shadowOf(waiting).getMessage().toString());
        assertEquals("Al", value("PlayReq/Al/oname"));
        accepted();
        idle(2);
        assertTrue(ShadowToast.showedToast("Connected!"));
        assertEquals("Let's Play!,Al's chance", text(arena, R.id.displybr));
        assertTrue(button(arena, R.id.strt).isEnabled());
        assertFalse(button(arena, R.id.stp).isEnabled());
    }

    @Test
    public void requesterGivesUpAfterEighteenSeconds() {
        PlayMain arena = arena("Al", "111", "Bob", true, "222");
        // Not finished at sixteen seconds, and finished by twenty; together these bracket the
        // requester's timeout.
        idle(16);
        assertFalse(arena.isFinishing());
        idle(4);
        assertTrue(ShadowToast.showedToast("Times Up! Bob didn't responded at your Request"));
        assertLeft(arena);
    }

    @Test
    public void withoutAPlayerANumberOrTheNetworkTheArenaDoesNotStart() {
        // A missing pid gives the error toast and goes home. A missing omob or a missing stored
        // number makes the arena leave, and no network gives the no-connection toast.
        arena("Al", "111", null, null, null);
        assertTrue(ShadowToast.showedToast("Ops..! An Error occured. Plz try again"));
        assertNotNull(started(HomePage.class));

        assertLeft(arena("Al", "111", "Bob", true, null));
        // Storing null clears the number, so the next arena starts without one.
        prefs().storemobno(null);
        assertLeft(arena("Al", null, "Bob", true, "222"));

        offline();
        arena("Al", "111", "Bob", true, "222");
        assertTrue(ShadowToast.showedToast("No Internet Connection!"));
    }

    @Test
    public void requesterSpinsAndTheWinnerGainsWhatTheLoserLoses() {
        accepted();
        PlayMain arena = arena("Al", "111", "Bob", true, "222");
        button(arena, R.id.strt).performClick();
        assertTrue(button(arena, R.id.stp).isEnabled());
        assertFalse(button(arena, R.id.strt).isEnabled());
        assertEquals("Spinning...", text(arena, R.id.displybr));
        button(arena, R.id.stp).performClick();
        boolean won = text(arena, R.id.displybr).equals("Hurrey..You won!");
        if (!won) assertEquals("Ops..You Lost!", text(arena, R.id.displybr));
        idle(0);
        // Starting from 5 each, the winner ends at 6.5 (+1.5) and the loser at 3.0 (−2.0). The
        // other player's win flag is the opposite of this player's result.
        assertEquals(won ? "6.5" : "3.0", value("AdsEarnT/111/money"));
        assertEquals(won ? "3.0" : "6.5", value("AdsEarnT/222/money"));
        assertEquals(!won, value("Playing/Bob/win"));
        assertEquals("Bob is Playing..Plz wait!", text(arena, R.id.displybr));
        assertEquals(won ? "6.5" : "3.0", text(arena, R.id.pta));
        assertFalse(button(arena, R.id.strt).isEnabled());
        assertFalse(button(arena, R.id.stp).isEnabled());

        // Bob's phone takes the result, then Bob's turn, which he wins; then it is Al's turn again
        db("Playing/Bob/win").removeValue();
        idle(2);
        assertFalse(button(arena, R.id.strt).isEnabled());
        db("Playing/Al/win").setValue(false);
        db("AdsEarnT/222/money").setValue("9.5");
        db("AdsEarnT/111/money").setValue("4.0");
        idle(2);
        assertEquals("9.5", value("AdsEarnT/222/money"));
        assertEquals("4.0", text(arena, R.id.pta));
        assertTrue(board.contains("Ops..You Lost!"));
        assertTrue(button(arena, R.id.strt).isEnabled());

        // Al's second spin, stopped at once: the first spin's 30 s timer presses nothing
        button(arena, R.id.strt).performClick();
        // Stopping at once settles this spin, and the 31 seconds then cover a whole auto-stop
        // period with no auto-press.
        button(arena, R.id.stp).performClick();
        idle(31);
        assertFalse(ShadowToast.showedToast("Times Up! Auto pressed the STOP SPIN button!"));
    }

    @Test
    public void stopSpinIsPressedForThePlayerAfterThirtySeconds() {
        accepted();
        PlayMain arena = arena("Al", "111", "Bob", true, "222");
        button(arena, R.id.strt).performClick();
        // After 29 seconds no result is written; at 30 seconds the auto-stop writes Bob's flag and
        // disables STOP SPIN.
        idle(29);
        assertNull(value("Playing/Bob/win"));
        idle(1);
        assertTrue(ShadowToast.showedToast("Times Up! Auto pressed the STOP SPIN button!"));
        assertNotNull(value("Playing/Bob/win"));
        assertFalse(button(arena, R.id.stp).isEnabled());
    }

    @Test
    public void waitingPlayerSeesTheResultThenSpins() {
        accepted();
        // Bob opens without req and waits. After Al's result arrives, Bob's phone shows the loss
        // and the new wallets, removes its own win flag, and enables START SPIN.
        PlayMain arena = arena("Bob", "222", "Al", null, "111");
        assertEquals("Plz wait..Al is Playing!", text(arena, R.id.displybr));
        assertFalse(button(arena, R.id.strt).isEnabled());
        // Al's phone: Al won
        db("AdsEarnT/111/money").setValue("6.5");
        db("AdsEarnT/222/money").setValue("3.0");
        db("Playing/Bob/win").setValue(false);
        idle(2);
        assertTrue(board.contains("Ops..You Lost!"));
        assertEquals("3.0", text(arena, R.id.pta));
        assertEquals("6.5", text(arena, R.id.ptb));
        assertEquals("Your Chance! Press START SPIN", text(arena, R.id.displybr));
        assertTrue(button(arena, R.id.strt).isEnabled());
        assertNull(value("Playing/Bob/win"));

        button(arena, R.id.strt).performClick();
        button(arena, R.id.stp).performClick();
        boolean won = text(arena, R.id.displybr).equals("Hurrey..You won!");
        idle(2);
        // Bob spins from 3.0 against Al's 6.5: a win gives 4.5 and 4.5 (+1.5 / −2.0), a loss gives
        // 1.0 and 8.0.
        assertEquals(won ? "4.5" : "1.0", value("AdsEarnT/222/money"));
        assertEquals(won ? "4.5" : "8.0", value("AdsEarnT/111/money"));
        assertEquals("Al is Playing..Plz wait!", text(arena, R.id.displybr));
        assertFalse(button(arena, R.id.strt).isEnabled());
    }

    @Test
    public void lowPointsAfterATurnEndTheGame() {
        accepted();
        PlayMain arena = arena("Bob", "222", "Al", null, "111");
        // 1.0 points after a turn is too few to go on: START SPIN stays disabled, and the dialog's
        // OK button leaves the game.
        db("AdsEarnT/222/money").setValue("1.0");
        db("Playing/Bob/win").setValue(false);
        idle(2);
        AlertDialog low = dialog();
        assertEquals("Ops..!", title(low));
        assertTrue(shadowOf(low).getMessage().toString().startsWith("Game Cannot Continue."));
        assertFalse(button(arena, R.id.strt).isEnabled());
        click(low, BUTTON_POSITIVE);
        assertLeft(arena);
    }

    @Test
    public void leavingClearsTheGameOfBoth() {
        accepted();
        PlayMain arena = arena("Al", "111", "Bob", true, "222");
        db("PlayReq/Bob/oname").setValue("Bob");
        button(arena, R.id.strt).performClick();
        arena.onBackPressed();
        // Back during a spin, then the rest of the lifecycle. Thirty seconds, a full auto-stop
        // period, later both PlayReq and Playing are gone and Al's wallet is still 5, so the
        // abandoned spin is never settled.
        controller.pause().stop().destroy();
        idle(30);
        assertNull(value("PlayReq"));
        assertNull(value("Playing"));
        assertEquals("5", value("AdsEarnT/111/money"));
        assertLeft(arena);
    }
}
