package org.bukkit;

/** Stand-in for the Bukkit API: the colours the plug-in uses, as section-sign codes. */
public enum ChatColor {
  DARK_BLUE('1'), DARK_AQUA('3'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), WHITE('f'), RESET('r');

  private final char code;

  ChatColor(char code) {
    this.code = code;
  }

  /** Turns altColorChar followed by a colour or format code into a colour. */
  public static String translateAlternateColorCodes(char altColorChar, String text) {
    return text.replaceAll(java.util.regex.Pattern.quote(String.valueOf(altColorChar)) + "([0-9a-fk-orA-FK-OR])", "\u00a7$1");
  }

  @Override
  public String toString() {
    return "\u00a7" + code;
  }
}
