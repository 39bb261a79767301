/*
 * Exposes the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.prirero.android;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.prirero.aw18.permission.C2D_MESSAGE";
  }
}
