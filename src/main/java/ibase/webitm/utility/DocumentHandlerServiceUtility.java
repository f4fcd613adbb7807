/*
 * Serves the document IDs linked to a record as a UTF-8 XML byte array to a caller identified only
 * by a JWT. APIUtility checks the token first, and the query then runs on the database named in
 * the token's TRANS_DB claim.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class DocumentHandlerServiceUtility extends RestAPIServiceUtility {

	public DocumentHandlerServiceUtility() {

	}

	/**
	 * The documents linked to (objName, refId) in DOC_TRANSACTION_LINK as
	 * &lt;Root&gt;&lt;ID Document_Id="..."/&gt;...&lt;/Root&gt;. The user, and so the database, come
	 * from the token; an invalid token throws.
	 */
	public byte[] getDocumentData(String objName, String refId, String tokenIDfromHeader, String refCol,
			String dataFormat) throws Exception {
		UserInfoBean userInfo = new APIUtility().createUserInfoFromJWTToken(tokenIDfromHeader);
		if (userInfo == null) {
			throw new ITMException(new Exception("Invalid token"));
		}
		StringBuffer documentXML = new StringBuffer("<Root>");
		// SQL errors are not caught here and reach the caller unchanged.
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement(
						"SELECT DOC_ID FROM DOC_TRANSACTION_LINK WHERE REF_SER = ? AND REF_ID = ?")) {
			pstmt.setString(1, objName);
			pstmt.setString(2, refId);
			try (ResultSet rs = pstmt.executeQuery()) {
				while (rs.next()) {
					// & is replaced first, because otherwise the entities produced by the later
					// replacements would be escaped a second time; duplicate links produce
					// repeated ID elements.
					documentXML.append("<ID Document_Id=\"").append(rs.getString(1).replace("&", "&amp;")
							.replace("<", "&lt;").replace("\"", "&quot;")).append("\"/>");
				}
			}
		}
		documentXML.append("</Root>");
		BaseLogger.log("3", userInfo, "DocumentHandlerServiceUtility.getDocumentData()", documentXML.toString());
		return documentXML.toString().getBytes(StandardCharsets.UTF_8);
	}
}
