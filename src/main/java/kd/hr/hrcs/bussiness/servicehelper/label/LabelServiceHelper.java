/*
 * Tells whether a label has a labelling task in the finished status.
 */
package kd.hr.hrcs.bussiness.servicehelper.label;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 标签服务助手
 */
public class LabelServiceHelper {

    /** 打标任务：label 标签，taskstatus 任务状态 */
    private static final HRBaseServiceHelper policyTaskHelper = new HRBaseServiceHelper("hrcs_labelpolicytask");

    /** 任务状态：已完成 */
    private static final String TASK_FINISHED = "2";

    /**
     * 标签是否有已完成的打标任务
     */
    public boolean labelHaveFinishPolicyTask(long labelId) {
        // Both filters must hold: a finished task of another label, or an unfinished task of this
        // one, does not count.
        return policyTaskHelper.isExists(new QFilter("label", "=", labelId),
                new QFilter("taskstatus", "=", TASK_FINISHED));
    }
}
