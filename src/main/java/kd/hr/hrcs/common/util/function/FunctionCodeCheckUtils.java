/*
 * Tests one line of function code for forbidden patterns with a regular expression search anywhere
 * in the line: database keywords, System.exit, and process or shell execution.
 */
package kd.hr.hrcs.common.util.function;

import java.util.regex.Pattern;

/**
 * 函数体代码的关键字校验：每个方法在该行含有禁用的关键字时返回true
 */
public class FunctionCodeCheckUtils {

    // 数据库操作关键字，整词或驼峰命名的首词，如 delete、queryOne
    private static final Pattern DB_KEY =
            Pattern.compile("\\b(?i:query|select|insert|update|delete|drop|truncate|alter)(?![a-z0-9_])");

    /**
     * Whitespace around the dot is allowed, and \b after exit rejects longer names such as
     * exitCode.
     */
    private static final Pattern JAVA_KEY_METHOD = Pattern.compile("\\bSystem\\s*\\.\\s*exit\\b");

    // 执行进程或脚本
    private static final Pattern EXEC_PROCESS =
            Pattern.compile("\\bexec\\s*\\(|\\bProcessBuilder\\b|\\bRuntime\\s*\\.\\s*getRuntime\\b|/bin/\\w*sh\\b|\\.sh\\b");

    /**
     * Matches "delete(" and "queryOne", because an uppercase letter may follow the keyword, but
     * not "updated", "query_id" or "lastUpdate", which has no word boundary before Update.
     */
    public static boolean checkDBKey(String line) {
        return DB_KEY.matcher(line).find();
    }

    public static boolean checkJavaKeyMethod(String line) {
        return JAVA_KEY_METHOD.matcher(line).find();
    }

    /**
     * Matches "Runtime.getRuntime()", "/bin/bash" and "run.sh", but not "doexec(" because exec
     * must start a word.
     */
    public static boolean checkIsLinuxExecProcess(String line) {
        return EXEC_PROCESS.matcher(line).find();
    }
}
