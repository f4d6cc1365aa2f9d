/*
 * Declares two private static string fields, each starting as null.
 */
package com.ixridor.adformtrackingsdk.views;

public class CookieEntity {
  private static String  udid = null;

  private static String adid = null;
}
