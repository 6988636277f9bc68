package com.earth2me.essentials.utils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Stand-in for the Essentials plug-in: durations between now and a time, in words and back. */
public class DateUtil {
  private static final String[] UNITS = {"day", "hour", "minute", "second"};
  private static final long[] SECONDS = {86400, 3600, 60, 1};
  private static final Map<String, Long> LETTERS = Map.of("d", 86400L, "h", 3600L, "m", 60L, "s", 1L);

  /** The time between now and date, largest unit first, such as "1 minute 30 seconds". */
  public static String formatDateDiff(long date) {
    long left = Math.abs(date - System.currentTimeMillis()) / 1000;
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < UNITS.length; i++) {
      long count = left / SECONDS[i];
      left %= SECONDS[i];
      if (count > 0) {
        text.append(' ').append(count).append(' ').append(UNITS[i]).append(count == 1 ? "" : "s");
      }
    }
    return text.length() == 0 ? "now" : text.substring(1);
  }

  /** Now plus (future) or minus a duration written as pairs such as "90s" or "1h30m". */
  public static long parseDateDiff(String time, boolean future) throws Exception {
    Matcher pair = Pattern.compile("(\\d+)([dhms])").matcher(time);
    long seconds = 0;
    boolean found = false;
    while (pair.find()) {
      found = true;
      seconds += Long.parseLong(pair.group(1)) * LETTERS.get(pair.group(2));
    }
    if (!found) {
      throw new Exception("Illegal date format: " + time);
    }
    return System.currentTimeMillis() + (future ? seconds : -seconds) * 1000;
  }
}
