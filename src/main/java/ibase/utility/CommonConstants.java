package ibase.utility;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Server settings, read once from ibase.properties on the class path. A Java system property of
 * the same name wins over the file.
 */
public class CommonConstants {
	private static final Properties SETTINGS = loadSettings();

	public static String APPLICATION_CONTEXT = getProperty("APPLICATION_CONTEXT");
	public static int CACHE_OPT = getIntProperty("CACHE_OPT");
	public static String ENCODING = getProperty("ENCODING") != null ? getProperty("ENCODING") : "UTF-8";
	public static String AI_ENGINE = E12GenericUtility.checkNull(getProperty("AI_ENGINE"));
	public static Map<String, Map<String, String>> EXTRACTION_PYTHON_SERVICES = getPythonServices("DATA_EXTRACTOR");

	private static Properties loadSettings() {
		Properties settings = new Properties();
		try (InputStream in = CommonConstants.class.getClassLoader().getResourceAsStream("ibase.properties")) {
			if (in != null) {
				settings.load(in);
			}
		} catch (Exception e) {
			System.err.println("CommonConstants: ibase.properties not read [" + e + "]");
		}
		return settings;
	}

	/**
	 * Returns the setting of that name, the system property first; null when neither holds it.
	 */
	public static String getProperty(String key) {
		String value = System.getProperty(key);
		return value != null ? value : SETTINGS.getProperty(key);
	}

	/**
	 * The setting as a whole number, 0 when it is blank or missing.
	 */
	public static int getIntProperty(String key) {
		String value = E12GenericUtility.checkNull(getProperty(key));
		return "".equals(value) ? 0 : Integer.parseInt(value);
	}

	public static String getBIHOME() {
		return getProperty("BIHOME");
	}

	private static Map<String, Map<String, String>> getPythonServices(String serviceName) {
		if (getProperty(serviceName + ".HOST") == null) {
			return null;
		}
		Map<String, String> serviceDetails = new HashMap<String, String>();
		for (String detail : new String[] { "PROTOCOL", "HOST", "PORT", "ENDPOINT" }) {
			serviceDetails.put(detail, E12GenericUtility.checkNull(getProperty(serviceName + "." + detail)));
		}
		Map<String, Map<String, String>> services = new HashMap<String, Map<String, String>>();
		services.put(serviceName, serviceDetails);
		return services;
	}
}
