/*
 * Supports outbound API calls in three ways: it rebuilds the calling user from a signed token,
 * reads the key, scope and URL configured for a named API, and appends a row to API_CALL_LOG after
 * a call. getAPIKey and getAPIUrl share the private getAPIConfig lookup, so each of them runs its
 * own query on the user's transaction database. No method here throws; an error is logged and
 * becomes null, an empty result or a skipped log row.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.DecodedJWT;

public class APIUtility {

	/**
	 * Fills a UserInfoBean from the LOGIN_CODE, ENTERPRISE, SITE_CODE and TRANS_DB claims of a token
	 * signed with the JWT_SECRET setting (HMAC-SHA256). A malformed or wrongly signed token gives
	 * null.
	 */
	public UserInfoBean createUserInfoFromJWTToken(String token) {
		UserInfoBean userInfo = null;
		try {
			// verify checks the signature and, through the library, registered claims such as
			// expiry when present; any failure throws into the catch, which leaves userInfo null.
			DecodedJWT decodedJWT = JWT.require(Algorithm.HMAC256(E12GenericUtility.checkNull(CommonConstants.getProperty("JWT_SECRET"))))
					.build().verify(token);
			// The bean is created only after verification succeeds, so a rejected token can never
			// give a half-filled user.
			userInfo = new UserInfoBean();
			userInfo.setLoginCode(E12GenericUtility.checkNull(decodedJWT.getClaim("LOGIN_CODE").asString()));
			userInfo.setEnterprise(E12GenericUtility.checkNull(decodedJWT.getClaim("ENTERPRISE").asString()));
			userInfo.setSiteCode(E12GenericUtility.checkNull(decodedJWT.getClaim("SITE_CODE").asString()));
			userInfo.setTransDB(E12GenericUtility.checkNull(decodedJWT.getClaim("TRANS_DB").asString()));
		} catch (Exception e) {
			BaseLogger.log("0", null, "APIUtility.createUserInfoFromJWTToken()", "Invalid token [" + e.getMessage() + "]");
		}
		return userInfo;
	}

	/**
	 * [API_KEY, API_SCOPE] of the API_CONFIG row, an empty list when there is none.
	 */
	public ArrayList<String> getAPIKey(UserInfoBean userInfo, String apiName) {
		ArrayList<String> apiKeyParams = new ArrayList<String>();
		String[] apiConfig = getAPIConfig(userInfo, apiName);
		// When the lookup failed or found no row, the list stays empty instead of holding blank
		// entries.
		if (apiConfig != null) {
			apiKeyParams.add(apiConfig[0]);
			apiKeyParams.add(apiConfig[1]);
		}
		return apiKeyParams;
	}

	/**
	 * API_URL of the API_CONFIG row, "" when there is none.
	 */
	public String getAPIUrl(UserInfoBean userInfo, String apiName) {
		String[] apiConfig = getAPIConfig(userInfo, apiName);
		return apiConfig != null ? apiConfig[2] : "";
	}

	/**
	 * Returns {API_KEY, API_SCOPE, API_URL} of the first matching row, or null when no row matches
	 * or the query fails; both callers depend on this order of the three values.
	 */
	private String[] getAPIConfig(UserInfoBean userInfo, String apiName) {
		String[] apiConfig = null;
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement(
						"SELECT API_KEY, API_SCOPE, API_URL FROM API_CONFIG WHERE API_NAME = ?")) {
			pstmt.setString(1, E12GenericUtility.checkNull(apiName));
			try (ResultSet rs = pstmt.executeQuery()) {
				if (rs.next()) {
					apiConfig = new String[] { E12GenericUtility.checkNull(rs.getString(1)),
							E12GenericUtility.checkNull(rs.getString(2)), E12GenericUtility.checkNull(rs.getString(3)) };
				}
			}
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, "APIUtility.getAPIConfig()", "Exception [" + e + "]");
		}
		return apiConfig;
	}

	public void writeApiCallLog(UserInfoBean userInfo, String responseData, String status, String refSer, String refId,
			String requestParam, String apiName, String apiUrl, String apiScope, String callType, String errorMsg,
			String remarks) {
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("INSERT INTO API_CALL_LOG (LOGIN_CODE, ENTERPRISE, "
						+ "RESPONSE_DATA, STATUS, REF_SER, REF_ID, REQUEST_PARAM, API_NAME, API_URL, API_SCOPE, CALL_TYPE, "
						+ "ERROR_MSG, REMARKS, LOG_TIME) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, CURRENT_TIMESTAMP)")) {
			// The array order must follow the placeholder order of the INSERT, because each value
			// is bound at position i + 1; LOG_TIME is filled in by the database.
			String[] values = { userInfo.getLoginCode(), userInfo.getEnterprise(), responseData, status, refSer, refId,
					requestParam, apiName, apiUrl, apiScope, callType, errorMsg, remarks };
			for (int i = 0; i < values.length; i++) {
				pstmt.setString(i + 1, values[i]);
			}
			pstmt.executeUpdate();
		} catch (Exception e) {
			BaseLogger.log("0", userInfo, "APIUtility.writeApiCallLog()", "Exception [" + e + "]");
		}
	}
}
