/*
 * Checks each sync record being saved according to its sync mode: a manual record is rejected
 * while EsSyncRecordService reports an import already running for the same scheme, and a
 * fixed-time record is rejected when its planned time lies before the current time. Records with
 * any other mode pass without a check.
 */
package kd.hr.hrcs.opplugin.web.es.validator;

import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hrcs.bussiness.service.aisearch.EsSyncRecordService;

/**
 * @Description ES同步记录保存时校验
 */
public class EsSyncRecordSaveValidator extends HRDataBaseValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntityArr = this.getDataEntities();

        for (ExtendedDataEntity entity : dataEntityArr) {

            String syncmode = (String)entity.getValue("syncmode");
            // 如果是手动同步，判断是否已经存在手动同步中的任务，存在则不能执行手动同步,不能同时手动同步
            if ("manual".equals(syncmode)) {
                boolean exist = EsSyncRecordService.existImporting((Long)entity.getValue("esscheme.id"));
                if (exist) {
                    this.addErrorMessage(entity, ResManager.loadKDString("已经存在手动同步中的任务，不能同时同步。",
                            "EsSyncRecordSaveValidator_0", "hrmp-hrcs-opplugin", new Object[0]));
                }
            }
            // 如果是定时同步，判断时间是否晚于当前时间
            else if ("fixedtime".equals(syncmode)) {
                Date plansynctime = (Date)entity.getValue("plansynctime");
                // The comparison uses epoch milliseconds, so a planned time equal to the current
                // millisecond passes. For example, with a plan at 1000 and now at 1001, 1001 >
                // 1000 holds and the error is added.
                if (new Date().getTime() > plansynctime.getTime()) {
                    this.addErrorMessage(entity, ResManager.loadKDString("计划同步时间应晚于或等于当前时间。",
                            "EsSyncRecordSaveValidator_1", "hrmp-hrcs-opplugin", new Object[0]));
                }
            }

        }

    }
}
