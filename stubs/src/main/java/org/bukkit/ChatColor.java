// Stand-in for the Bukkit API: chat colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public final class ChatColor {

    /** Turns ALT followed by a colour or format code (0-9, a-f, k-o, r) into § and the code. */
    public static String translateAlternateColorCodes(char alt, String text) {
        return Pattern.compile(Pattern.quote(String.valueOf(alt)) + "([0-9a-fk-or])", Pattern.CASE_INSENSITIVE)
                .matcher(text).replaceAll(m -> "§" + m.group(1).toLowerCase());
    }
}
