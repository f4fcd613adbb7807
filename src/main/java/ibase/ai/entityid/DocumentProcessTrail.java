package ibase.ai.entityid;

import ibase.utility.E12GenericUtility;

import org.json.JSONObject;

/**
 * The process trail of a document read: one entry per stage code of its proc_mtd.
 */
public class DocumentProcessTrail {

	/**
	 * One pending entry (STATUS "P") per stage code.
	 */
	public JSONObject createDocTrailJSON(String[] procMethods, String procMtd) {
		JSONObject procTrailObj = new JSONObject();
		for (String procMethod : procMethods) {
			JSONObject trailEntry = setProcTrailJSON(procMtd, "", "", "");
			trailEntry.put("STATUS", "P");
			procTrailObj.put(procMethod, trailEntry);
		}
		return procTrailObj;
	}

	/**
	 * A trail entry; STATUS is "E" when there is an error, else "C".
	 */
	public JSONObject setProcTrailJSON(String procMtd, String responseData, String requestParam, String error) {
		JSONObject trailEntry = new JSONObject();
		trailEntry.put("PROC_MTD", E12GenericUtility.checkNull(procMtd));
		trailEntry.put("RESPONSE_DATA", E12GenericUtility.checkNull(responseData));
		trailEntry.put("REQUEST_PARAM", E12GenericUtility.checkNull(requestParam));
		trailEntry.put("ERROR", E12GenericUtility.checkNull(error));
		trailEntry.put("STATUS", "".equals(E12GenericUtility.checkNull(error)) ? "C" : "E");
		return trailEntry;
	}
}
