package com.bit.mjo.testnana;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayActivityTest extends AppTest {

    /**
     * A null argument leaves that value unset. The wallet is written under AdsEarnT/<mob>/money
     * before the activity is built, so its first read sees it, and idle(0) lets the start-up
     * callbacks and dialogs run.
     */
    static PlayActivity open(String name, String mob, String money) {
        if (name != null) prefs().storepname(name);
        if (mob != null) prefs().storemobno(mob);
        if (money != null) db("AdsEarnT/" + mob + "/money").setValue(money);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class).setup().get();
        idle(0);
        return play;
    }

    // The minute PlayActivity lists, kept clear of its end so that the screen opens in the same minute.
    static String minute() throws InterruptedException {
        while (Calendar.getInstance().get(Calendar.SECOND) >= 55) Thread.sleep(500);
        // Ten digits, from two-digit year to minute, the same form as the Online/<minute> keys the
        // screen lists.
        return new SimpleDateFormat("yyMMddHHmm").format(Calendar.getInstance().getTime());
    }

    /**
     * Writes the entry as three separate values under Online/<minute>/<name>. time is a
     * twelve-character string, and the listing sorts by it as text.
     */
    static void player(String minute, String name, String mob, String time) {
        db("Online/" + minute + "/" + name + "/name").setValue(name);
        db("Online/" + minute + "/" + name + "/mob").setValue(mob);
        db("Online/" + minute + "/" + name + "/time").setValue(time);
    }

    /**
     * Searches every minute key, because the screen writes its own entry under the minute it was
     * opened in; returns the first match, or null if the name is nowhere online.
     */
    static DataSnapshot online(String name) {
        for (DataSnapshot minute : read("Online").getChildren()) {
            if (minute.hasChild(name)) return minute.child(name);
        }
        return null;
    }

    static List<TextView> rows(PlayActivity play) {
        // One second of looper time lets the adapter rebind after database changes.
        // findViewHolderForAdapterPosition is null for rows not laid out, so every row must be on
        // screen.
        idle(1);
        RecyclerView list = play.findViewById(R.id.Blog_List);
        List<TextView> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            rows.add((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.comment_title));
        }
        return rows;
    }

    static void tap(PlayActivity play, String name) {
        for (TextView row : rows(play)) {
            // The click goes to the row's parent view, the item view; every row showing the name
            // is clicked.
            if (row.getText().toString().equals(name)) ((View) row.getParent()).performClick();
        }
        idle(0);
    }

    // From the rules dialog of a first visit, through an empty name, to the "save" of the name.
    static void saveName(String name) {
        AlertDialog rules = dialog();
        assertEquals("How to Play!", title(rules));
        // Closing the rules opens the name dialog; the positive click with the field still empty
        // must give the "Enter Valid Name." toast.
        click(rules, BUTTON_POSITIVE);
        click(dialog(), BUTTON_POSITIVE);
        assertTrue(ShadowToast.showedToast("Enter Valid Name."));
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText("A.l");
        click(dialog(), BUTTON_POSITIVE);
        assertNotNull("a name that cannot be a database key is asked again", dialog().findViewById(R.id.editTextDialogUserInput));
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(name);
        click(dialog(), BUTTON_POSITIVE);
        // A valid free name brings a confirmation dialog, and its positive button performs the
        // save.
        assertEquals("Player's Name!", title(dialog()));
        click(dialog(), BUTTON_POSITIVE);
    }

    @Test
    public void firstVisitSavesAFreeNameAndGoesOn() {
        // No stored name sends the screen through the rules and name dialogs. With five points it
        // then registers the new name under PNames and puts Al online with his number.
        open(null, "111", "5");
        saveName("Al");
        assertEquals("Al", value("PNames/Al/n"));
        assertEquals("Al", prefs().getpname());
        assertTrue(ShadowToast.showedToast("Saved!"));
        assertEquals("111", online("Al").child("mob").getValue());
    }

    @Test
    public void aTakenNameIsRefused() {
        // Pre-registering Bob under PNames makes the name taken, so the save is refused, nothing
        // is stored, and the name dialog stays open.
        db("PNames/Bob/n").setValue("Bob");
        open(null, "111", "5");
        saveName("Bob");
        assertTrue(ShadowToast.showedToast("THIS NAME IS ALREADY TAKEN BY OTHER USER! PLZ CHANGE YOUR NAME"));
        assertNull(prefs().getpname());
        assertNotNull(dialog().findViewById(R.id.editTextDialogUserInput));
    }

    @Test
    public void withoutTheWhatsAppNumberItAsksForIt() throws Exception {
        // Bob is listed in the current minute while Al has no number. The screen warns and keeps
        // Al offline, a tap on Bob still goes through, and back finishes the activity.
        player(minute(), "Bob", "222", "000000000001");
        PlayActivity play = open("Al", null, null);
        assertTrue(ShadowToast.showedToast("You need to Enter Your WhatsApp Nu. to Play & Earn!"));
        assertNull(online("Al"));
        // a request sent all the same, then back before going online
        tap(play, "Bob");
        play.onBackPressed();
        assertTrue(play.isFinishing());
    }

    @Test
    public void pointsBelowTwoStopPlay() {
        // A wallet of 1.5 is under the two-point limit: the low-points dialog appears, its
        // positive button opens a wa.me link, and nothing goes online.
        open("Al", "111", "1.5");
        AlertDialog low = dialog();
        assertEquals("Ops..Low Points!", title(low));
        click(low, BUTTON_POSITIVE);
        Intent whatsapp = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertTrue(whatsapp.getDataString().startsWith("https://wa.me/"));
        assertNull(value("Online"));

        open("Al", "111", "1.5");
        // Reopening with the same data and taking the negative button returns to HomePage.
        click(dialog(), BUTTON_NEGATIVE);
        assertNotNull(started(HomePage.class));

        // no wallet yet
        open("Al", "333", null);
        assertEquals("Ops..Low Points!", title(dialog()));
    }

    @Test
    public void twoPointsGoOnlineEveryThreeSeconds() {
        // Exactly two points is enough: no dialog opens, and the entry holds name, number and a
        // twelve-character time.
        open("Al", "111", "2");
        assertNull(dialog());
        DataSnapshot me = online("Al");
        assertEquals("Al", me.child("name").getValue());
        assertEquals("111", me.child("mob").getValue());
        assertEquals(12, ((String) me.child("time").getValue()).length());

        // Removing the whole Online tree and waiting three seconds shows that the entry is
        // rewritten on a three-second repeat, not only at start-up.
        db("Online").removeValue();
        idle(3);
        assertNotNull(online("Al"));

        // Once the network is gone, the next three-second round shows the no-connection toast.
        offline();
        idle(3);
        assertTrue(ShadowToast.showedToast("No Internet Connection!"));
    }

    @Test
    public void listsTheOnlinePlayersByTime() throws Exception {
        // Sorting by time as text puts Cy (…001) before Bob (…002), and Al's own entry, stamped
        // with the real time, comes last.
        String minute = minute();
        player(minute, "Bob", "222", "000000000002");
        player(minute, "Cy", "333", "000000000001");
        PlayActivity play = open("Al", "111", "5");
        List<TextView> rows = rows(play);
        assertEquals(3, rows.size());
        assertEquals("Cy", rows.get(0).getText().toString());
        assertEquals("Bob", rows.get(1).getText().toString());
        assertEquals("Al", rows.get(2).getText().toString());
        assertEquals("222", ((TextView) ((View) rows.get(1).getParent()).findViewById(R.id.comment_mob)).getText().toString());
        // The progress bar is hidden once the list has loaded.
        assertEquals(View.GONE, play.findViewById(R.id.progressBar3).getVisibility());

        // Dee, added after the screen opened with the highest time, appears as the fourth row, so
        // the list follows the database live.
        player(minute, "Dee", "444", "999999999999");
        assertEquals("Dee", rows(play).get(3).getText().toString());
    }

    static PlayActivity requestBob() throws Exception {
        String minute = minute();
        player(minute, "Bob", "222", "000000000001");
        PlayActivity play = open("Al", "111", "5");
        tap(play, "Bob");
        return play;
    }

    /**
     * A request writes PlayReq/Bob (the requester's name and number) and Playing/Bob/con, then
     * opens PlayMain with pid, me, req=true and omob.
     */
    @Test
    public void tappingAPlayerSendsAPlayRequest() throws Exception {
        requestBob();
        assertEquals("Al", value("PlayReq/Bob/oname"));
        assertEquals("111", value("PlayReq/Bob/mob"));
        assertEquals(true, value("Playing/Bob/con"));
        assertTrue(ShadowToast.showedToast("Play request Sent!"));
        Intent arena = started(PlayMain.class);
        assertEquals("Bob", arena.getStringExtra("pid"));
        assertEquals("Al", arena.getStringExtra("me"));
        assertTrue(arena.getBooleanExtra("req", false));
        assertEquals("222", arena.getStringExtra("omob"));
    }

    @Test
    public void neitherOneselfNorABusyPlayerCanBeAsked() throws Exception {
        String minute = minute();
        player(minute, "Cy", "333", "000000000001");
        db("PlayReq/Cy/oname").setValue("Dee");
        PlayActivity play = open("Al", "111", "5");
        tap(play, "Al");
        assertTrue(ShadowToast.showedToast("Ops..! This is Me. You can't play with yourself"));
        tap(play, "Cy");
        assertTrue(ShadowToast.showedToast("Cy is already Playing or has a pending Play Request! Find another Player"));
        assertEquals("Dee", value("PlayReq/Cy/oname"));
        assertNull(value("Playing"));
        assertNull(started(PlayMain.class));
    }

    // Bob's phone asks Al, who is online, to play.
    static AlertDialog requestFromBob() {
        open("Al", "111", "5");
        // These writes stand in for Bob's phone. Two seconds of looper time are enough for Al's
        // screen to notice the request and show the dialog.
        db("PlayReq/Al/oname").setValue("Bob");
        db("PlayReq/Al/mob").setValue("222");
        db("PlayReq/Bob/oname").setValue("Bob");
        db("Playing/Al/con").setValue(true);
        idle(2);
        AlertDialog request = dialog();
        assertEquals("Play Request!", title(request));
        return request;
    }

    @Test
    public void acceptingAPlayRequestOpensTheArena() {
        // Accepting writes a = Bob (the requester) and b = Al under both players' Playing entries,
        // sets Bob's con to true, and opens PlayMain against Bob with Bob's number.
        click(requestFromBob(), BUTTON_POSITIVE);
        assertEquals("Bob", value("Playing/Al/a"));
        assertEquals("Al", value("Playing/Al/b"));
        assertEquals("Bob", value("Playing/Bob/a"));
        assertEquals("Al", value("Playing/Bob/b"));
        assertEquals(true, value("Playing/Bob/con"));
        Intent arena = started(PlayMain.class);
        assertEquals("Bob", arena.getStringExtra("pid"));
        assertEquals("222", arena.getStringExtra("omob"));
    }

    @Test
    public void rejectingClearsBothRequests() {
        // Rejecting removes the whole PlayReq and Playing trees and opens no arena.
        click(requestFromBob(), BUTTON_NEGATIVE);
        assertNull(value("PlayReq"));
        assertNull(value("Playing"));
        assertNull(started(PlayMain.class));
    }

    @Test
    public void anUnansweredRequestClosesAfterSixteenSeconds() {
        AlertDialog request = requestFromBob();
        // Still shown after fifteen seconds and gone after sixteen, so the timeout falls in that
        // last second.
        idle(15);
        assertTrue(request.isShowing());
        idle(1);
        assertFalse(request.isShowing());
    }

    @Test
    public void menuShowsTheRulesRefreshesAndRequestsPoints() {
        PlayActivity play = open("Al", "111", "5");
        // Help shows the rules again, refresh restarts PlayActivity, and the points item leads
        // through a dialog to a wa.me link.
        shadowOf(play).clickMenuItem(R.id.action_help);
        assertEquals("How to Play!", title(dialog()));
        click(dialog(), BUTTON_POSITIVE);

        shadowOf(play).clickMenuItem(R.id.action_refresh);
        assertNotNull(started(PlayActivity.class));

        shadowOf(play).clickMenuItem(R.id.action_req);
        assertEquals("Request Points!", title(dialog()));
        click(dialog(), BUTTON_POSITIVE);
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().startsWith("https://wa.me/"));
    }

    @Test
    public void backAfterARequestTakesThePlayerOffline() throws Exception {
        PlayActivity play = requestBob();
        // These two values stand in for the entries of a request still pending on Al's own phone.
        db("PlayReq/Al/oname").setValue("Al");
        db("Playing/Al/con").setValue(true);
        // Back removes Al's own PlayReq and Playing entries and his Online entry; six more
        // seconds, two repeat periods, show the entry is not written again.
        play.onBackPressed();
        idle(0);
        assertNull(value("PlayReq/Al"));
        assertNull(value("Playing/Al"));
        assertNull(online("Al"));
        idle(6);
        assertNull(online("Al"));
    }
}
