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
		APIUtility apiUtility = new APIUtility();
		ArrayList<String> witAPIParams = apiUtility.getAPIKey(userInfo, "WitAI");
		HashMap<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", "Bearer " + (witAPIParams.isEmpty() ? "" : witAPIParams.get(0)));
		JSONObject itemCodeList = getItemCodes(dataJson, userInfo, "ADW", apiUtility.getAPIUrl(userInfo, "WitAI") + "/message",
				headers);
		return new JSONObject().put("result", new JSONObject().put("itemCodeList", itemCodeList)).toString();
	}

	/**
	 * Asks the service for each line with an extract_descr and records the trail entry of the
	 * engine; an error ends the questions and is recorded in the entry.
	 */
	protected JSONObject getItemCodes(String dataJson, UserInfoBean userInfo, String procMtd, String serviceUrl,
			HashMap<String, String> headers) {
		JSONObject itemCodeList = new JSONObject();
		StringBuffer requestParam = new StringBuffer();
		String error = "";
		try {
			JSONArray lines = new JSONObject(dataJson).optJSONArray("lines");
			for (int i = 0; lines != null && i < lines.length(); i++) {
				String descr = E12GenericUtility.checkNull(lines.optJSONObject(i).optString("extract_descr"));
				if (!"".equals(descr)) {
					String itemCode = askItemCode(serviceUrl, descr, headers, requestParam);
					if (!"".equals(itemCode)) {
						itemCodeList.put(Integer.toString(i + 1), itemCode);
					}
				}
			}
		} catch (Exception e) {
			error = e.toString();
			BaseLogger.log("0", userInfo, getClass().getSimpleName() + ".getItemCodeList()", "Exception [" + e + "]");
		}
		procTrailObj = new DocumentProcessTrail().setProcTrailJSON(procMtd, itemCodeList.toString(), requestParam.toString(), error);
		return itemCodeList;
	}

	/**
	 * GET &lt;url&gt;?q=descr; the first item_code entity's value, "" when there is none.
	 */
	protected String askItemCode(String serviceUrl, String descr, HashMap<String, String> headers, StringBuffer requestParam)
			throws Exception {
		String requestUrl = serviceUrl + "?q=" + URLEncoder.encode(descr, StandardCharsets.UTF_8);
		requestParam.append(requestUrl).append("\n");
		JSONObject entities = new JSONObject(new String(E12GenericUtility.makeRequest(requestUrl, null, 0, headers, null),
				StandardCharsets.UTF_8)).optJSONObject("entities");
		JSONArray itemCodes = entities != null ? entities.optJSONArray("item_code:item_code") : null;
		return itemCodes != null && itemCodes.length() > 0 ? itemCodes.getJSONObject(0).optString("value") : "";
	}
}
