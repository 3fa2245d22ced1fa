// Stand-in for Firebase Realtime Database's GenericTypeIndicator (see FirebaseDatabase): subclassed
// anonymously to name the type DataSnapshot.getValue should give.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
