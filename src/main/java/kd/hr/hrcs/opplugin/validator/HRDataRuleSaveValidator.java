/*
 * Rejects a save when the record's rule property is empty or does not parse as a filter condition
 * with at least one filter row. validate runs canSave only for the save key, canSave adds one
 * error per failing entity, and checkDataRule does the parsing.
 */
package kd.hr.hrcs.opplugin.validator;

import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class HRDataRuleSaveValidator extends HRDataBaseValidator {

    private String fieldRule="rule";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntityArr = this.getDataEntities();
        String operationKey = this.getOperateKey();
        if (HRStringUtils.equals(operationKey, "save")) {
            this.canSave(dataEntityArr);
        }

    }

    private void canSave(ExtendedDataEntity[] dataEntityArr) {
        for (ExtendedDataEntity dataEntity : dataEntityArr) {
            DynamicObject dataRuleDyo = dataEntity.getDataEntity();
            boolean dataRuleCheckRst=this.checkDataRule(dataRuleDyo.getString(fieldRule));
            if (!dataRuleCheckRst){
                this.addErrorMessage(dataEntity, ResManager.loadKDString("规则格式错误，请检查。", "HRDataRuleSaveValidator_0", "hrmp-hrcs-opplugin"));
            }

        }
    }


    /**
     * Returns false for an empty string, for JSON that yields no filter rows, and for any
     * RuntimeException thrown while parsing or reading the rows; a passing rule needs a
     * FilterCondition whose filterRow list holds at least one row.
     */
    private boolean checkDataRule(String ruleStr){
        boolean checkRst=true;
        //必填
        if (HRStringUtils.isEmpty(ruleStr)){
            checkRst=false;
        }
        //格式检查
        try {
            FilterCondition filterCondition = SerializationUtils
                    .fromJsonString(ruleStr, FilterCondition.class);
            List<SimpleFilterRow> filterRow = filterCondition.getFilterRow();
            if (Objects.isNull(filterCondition)
                    || CollectionUtils.isEmpty(filterRow)) {
                checkRst = false;
            }

        }catch (RuntimeException exception){
            checkRst=false;
        }

        return checkRst;
    }



}
