/* Stand-in for the platform: the class that a formula's function is compiled into, as one of its methods. */
package kd.hr.hbp.business.service.formula.cal.template;

public abstract class FormulaParse {
}
