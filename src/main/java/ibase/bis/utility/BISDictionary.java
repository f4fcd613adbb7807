package ibase.bis.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.json.JSONObject;

public class BISDictionary {

	/**
	 * The product-identification aliases as {attrib: [{"alias","value","phy_attrib_1"}]}.
	 */
	public JSONObject getProductIdentificationAlias(UserInfoBean userInfo) {
		JSONObject aliasObj = new JSONObject();
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement(
						"SELECT ATTRIB_NAME, PHY_ATTRIB_1, ALIAS, ATTRIB_VALUE FROM PROD_IDENT_ALIAS");
				ResultSet rs = pstmt.executeQuery()) {
			while (rs.next()) {
				JSONObject alias = new JSONObject();
				alias.put("alias", E12GenericUtility.checkNull(rs.getString("ALIAS")));
				alias.put("value", E12GenericUtility.checkNull(rs.getString("ATTRIB_VALUE")));
				alias.put("phy_attrib_1", E12GenericUtility.checkNull(rs.getString("PHY_ATTRIB_1")));
				aliasObj.append(E12GenericUtility.checkNull(rs.getString("ATTRIB_NAME")), alias);
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, "BISDictionary.getProductIdentificationAlias()", "Exception [" + e + "]");
		}
		return aliasObj;
	}
}
