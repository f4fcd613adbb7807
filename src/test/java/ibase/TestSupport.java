package ibase;

import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Shared by the tests: the test user, SQL on its H2 database, and the stand-in server
 * (stubs/StandInServer.java) started once in-process on the port the settings name.
 */
public class TestSupport {
	/**
	 * Read and set only inside the synchronized startStandIn, so parallel tests start the server
	 * once.
	 */
	private static boolean standInStarted = false;

	public static UserInfoBean user(String enterprise) {
		UserInfoBean userInfo = new UserInfoBean();
		userInfo.setLoginCode("TESTER");
		userInfo.setEnterprise(enterprise);
		userInfo.setSiteCode("S01");
		// APPDB is also the database that sql() writes to, so rows the tests insert are visible to
		// code run as this user.
		userInfo.setTransDB("APPDB");
		return userInfo;
	}

	public static void sql(String sql, Object... params) throws Exception {
		try (Connection conn = new ConnDriver().getConnectDB("APPDB"); PreparedStatement pstmt = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// Parameters are bound in the order given, starting at index 1.
				pstmt.setObject(i + 1, params[i]);
			}
			pstmt.execute();
		}
	}

	public static synchronized void startStandIn() throws Exception {
		if (!standInStarted) {
			try {
				// Port 8085 must match the URLs that InvoiceReaderTest puts into API_CONFIG.
				Class.forName("StandInServer").getMethod("main", String[].class).invoke(null, (Object) new String[] { "8085" });
			} catch (InvocationTargetException e) {
				// invoke wraps whatever main throws, so it is the cause that gets tested.
				if (!(e.getCause() instanceof BindException)) {
					throw e;
				}
				// a stand-in started by hand, or by another test run, already serves the port
			}
			// Also set after a BindException, so later calls do not try again.
			standInStarted = true;
		}
	}
}
