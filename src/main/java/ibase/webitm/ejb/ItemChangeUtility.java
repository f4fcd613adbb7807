/*
 * Fills item details into the lines of a JSON document. One connection and one prepared ITEM
 * lookup are reused for every line, and only the item code is rebound each time. The JSON object
 * is changed in place and then returned.
 */
package ibase.webitm.ejb;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemChangeUtility {

	/**
	 * The item change of the lines: each line with an item_code gets item_descr and unit from ITEM.
	 */
	public JSONObject executeStateless(JSONObject dataObj, UserInfoBean userInfo, String docType) {
		JSONArray lines = dataObj.optJSONArray("lines");
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("SELECT DESCR, UNIT FROM ITEM WHERE ITEM_CODE = ?")) {
			// When there is no "lines" array the loop ends at once, so the object comes back
			// unchanged.
			for (int i = 0; lines != null && i < lines.length(); i++) {
				JSONObject lineObj = lines.optJSONObject(i);
				String itemCode = E12GenericUtility.checkNull(lineObj.optString("item_code"));
				if (!"".equals(itemCode)) {
					pstmt.setString(1, itemCode);
					try (ResultSet rs = pstmt.executeQuery()) {
						if (rs.next()) {
							lineObj.put("item_descr", E12GenericUtility.checkNull(rs.getString(1)));
							lineObj.put("unit", E12GenericUtility.checkNull(rs.getString(2)));
						}
					}
				}
			}
		} catch (Exception e) {
			// Errors are only logged and never rethrown, so lines handled before the failure keep
			// their new values.
			BaseLogger.log("0", userInfo, "ItemChangeUtility.executeStateless()", "Exception [" + e + "] docType[" + docType + "]");
		}
		return dataObj;
	}
}
