/*
 * Validates the JSON filter condition of a label object and collects one message per problem. Text
 * that does not parse gives one format message and stops; otherwise each filter row lacking a
 * field name or compare type gives a message with its row number counted from 1.
 */
package kd.hr.hrcs.bussiness.service.label;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.filter.SimpleFilterRow;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * 标签对象服务
 */
public class LabelService {

    /**
     * 校验标签对象的条件，返回错误信息，条件无误时为空
     */
    public List<String> validateCondition(String condition) {
        // An empty list means the condition is accepted.
        List<String> errorInfoList = new ArrayList<>();
        // 未设置条件
        if (HRStringUtils.isEmpty(condition)) {
            return errorInfoList;
        }
        FilterCondition filterCondition;
        try {
            // Any runtime failure of the parse counts as a format error, and rows are not checked
            // then.
            filterCondition = SerializationUtils.fromJsonString(condition, FilterCondition.class);
        } catch (RuntimeException exception) {
            errorInfoList.add(ResManager.loadKDString("条件格式错误，请检查。", "LabelService_0", "hrmp-hrcs-opplugin"));
            return errorInfoList;
        }
        // A condition without a row list is accepted, like an empty condition.
        if (filterCondition == null || filterCondition.getFilterRow() == null) {
            return errorInfoList;
        }
        List<SimpleFilterRow> filterRows = filterCondition.getFilterRow();
        for (int i = 0; i < filterRows.size(); i++) {
            SimpleFilterRow row = filterRows.get(i);
            // A row lacking both field and compare type still gives only one message; i + 1 turns
            // the third row into 第3行.
            if (row == null || HRStringUtils.isEmpty(row.getFieldName()) || HRStringUtils.isEmpty(row.getCompareType())) {
                errorInfoList.add(ResManager.loadKDString("条件第%s行未设置字段或比较方式。", "LabelService_1",
                        "hrmp-hrcs-opplugin", i + 1));
            }
        }
        return errorInfoList;
    }
}
