/* Stand-in for the platform: the HR base validator; its generic checks are not this project's, so it checks nothing. */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public class HRDataBaseValidator extends AbstractValidator {

    @Override
    public void validate() {
    }
}
