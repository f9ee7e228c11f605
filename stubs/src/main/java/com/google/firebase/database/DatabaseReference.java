/*
 * Stand-in for the Firebase Realtime Database client: a reference to one location of the in-memory
 * database (see FirebaseDatabase) that reads and writes it.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null);
    }

    public DatabaseReference child(String pathString) {
        if (pathString == null) throw new NullPointerException("child() needs a path");
        return new DatabaseReference(database, path + "/" + pathString);
    }

    // The whole database is in this process: nothing to keep in sync.
    public void keepSynced(boolean keepSynced) {
    }

    /**
     * Stores the object as given, not turned into a map of its properties as in Firebase, and
     * returns a task that is already complete.
     */
    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }
}
