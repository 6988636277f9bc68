package com.earth2me.essentials.utils;

/** Stand-in for the Essentials plug-in: names made safe as file names. */
public class StringUtil {
  public static String sanitizeFileName(String name) {
    return name.replaceAll("[^a-zA-Z0-9._-]", "_");
  }
}
