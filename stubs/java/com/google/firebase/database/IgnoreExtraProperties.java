// Stand-in for the Firebase Realtime Database @IgnoreExtraProperties marker (the SDK is not served here).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
