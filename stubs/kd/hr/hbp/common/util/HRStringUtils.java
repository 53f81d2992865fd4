/* Stand-in for the platform: the HR text checks. */
package kd.hr.hbp.common.util;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class HRStringUtils {

    private static final Pattern JAVA_VARIABLE = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
    private static final Pattern SPECIAL_CHAR = Pattern.compile("[\\s~`!@#$%^&*()+=|{}\\[\\]:;'\",<>/?\\\\！￥…（）—【】‘；：”“’。，、？]");
    private static final Pattern ENGLISH = Pattern.compile("[A-Za-z]+");

    public static boolean equals(String a, String b) {
        return StringUtils.equals(a, b);
    }

    public static boolean isEmpty(String text) {
        return StringUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return StringUtils.isNotEmpty(text);
    }

    /** True when the text is no Java identifier: a special character, a space or a leading digit. */
    public static boolean isContainJavaVariableForbidChar(String text) {
        return text == null || !JAVA_VARIABLE.matcher(text).matches();
    }

    /** True when the text holds a space or a punctuation mark. */
    public static boolean isContainSpecialChar(String text) {
        return text != null && SPECIAL_CHAR.matcher(text).find();
    }

    /** True when the text is English letters only. */
    public static boolean isEnglishChar(String text) {
        return text != null && ENGLISH.matcher(text).matches();
    }
}
