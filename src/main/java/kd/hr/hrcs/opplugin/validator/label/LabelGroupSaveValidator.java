/*
 * Keeps the label group tree consistent on save. A new group may not sit under a leaf group, and
 * an existing group may change its leaf flag only when nothing depends on the old value. validate
 * sends each row to validateNew or validateEdit by its primary key, where 0 marks an unsaved
 * group. Both checks only add error messages and never change data.
 */
package kd.hr.hrcs.opplugin.validator.label;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.hr.hrcs.bussiness.servicehelper.label.LblHelperConstants;

/**
 * 标签分组保存前校验
 */
public class LabelGroupSaveValidator extends HRDataBaseValidator {

    @Override
    public void validate() {
        final ExtendedDataEntity[] dataEntities = this.getDataEntities();
        for (ExtendedDataEntity ede : dataEntities) {
            Long id = (Long)ede.getDataEntity().getPkValue();
            // A primary key of 0 means the row has not been stored yet, so there is no saved leaf
            // flag to compare against.
            if (id == 0L){ //新增状态
                validateNew(ede);
                continue;
            }
            validateEdit(ede);
        }
    }

    /**
     *  修改时 校验 分组末级状态的变更是否允许
     */
    private void validateEdit(ExtendedDataEntity ede) {
        HRBaseServiceHelper labelGroupHelper = LblHelperConstants.labelGroupServiceHelper;
        HRBaseServiceHelper labelServiceHelper = LblHelperConstants.labelServiceHelper;
        Long id = (Long) ede.getDataEntity().getPkValue();
        Boolean isleaf = ede.getDataEntity().getBoolean("isleaf");
        QFilter idFilter = new QFilter("id","=",id);
        // Reads the stored leaf flag so the submitted value is compared with the database, not
        // with what the form shows.
        DynamicObject dy = labelGroupHelper.queryOne("id,isleaf", new QFilter[]{idFilter});
        Boolean oldIsLeaf = dy.getBoolean("isleaf");
        if (isleaf.equals(oldIsLeaf)){
            return;
        }
        // Stored as non-leaf and now marked as leaf: refused if any group names this one as its
        // parent, because a leaf group cannot keep child groups.
        if (!oldIsLeaf){/*若该对象的旧的末级状态为否，而用户将末级状态设为是*/
            QFilter parentFilter = new QFilter("parent","=",id);
            boolean children = labelGroupHelper.isExists(parentFilter);
            if(children){/*若该对象存在孩子节点*/
                String errMsg = ResManager.loadKDString("该分组存在子分组，不允许更改为末级分组。","LabelGroupSaveValidator_0","hrmp-hrcs-opplugin",new Object[0]);
                this.addErrorMessage(ede, errMsg);
            }
        }else {
            // Stored as leaf and now marked as non-leaf: refused if any label still points to this
            // group through its group field.
            QFilter groupFilter = new QFilter("group","=",id);
            boolean children = labelServiceHelper.isExists(groupFilter);
            if(children){/*若该分组下存在标签*/
                String errMsg = ResManager.loadKDString("保存失败，该分组下存在标签，无法修改为非末级分组。","LabelGroupSaveValidator_1","hrmp-hrcs-opplugin",new Object[0]);
                this.addErrorMessage(ede, errMsg);
            }
        }
    }

    /**
     *  新增时 校验 新增的分组的父组
     */
    private void validateNew(ExtendedDataEntity ede) {
        DynamicObject parentDy = (DynamicObject)ede.getDataEntity().get("parent");/*新增分组的父组*/
        if (parentDy != null){
            Boolean parentIsLeaf = parentDy.getBoolean("isleaf");
            if (parentIsLeaf){
                String errMsg = ResManager.loadKDString("新增分组的父类不能为末级分组","LabelGroupSaveValidator_2","hrmp-hrcs-opplugin",new Object[0]);
                this.addErrorMessage(ede, errMsg);
            }
        }
    }
}
