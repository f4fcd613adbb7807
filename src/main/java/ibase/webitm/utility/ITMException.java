/*
 * A checked exception that carries another exception as its cause.
 */
package ibase.webitm.utility;

public class ITMException extends Exception {
	private static final long serialVersionUID = 1L;

	public ITMException(Exception e) {
		super(e);
	}
}
