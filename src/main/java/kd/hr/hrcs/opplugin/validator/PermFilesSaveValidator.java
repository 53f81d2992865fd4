/*
 * Checks permission-file records on the enable, disable_new, delete and save operations, adding
 * non-fatal errors per entity through addErrorMessage. The enable field holds status codes
 * compared as strings, and the error texts show "1" as enabled, "0" as disabled and "2" as pending
 * enable. Enable rejects "1", disable_new rejects "0" and "2", and delete accepts only "2". Save
 * rejects a record whose user already owns a different stored permission file. Most messages are
 * prefixed with the user name, which getUserNameFromPermFile reads back from the stored record.
 */
package kd.hr.hrcs.opplugin.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

/**
 * 权限档案的操作校验 
 */
@ExcludeFromJacocoGeneratedReport
public class PermFilesSaveValidator extends HRDataBaseValidator {
	private static String USER_NAME = "user.name";

	@Override
	public void validate() {
		// 获取变更的数据
		ExtendedDataEntity[] datas = this.getDataEntities();
		// 获取操作
		String operationKey = this.getOperateKey();
		// Any other operation key passes with no checks.
		if ("enable".equals(operationKey)) {
			canEnable(datas);
		} else if (HRStringUtils.equals(operationKey, "disable_new")) {
			canDisable(datas);
		} else if (HRStringUtils.equals(operationKey, "delete")) {
			canDelete(datas);
		} else if (HRStringUtils.equals(operationKey, "save")) {
			canSave(datas);
		}
	}

	/***
	 * 可否启用
	 */
	private void canEnable(ExtendedDataEntity[] datas) {
		for (ExtendedDataEntity dataEntity : datas) {
			DynamicObject permFile = dataEntity.getDataEntity();
			// Enable and disable judge the in-memory status, whereas delete re-reads the stored
			// status.
			String enable = permFile.getString("enable");
			if (HRStringUtils.equals(enable, "1")) {
				String name = getUserNameFromPermFile(permFile.getLong("id"));
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("%s：数据已启用。", "PermFilesSaveValidator_0", "hrmp-hrcs-opplugin", name));
			}
		}
	}

	/***
	 * 可否保存
	 */
	private void canSave(ExtendedDataEntity[] datas) {
		for (ExtendedDataEntity dataEntity : datas) {
			DynamicObject permFile = dataEntity.getDataEntity();
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_permfiles");
			Long personId = permFile.getLong("user.id");
			QFilter idFilter = new QFilter("user", "=", personId);
			// Finds a stored permission file for the same user; any hit other than this record
			// means the user already has one.
			DynamicObject permFileDyc = serviceHelper.queryOne(new QFilter[] { idFilter });
			if (permFileDyc != null) {
				Long dycId = (Long) permFileDyc.getPkValue();
				Long permId = (Long) permFile.getPkValue();
				// The ids are boxed Longs, so equals compares values; == would compare references.
				// For example, if user 100 owns file 5, saving file 7 for that user gives 5 ≠ 7
				// and an error, while re-saving file 5 passes.
				if (!dycId.equals(permId)) {
					String name = permFile.getString(USER_NAME);
					this.addErrorMessage(dataEntity,
							ResManager.loadKDString("%s：该用户已拥有相应的权限档案，无法新增。", "PermFilesSaveValidator_1",
									"hrmp-hrcs-opplugin", name));
				}
			}

		}
	}

	/***
	 * 可否禁用
	 */
	private void canDisable(ExtendedDataEntity[] datas) {
		for (ExtendedDataEntity dataEntity : datas) {
			DynamicObject permFile = dataEntity.getDataEntity();
			String enable = permFile.getString("enable");
			if (HRStringUtils.equals(enable, "0")) {
				String name = getUserNameFromPermFile(permFile.getLong("id"));
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("%s：数据已禁用。", "PermFilesSaveValidator_2", "hrmp-hrcs-opplugin", name));
			} else if (HRStringUtils.equals(enable, "2")) {
				String name = getUserNameFromPermFile(permFile.getLong("id"));
				this.addErrorMessage(dataEntity, ResManager.loadKDString("%s：数据处于待启用状态，无法禁用。",
						"PermFilesSaveValidator_3", "hrmp-hrcs-opplugin", name));
			}
		}
	}

	/***
	 * 可否删除，只有待启用的数据可删除
	 */
	private void canDelete(ExtendedDataEntity[] datas) {
		for (ExtendedDataEntity dataEntity : datas) {
			DynamicObject permFile = dataEntity.getDataEntity();
			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_permfiles");
			// Reading the stored status by primary key means an unsaved status edit in the form
			// cannot make a record deletable.
			DynamicObject permFileDyc = serviceHelper.queryOne("enable", permFile.getPkValue());
			String enable = permFileDyc.getString("enable");
			if (!HRStringUtils.equals(enable, "2")) {
				String name = getUserNameFromPermFile(permFile.getLong("id"));
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("%s：只能删除待启用的数据。", "PermFilesSaveValidator_4",
								"hrmp-hrcs-opplugin", name));
			}
		}
	}

	/***
	 * 从权限档案获取用户名
	 */
	private String getUserNameFromPermFile(Long id) {
		HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrcs_permfiles");
		// Loads only the user.name property of the stored file with this primary key.
		DynamicObject permFile = serviceHelper.queryOne(USER_NAME, id);
		String name = permFile.getString(USER_NAME);
		return name;
	}
}
