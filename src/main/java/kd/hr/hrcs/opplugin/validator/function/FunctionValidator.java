/*
 * Validates user-defined Java functions before they are saved, tested online or deleted. For save
 * and onlinetestfunc, each entity passes through three independent checks in turn: field text
 * screening with XSSCheckUtils, a line-by-line and then CodeUtils check of the function body
 * against its header fields and parameter entries, and a uniqueness check on the define value.
 * Each check may add its own error. For delete, the formula template helpers are fetched once and
 * shared across entities to look for current formulas that depend on the function. Errors are
 * recorded through addErrorMessage rather than thrown.
 */
package kd.hr.hrcs.opplugin.validator.function;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.service.formula.cal.FormulaAnalysis;
import kd.hr.hbp.business.service.formula.cal.template.FormulaParse;
import kd.hr.hbp.business.service.formula.utils.FormulaUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.XSSCheckUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hbp.opplugin.validator.HRDataGradeValidator;
import kd.hr.hrcs.common.constants.function.FunctionConstants;
import kd.hr.hrcs.common.util.CodeUtils;
import kd.hr.hrcs.common.util.function.FunctionCodeCheckUtils;

import org.apache.commons.lang3.StringUtils;

@ExcludeFromJacocoGeneratedReport
public class FunctionValidator extends HRDataBaseValidator implements FunctionConstants{

    private static final Log LOGGER = LogFactory.getLog(HRDataGradeValidator.class);

    @Override
    public void validate() {
        super.validate();
        String operateKey = this.getOperateKey();
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        if("save".equals(operateKey) || "onlinetestfunc".equals(operateKey)) {
            for (ExtendedDataEntity dataEntity : dataEntities) {
                checkXSSValidate(dataEntity);
                checkFuncExp(dataEntity);
                checkFunKey(dataEntity);
            }
        }else if ("delete".equals(operateKey)) {
            // Fetched once outside the loop so every entity reuses the same helper list instead of
            // rebuilding it.
            List<HRBaseServiceHelper> childHelpers = FormulaUtils.getFormulaTplAllChildMetaServiceHelper();
            for (ExtendedDataEntity dataEntity : dataEntities) {
                checkFunctionQuote(dataEntity,childHelpers);
            }
        }
    }

    private void checkFunKey(ExtendedDataEntity dataEntity) {
        HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hrcs_function");
        DynamicObject data = dataEntity.getDataEntity();
        QFilter funKey = new QFilter("define","=",data.getString("define"));
        DynamicObject[] funcs = hrBaseServiceHelper.query("id",new QFilter[]{funKey});
        // No row with this define exists yet, so the value is unique.
        if(funcs == null || funcs.length == 0){
            return;
        }
        // Passes only when every hrcs_function row with this define is the record being saved, so
        // re-saving a function keeps its own define. For example, saving id 5 while id 7 has the
        // same define adds the duplicate error. Ids are compared as strings, ignoring case.
        boolean allMatch = Arrays.stream(funcs).allMatch(fun -> fun.getString("id").equalsIgnoreCase(data.getString("id")));
        if(!allMatch){
            addErrorMessage(dataEntity, ResManager.loadKDString("函数定义值重复，请修改后重试。","FunctionSaveValidator_18","hrmp-hrcs-opplugin",new Object[0]));
        }
    }

    private void checkFuncExp(ExtendedDataEntity dataEntity){
        DynamicObject data = dataEntity.getDataEntity();
        DynamicObjectCollection params = data.getDynamicObjectCollection("params");
        String number = data.getString("number");
        // Header fields are checked in the order number, name, define, then body emptiness; each
        // failure adds one message and returns, so later problems are not reported for the same
        // entity.
        if(HRStringUtils.isContainJavaVariableForbidChar(number)){
            addErrorMessage(dataEntity, ResManager.loadKDString("编码不能包含特殊字符、空格。","FunctionSaveValidator_0","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        String name = data.getString("name");
        if(HRStringUtils.isContainSpecialChar(name)){
            addErrorMessage(dataEntity, ResManager.loadKDString("名称中不能包含特殊字符或空格。","FunctionSaveValidator_19","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        String define = data.getString("define");
        if(!HRStringUtils.isEnglishChar(define)){
            addErrorMessage(dataEntity, ResManager.loadKDString("函数定义只能维护英文字符。","FunctionSaveValidator_1","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        String funcExp = data.getString("funcexp");
        if(HRStringUtils.isEmpty(funcExp)){
            addErrorMessage(dataEntity, ResManager.loadKDString("请完善函数体。","FunctionSaveValidator_2","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        // The body is examined per line: the first line must be the method header, and every
        // following non-empty line is screened for forbidden keywords, a second public declaration
        // and a return statement. Empty lines are skipped, including a blank first line, in which
        // case the header check does not run.
        String[] expArray = funcExp.split("\n");
        boolean isHasReturn = false;
        for(int i = 0; i < expArray.length; i++){
            if(HRStringUtils.isEmpty(expArray[i])){
                continue;
            }
            if(i == 0){
                // Header errors are added but do not stop this loop, so the body lines are still
                // scanned afterwards.
                checkFuncHead(dataEntity,expArray[i],params);
            }else{
                if(FunctionCodeCheckUtils.checkDBKey(expArray[i])){
                    addErrorMessage(dataEntity, ResManager.loadKDString("函数体不能维护query、drop和delete等关键字。","FunctionSaveValidator_3","hrmp-hrcs-opplugin",new Object[0]));
                    return;
                }
                if(FunctionCodeCheckUtils.checkJavaKeyMethod(expArray[i])){
                    addErrorMessage(dataEntity, ResManager.loadKDString("函数体不能维护关键方法System.exit。","FunctionSaveValidator_20","hrmp-hrcs-opplugin",new Object[0]));
                    return;
                }
                if(FunctionCodeCheckUtils.checkIsLinuxExecProcess(expArray[i])){
                    addErrorMessage(dataEntity, ResManager.loadKDString("函数体不能维护执行脚本相关的关键词","FunctionSaveValidator_21","hrmp-hrcs-opplugin",new Object[0]));
                    return;
                }
                // The text public anywhere in a later line is taken as a second function
                // declaration.
                if(expArray[i].contains("public")){
                    addErrorMessage(dataEntity, ResManager.loadKDString("函数体只能存在一个函数。","FunctionSaveValidator_4","hrmp-hrcs-opplugin",new Object[0]));
                    return;
                }
                // A plain substring match: any later line containing return sets the flag.
                if(expArray[i].contains("return")){
                    isHasReturn = true;
                }
                // Applies only to the last element; String.split drops trailing empty strings, so
                // a body ending in newlines is judged by its last line with text.
                if(i == expArray.length - 1 && !expArray[i].endsWith("}")){
                    addErrorMessage(dataEntity, ResManager.loadKDString("函数体维护错误，必须以“}”结尾。","FunctionSaveValidator_5","hrmp-hrcs-opplugin",new Object[0]));
                    return;
                }
            }
        }
        if(!isHasReturn){
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体内缺少返回值。","FunctionSaveValidator_6","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        try {
            // Only after the textual checks pass is the whole body handed to CodeUtils against
            // FormulaParse, with the imports gathered from the types and the import entry; any
            // exception message becomes the entity's error.
            CodeUtils.checkJavaFunctionCode(FormulaParse.class, funcExp, getImportPackageSet(dataEntity));
        } catch (Exception e) {
            this.addErrorMessage(dataEntity, e.getMessage());
        }
    }
    private void checkFuncHead(ExtendedDataEntity dataEntity, String firstLine,DynamicObjectCollection entryList){
        if(!firstLine.startsWith("public")){
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体应该以public开始。","FunctionSaveValidator_7","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        if (firstLine.indexOf('(') < 0 || firstLine.indexOf(')') < 0) {
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体第一行缺少括号。","FunctionSaveValidator_8","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        // Skips the six characters of public and takes the text up to the first parenthesis. For
        // public Integer add(Integer a) this gives Integer add, split into return type and name.
        // Extra spaces or modifiers such as static make the split length differ from 2 and fail
        // the check.
        String head = firstLine.substring(6, firstLine.indexOf('(')).trim();
        String[] headArray = head.split(" ");
        if(headArray.length != 2){
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体不正确","FunctionSaveValidator_9","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        DynamicObject data = dataEntity.getDataEntity();
        String funcDefine = data.getString("define");
        String funcDataType = data.getString("funcdatatype");
        // DateTime in the header field is compared as Date, so a function declared DateTime must
        // write Date as its Java return type.
        if("DateTime".equalsIgnoreCase(funcDataType)){
            funcDataType = "Date";
        }
        if(!HRStringUtils.equals(funcDataType,headArray[0].trim())){
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体中返回值类型与单据头中维护的不一致。","FunctionSaveValidator_10","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        if(!HRStringUtils.equals(funcDefine.trim(),headArray[1].trim())){
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体中函数定义名与单据头中维护的不一致。","FunctionSaveValidator_11","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        checkParam(dataEntity,entryList,firstLine);
    }
    private void checkParam(ExtendedDataEntity dataEntity,DynamicObjectCollection entryList, String firstLine){
        // Takes the text between the first ( and the first ). With no parameters on either side
        // the check ends here. An empty list with one entry still proceeds, because "".split(",")
        // yields one empty element that getParamType rejects as parameter 1.
        String param = firstLine.substring(firstLine.indexOf('(') + 1, firstLine.indexOf(')'));
        if(param.length() == 0 && entryList.size() == 0){
           return;
        }
        String[] paramArray = param.split(",");
        // Counts are compared before types; for example, Integer a, Integer b gives two pieces and
        // needs exactly two params rows.
        if(paramArray.length != entryList.size()){
            addErrorMessage(dataEntity, ResManager.loadKDString("函数体中参数个数与参数列表中的不一致。","FunctionSaveValidator_12","hrmp-hrcs-opplugin",new Object[0]));
            return;
        }
        String paramDataType = null;
        int seq = 0;
        String paramType = null;
        // Rows are matched to declared parameters by position, with seq pointing into paramArray;
        // the first mismatch reports its 1-based position and stops.
        for(DynamicObject paramData : entryList){
            paramDataType = paramData.getString("paramdatatype");
            paramType = getParamType(paramArray[seq].trim());
            if(paramType == null){
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("函数体中第%s个参数维护不正确。","FunctionSaveValidator_13","hrmp-hrcs-opplugin",new Object[0]),seq + 1));
                return;
            }
            if("DateTime".equalsIgnoreCase(paramDataType)){
                paramDataType = "Date";
            }
            if(!HRStringUtils.equals(paramDataType,paramType)){
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("函数体中第%s个参数类型与参数列表中的不一致。","FunctionSaveValidator_14","hrmp-hrcs-opplugin",new Object[0]),seq + 1));
                return;
            }
            seq++;
        }
    }

    /**
     * Returns the declared type of one parameter written as a type and a name separated by a
     * single space, e.g. Integer a gives Integer; empty text or any other token count gives null.
     */
    private String getParamType(String param){
        if(HRStringUtils.isEmpty(param)){
            return null;
        }
        String[] array = param.trim().split(" ");
        if(array.length != 2){
            return null;
        }
        return array[0].trim();
    }

    /**
     * Builds the import set passed to the code check from four sources: each parameter type and
     * the return type mapped by CodeUtils, the trimmed non-empty codes from importentry, and the
     * formula's built-in packages. The set removes duplicates when several parameters share a
     * type.
     */
    private Set<String> getImportPackageSet(ExtendedDataEntity dataEntity) {
        DynamicObject data = dataEntity.getDataEntity();
        Set<String> importCodes = new HashSet<>();
        // 根据函数定义中的参数数据类型获取java引用包
        DynamicObjectCollection parameterList = data.getDynamicObjectCollection("params");
        if (parameterList != null && parameterList.size() > 0) {
            for (DynamicObject parameter : parameterList) {
                String parameterType = parameter.getString("paramdatatype");
                CodeUtils.getImportCodeByClassType(parameterType).ifPresent(importCodes::add);
            }
        }
        // 根据函数定义中的返回值类型获取java引用包
        CodeUtils.getImportCodeByClassType(data.getString("funcdatatype")).ifPresent(importCodes::add);
        // 根据函数定义中的引用维护获取java引用包
        DynamicObjectCollection custImportJarCodes = data.getDynamicObjectCollection("importentry");
        if (custImportJarCodes != null && custImportJarCodes.size() > 0) {
            for (DynamicObject custImport : custImportJarCodes) {
                String importJarCode = custImport.getString("importcode");
                if (HRStringUtils.isNotEmpty(importJarCode)) {
                    importCodes.add(importJarCode.trim());
                }
            }
        }
        // 公式自带的引用包
        importCodes.addAll(FormulaAnalysis.getFormulaImportPackage());
        return importCodes;
    }

    /**
     * 函数删除校验：被其他计算公式引用
     */
    private void checkFunctionQuote(ExtendedDataEntity dataEntity,List<HRBaseServiceHelper> helpers){
        DynamicObject data = dataEntity.getDataEntity();
        String uniqueCode = data.getString("uniquecode");
        // 无唯一编码或无公式模板时不做删除校验
        if(HRStringUtils.isEmpty(uniqueCode) || CollectionUtils.isEmpty(helpers)){
            return;
        }
        //拼装like语句查询条件
        QFilter uniqueCodeFilter = new QFilter("dependentfunc", "like", "%" + uniqueCode + ",%");
        // Only the current version of each formula counts as a reference.
        QFilter isCurrentFilter = new QFilter("iscurrentversion", "=", "1");
        QFilter[] queryFilter = new QFilter[]{uniqueCodeFilter,isCurrentFilter};
        for(HRBaseServiceHelper helper : helpers){
            DynamicObject[] formulaNames;
            // A failing query on one template entity is logged and that entity is skipped, so the
            // remaining templates are still checked.
            try {
                formulaNames = helper.queryOriginalArray("id,name", queryFilter);
            } catch (Exception e){
                LOGGER.error("query_formula_obj_error:", e);
                continue;
            }
            if(Objects.nonNull(formulaNames) && formulaNames.length > 0){
                // Names are de-duplicated and joined with commas in the message, together with the
                // template entity's display name. The loop then breaks, so only the first template
                // with references is reported.
                List<String> names = Stream.of(formulaNames).map(dy -> dy.getString("name")).distinct().collect(Collectors.toList());
                DynamicObjectType type = EntityMetadataCache.getDataEntityType(helper.getEntityName());
                addErrorMessage(dataEntity, String.format(ResManager.loadKDString("该函数在“%1$s”中被公式%2$s引用，不允许删除。","FunctionSaveValidator_15","hrmp-hrcs-opplugin",new Object[0]),
                        type.getDisplayName().getLocaleValue(),StringUtils.join(names,",")));
                break;
            }
        }
    }

    private void checkXSSValidate(ExtendedDataEntity dataEntity){
        DynamicObject data = dataEntity.getDataEntity();
        // Header fields listed in XSS_CHECK_FIELDS are checked first, each resolved to its
        // property so the message can show its display name; the first hit adds one error and ends
        // the method.
        for(String field : XSS_CHECK_FIELDS){
            IDataEntityProperty property = data.getDataEntityType().getProperties().get(field);
            String fieldValue = data.getString(property);
            if(XSSCheckUtils.checkXSS(fieldValue)){
                this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("[%1$s]字段存在非法XSS攻击文本请修改",
                                "FunctionSaveValidator_16", "hrmp-hrcs-opplugin", new Object[0]),
                        property.getDisplayName().getLocaleValue()));
                return;
            }
        }
        // Entry fields are checked field by field across every params row, reporting the 1-based
        // row number of the first hit; for example, a hit in the second row gives row 2.
        for(String field : XSS_CHECK_ENTITY_FIELDS){
            DynamicObjectCollection params = data.getDynamicObjectCollection("params");
            for(int index = 0; index < params.size(); index++){
                DynamicObject param = params.get(index);
                IDataEntityProperty property = param.getDataEntityType().getProperties().get(field);
                String fieldValue = param.getString(property);
                if(XSSCheckUtils.checkXSS(fieldValue)){
                    this.addErrorMessage(dataEntity, String.format(ResManager.loadKDString("参数第[%1$s]行的[%2$s]字段存在非法XSS攻击文本请修改",
                                    "FunctionSaveValidator_17", "hrmp-hrcs-opplugin", new Object[0]),
                            index + 1, property.getDisplayName().getLocaleValue()));
                    return;
                }
            }
        }
    }
}
