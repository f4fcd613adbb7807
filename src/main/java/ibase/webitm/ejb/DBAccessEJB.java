/*
 * Reads form metadata and single column values from the transaction database, opening a new
 * connection through ConnDriver on each call and closing it, with its statement and result set,
 * through try-with-resources. getObjFormsDetailList binds the object name as a parameter and lays
 * each OBJ_FORMS row out in a fixed-width list. getDBColumnValue builds its whole statement from
 * the table, column and condition text it is given. Both methods log a failure with BaseLogger and
 * rethrow it wrapped in ITMException, so a caller never receives a partly filled result.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

public class DBAccessEJB {

	/**
	 * The OBJ_FORMS rows of the object ordered by FORM_NO, each an ArrayList of 33 positions:
	 * TITLE at 0, FORM_NO at 14, SCR_FLAG at 15, FORM_TYPE at 16, PARENT_KEY_COL at 18 and
	 * FORM_NAME at 32.
	 */
	public ArrayList<Object> getObjFormsDetailList(String objName, UserInfoBean userInfo) throws ITMException {
		ArrayList<Object> objFormList = new ArrayList<Object>();
		String sql = "SELECT TITLE, FORM_NO, SCR_FLAG, FORM_TYPE, PARENT_KEY_COL, FORM_NAME FROM OBJ_FORMS "
				+ "WHERE OBJ_NAME = ? ORDER BY FORM_NO";
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setString(1, objName);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					// Each row is first padded with 33 nulls so the set calls below can write to
					// scattered positions, because set past the current size would throw
					// IndexOutOfBoundsException; positions that no column fills stay null.
					ArrayList<Object> formRow = new ArrayList<Object>();
					for (int i = 0; i < 33; i++) {
						formRow.add(null);
					}
					formRow.set(0, rs.getString("TITLE"));
					formRow.set(14, rs.getString("FORM_NO"));
					formRow.set(15, rs.getString("SCR_FLAG"));
					formRow.set(16, rs.getString("FORM_TYPE"));
					formRow.set(18, rs.getString("PARENT_KEY_COL"));
					formRow.set(32, rs.getString("FORM_NAME"));
					objFormList.add(formRow);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, "DBAccessEJB.getObjFormsDetailList()", "Exception [" + e + "]");
			throw new ITMException(e);
		}
		return objFormList;
	}

	/**
	 * The first row's value of SELECT column FROM table WHERE condition, "" when there is none.
	 */
	public String getDBColumnValue(String tableName, String columnName, String condition, String transDB)
			throws ITMException {
		String columnValue = "";
		String sql = "SELECT " + columnName + " FROM " + tableName + " WHERE " + condition;
		try (Connection conn = new ConnDriver().getConnectDB(transDB);
				PreparedStatement pstmt = conn.prepareStatement(sql);
				ResultSet rs = pstmt.executeQuery()) {
			// Only the first row is read and any further rows are ignored; with no row, the
			// initial "" is returned.
			if (rs.next()) {
				columnValue = E12GenericUtility.checkNull(rs.getString(1));
			}
		} catch (Exception e) {
			// The user is passed as null because this method receives only the database name, and
			// the SQL text is logged so the failing statement can be seen.
			BaseLogger.log("0", null, "DBAccessEJB.getDBColumnValue()", "Exception [" + e + "] sql[" + sql + "]");
			throw new ITMException(e);
		}
		return columnValue;
	}
}
