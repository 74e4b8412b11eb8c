/*
 * Defines permission names as string constants: one platform flashlight permission and one
 * app-specific push message permission.
 */
package com.garmenia.caifuquan;

/** Permission definitions. */
public final class Manifest {
  public static final class permission {
    public static final java.lang.String FLASHLIGHT="android.permission.FLASHLIGHT";
    public static final java.lang.String JPUSH_MESSAGE="com.garmenia.caifuquan.permission.JPUSH_MESSAGE";
  }
}
