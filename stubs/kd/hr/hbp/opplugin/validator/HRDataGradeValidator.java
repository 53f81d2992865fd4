/* Stand-in for the platform: the HR data grade validator (here only the name of a logger). */
package kd.hr.hbp.opplugin.validator;

public class HRDataGradeValidator extends HRDataBaseValidator {
}
