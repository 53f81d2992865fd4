/*
 * Decides from an activity instance's task status whether a handler may be assigned or changed.
 */
package kd.hr.hrcs.bussiness.servicehelper.activity.util;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 活动公共方法
 */
public class ActivityCommonUtil {

    /**
     * 任务状态：待分配
     */
    private static final String TASK_STATUS_TO_ASSIGN = "1";

    /**
     * 任务状态：处理中
     */
    private static final String TASK_STATUS_IN_PROCESS = "2";

    /**
     * 仅“待分配”、“处理中”的活动实例可以分配或转交处理人；没有实例时不可以
     */
    public static boolean canAssignOrTransferStatus(DynamicObject activityIns) {
        if (activityIns == null) {
            return false;
        }
        String taskStatus = activityIns.getString("taskstatus");
        // The constants are on the left, so a null status gives false; status "3" also gives
        // false.
        return TASK_STATUS_TO_ASSIGN.equals(taskStatus) || TASK_STATUS_IN_PROCESS.equals(taskStatus);
    }
}
