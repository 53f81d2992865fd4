/*
 * On save, checks each row of the entityentry collection of a privacy-field configuration. A row's
 * privacy field and person field must both exist as properties of the row's entity. No two rows
 * may share the same business app, entity, table and privacy field. Rows without an entity are
 * skipped. Duplicates are gathered by composite key with 1-based row numbers and reported once per
 * key after all rows are scanned.
 */
package kd.hr.hrcs.opplugin.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 个人隐私数据字段配置保存校验
 */
@ExcludeFromJacocoGeneratedReport
public class PrivacySaveConfigSaveValidator extends HRDataBaseValidator {

	private static String HRMP_HRCS_OPPLUGIN = "hrmp-hrcs-opplugin";

	@Override
	public void validate() {

		String operationKey = this.getOperateKey();
		if (HRStringUtils.equals(operationKey, "save")) {
			canSave();
		}
	}

	private void canSave() {
		// 获取变更的数据
		ExtendedDataEntity[] datas = this.getDataEntities();

		for (ExtendedDataEntity dataEntity : datas) {
			DynamicObject privacySaveDy = dataEntity.getDataEntity();
			DynamicObjectCollection colls = privacySaveDy.getDynamicObjectCollection("entityentry");
			// Maps each composite key to the 1-based numbers of the rows that produced it.
			Map<String, List<Integer>> repeatMap = Maps.newHashMapWithExpectedSize(colls.size());
			for (int i = 0; i < colls.size(); i++) {
				DynamicObject dy = colls.get(i);
				DynamicObject entity = dy.getDynamicObject("entity");
				if (entity == null) {
					continue;
				}
				// For example, rows 2 and 5 that both carry app A, entity E, table T and field F
				// yield key "A#E#T#F" with rows [2, 5].
				String key =
						getRepeatMapKey(dy.getString("bizappid.id"), dy.getString("entity.id"), dy.getString("table"), dy.getString("privacyfield"));
				if (null != repeatMap.get(key)) {
					repeatMap.get(key).add(i + 1);
				} else {
					List<Integer> repeatRows = Lists.newArrayListWithExpectedSize(colls.size());
					repeatRows.add(i + 1);
					repeatMap.put(key, repeatRows);
				}
				String entityNumber = entity.getString("number");
				// The entity's metadata, looked up by number, gives its property collection; get
				// returns null when the named field does not exist.
				DataEntityPropertyCollection properties = EntityMetadataCache.getDataEntityType(entityNumber).getProperties();
				String privacyField = dy.getString("privacyfield");
				String personField = dy.getString("personfield");
				if (null == properties.get(privacyField)) {
					addErrorMessage(dataEntity, String.format(Locale.ROOT,
							ResManager.loadKDString("第%1$s行的隐私字段/标识错误，实体“%2$s”不存在“%3$s”字段。", "PrivacySaveConfigSaveValidator_1", HRMP_HRCS_OPPLUGIN),
							i + 1, entity.getLocaleString("name"), privacyField));
				}
				if (null == properties.get(personField)) {
					addErrorMessage(dataEntity,
							String.format(Locale.ROOT, ResManager.loadKDString("第%1$s行的与人关联字段/标识错误！实体“%2$s”不存在该字段“%3$s”。", "PrivacySaveConfigSaveValidator_2", HRMP_HRCS_OPPLUGIN), i + 1, entity.getLocaleString("name"), personField));
				}
			}
			if (!repeatMap.isEmpty()) {
				for (List<Integer> repeatList : repeatMap.values()) {
					if (repeatList.size() > 1) {
						// The row list is formatted by its toString, so the message reads like
						// "[2, 5]".
						addErrorMessage(dataEntity, String.format(Locale.ROOT,
								ResManager.loadKDString("第%s行字段重复。", "PrivacySaveConfigSaveValidator_3", HRMP_HRCS_OPPLUGIN),
								repeatList));
					}
				}
			}
		}
	}

	private String getRepeatMapKey(String bizApp, String entity,
			String table, String field) {
		// Joins the four parts with '#'; a null part becomes the text "null" in the key.
		return String.format(Locale.ROOT, "%s#%s#%s#%s", bizApp, entity, table, field);
	}
}
