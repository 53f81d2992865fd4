package kd.hr.hrcs.bussiness.service.hismodel.model.constant;

/**
 * Entity numbers and fields of the history model.
 */
public interface HisSystemConstants {

    /** 事务组 */
    String ENTITY_EVENT_GROUP = "hrcs_hiseventgroup";

    /** 应用默认使用事务组 */
    String ENTITY_APP_DEFAULT_EVENT = "hrcs_hisappdefaultevent";

    /** 实体注册 */
    String ENTITY_REG = "hrcs_hisentityreg";

    /** 事务关系实体的记录中所属的业务实体 */
    String FIELD_BIZ_ENTITY = "bizentity";
}
