package ibase.hibernate.dao;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

import org.json.JSONObject;

public class DocTypeProcDAO {

	/**
	 * The DOC_TYPE_PROC row matching all four keys (a blank key matches a blank or NULL column) as
	 * JSON with lower-case keys, {} when there is none.
	 */
	public JSONObject getDocTypeProcParams(UserInfoBean userInfo, String docType, String entType, String entCode,
			String fileType) {
		JSONObject docTypeProcObj = new JSONObject();
		String sql = "SELECT * FROM DOC_TYPE_PROC WHERE COALESCE(TRIM(DOC_TYPE), '') = ? AND COALESCE(TRIM(ENT_TYPE), '') = ? "
				+ "AND COALESCE(TRIM(ENT_CODE), '') = ? AND COALESCE(TRIM(FILE_TYPE), '') = ?";
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement(sql)) {
			pstmt.setString(1, E12GenericUtility.checkNull(docType));
			pstmt.setString(2, E12GenericUtility.checkNull(entType));
			pstmt.setString(3, E12GenericUtility.checkNull(entCode));
			pstmt.setString(4, E12GenericUtility.checkNull(fileType));
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					ResultSetMetaData rsmd = rs.getMetaData();
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						docTypeProcObj.put(rsmd.getColumnName(i).toLowerCase(), E12GenericUtility.checkNull(rs.getString(i)));
					}
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, "DocTypeProcDAO.getDocTypeProcParams()", "Exception [" + e + "]");
		}
		return docTypeProcObj;
	}

	public String getDistChannel(String custCode, UserInfoBean userInfo) {
		String distChannel = "";
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("SELECT DIST_CHANNEL FROM CUSTOMER WHERE CUST_CODE = ?")) {
			pstmt.setString(1, custCode);
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					distChannel = E12GenericUtility.checkNull(rs.getString(1));
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, "DocTypeProcDAO.getDistChannel()", "Exception [" + e + "]");
		}
		return distChannel;
	}
}
