package ibase.ai.entityid;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemLookUp {

	/**
	 * The value of the first alias of the attribute equal to value (case aside) whose phy_attrib_1
	 * is blank or equals phyAttrib1; "" when there is none.
	 */
	public String getValueForAlias(JSONObject aliasObj, String value, String attrib, String phyAttrib1) {
		JSONArray aliases = aliasObj.optJSONArray(attrib);
		for (int i = 0; aliases != null && i < aliases.length(); i++) {
			JSONObject alias = aliases.optJSONObject(i);
			String aliasPhyAttrib1 = E12GenericUtility.checkNull(alias.optString("phy_attrib_1"));
			if (alias.optString("alias").equalsIgnoreCase(E12GenericUtility.checkNull(value))
					&& ("".equals(aliasPhyAttrib1) || aliasPhyAttrib1.equals(E12GenericUtility.checkNull(phyAttrib1)))) {
				return alias.optString("value");
			}
		}
		return "";
	}

	/**
	 * Sets item_code on each line from the first of vector_item_code, itemCodeList[n] (n the line's
	 * 1-based position) and the ITEM whose DESCR is the line's extract_descr that exists in ITEM.
	 */
	public JSONObject itemCodeLookUp(JSONObject dataObj, String[] procMethods, UserInfoBean userInfo,
			JSONObject docTypeProcObj) {
		JSONArray lines = dataObj.optJSONArray("lines");
		JSONObject itemCodeList = dataObj.optJSONObject("itemCodeList") != null ? dataObj.optJSONObject("itemCodeList")
				: new JSONObject();
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement codeStmt = conn.prepareStatement("SELECT ITEM_CODE FROM ITEM WHERE ITEM_CODE = ?");
				PreparedStatement descrStmt = conn.prepareStatement(
						"SELECT ITEM_CODE FROM ITEM WHERE UPPER(TRIM(DESCR)) = UPPER(?) ORDER BY ITEM_CODE")) {
			for (int i = 0; lines != null && i < lines.length(); i++) {
				JSONObject lineObj = lines.optJSONObject(i);
				String itemCode = findItemCode(codeStmt, lineObj.optString("vector_item_code"));
				if ("".equals(itemCode)) {
					itemCode = findItemCode(codeStmt, itemCodeList.optString(Integer.toString(i + 1)));
				}
				if ("".equals(itemCode)) {
					itemCode = findItemCode(descrStmt, lineObj.optString("extract_descr"));
				}
				if (!"".equals(itemCode)) {
					lineObj.put("item_code", itemCode);
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, "ItemLookUp.itemCodeLookUp()", "Exception [" + e + "]");
		}
		return dataObj;
	}

	private String findItemCode(PreparedStatement pstmt, String value) throws Exception {
		String itemCode = "";
		if (!"".equals(E12GenericUtility.checkNull(value))) {
			pstmt.setString(1, E12GenericUtility.checkNull(value));
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					itemCode = rs.getString(1);
				}
			}
		}
		return itemCode;
	}
}
