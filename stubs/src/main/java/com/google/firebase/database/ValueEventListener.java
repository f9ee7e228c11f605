/*
 * Stand-in for the Firebase Realtime Database client: what listens to the value at a location of the
 * in-memory database (see FirebaseDatabase).
 */
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
