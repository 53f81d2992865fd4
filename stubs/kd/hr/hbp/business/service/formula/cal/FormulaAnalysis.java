/* Stand-in for the platform: the formula engine's part that every formula's code gets. */
package kd.hr.hbp.business.service.formula.cal;

import java.util.Set;

public class FormulaAnalysis {

    /** The import lines that every formula gets. */
    public static Set<String> getFormulaImportPackage() {
        return Set.of("import java.math.RoundingMode;", "import java.util.ArrayList;", "import java.util.HashMap;");
    }
}
