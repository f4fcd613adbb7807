package ibase.ai.entityid;

import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.APIUtility;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Asks the Rasa service (API_CONFIG "RasaAI": URL) for the item code of each line.
 */
public class RasaAIEngine extends WitAIEngine {

	/**
	 * Returns the item-code list {"n":"item code"}, n the line's 1-based position.
	 */
	public String getItemCodeList(String dataJson, UserInfoBean userInfo) {
		return getItemCodes(dataJson, userInfo, "ADR", new APIUtility().getAPIUrl(userInfo, "RasaAI") + "/model/parse", null)
				.toString();
	}

	/**
	 * POST &lt;url&gt; {"text":descr}; the first item_code entity's value, "" when there is none.
	 */
	protected String askItemCode(String serviceUrl, String descr, HashMap<String, String> headers, StringBuffer requestParam)
			throws Exception {
		String postData = new JSONObject().put("text", descr).toString();
		requestParam.append(postData).append("\n");
		JSONArray entities = new JSONObject(new String(E12GenericUtility.makeRequest(serviceUrl,
				new ByteArrayInputStream(postData.getBytes(StandardCharsets.UTF_8)), 0, headers, "application/json"),
				StandardCharsets.UTF_8)).optJSONArray("entities");
		for (int i = 0; entities != null && i < entities.length(); i++) {
			if ("item_code".equals(entities.getJSONObject(i).optString("entity"))) {
				return entities.getJSONObject(i).optString("value");
			}
		}
		return "";
	}
}
