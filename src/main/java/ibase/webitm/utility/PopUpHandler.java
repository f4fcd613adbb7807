/*
 * Builds the pop-help XML fragment for one form field from the POPHELP table, using the database
 * of the user given at construction. The stored SQL text is wrapped in a CDATA section, so its
 * quotes and angle brackets are written as they are.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class PopUpHandler {
	/**
	 * Set once by the constructor; its transaction database is used for every lookup.
	 */
	UserInfoBean userInfo = null;

	public PopUpHandler(UserInfoBean userInfo) {
		this.userInfo = userInfo;
	}

	/**
	 * The field's pop-help from POPHELP as
	 * &lt;pophelp field_name="..."&gt;&lt;sql_str&gt;&lt;![CDATA[...]]&gt;&lt;/sql_str&gt;&lt;/pophelp&gt;,
	 * "" when it has none or on any error. pageContext is not used.
	 */
	public String getPophelpFieldXML(String fieldName, String objName, String pageContext) {
		StringBuffer pophelpXML = new StringBuffer();
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("SELECT SQL_STR FROM POPHELP WHERE OBJ_NAME = ? AND FIELD_NAME = ?")) {
			pstmt.setString(1, objName);
			pstmt.setString(2, fieldName);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					pophelpXML.append("<pophelp field_name=\"" + fieldName + "\"><sql_str><![CDATA[");
					pophelpXML.append(E12GenericUtility.checkNull(rs.getString(1)));
					pophelpXML.append("]]></sql_str></pophelp>");
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, "PopUpHandler.getPophelpFieldXML()", "Exception [" + e + "] field[" + fieldName + "]");
			// Returning here drops any text already appended, so a failure yields "" and never a
			// partial fragment.
			return "";
		}
		return pophelpXML.toString();
	}
}
