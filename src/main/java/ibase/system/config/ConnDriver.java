package ibase.system.config;

import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;

import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Opens JDBC connections from the DB.&lt;name&gt;.URL, .USER and .PASSWORD settings. A blank name
 * stands for the DEFAULT_TRANS_DB setting.
 */
public class ConnDriver {

	public Connection getConnectDB(String transDB) throws Exception {
		String dbName = E12GenericUtility.checkNull(transDB);
		if ("".equals(dbName)) {
			dbName = E12GenericUtility.checkNull(CommonConstants.getProperty("DEFAULT_TRANS_DB"));
		}
		String url = CommonConstants.getProperty("DB." + dbName + ".URL");
		if (url == null) {
			throw new Exception("No database settings for [" + dbName + "]");
		}
		return DriverManager.getConnection(url, E12GenericUtility.checkNull(CommonConstants.getProperty("DB." + dbName + ".USER")),
				E12GenericUtility.checkNull(CommonConstants.getProperty("DB." + dbName + ".PASSWORD")));
	}
}
