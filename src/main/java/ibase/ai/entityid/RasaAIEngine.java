package ibase.ai.entityid;

import ibase.utility.BaseLogger;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.APIUtility;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the Rasa service (API_CONFIG "RasaAI": URL) for the item code of each line.
 */
public class RasaAIEngine {
	private JSONObject procTrailObj = new JSONObject();

	public JSONObject getProcTrailObj() {
		return procTrailObj;
	}

	/**
	 * Returns the item-code list {"n":"item code"}, n the line's 1-based position.
	 */
	public String getItemCodeList(String dataJson, UserInfoBean userInfo) {
		JSONObject itemCodeList = new JSONObject();
		StringBuffer requestParam = new StringBuffer();
		String error = "";
		try {
			String parseUrl = new APIUtility().getAPIUrl(userInfo, "RasaAI") + "/model/parse";
			JSONArray lines = new JSONObject(dataJson).optJSONArray("lines");
			for (int i = 0; lines != null && i < lines.length(); i++) {
				String descr = E12GenericUtility.checkNull(lines.optJSONObject(i).optString("extract_descr"));
				if ("".equals(descr)) {
					continue;
				}
				String postData = new JSONObject().put("text", descr).toString();
				requestParam.append(postData).append("\n");
				JSONObject rasaResponse = new JSONObject(new String(E12GenericUtility.makeRequest(parseUrl,
						new ByteArrayInputStream(postData.getBytes(StandardCharsets.UTF_8)), 0, null, "application/json"),
						StandardCharsets.UTF_8));
				JSONArray entities = rasaResponse.optJSONArray("entities");
				for (int j = 0; entities != null && j < entities.length(); j++) {
					if ("item_code".equals(entities.getJSONObject(j).optString("entity"))) {
						itemCodeList.put(Integer.toString(i + 1), entities.getJSONObject(j).optString("value"));
						break;
					}
				}
			}
		} catch (Exception e) {
			error = e.toString();
			BaseLogger.log("0", userInfo, "RasaAIEngine.getItemCodeList()", "Exception [" + e + "]");
		}
		procTrailObj = new DocumentProcessTrail().setProcTrailJSON("ADR", itemCodeList.toString(), requestParam.toString(), error);
		return itemCodeList.toString();
	}
}
