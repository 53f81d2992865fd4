package kd.hr.hrcs.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileManager;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import kd.bos.dataentity.resource.ResManager;

/**
 * Java代码工具：函数的引用包与编译校验
 */
public class CodeUtils {

    /**
     * The source URI names FunctionCodeCheck.java, and javac requires a public class to sit in a
     * file of its own name, so both uses must stay equal.
     */
    private static final String CLASS_NAME = "FunctionCodeCheck";

    // 参数及返回值类型所需的引用包，java.lang 下的类型无需引用
    private static final Map<String, String> TYPE_IMPORTS = Map.of(
            "Date", "import java.util.Date;",
            "DateTime", "import java.util.Date;",
            "BigDecimal", "import java.math.BigDecimal;",
            "List", "import java.util.List;",
            "Map", "import java.util.Map;");

    public static Optional<String> getImportCodeByClassType(String type) {
        // The type is trimmed first: " List " gives "import java.util.List;", while "String" and
        // null give an empty Optional.
        return Optional.ofNullable(type == null ? null : TYPE_IMPORTS.get(type.trim()));
    }

    /**
     * 把函数作为继承parent的类的唯一方法在内存中编译，编译失败时抛出含编译错误的异常
     */
    public static void checkJavaFunctionCode(Class<?> parent, String code, Set<String> importCodes) throws Exception {
        // 引用包占第1行，类声明第2行，函数体从第3行开始
        String source = String.join(" ", importCodes) + "\npublic class " + CLASS_NAME + " extends " + parent.getName()
                + " {\n" + code + "\n}\n";

        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        // 编译类路径取自parent实际加载的位置，而非java.class.path（由启动器决定）
        String classPath = new File(parent.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        // -proc:none turns off annotation processing for the check.
        List<String> options = Arrays.asList("-classpath", classPath, "-proc:none");
        // The file manager is closed on both the success return and the failure path.
        try (JavaFileManager fileManager = new MemoryFileManager(compiler.getStandardFileManager(diagnostics, null, null))) {
            // Serves the built source from memory instead of reading a file.
            JavaFileObject unit = new SimpleJavaFileObject(URI.create("string:///" + CLASS_NAME + ".java"), JavaFileObject.Kind.SOURCE) {
                @Override
                public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                    return source;
                }
            };
            // call() gives TRUE only when compilation succeeds.
            if (Boolean.TRUE.equals(compiler.getTask(null, fileManager, diagnostics, options, null, Collections.singletonList(unit)).call())) {
                return;
            }
        }
        // Warnings and notes are left out; the remaining errors are joined with a full-width
        // semicolon.
        String errors = diagnostics.getDiagnostics().stream()
                .filter(diagnostic -> diagnostic.getKind() == Diagnostic.Kind.ERROR)
                .map(CodeUtils::getErrorText)
                .collect(Collectors.joining("；"));
        throw new Exception(String.format(ResManager.loadKDString("函数体编译失败：%s", "CodeUtils_0", "hrmp-hrcs-opplugin"), errors));
    }

    // 编译错误的文本：函数体内的错误带函数体中的行号，多行信息合为一行
    private static String getErrorText(Diagnostic<? extends JavaFileObject> diagnostic) {
        // getMessage(null) uses the default locale; each line break and the spaces around it
        // become one space.
        String message = diagnostic.getMessage(null).replaceAll("\\s*\n\\s*", " ");
        if (diagnostic.getLineNumber() < 3) {
            return message;
        }
        return String.format(ResManager.loadKDString("第%1$s行：%2$s", "CodeUtils_1", "hrmp-hrcs-opplugin"),
                diagnostic.getLineNumber() - 2, message);
    }

    /** 编译结果只写入内存 */
    private static class MemoryFileManager extends ForwardingJavaFileManager<JavaFileManager> {

        MemoryFileManager(JavaFileManager fileManager) {
            super(fileManager);
        }

        /**
         * Every output javac asks for gets an in-memory object, so nothing is written to disk.
         */
        @Override
        public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
            return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
                @Override
                public OutputStream openOutputStream() {
                    // A fresh stream on each open, held nowhere else, so the class bytes are
                    // dropped.
                    return new ByteArrayOutputStream();
                }
            };
        }
    }
}
