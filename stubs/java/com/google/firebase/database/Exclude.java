// Stand-in for the Firebase Realtime Database @Exclude marker (the SDK is not served here).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target({ElementType.METHOD, ElementType.FIELD})
public @interface Exclude {
}
