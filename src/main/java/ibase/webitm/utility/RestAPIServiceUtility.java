package ibase.webitm.utility;

/**
 * The base class of the REST service utilities.
 */
public class RestAPIServiceUtility {

	/**
	 * Holds no state. Subclasses such as DocumentHandlerServiceUtility call this no-argument
	 * constructor.
	 */
	public RestAPIServiceUtility() {

	}
}
