/*
 * Base class for the Robolectric tests. Before each test it drops the SharedPreManager and
 * FirebaseDatabase singletons, so every test gets fresh instances. It also offers helpers that
 * tests call in sequence: set up preferences and database paths, run the main looper (idle) so
 * posted work and listener callbacks take effect, then inspect dialogs, toasts and started
 * activities.
 */
package com.bit.mjo.testnana;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

// What the tests share: each starts with no stored settings and an empty database, as a new phone would.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newPhone() throws Exception {
        // For each of the two classes, every declared field whose type is that class itself is set
        // to null, so the next getInstance builds a new object; a singleton held in a field of any
        // other type would survive.
        for (Class<?> single : new Class<?>[]{SharedPreManager.class, FirebaseDatabase.class}) {
            for (java.lang.reflect.Field field : single.getDeclaredFields()) {
                if (field.getType() == single) {
                    field.setAccessible(true);
                    // A null target object works only for static fields; an instance field of the
                    // class's own type would make this call throw.
                    field.set(null, null);
                }
            }
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreManager prefs() {
        return SharedPreManager.getInstance(app());
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    /**
     * Synchronous read: the one-element array lets the anonymous listener hand back its snapshot,
     * and idle(0) runs what is queued on the main looper before returning; if no snapshot has
     * arrived by then, or onCancelled fires, the result is null.
     */
    static DataSnapshot read(String path) {
        final DataSnapshot[] read = new DataSnapshot[1];
        db(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                read[0] = dataSnapshot;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle(0);
        return read[0];
    }

    static Object value(String path) {
        // Throws NullPointerException when read gave no snapshot.
        return read(path).getValue();
    }

    static void idle(long seconds) {
        // Advances Robolectric's main-looper clock and runs every task due by then; idle(0) runs
        // only tasks that are already due, and idle(3) reaches a task posted three seconds ahead.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static void offline() {
        // With no active network info, code that checks getActiveNetworkInfo sees the phone as
        // offline.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    // The alert dialog on top, leaving out the progress dialogs.
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog back. The isShowing check skips dismissed dialogs,
        // and ProgressDialog is excluded because it extends AlertDialog.
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Running the looper after the click lets dialogs, toasts and database writes posted by
        // the button handler take effect.
        idle(0);
    }

    // The next activity started for that class, passing over the others.
    static Intent started(Class<?> activity) {
        Intent intent;
        // getNextStartedActivity removes each intent from the queue, so intents for other classes
        // skipped here are gone for later calls; null means the queue ran out.
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }
}
