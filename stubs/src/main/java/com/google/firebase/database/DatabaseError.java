/*
 * Stand-in for the Firebase Realtime Database client: the error a cancelled listener is given. The
 * in-memory database (see FirebaseDatabase) never cancels a listener, so it has no members.
 */
package com.google.firebase.database;

/**
 * Unlike Firebase's class, it has no getCode, getMessage or toException.
 */
public class DatabaseError {
}
