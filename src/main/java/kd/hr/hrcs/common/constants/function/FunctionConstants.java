package kd.hr.hrcs.common.constants.function;

/**
 * 函数配置（hrcs_function）的常量
 */
public interface FunctionConstants {

    /** 需做XSS校验的单据头字段：人工录入的文本 */
    String[] XSS_CHECK_FIELDS = {"name", "description"};

    /** 需做XSS校验的参数分录（params）字段 */
    String[] XSS_CHECK_ENTITY_FIELDS = {"paramname", "paramdesc"};
}
