/*
 * Sends an invoice file to a data-extraction service and returns the extracted fields as a JSON
 * string. readInvoice posts the file with per-document-type settings and checks the response. It
 * then runs the hyphen-separated steps in proc_mtd in order: layout-to-JSON conversion, vector
 * lookup, item lookup, AI item-code engines and a stateless item change. As each step runs, it
 * records its input and output in a process-trail JSON. Trail, overview, OCR text and status are
 * kept on the instance for the caller to read after the call returns. pineConeVLookup builds one
 * description per extracted line, posts them to the vector lookup endpoint and writes the matched
 * item code back onto each line.
 */
package ibase.webitm.utility;

import ibase.ai.entityid.DocumentProcessTrail;
import ibase.ai.entityid.ItemLookUp;
import ibase.ai.entityid.RasaAIEngine;
import ibase.ai.entityid.WitAIEngine;
import ibase.bis.utility.BISDictionary;
import ibase.hibernate.dao.DocTypeProcDAO;
import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.ItemChangeUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class InvoiceReader {
	String templatePath;
	/**
	 * Must be set through the one-argument constructor; readInvoice reads it as the file to upload
	 * and, for PDFs, to count pages.
	 */
	File invoiceFile;
	/**
	 * JSON string of the per-step process trail, assigned at the end of readInvoice from the trail
	 * object built during the call.
	 */
	String docProcTrailData = "";

	public String getDocProcTrailData() {
		return docProcTrailData;
	}

	public void setDocProcTrailData(String docProcTrailData) {
		this.docProcTrailData = docProcTrailData;
	}

	/**
	 * Starts as "I"; readInvoice sets "C" only after the full mandatory-extracted path finishes
	 * and "E" when extraction fails or throws, so other paths leave the previous value.
	 */
	private String procStatus = "I";

	public String getProcStatus() {
		return procStatus;
	}

	public void setProcStatus(String procStatus) {
		this.procStatus = procStatus;
	}

	/**
	 * Holds the OCR_DATA text from the first extraction response, and only when that response
	 * contains the key.
	 */
	private String ocrData = "";

	public String getOcrData() {
		return ocrData;
	}

	public void setOcrData(String ocrData) {
		this.ocrData = ocrData;
	}

	/**
	 * JSON string with the document type, entity, keywords, file type and processing settings that
	 * were used, assigned at the end of readInvoice.
	 */
	String viewData = "";

	public String getOverViewData() {
		return viewData;
	}

	public void setOverViewData(String viewData) {
		this.viewData = viewData;
	}

	public InvoiceReader() {

	}

	public InvoiceReader(File invoiceFile) {
		this.invoiceFile = invoiceFile;
		String fileSeperator = File.separator;
		// Built from the BI home directory plus a fixed deploy path ending in InvoiceTemplate;
		// this constructor is the only place it is set.
		this.templatePath = CommonConstants.getBIHOME() + fileSeperator + "server" + fileSeperator + "default"
				+ fileSeperator + "deploy" + fileSeperator + "ibase.ear" + fileSeperator + "ibase.war" + fileSeperator
				+ "webitm" + fileSeperator + "InvoiceTemplate";
	}

	/**
	 * Same as the three-argument form with itemCodeRequired true.
	 */
	public String readInvoice(UserInfoBean userInfo, String extractTempl) throws ITMException {
		return readInvoice(userInfo, extractTempl, true);
	}

	public String readInvoice(UserInfoBean userInfo, String extractTempl, boolean itemCodeRequired)
			throws ITMException {
		// Empty doc type, entity type, entity code and object name are passed, so the settings
		// lookup and the IMG_ENC_PARAMS query run with blank keys.
		return readInvoice(userInfo, extractTempl, itemCodeRequired, "", "", "", "");
	}

	/**
	 * Returns the extracted JSON, a plain error message from the service, "" when the file is
	 * missing, or "{}" if the final assembly fails. When a template names an entity with a
	 * different proc_mtd, it calls itself with that entity and returns that call's result
	 * directly.
	 */
	public String readInvoice(UserInfoBean userInfo, String extractTempl, boolean itemCodeRequired, String docType,
			String entType, String entCode, String objName) throws ITMException {
		BaseLogger.log("3", null, null, "InvoiceReader readInvoice() extractTempl[" + extractTempl
				+ "],itemCodeRequired[" + itemCodeRequired + "]");
		String extData = "";
		String procApiScope = "";
		String procApiName = "";
		String errMessage = "";
		JSONObject docTypeProcObj = new JSONObject();
		ArrayList<String> apiKeyParams = new ArrayList<>();
		JSONObject procTrailObj = new JSONObject();
		String currentProcessMtd = "";
		String currentReqParamTrail = "";
		DocumentProcessTrail docProcTrail = new DocumentProcessTrail();
		E12GenericUtility genericUtility = new E12GenericUtility();
		JSONObject extractedData = new JSONObject();
		JSONObject overviewData = new JSONObject();
		DBAccessEJB dbAccess = new DBAccessEJB();
		DocTypeProcDAO docTypeProcDAO = new DocTypeProcDAO();
		try {
			if (this.invoiceFile.exists()) {
				String fileName = this.invoiceFile.getName();
				// Takes the text after the last dot, e.g. "scan.inv.pdf" gives "pdf"; a name with
				// no dot yields the whole name. The upper-cased form keys the settings lookup.
				String fileType = fileName.substring(fileName.lastIndexOf(".") + 1);
				APIUtility apiUtility = new APIUtility();
				docTypeProcObj = docTypeProcDAO.getDocTypeProcParams(userInfo, docType, entType, entCode,
						fileType.toUpperCase());
				// The API key list is read for the configured proc_mtd; index 0 is the key sent to
				// the service and index 1, when present, is the scope used only for the call log.
				apiKeyParams = apiUtility.getAPIKey(userInfo, docTypeProcObj.optString("proc_mtd"));
				docTypeProcObj.put("extract_templ", extractTempl);
				docTypeProcObj.put("objName", objName);
				docTypeProcObj.put("userId", userInfo.getLoginCode());
				docTypeProcObj.put("enterprise", userInfo.getEnterprise());
				docTypeProcObj.put("site_code", userInfo.getSiteCode());
				if (!apiKeyParams.isEmpty()) {
					docTypeProcObj.put("proc_api_key", apiKeyParams.get(0));
				}
				// The first pass always asks the service to run OCR itself; the template
				// re-request below switches this to "true" and supplies OCR_DATA.
				docTypeProcObj.put("IS_OCR_EXIST", "false");
				if (apiKeyParams.size() > 1)
					procApiScope = apiKeyParams.get(1);
				procApiName = docTypeProcObj.optString("proc_mtd");
				// Each hyphen-separated code is one step; index 0 is the initial extraction, index
				// 1 decides the layout path, index 2 the lookup and index 3 an optional item
				// lookup after an AI engine.
				String procMethods[] = procApiName.split("-");
				procTrailObj = docProcTrail.createDocTrailJSON(procMethods, procApiName);
				docTypeProcObj.put("file_type", fileType.toUpperCase());

				// Single quotes in the doc type are doubled so the value stays inside one SQL
				// string literal.
				String condition = "DOC_TYPE = '" + docType.trim().replace("'", "''") + "'";
				String encParam = dbAccess.getDBColumnValue("DOC_TYPE", "IMG_ENC_PARAMS", condition,
						userInfo.getTransDB());
				if (!"".equalsIgnoreCase(E12GenericUtility.checkNull(encParam))) {
					docTypeProcObj.put("enhancement_parameters", encParam);
				}
				String dataExtractorService = getDataExtractorServiceURL();
				String apiUrl = dataExtractorService;
				String reqParamsStr = docTypeProcObj.toString();
				reqParamsStr = URLEncoder.encode(reqParamsStr, "UTF-8");
				// The settings are attached as the jsonData query parameter only when extractTempl
				// is longer than one character; otherwise the file is posted with no parameters.
				// apiUrl keeps the bare URL for logging and the call log.
				if (extractTempl.length() > 1)
					dataExtractorService += "?jsonData=" + reqParamsStr;
				BaseLogger.log("3", null, null,
						"InvoiceReader readInvoice() final dataExtractorService::" + apiUrl);
				currentProcessMtd = procMethods[0];
				JSONObject jsonObject = new JSONObject();
				currentReqParamTrail = "jsonData=" + reqParamsStr;
				// A non-empty reply means the enterprise's request limit is reached; that reply is
				// then parsed in place of a service response, status stays 0, and the error branch
				// handles it.
				String errorJson = E12GenericUtility
						.checkNull(genericUtility.isRequestLimitExceeded(userInfo.getEnterprise(), "JSON", userInfo));
				BaseLogger.log("3", null, "InvoiceReader.readInvoice()", "errorJson[" + errorJson + "]");
				String result = "";
				int status = 0;
				BaseLogger.log("3", null, null,
						"171 makeMultipartRequest START [" + System.currentTimeMillis() + "]");
				if ("".equalsIgnoreCase(errorJson)) {
					byte[] response = E12GenericUtility.makeMultipartRequest(dataExtractorService, this.invoiceFile);
					// agar pdf file ka OCR karna hai toh fir iski no of pages check karni padti h
					int noOfPages = 1;
					if ("pdf".equalsIgnoreCase(fileType) && this.invoiceFile != null) {
						try (InputStream pdfFileStream = new FileInputStream(this.invoiceFile)) {
							noOfPages = genericUtility.getPDFNumberOfPages(pdfFileStream);
						}
					}
					// The usage log is written with the page count, which is 1 for anything but a
					// PDF.
					genericUtility.createAIApiLog(userInfo, noOfPages, objName, "OpenAI");
					BaseLogger.log("3", null, null,
							"173 makeMultipartRequest END [" + System.currentTimeMillis() + "]");
					// Decoded with the platform default charset. The body is parsed as JSON before
					// any error check, so a non-JSON reply throws into the outer catch.
					result = new String(response);
					jsonObject = new JSONObject(result);
					BaseLogger.log("3", null, "InvoiceReader.readInvoice()", "jsonObject[" + jsonObject + "]");
					// An error marker anywhere in the raw text, JSON or XML style, forces failure
					// without reading "status".
					if (result.indexOf("\"Errors\"") != -1 || result.indexOf("\"error\"") != -1
							|| result.indexOf("</Errors>") != -1 || result.indexOf("</error>") != -1) {
						status = 0;
					} else {
						status = jsonObject.getInt("status");
					}
				} else {
					jsonObject = new JSONObject(errorJson);
					BaseLogger.log("3", null, null,
							"InvoiceReader readInvoice() line no 297 jsonObject::" + jsonObject);
				}
				apiUtility.writeApiCallLog(userInfo, result, status + "", "", "", reqParamsStr, procApiName, apiUrl,
						procApiScope, "A", "", "");
				// Only status 1 counts as success; the extraction payload is under "result".
				if (status == 1) {
					extractedData = jsonObject.optJSONObject("result");
					// A response without the flag is treated as having all mandatory fields.
					String isMandatoryExtracted = extractedData.has("isMandatoryExtracted")
							? extractedData.optString("isMandatoryExtracted")
							: "true";
					String OCR_DATA = "";
					if (extractedData.has("OCR_DATA")) {
						OCR_DATA = extractedData.optString("OCR_DATA");
						setOcrData(OCR_DATA);
					}
					// The first step's trail entry stores the OCR text as its output, then the
					// current step advances to index 1 so later failures are recorded there.
					procTrailObj.put(procMethods[0],
							docProcTrail.setProcTrailJSON(procApiName, OCR_DATA, currentReqParamTrail, ""));
					currentProcessMtd = procMethods.length > 1 ? procMethods[1] : currentProcessMtd;
					if ("true".equalsIgnoreCase(isMandatoryExtracted)) {
						String queryParamStr = "";
						// When step 1 contains "AI", the layout CSV is converted to JSON.
						// Otherwise the service's result object is used as is.
						if (procMethods.length > 1 && procMethods[1].contains("AI")) {
							String csvData = extractedData.optString("EXTRACT_LAYOUT_DATA");
							if (extractedData.has("EXTRACT_TEMPLATE_DATA")) {
								String templateData = extractedData.optString("EXTRACT_TEMPLATE_DATA");
								if (!"false".equalsIgnoreCase(templateData)
										&& !"".equalsIgnoreCase(templateData)) {
									JSONObject templateObj = new JSONObject(templateData);
									String isTempExtracted = templateObj.optString("isTemplateExtracted");
									// The template matched a known entity, so that entity's
									// settings replace the keywords, proc_mtd, AI template and
									// variables in the request object.
									if ("true".equalsIgnoreCase(isTempExtracted)) {
										String exEntCode = templateObj.optString("ent_code");
										String exEntType = templateObj.optString("ent_type");
										String exEntName = templateObj.optString("ent_name");
										JSONObject exdocTypeProcObj = docTypeProcDAO.getDocTypeProcParams(userInfo,
												docType, exEntType, exEntCode, fileType.toUpperCase());
										docTypeProcObj.put("ent_type", exEntType);
										docTypeProcObj.put("ent_code", exEntCode);
										docTypeProcObj.put("ent_name", exEntName);
										docTypeProcObj.put("keyword1",
												exdocTypeProcObj.optString("keyword1"));
										docTypeProcObj.put("keyword2",
												exdocTypeProcObj.optString("keyword2"));
										docTypeProcObj.put("proc_mtd",
												exdocTypeProcObj.optString("proc_mtd"));
										docTypeProcObj.put("ai_proc_templ",
												exdocTypeProcObj.optString("ai_proc_templ"));
										if (!"".equals(E12GenericUtility
												.checkNull(exdocTypeProcObj.optString("ai_proc_variables")))) {
											String aiProcVariables = exdocTypeProcObj.
													optString("ai_proc_variables");
											JSONObject aiProcVariablesObj = new JSONObject(
													aiProcVariables);
											JSONArray aiProcVariableArr = aiProcVariablesObj
													.optJSONArray("Details");
											// Each AI variable whose name is also a key in the
											// template output gets that value as its defaultValue,
											// e.g. a variable named index_name picks up
											// templateObj's index_name.
											for (int i = 0; i < aiProcVariableArr.length(); i++) {
												JSONObject aiProcVariableObj = aiProcVariableArr.
														optJSONObject(i);
												if (templateObj.has(aiProcVariableObj.
														optString("name"))) {
													String value = templateObj.optString(
															aiProcVariableObj.optString(
																	"name"));
													aiProcVariableObj.put("defaultValue", value);
												}
											}
											docTypeProcObj.put("ai_proc_variables",
													aiProcVariablesObj);
										}
										docTypeProcObj.put("IS_OCR_EXIST", "true");
										// A different proc_mtd for the detected entity means a
										// different pipeline, so extraction restarts from the
										// first request with the detected entity type and code.
										if (!procApiName.equalsIgnoreCase(
												exdocTypeProcObj.optString("proc_mtd"))) {
											return readInvoice(userInfo, extractTempl, itemCodeRequired, docType,
													exEntType, exEntCode, objName);
										} else {
											// Same pipeline: the file is posted again with the
											// enriched settings and the earlier OCR text, and the
											// new layout CSV replaces the first one.
											currentReqParamTrail = docTypeProcObj.toString();
											docTypeProcObj.put("OCR_DATA", OCR_DATA);
											queryParamStr = docTypeProcObj.toString();
											queryParamStr = URLEncoder.encode(queryParamStr, "UTF-8");
											String dataExtractorServiceURL = getDataExtractorServiceURL()
													+ "?jsonData=" + queryParamStr;
											BaseLogger.log("3", null, null,
													"215 makeMultipartRequest START ["
															+ System.currentTimeMillis() + "]");
											byte[] byteResp = E12GenericUtility.makeMultipartRequest(
													dataExtractorServiceURL, this.invoiceFile);
											BaseLogger.log("3", null, null,
													"217 makeMultipartRequest END ["
															+ System.currentTimeMillis() + "]");
											String pyResponse = new String(byteResp);
											BaseLogger.log("3", null, null,
													"InvoiceReader.readInvoice() pyResponse [" + pyResponse
															+ "]");
											JSONObject exJSONObject = new JSONObject(pyResponse);
											extractedData = exJSONObject.optJSONObject("result");
											csvData = extractedData.optString("EXTRACT_LAYOUT_DATA");
										}
									}
								}
							}
							procTrailObj.put(procMethods[1],
									docProcTrail.setProcTrailJSON(procApiName, csvData, currentReqParamTrail, ""));
							// The step pointer moves to index 2 before conversion, so a CSV
							// conversion error thrown below is recorded under that step in the
							// catch.
							currentProcessMtd = procMethods.length > 2 ? procMethods[2] : currentProcessMtd;
							extractedData = genericUtility.convertCSVToJSON(csvData, userInfo);
							if ("error".equals(extractedData.optString("status"))) {
								throw new Exception(extractedData.optString("message"));
							}
							// "VIL" runs only the vector lookup and "AIL" runs it before the item
							// lookup. The vector lookup adds line_no, vector_item_code and
							// vector_descr to the same "lines" array inside extractedData. It
							// reads apiKeyParams index 0, so an empty key list throws into the
							// outer catch.
							if (procMethods.length > 2
									&& (E12GenericUtility.checkNull(procMethods[2]).equalsIgnoreCase("VIL")
											|| E12GenericUtility.checkNull(procMethods[2])
													.equalsIgnoreCase("AIL"))) {
								// Pine cone call
								JSONArray extJsonArray = extractedData.optJSONArray("lines");
								String aiProcVariables = docTypeProcObj.optString("ai_proc_variables");
								String queryString = pineConeVLookup(extJsonArray, currentProcessMtd,
										apiKeyParams.get(0), encParam, aiProcVariables, userInfo);
								BaseLogger.log("3", null, null,
										"queryString line no 421::::::" + currentProcessMtd);
								procTrailObj.put(currentProcessMtd,
										docProcTrail.setProcTrailJSON(procApiName,
												extractedData.toString(), queryString, ""));
							}
							// "IL" or "AIL" at index 2 replaces extractedData with the item lookup
							// result.
							if (procMethods.length > 2
									&& (E12GenericUtility.checkNull(procMethods[2]).equalsIgnoreCase("IL")
											|| E12GenericUtility.checkNull(procMethods[2]).equalsIgnoreCase("AIL"))) {
								ItemLookUp itemLookup = new ItemLookUp();
								extractedData = itemLookup.itemCodeLookUp(extractedData, procMethods, userInfo,
										docTypeProcObj);
								procTrailObj.put(currentProcessMtd,
										docProcTrail.setProcTrailJSON(procApiName,
												extractedData.toString(), currentReqParamTrail, ""));
							}
							BaseLogger.log("3", null, null,
									"InvoiceReader.readInvoice() procApiName : [" + procApiName + "]");
							// The check is a substring test on the whole proc_mtd string, so "UC"
							// anywhere in it records a UC trail entry with the current data.
							if (procApiName.contains("UC")) {
								procTrailObj.put("UC",
										docProcTrail.setProcTrailJSON(procApiName,
												extractedData.toString(), currentReqParamTrail, ""));
							}
							// An "IC" anywhere in proc_mtd passes the data through the stateless
							// item change for this doc type; its output becomes the result.
							if (procApiName.contains("IC")) {
								ItemChangeUtility itemChangeUtility = new ItemChangeUtility();
								extractedData = itemChangeUtility.executeStateless(extractedData, userInfo, docType);
								procTrailObj.put("IC",
										docProcTrail.setProcTrailJSON(procApiName,
												extractedData.toString(), currentReqParamTrail, ""));
							}

						} else {
							extractedData = jsonObject.getJSONObject("result");
						}
						BaseLogger.log("3", null, null,
								"InvoiceReader.readInvoice() extractedData[" + extractedData + "]");
						String dataJsonStr = extractedData.toString();
						// This early return skips setting procStatus, the trail and the overview,
						// so those keep whatever values they held before this call.
						if (!itemCodeRequired) {
							BaseLogger.log("3", null, null,
									"InvoiceReader.readInvoice() hanse itemcode not required returning dataJsonStr:: "
											+ dataJsonStr + "]");
							return dataJsonStr;
						}
						String AIEngineStr = CommonConstants.AI_ENGINE;
						BaseLogger.log("3", null, null,
								"postdata dataJsonStr[" + dataJsonStr + "]AIEngineStr[" + AIEngineStr + "]");

						// A Wit or Rasa engine at index 2 attaches an itemCodeList. Wit's reply is
						// unwrapped from result.itemCodeList and Rasa's is used whole. An "IL" at
						// index 3 then runs the item lookup, and a "UC" as the last code adds a UC
						// trail entry.
						if (procMethods.length > 2 && "ADW".equalsIgnoreCase(procMethods[2])) {
							WitAIEngine aiEngine = new WitAIEngine();
							currentProcessMtd = "ADW";
							result = aiEngine.getItemCodeList(dataJsonStr, userInfo);
							currentReqParamTrail = aiEngine.getProcTrailObj().optString("REQUEST_PARAM");
							procTrailObj.put("ADW", aiEngine.getProcTrailObj());
							BaseLogger.log("3", null, null,
									"readInvoice GET_ITEM_CODE_LIST WitAIEngine result[" + result + "]");
							JSONObject jsonItemCodes = new JSONObject(result);
							jsonItemCodes = jsonItemCodes.getJSONObject("result");
							jsonItemCodes = jsonItemCodes.getJSONObject("itemCodeList");
							BaseLogger.log("3", null, null,
									"result jsonItemCodes[" + jsonItemCodes + "]");
							extractedData.put("itemCodeList", jsonItemCodes);
							if (procMethods.length > 3 && "IL".equalsIgnoreCase(procMethods[3])) {
								ItemLookUp itemLookup = new ItemLookUp();
								extractedData = itemLookup.itemCodeLookUp(extractedData, procMethods, userInfo,
										docTypeProcObj);
								procTrailObj.put("IL",
										docProcTrail.setProcTrailJSON(procApiName,
												extractedData.toString(), currentReqParamTrail, ""));
								if ("UC".equalsIgnoreCase(procMethods[procMethods.length - 1])) {
									procTrailObj.put("UC",
											docProcTrail.setProcTrailJSON(procApiName,
													extractedData.toString(), currentReqParamTrail, ""));
								}
							}
						} else if (procMethods.length > 2 && "ADR".equalsIgnoreCase(procMethods[2])) {
							RasaAIEngine aiEngine = new RasaAIEngine();
							currentProcessMtd = "ADR";
							result = aiEngine.getItemCodeList(dataJsonStr, userInfo);
							currentReqParamTrail = aiEngine.getProcTrailObj().optString("REQUEST_PARAM");
							JSONObject jsonItemCodes = new JSONObject(result);

							procTrailObj.put("ADR", aiEngine.getProcTrailObj());
							BaseLogger.log("3", null, null,
									" rasa result jsonItemCodes[" + jsonItemCodes + "]");
							extractedData.put("itemCodeList", jsonItemCodes);
							if (procMethods.length > 3 && "IL".equalsIgnoreCase(procMethods[3])) {
								ItemLookUp itemLookup = new ItemLookUp();
								extractedData = itemLookup.itemCodeLookUp(extractedData, procMethods, userInfo,
										docTypeProcObj);
								procTrailObj.put("IL",
										docProcTrail.setProcTrailJSON(procApiName,
												extractedData.toString(), currentReqParamTrail, ""));
								if ("UC".equalsIgnoreCase(procMethods[procMethods.length - 1])) {
									procTrailObj.put("UC",
											docProcTrail.setProcTrailJSON(procApiName,
													extractedData.toString(), currentReqParamTrail, ""));
								}
							}
						}
						setProcStatus("C");
					} else {
						// Mandatory fields missing: only the entity found by the template is
						// copied into the request object, so the overview and the returned JSON
						// can still name it.
						if (extractedData.has("EXTRACT_TEMPLATE_DATA")) {
							String templateData = extractedData.optString("EXTRACT_TEMPLATE_DATA");
							if (!"false".equalsIgnoreCase(templateData) && !"".equalsIgnoreCase(templateData)) {
								JSONObject templateObj = new JSONObject(templateData);
								String isTempExtracted = templateObj.optString("isTemplateExtracted");
								if ("true".equalsIgnoreCase(isTempExtracted)) {
									String exEntCode = templateObj.optString("ent_code");
									String exEntType = templateObj.optString("ent_type");
									String exEntName = templateObj.optString("ent_name");
									String keyword1 = E12GenericUtility
											.checkNull(templateObj.optString("keyword1"));
									String keyword2 = E12GenericUtility
											.checkNull(templateObj.optString("keyword2"));
									docTypeProcDAO.getDocTypeProcParams(userInfo, docType, exEntType, exEntCode,
											fileType.toUpperCase());
									docTypeProcObj.put("ent_type", exEntType);
									docTypeProcObj.put("ent_code", exEntCode);
									docTypeProcObj.put("ent_name", exEntName);
									docTypeProcObj.put("keyword1", keyword1);
									docTypeProcObj.put("keyword2", keyword2);
								}
							}
						}
						// Nulled so the final block returns a fresh object holding only ent_code
						// and ent_name.
						extractedData = null;
					}

				} else {
					// A top-level "error" text becomes the method's return value. Without it,
					// Root.Errors[0].error.description is taken as the trail error, attributed to
					// step 1 when there is one.
					errMessage = E12GenericUtility.checkNull(jsonObject.optString("error"));
					if ("".equalsIgnoreCase(errMessage)) {
						JSONObject rootObj = jsonObject.optJSONObject("Root");
						if (rootObj != null) {
							JSONArray errorsArray = rootObj.optJSONArray("Errors");
							if (errorsArray != null) {
								JSONObject errorObj = errorsArray.optJSONObject(0) != null
										? errorsArray.optJSONObject(0).optJSONObject("error")
										: null;
								if (errorObj != null) {
									result = errorObj.optString("description");
									currentProcessMtd = procMethods.length > 1 ? procMethods[1]
											: currentProcessMtd;
								}
							}
						}
					}
					procTrailObj.put(currentProcessMtd,
							docProcTrail.setProcTrailJSON(procApiName, "", currentReqParamTrail, result));
					setProcStatus("E");
					BaseLogger.log("3", null, "InvoiceReader.readInvoice()",
							"Error occurred while extracting data [" + jsonObject.toString() + "]");
				}
			} else {
				BaseLogger.log("3", null, null, "InvoiceReader readInvoice() file not exist");
				return "";
			}
		} catch (Exception ex) {
			try {
				// An "Invalid Extraction" message is logged in the trail as a coded error JSON.
				// Any other exception is logged with its stack trace. A failure while writing the
				// trail is ignored so procStatus is still set to "E".
				if ("Invalid Extraction".equalsIgnoreCase(ex.getMessage()))
					procTrailObj.put(currentProcessMtd,
							docProcTrail.setProcTrailJSON(procApiName, "", currentReqParamTrail,
									genericUtility.getErrorJson("", "INVEXTRACT", userInfo.getLoginCode())));
				else

					procTrailObj.put(currentProcessMtd, docProcTrail.setProcTrailJSON(procApiName, "",
							currentReqParamTrail, genericUtility.writePrintStacktrace(ex)));

			} catch (Exception extEx) {
			}

			setProcStatus("E");
			BaseLogger.log("0", null, "InvoiceReader.readInvoice()", "Exception in readInvoice : " + ex);
		}
		// Runs after success, extraction errors and caught exceptions alike. It adds the entity to
		// the result and builds the overview from the request object's final state.
		try {
			if (extractedData == null)
				extractedData = new JSONObject();
			if (docTypeProcObj != null) {
				extractedData.put("ent_code",
						E12GenericUtility.checkNull(docTypeProcObj.optString("ent_code")));
				extractedData.put("ent_name",
						E12GenericUtility.checkNull(docTypeProcObj.optString("ent_name")));
				String ordType = "";
				// The order type is looked up as the distribution channel of the entity code and
				// stays empty when no entity was found.
				if (!"".equalsIgnoreCase(E12GenericUtility.checkNull(docTypeProcObj.optString("ent_code")))) {
					ordType = docTypeProcDAO.getDistChannel(
							E12GenericUtility.checkNull(docTypeProcObj.optString("ent_code")),
							userInfo);
				}
				docTypeProcObj.put("order_type", ordType);
				overviewData = new JSONObject();
				overviewData.put("doc_type",
						E12GenericUtility.checkNull(docTypeProcObj.optString("doc_type")));
				overviewData.put("ent_type",
						E12GenericUtility.checkNull(docTypeProcObj.optString("ent_type")));
				overviewData.put("ent_code",
						E12GenericUtility.checkNull(docTypeProcObj.optString("ent_code")));
				overviewData.put("ent_name",
						E12GenericUtility.checkNull(docTypeProcObj.optString("ent_name")));
				overviewData.put("keyword1",
						E12GenericUtility.checkNull(docTypeProcObj.optString("keyword1")));
				overviewData.put("keyword2",
						E12GenericUtility.checkNull(docTypeProcObj.optString("keyword2")));
				overviewData.put("order_type",
						E12GenericUtility.checkNull(docTypeProcObj.optString("order_type")));
				overviewData.put("file_type",
						E12GenericUtility.checkNull(docTypeProcObj.optString("file_type")));
				overviewData.put("proc_mtd",
						E12GenericUtility.checkNull(docTypeProcObj.optString("proc_mtd")));
				overviewData.put("ai_proc_templ",
						E12GenericUtility.checkNull(docTypeProcObj.optString("ai_proc_templ")));
				overviewData.put("ai_proc_variables",
						E12GenericUtility.checkNull(docTypeProcObj.optString("ai_proc_variables")));
			}
			// An error message from the service is returned as plain text instead of JSON.
			if ("".equalsIgnoreCase(E12GenericUtility.checkNull(errMessage))) {
				extData = String.valueOf(extractedData);
			} else
				extData = errMessage;

		} catch (Exception e) {
			// Any failure while assembling the result yields "{}", while the trail and overview
			// are still stored below.
			extData = String.valueOf(new JSONObject());
			BaseLogger.log("0", null, "InvoiceReader.readInvoice()", "catch block : [" + e.getMessage() + "]");
		}

		setDocProcTrailData(procTrailObj.toString());
		BaseLogger.log("3", null, "InvoiceReader.readInvoice()", "Extracted data : [" + extData + "]");
		setOverViewData(overviewData.toString());
		return extData;
	}

	/**
	 * Returns null when no extraction services are configured.
	 */
	public String getDataExtractorServiceURL() {
		String dataExtractorServiceURL = null;
		Map<String, Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;
		BaseLogger.log("3", null, null,
				"InvoiceReader readInvoice() getDataExtractorServiceURL pythonServicesMap::" + pythonServicesMap);
		if (pythonServicesMap != null) {
			Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("DATA_EXTRACTOR");
			String protocol = proteusSenseServiceDetails.get("PROTOCOL");
			String host = proteusSenseServiceDetails.get("HOST");
			String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
			String path = proteusSenseServiceDetails.get("ENDPOINT");
			dataExtractorServiceURL = String.format("%s://%s%s/%s", protocol, host, port, path);
		}
		return dataExtractorServiceURL;
	}

	/**
	 * Returns the request body it posted, which readInvoice stores as the trail's request
	 * parameter. Any exception is only logged, and the method then returns what had been built so
	 * far, often "".
	 */
	public String pineConeVLookup(JSONArray extJsonArray, String currentProcessMtd, String openAIAPIKey,
			String encParam, String aiProcVariables, UserInfoBean userInfo) {
		String queryString = "";
		ItemLookUp itemlookup = new ItemLookUp();
		// defaults, overridden by the ai_proc_variables entries
		String indexName = "import-orders";
		String lookupParameter = "{\"alpha\":\"0.54\"}";
		try {
			JSONObject prodIdentificationObj = new JSONObject();
			BISDictionary bis = new BISDictionary();
			// Alias dictionary used below to map extracted packing and physical attributes to
			// standard values.
			prodIdentificationObj = bis.getProductIdentificationAlias(userInfo);
			APIUtility apiUtility = new APIUtility();
			if (!"".equals(E12GenericUtility.checkNull(aiProcVariables))) {
				JSONObject aiProcVariablesObj = new JSONObject(aiProcVariables);
				JSONArray aiProcVariableArr = aiProcVariablesObj.optJSONArray("Details");
				// Entries named index_name and lookup_parameter override the defaults; if a name
				// repeats, the last entry wins.
				for (int i = 0; i < aiProcVariableArr.length(); i++) {
					JSONObject aiProcVariableObj = aiProcVariableArr.optJSONObject(i);
					if ("index_name".equalsIgnoreCase(aiProcVariableObj.optString("name")))
						indexName = aiProcVariableObj.optString("defaultValue");
					if ("lookup_parameter".equalsIgnoreCase(aiProcVariableObj.optString("name")))
						lookupParameter = aiProcVariableObj.optString("defaultValue");
				}
			}

			JSONObject descrObj = new JSONObject();
			int lineNumber = 1;
			// keep the query lines in insertion order
			Field mapField = descrObj.getClass().getDeclaredField("map");
			mapField.setAccessible(true);
			mapField.set(descrObj, new LinkedHashMap<>());
			mapField.setAccessible(false);

			for (int i = 0; i < extJsonArray.length(); i++) {
				JSONObject lineObj = extJsonArray.optJSONObject(i);
				// Numbers start at 1 and are written onto the caller's line objects; the same
				// numbers key the query below and are matched against the response.
				lineObj.put("line_no", lineNumber);
				String descr = "";
				String packing = "";
				String phyAttr2 = "";
				String phyAttr3 = "";
				String phyAttr4 = "";
				if (!"".equalsIgnoreCase(E12GenericUtility.checkNull(lineObj.optString("extract_descr")))) {
					descr = E12GenericUtility.checkNull(lineObj.optString("extract_descr"));
				}
				// Each attribute is normalized through the alias dictionary with
				// extract_phy_attrib_1 as context; an empty alias result falls back to the raw
				// extracted value.
				packing = itemlookup.getValueForAlias(prodIdentificationObj, lineObj.optString("packing"), "packing",
						lineObj.optString("extract_phy_attrib_1"));
				if ("".equals(packing))
					packing = E12GenericUtility.checkNull(lineObj.optString("packing"));

				phyAttr2 = itemlookup.getValueForAlias(prodIdentificationObj,
						lineObj.optString("extract_phy_attrib_2"), "phy_attrib_2",
						lineObj.optString("extract_phy_attrib_1"));
				if ("".equals(phyAttr2))
					phyAttr2 = E12GenericUtility.checkNull(lineObj.optString("extract_phy_attrib_2"));

				phyAttr3 = itemlookup.getValueForAlias(prodIdentificationObj,
						lineObj.optString("extract_phy_attrib_3"), "phy_attrib_3",
						lineObj.optString("extract_phy_attrib_1"));
				if ("".equals(phyAttr3))
					phyAttr3 = E12GenericUtility.checkNull(lineObj.optString("extract_phy_attrib_3"));

				phyAttr4 = itemlookup.getValueForAlias(prodIdentificationObj,
						lineObj.optString("extract_phy_attrib_4"), "phy_attrib_4",
						lineObj.optString("extract_phy_attrib_1"));
				if ("".equals(phyAttr4))
					phyAttr4 = E12GenericUtility.checkNull(lineObj.optString("extract_phy_attrib_4"));

				String descrConcat = "";
				// Blank, "-", "N/A" and "NA" descriptions send an empty query for that line.
				// Otherwise packing is appended unless already contained, e.g. "Syrup 100ml" with
				// packing "1x10" gives "Syrup 100ml 1x10". An empty packing is never appended
				// because indexOf("") is 0.
				if (!(("".equalsIgnoreCase(descr) || "-".equalsIgnoreCase(descr) || "N/A".equalsIgnoreCase(descr)
						|| "NA".equalsIgnoreCase(descr)))) {

					if (packing != null && descr.indexOf(packing) == -1) {
						descrConcat = descr + " " + packing;
					} else {
						descrConcat = descr;
					}
				}
				descrObj.put(Integer.toString(lineNumber), descrConcat);
				lineNumber += 1;
			}

			String pineConeVectorURL = "";
			Map<String, Map<String, String>> pythonServicesMap = CommonConstants.EXTRACTION_PYTHON_SERVICES;
			String serverUrl = "";
			if (pythonServicesMap != null) {
				Map<String, String> proteusSenseServiceDetails = pythonServicesMap.get("DATA_EXTRACTOR");
				String protocol = proteusSenseServiceDetails.get("PROTOCOL");
				String host = proteusSenseServiceDetails.get("HOST");
				String port = E12GenericUtility.checkNull(proteusSenseServiceDetails.get("PORT"));
				// Host and port come from the extractor service, but the path is the configured
				// VectorLookup URL. When that path contains "WeaviateVector", server_url is taken
				// from the WeaviateVector entry, otherwise it stays empty.
				String path = apiUtility.getAPIUrl(userInfo, "VectorLookup");
				if (path.contains("WeaviateVector")) {
					serverUrl = apiUtility.getAPIUrl(userInfo, "WeaviateVector");
				}
				pineConeVectorURL = String.format("%s://%s%s/%s", protocol, host, port, path);
			}
			ArrayList<String> pineConeAPIParams = apiUtility.getAPIKey(userInfo, "PineCone");
			JSONObject configData = new JSONObject();
			configData.put("index_name", indexName);
			configData.put("lookup_parameter", lookupParameter);
			configData.put("entity_type", "item");
			configData.put("server_url", serverUrl);
			configData.put("openAI_apiKey", openAIAPIKey);
			// The vector-store key list must not be empty; get(0) on an empty list throws and the
			// lookup is skipped with an empty return.
			configData.put("pineCone_apiKey", pineConeAPIParams.get(0));
			configData.put("queryJson", descrObj);
			configData.put("enterprise", userInfo != null ? userInfo.getEnterprise() : "");
			configData.put("site_code", userInfo != null ? userInfo.getSiteCode() : "");
			if (!"".equalsIgnoreCase(E12GenericUtility.checkNull(encParam))) {
				configData.put("enhancement_parameters", encParam);
			}
			String pineConeConfig = configData.toString();
			InputStream postDataInputStream = null;
			StringBuffer queryParam = new StringBuffer();
			// The body is "jsonData=" followed by the raw, unencoded config JSON, posted with an
			// application/json content type.
			queryParam.append("jsonData=").append(pineConeConfig);
			queryString = queryParam.toString();
			if (queryString != null) {
				postDataInputStream = new ByteArrayInputStream(queryString.getBytes(StandardCharsets.UTF_8));
			}
			BaseLogger.log("3", null, null, "369 makeRequest START [" + System.currentTimeMillis() + "]");
			byte[] responseData = E12GenericUtility.makeRequest(pineConeVectorURL, postDataInputStream, 0, null,
					"application/json");
			String vLookUpresult = new String(responseData);
			BaseLogger.log("3", null, null,
					"InvoiceReader.readInvoice() vLookUpresult [" + vLookUpresult + "]");
			JSONObject respObj = new JSONObject(vLookUpresult);
			// The response is keyed by line number; lines with no entry get no vector fields.
			for (int i = 0; i < extJsonArray.length(); i++) {
				JSONObject tempObject = extJsonArray.optJSONObject(i);
				String lineNo = tempObject.optString("line_no");
				if (respObj.has(lineNo)) {
					JSONObject lookUpDataObj = respObj.optJSONObject(lineNo);
					String extrId = E12GenericUtility.checkNull(lookUpDataObj.optString("id"));
					// An id such as "A100__7" yields item code "A100" (text before the first
					// "__"); an id without "__" is used whole.
					int index = extrId.indexOf("__");
					if (index != -1) {
						String extrItemCode = extrId.substring(0, index);
						tempObject.put("vector_item_code", extrItemCode);
					} else
						tempObject.put("vector_item_code",
								E12GenericUtility.checkNull(lookUpDataObj.optString("id")));

					tempObject.put("vector_descr",
							E12GenericUtility.checkNull(lookUpDataObj.optString("material_description")));
				}
			}
			BaseLogger.log("3", null, null, "372 makeRequest END [" + System.currentTimeMillis() + "]");
			BaseLogger.log("3", null, null,
					"InvoiceReader.pineConeVLookup() extJsonArray [" + extJsonArray + "]");
		} catch (Exception e) {
			BaseLogger.log("3", null, null,
					"InvoiceReader.pineConeVLookup() Exception [" + e.getMessage() + "]");
		}
		return queryString;
	}

}
