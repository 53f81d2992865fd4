/* Stand-in for the platform: the formula templates; a template's child forms are those registered with it as parent. */
package kd.hr.hbp.business.service.formula.utils;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.EntityMetadataCache;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FormulaUtils {

    /** The number of the formula template form. */
    private static final String FORMULA_TPL_ENTITY = "hbp_formulatpl";

    /** A helper for each form whose metadata names the formula template as its parent. */
    public static List<HRBaseServiceHelper> getFormulaTplAllChildMetaServiceHelper() {
        return EntityMetadataCache.getRegisteredTypes().stream()
                .filter(type -> FORMULA_TPL_ENTITY.equals(type.getParent()))
                .map(type -> new HRBaseServiceHelper(type.getName()))
                .collect(Collectors.toList());
    }
}
