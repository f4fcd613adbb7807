/*
 * Builds a JSON map from document ids to Base64-encoded preview icons for one object reference.
 * getPreviewImage turns the JWT token into user info and fetches the reference's document data as
 * XML. It then collects the Document_Id attribute of every ID element and hands each id to
 * getPreviewImageAgainstDocId, which reads the ICON blob through getVideoFrame. Errors are logged
 * rather than thrown, so callers get a partial or empty object instead of an exception.
 */
package ibase.webitm.utility;

import ibase.system.config.ConnDriver;
import ibase.utility.BaseLogger;
import ibase.utility.UserInfoBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class DocumentViewerServiceUtility extends RestAPIServiceUtility {

	public DocumentViewerServiceUtility() {

	}

	/**
	 * If the XML does not parse, no ids are collected and the result is an empty object; if one id
	 * fails, only that key is left out.
	 */
	public JSONObject getPreviewImage(String objName, String refId, String tokenIDfromHeader) {

		BaseLogger.log("3", null, null, " getPreviewImage method call: ");

		JSONObject jsonObject = new JSONObject();

		UserInfoBean userInfo = null;

		if (userInfo == null) {
			APIUtility util = new APIUtility();
			// The user info built here carries the transaction database that getVideoFrame later
			// connects to.
			userInfo = util.createUserInfoFromJWTToken(tokenIDfromHeader);
			BaseLogger.log("3", null, null, "USER_INFO created from TOKEN: [" + userInfo + "]");
		}

		DocumentHandlerServiceUtility documentHandlerServiceUtility = new DocumentHandlerServiceUtility();

		String responseData = null;

		// An empty ref column and the "xml" format ask for the document data as XML, which the DOM
		// parser below expects.
		String refCol = "";
		String dataFormat = "xml";

		byte[] byteArray = null;

		try {
			responseData = new String(
					documentHandlerServiceUtility.getDocumentData(objName, refId, tokenIDfromHeader, refCol, dataFormat));

			BaseLogger.log("3", null, null, "responseData ==> " + responseData);

			List<String> docIds = new ArrayList<>();

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// With DOCTYPE declarations disallowed, any response carrying one makes parse
				// throw SAXException, so the catch below runs and no ids are collected.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				DocumentBuilder builder = factory.newDocumentBuilder();
				InputSource is = new InputSource(new StringReader(responseData));
				Document doc = builder.parse(is);

				// Matches ID elements at any depth in document order; for example, Document_Id="
				// 42 " yields "42", while a missing attribute gives "" and is skipped.
				NodeList idNodes = doc.getElementsByTagName("ID");

				for (int i = 0; i < idNodes.getLength(); i++) {
					Node idNode = idNodes.item(i);
					if (idNode.getNodeType() == Node.ELEMENT_NODE) {
						Element idElement = (Element) idNode;
						String docId = idElement.getAttribute("Document_Id").trim();
						if (!docId.isEmpty()) {
							docIds.add(docId);
						}
					}
				}

				BaseLogger.log("3", null, null, " docID's List  : " + docIds);
			} catch (ParserConfigurationException | SAXException | IOException e) {
				BaseLogger.log("3", null, null, "Error parsing XML response: " + e.getMessage());
				e.printStackTrace();
			}

			// If the XML repeats an id, the same key is written again with the same lookup result.
			for (String docId : docIds) {
				try {
					BaseLogger.log("3", null, null, "DocumentViewerServlet :: docID [" + docId + "]");
					byteArray = getPreviewImageAgainstDocId(docId, userInfo);
					// A one-byte zero placeholder encodes to "AA==", so ids without an icon still
					// appear in the result.
					String encodedByteArray = Base64.getEncoder().encodeToString(byteArray);

					jsonObject.put(docId, encodedByteArray);

				} catch (Exception ex) {

					BaseLogger.log("3", null, null,
							"Exception in DocumentViewerServlet :: handleDocument() : " + ex);
					ex.printStackTrace();
				}
			}

		} catch (Exception e) {
			BaseLogger.log("3", null, null, "Exception :: " + e);
			e.printStackTrace();
		}

		BaseLogger.log("3", null, null, "jsonObject with docID and encoded byte array0:: [" + jsonObject + "]");

		BaseLogger.log("3", null, null, "byteArray  of:: [" + byteArray + "]");

		return jsonObject;

	}

	/**
	 * A blank id gets a single zero byte without any database access, and a null result from
	 * getVideoFrame is replaced the same way.
	 */
	private byte[] getPreviewImageAgainstDocId(String docId, UserInfoBean userInfo) {

		BaseLogger.log("3", null, null, "getPreviewImageAgainstDocId Service Called");

		byte[] byteArray = null;

		try {

			BaseLogger.log("3", null, null,
					"DocumentViewerServlet :: handleDocument() : GET_VIDEO_FRAME : docID [" + docId + "]");

			if (docId == null || "".equals(docId.trim())) {
				byteArray = new byte[1];
			} else {
				byteArray = getVideoFrame(docId, userInfo);
				byteArray = (byteArray == null) ? new byte[1] : byteArray;
			}
		} catch (Exception ex) {

			BaseLogger.log("3", null, null, "Exception in DocumentViewerServlet :: handleDocument() : " + ex);
			ex.printStackTrace();
		}

		BaseLogger.log("3", null, null, " getPreviewImageAgainstDocId byteArray:: " + byteArray);
		return byteArray;
	}

	/**
	 * Reads ICON from the first DOC_CONTENTS row matching the id; if there is no row, the blob is
	 * null or an exception occurs, the initial one-byte array is returned.
	 */
	private byte[] getVideoFrame(String docId, UserInfoBean userInfo) {

		BaseLogger.log("3", null, null, "getVideoFrame() Called");

		Connection conn = null;

		PreparedStatement st = null;

		ResultSet rs = null;

		InputStream inputStream = null;

		byte[] iconByteArray = new byte[1];

		BaseLogger.log("3", null, null, " getVideoFrame method call: ");

		try {

			String sql = "SELECT ICON FROM DOC_CONTENTS WHERE DOC_ID = ?";

			BaseLogger.log("3", userInfo, null, "DocumentViewerServlet :: getVideoFrame() : sql [" + sql + "]");

			// The transaction database name from the token is the key ConnDriver uses to open the
			// connection.
			String path = userInfo.getTransDB();

			ConnDriver db = new ConnDriver();

			conn = db.getConnectDB(path);

			st = conn.prepareStatement(sql);

			st.setString(1, docId);

			rs = st.executeQuery();

			if (rs.next()) {

				inputStream = rs.getBinaryStream(1);

				if (inputStream != null) {

					ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

					int value = 0;

					// Copies the blob one byte at a time until read returns -1 at end of stream.
					while ((value = inputStream.read()) != -1) {

						byteArrayOutputStream.write(value);
					}

					iconByteArray = byteArrayOutputStream.toByteArray();

				}

			}

		} catch (Exception ex) {

			BaseLogger.log("3", userInfo, null, "Exception in DocumentViewerServlet :: getVideoFrame() : " + ex);

		} finally {
			try {

				// Close failures are swallowed so that the bytes already read are still returned.
				if (conn != null)
					conn.close();
				if (st != null)
					st.close();
				if (rs != null)
					rs.close();

			} catch (Exception ce) {
			}
		}

		BaseLogger.log("3", userInfo, null, "getVideoFrame iconByteArray : " + iconByteArray);

		return iconByteArray;
	}

}
