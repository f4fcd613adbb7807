package ibase.ai.entityid;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.APIUtility;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the Wit service (API_CONFIG "WitAI": URL and bearer key) for the item code of each line.
 */
public class WitAIEngine {
	private JSONObject procTrailObj = new JSONObject();

	public JSONObject getProcTrailObj() {
		return procTrailObj;
	}

	/**
	 * Returns {"result":{"itemCodeList":{"n":"item code"}}}, n the line's 1-based position.
	 */
	public String getItemCodeList(String dataJson, UserInfoBean userInfo) {
		JSONObject itemCodeList = new JSONObject();
		StringBuffer requestParam = new StringBuffer();
		String error = "";
		try {
			APIUtility apiUtility = new APIUtility();
			String witUrl = apiUtility.getAPIUrl(userInfo, "WitAI");
			ArrayList<String> witAPIParams = apiUtility.getAPIKey(userInfo, "WitAI");
			HashMap<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", "Bearer " + (witAPIParams.isEmpty() ? "" : witAPIParams.get(0)));
			JSONArray lines = new JSONObject(dataJson).optJSONArray("lines");
			for (int i = 0; lines != null && i < lines.length(); i++) {
				String descr = E12GenericUtility.checkNull(lines.optJSONObject(i).optString("extract_descr"));
				if ("".equals(descr)) {
					continue;
				}
				String requestUrl = witUrl + "/message?q=" + URLEncoder.encode(descr, StandardCharsets.UTF_8);
				requestParam.append(requestUrl).append("\n");
				JSONObject witResponse = new JSONObject(
						new String(E12GenericUtility.makeRequest(requestUrl, null, 0, headers, null), StandardCharsets.UTF_8));
				JSONObject entities = witResponse.optJSONObject("entities");
				JSONArray itemCodes = entities != null ? entities.optJSONArray("item_code:item_code") : null;
				if (itemCodes != null && itemCodes.length() > 0) {
					itemCodeList.put(Integer.toString(i + 1), itemCodes.getJSONObject(0).optString("value"));
				}
			}
		} catch (Exception e) {
			error = e.toString();
			BaseLogger.log("0", userInfo, "WitAIEngine.getItemCodeList()", "Exception [" + e + "]");
		}
		String result = new JSONObject().put("result", new JSONObject().put("itemCodeList", itemCodeList)).toString();
		procTrailObj = new DocumentProcessTrail().setProcTrailJSON("ADW", result, requestParam.toString(), error);
		return result;
	}
}
