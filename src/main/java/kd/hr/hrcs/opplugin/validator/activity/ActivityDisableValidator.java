/*
 * Stops an activity from being disabled while enabled, latest activity schemes reference it.
 * validate sends only the disable operation to validateSchemeRefer. That method reads every scheme
 * with islatest and enable set to 1, walks each scheme's activity entries and compares their
 * activity id with the selected activity's id. Each matching entry produces its own error naming
 * the scheme number, version and entry sequence, so one activity used in two entries gets two
 * messages.
 */
package kd.hr.hrcs.opplugin.validator.activity;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ActivityDisableValidator extends AbstractValidator {

    private static final String ENTITY_SCHEME_NAME = "hrcs_activityscheme";

    @Override
    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        String operationKey = this.getOperateKey();
        switch (operationKey) {
            case "disable":
                validateSchemeRefer(datas);
                break;
            default:
                break;
        }
    }
   /**
     * 活动已被最新且启用的方案引用时，提示引用所在的方案、版本和分录
     */
    private void validateSchemeRefer(ExtendedDataEntity[] datas) {
        for (ExtendedDataEntity data : datas) {
            Long actID = (Long) data.getBillPkId();
            String selectProperties = "number,version,actschemeentry.activity,actschemeentry.seq";
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_SCHEME_NAME);
            // The scheme query has no activity filter and runs once per selected activity; the
            // matching happens in memory below.
            DynamicObject[] schemeInfos = serviceHelper.query(selectProperties, new QFilter[]{new QFilter("islatest", "=", "1"), new QFilter("enable", "=", "1")});
            for (DynamicObject schemeInfo : schemeInfos) {
                DynamicObjectCollection coll = schemeInfo.getDynamicObjectCollection("actschemeentry");
                for (DynamicObject dynamicObject : coll) {
                    // compareTo compares the ids by value, not by object identity.
                    if (actID.compareTo(dynamicObject.getLong("activity.id")) == 0) {
                        String scheNum = schemeInfo.getString("number");
                        Integer seq = dynamicObject.getInt("seq");
                        String version = schemeInfo.getString("version");
                        this.addErrorMessage(data,
                                String.format(ResManager.loadKDString("当前活动已经被“%1$s”方案“%2$s”版本的第%3$s条分录引用。", "ActivityDisableValidator_1", "hrmp-hrcs-opplugin", new Object[0]), scheNum, version, seq));
                    }
                }
            }
        }
    }
}
