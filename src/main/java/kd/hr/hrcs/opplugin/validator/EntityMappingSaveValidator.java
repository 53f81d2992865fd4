/*
 * Validates an entity-relationship configuration on save. It checks that the relation rows and
 * their field-matching conditions are filled in, and that the relations form an unbroken chain
 * from a main form. validate hands the entities to checkData only for the save key. checkData
 * reads the main form's number and name from the operation's saveParam JSON, then walks the
 * entitymappingconfig rows, collecting left (parententity) and right (entity) entity numbers.
 * Those two lists then drive the checks on the entryentity list of related entities and the break
 * test; most problems are collected as error messages, but a main form on the right side throws at
 * once.
 */
package kd.hr.hrcs.opplugin.validator;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

@ExcludeFromJacocoGeneratedReport
public class EntityMappingSaveValidator extends HRDataBaseValidator {

    /**
     * Property keys read from the saved data: entitymappingconfig holds the relation rows, each
     * with a parententity (left side), an entity (right side) and a subentryentity of field pairs,
     * while entryentity lists the related entities by entityname.
     */
    private static String ENTRYENTITY = "entryentity";
    private static String ENTITY_MAPPING_CONFIG = "entitymappingconfig";
    private static String MAIN_ENTITY="parententity";
    private static String ENTITY="entity";
    private static String ENTITYNAME="entityname";
    private static String ENTITY_FIELD="parententityfield";
    private static String MAPPING_ENTITY_FIELD="entityfield";
    private static String SUBENTRYENTITY="subentryentity";

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntityArr = this.getDataEntities();
        String operationKey = this.getOperateKey();
        if (HRStringUtils.equals(operationKey, "save")) {
            checkData(dataEntityArr);
        }
    }

    private void checkData(ExtendedDataEntity[] dataEntityArr) {
        for (ExtendedDataEntity extendedDataEntity : dataEntityArr) {
            // The option is read and parsed again for each data entity; the contempid entry is
            // cast to Long, any other entry is taken as main form number mapped to its display
            // name, and with several such entries the last one iterated wins.
            String saveParam = getOption().getVariableValue("saveParam", "");
            Long contempid = Long.valueOf(0);
            String formNumber = "";
            String formName = "";
            Map<String, Object> param = (Map<String, Object>) SerializationUtils.fromJsonString(saveParam, Map.class);

            for (Map.Entry<String, Object> entry : param.entrySet()) {
                String key = entry.getKey();
                Object value = entry.getValue();
                if ("contempid".equals(key)) {
                    contempid = (Long) value;
                } else {
                    formNumber = key;
                    formName = (String) value;
                }

            }
            DynamicObjectCollection dynamicObjects = (DynamicObjectCollection) extendedDataEntity.getValue(ENTITY_MAPPING_CONFIG);
            // Numbers of every left and right entity across all complete rows; duplicates are
            // kept, since these lists are only searched with contains.
            ArrayList<String> rightEntity = Lists.newArrayListWithCapacity(16);
            ArrayList<String> leftEntity = Lists.newArrayListWithCapacity(16);
            for (DynamicObject dynamicObject : dynamicObjects) {
                // A row needs both sides: with neither or only one set, the same "fill in entity"
                // message names the row's seq, and only complete rows feed the two lists and must
                // have at least one condition row.
                if (dynamicObject.getDynamicObject(ENTITY) == null && dynamicObject.getDynamicObject(MAIN_ENTITY) == null) {
                    this.addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, ResManager.loadKDString("请填写“实体”：“实体关联设置”第%s行。", "EntityMappingSaveValidator_2", "hrmp-hrcs-opplugin"), dynamicObject.getLong("seq")));
                } else if (dynamicObject.getDynamicObject(ENTITY) != null && dynamicObject.getDynamicObject(MAIN_ENTITY) != null) {
                    leftEntity.add(dynamicObject.getDynamicObject(MAIN_ENTITY).getString("number"));
                    rightEntity.add(dynamicObject.getDynamicObject(ENTITY).getString("number"));
                    DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(SUBENTRYENTITY);
                    if (CollectionUtils.isEmpty(dynamicObjectCollection)) {
                        String relaName = dynamicObject.getDynamicObject(ENTITY).getString("name");
                        String name = dynamicObject.getDynamicObject(MAIN_ENTITY).getString("name");
                        this.addErrorMessage(extendedDataEntity, String.format(
                                ResManager.loadKDString("“%1$s”与“%2$s”未设置实体关联条件。", "CorrelationEntityPlugin_4", "hrmp-hrcs-opplugin"), name, relaName));
                    }
                } else {
                    this.addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, ResManager.loadKDString("请填写“实体”：“实体关联设置”第%s行。", "EntityMappingSaveValidator_2", "hrmp-hrcs-opplugin"), dynamicObject.getLong("seq")));
                }

                // Runs for every row, including ones already flagged above, so one row can add
                // several messages; each condition row needs both the left field name and the
                // right field name.
                DynamicObjectCollection dynamicObjectCollection = dynamicObject.getDynamicObjectCollection(SUBENTRYENTITY);
                for (DynamicObject object : dynamicObjectCollection) {
                    if (HRStringUtils.isEmpty((String) object.get(ENTITY_FIELD))) {
                        this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("请填写“实体字段”：“实体关联设置”第%1$s行，“实体关联条件设置”第%2$s行。", "EntityMappingSaveValidator_0", "hrmp-hrcs-opplugin"), dynamicObject.get("seq"),object.get("seq")));
                    }
                    if (HRStringUtils.isEmpty((String) object.get(MAPPING_ENTITY_FIELD))) {
                        this.addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("请填写“关联实体字段”：“实体关联设置”第%1$s行，“实体关联条件设置”第%2$s行。", "EntityMappingSaveValidator_1", "hrmp-hrcs-opplugin"), dynamicObject.get("seq"),object.get("seq")));
                    }
                }

            }

            DynamicObjectCollection relationEntitys = (DynamicObjectCollection) extendedDataEntity.getValue(ENTRYENTITY);
            if (CollectionUtils.isEmpty(relationEntitys)) {
                this.addErrorMessage(extendedDataEntity, ResManager.loadKDString("请添加关联实体。", "CorrelationEntityPlugin_10", "hrmp-hrcs-opplugin"));
            }
            // The main form has to start at least one relation.
            if (!leftEntity.contains(formNumber)) {
                this.addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, ResManager.loadKDString("请配置主实体“%s”的实体关系。", "CorrelationEntityPlugin_5", "hrmp-hrcs-opplugin"), formName));
            }
            // Unlike the other checks this throws, ending validation of all remaining entities
            // instead of collecting a message.
            if (rightEntity.contains(formNumber)) {
                throw new KDBizException(ResManager.loadKDString("主实体不允许出现在右侧。", "CorrelationEntityPlugin_7", "hrmp-hrcs-opplugin"));
            }
            // Each related entity chosen in entryentity must appear on at least one side of some
            // relation row.
            for (DynamicObject relationEntity : relationEntitys) {
                if (!rightEntity.contains(relationEntity.getDynamicObject(ENTITYNAME).getString("number")) && !leftEntity.contains(relationEntity.getDynamicObject(ENTITYNAME).getString("number"))) {
                    this.addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, ResManager.loadKDString("请配置“%s”的实体关系。", "CorrelationEntityPlugin_6", "hrmp-hrcs-opplugin"), relationEntity.getDynamicObject(ENTITYNAME).getString("name")));
                }
            }

            // Break test: each left entity other than the main form must itself be reached as the
            // right side of some row. For example, with main A and rows A→B and C→D, C is on the
            // left but never on the right, so an error names A and C's display name taken from the
            // metadata cache.
            for (String leftEntityStr : leftEntity) {
                if (!rightEntity.contains(leftEntityStr) && !leftEntityStr.equals(formNumber)) {
                    MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(leftEntityStr);
                    this.addErrorMessage(extendedDataEntity, String.format(Locale.ROOT, ResManager.loadKDString("主实体“%1$s”与“%2$s”的实体关系出现断点，请修改实体关联设置。", "CorrelationEntityPlugin_8", "hrmp-hrcs-opplugin"), formName, mainEntityType.getDisplayName().getLocaleValue()));
                }
            }


        }
    }
}
