package ibase.webitm.ejb;

/**
 * The form-metadata cache of the application server, an EJB found by JNDI when CACHE_OPT is not 0.
 * The application server hands in its implementation.
 */
public interface InfinispanLocal {

	boolean contains(String key);

	/**
	 * Keys and form data are both plain strings. The interface fixes no key format.
	 */
	String getFormData(String key);

	void putFormData(String key, String formData);
}
