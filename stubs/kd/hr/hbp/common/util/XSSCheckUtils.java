/* Stand-in for the platform: finds script that a text would run in a page. */
package kd.hr.hbp.common.util;

import java.util.regex.Pattern;

public class XSSCheckUtils {

    private static final Pattern XSS = Pattern.compile(
            "<\\s*/?\\s*(script|iframe|object|embed|img|svg|style|link)\\b|javascript\\s*:|\\bon[a-z]+\\s*=|expression\\s*\\(",
            Pattern.CASE_INSENSITIVE);

    public static boolean checkXSS(String text) {
        return text != null && XSS.matcher(text).find();
    }
}
