/*
 * Tests the preview icons returned for the documents linked to a record, using tokens signed with
 * the configured JWT secret or with a different one. The setup gives D1 four bytes of content and
 * D2 no content, links D1 twice to PO1, and links D3 only to PO2.
 */
package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.utility.CommonConstants;

import java.util.Base64;

import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;

class DocumentViewerServiceUtilityTest {

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.sql("MERGE INTO DOC_CONTENTS KEY (DOC_ID) VALUES ('D1', X'89504E47'), ('D2', NULL)");
		TestSupport.sql("DELETE FROM DOC_TRANSACTION_LINK WHERE REF_SER = 'porder'");
		TestSupport.sql("INSERT INTO DOC_TRANSACTION_LINK VALUES ('porder', 'PO1', 'D1'), ('porder', 'PO1', 'D2'), "
				+ "('porder', 'PO1', 'D1'), ('porder', 'PO2', 'D3')");
	}

	static String token(String secret) {
		return JWT.create().withClaim("LOGIN_CODE", "TESTER").withClaim("ENTERPRISE", "E1").withClaim("SITE_CODE", "S01")
				.withClaim("TRANS_DB", "APPDB").sign(Algorithm.HMAC256(secret));
	}

	@Test
	void givesEachLinkedDocumentItsIcon() {
		JSONObject icons = new DocumentViewerServiceUtility().getPreviewImage("porder", "PO1",
				token(CommonConstants.getProperty("JWT_SECRET")));
		// There are two keys, because the repeated D1 link collapses into one JSON key and D3
		// belongs to PO2.
		assertEquals(2, icons.length());
		assertEquals(Base64.getEncoder().encodeToString(new byte[] { (byte) 0x89, 'P', 'N', 'G' }), icons.getString("D1"));
		// D2, whose content is NULL, still gets an entry, with the fixed value "AA==", instead of
		// being left out.
		assertEquals("AA==", icons.getString("D2"));
	}

	@Test
	void givesNothingForABadToken() {
		// A token signed with another secret and a string that is not a token both give an empty
		// object, not an exception.
		assertTrue(new DocumentViewerServiceUtility().getPreviewImage("porder", "PO1", token("another-secret")).isEmpty());
		assertTrue(new DocumentViewerServiceUtility().getPreviewImage("porder", "PO1", "not.a.token").isEmpty());
	}
}
