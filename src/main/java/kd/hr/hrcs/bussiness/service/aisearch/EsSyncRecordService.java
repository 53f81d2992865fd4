/*
 * Tells whether an ES scheme has a manual sync record still importing.
 */
package kd.hr.hrcs.bussiness.service.aisearch;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * ES同步记录
 */
public class EsSyncRecordService {

    private static final String SYNC_RECORD = "hrcs_essyncrecord";

    /**
     * 方案下是否有手动同步中（syncstatus 为 importing）的记录
     */
    public static boolean existImporting(Long schemeId) {
        // All three filters must hold; a manual success record or a fixedtime importing record for
        // the scheme does not count.
        return new HRBaseServiceHelper(SYNC_RECORD).isExists(new QFilter("esscheme", "=", schemeId),
                new QFilter("syncmode", "=", "manual"), new QFilter("syncstatus", "=", "importing"));
    }
}
