/*
 * Runs InvoiceReader over small text and PDF invoices and checks the parsed JSON, the status
 * letter and the per-stage trail for each processing chain that DOC_TYPE_PROC names. The one-time
 * setup starts the local server through TestSupport.startStandIn and fills API_CONFIG, ITEM,
 * CUSTOMER and PROD_IDENT_ALIAS. Each test registers its own document type and uses its own
 * enterprise code, so the rows counted in API_CALL_LOG and AI_API_LOG belong to that test alone.
 */
package ibase.webitm.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.system.config.ConnDriver;
import ibase.utility.UserInfoBean;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class InvoiceReaderTest {
	/**
	 * TEMPLATE is a block of "key: value" lines closed by a blank line; LINES is CSV whose header
	 * names the line fields, with no packing on two rows and a third item that has no match in
	 * ITEM.
	 */
	static final String TEMPLATE = "ent_code: C001\nent_type: C\nent_name: Chemist One\n\n";
	static final String LINES = "extract_descr,packing,quantity\nParacetamol 500mg Tablet,10x10,5\n"
			+ "Amoxycillin caps 250mg,,3\nGarden hose fitting,,1\n";
	@TempDir
	File tempDir;
	InvoiceReader reader;

	@BeforeAll
	static void setUp() throws Exception {
		TestSupport.startStandIn();
		// MERGE keyed on API_NAME lets the setup run again; each row holds the key, scope and URL
		// of one API.
		TestSupport.sql("MERGE INTO API_CONFIG KEY (API_NAME) VALUES ('OCR-AI-UC', 'ocr-key', 'ocr-scope', NULL), "
				+ "('OCR-AI-AIL-IC', 'ocr-key', '', NULL), ('PineCone', 'pc-key', '', NULL), ('VectorLookup', '', '', 'vectorLookup'), "
				+ "('WitAI', 'wit-key', '', 'http://localhost:8085/wit'), ('RasaAI', '', '', 'http://localhost:8085/rasa')");
		TestSupport.sql("MERGE INTO ITEM KEY (ITEM_CODE) VALUES ('ITM001', 'Paracetamol 500mg Tablet', 'STR'), "
				+ "('ITM002', 'Amoxicillin 250mg Capsule', 'BOX'), ('ITM003', 'Cough Syrup 100ml', 'BTL')");
		TestSupport.sql("MERGE INTO CUSTOMER KEY (CUST_CODE) VALUES ('C001', 'RETAIL')");
		// The second value limits the "one bottle" alias to lines whose first physical attribute
		// is Syrup, and the vector lookup test depends on this.
		TestSupport.sql("MERGE INTO PROD_IDENT_ALIAS KEY (ATTRIB_NAME, ALIAS) VALUES ('packing', '', 'ten by ten', '10x10'), "
				+ "('packing', 'Syrup', 'one bottle', '1x100ml')");
	}

	/**
	 * Replaces the DOC_TYPE_PROC row of one document type and entity type, so each call fully
	 * defines the chain for that pair.
	 */
	static void docType(String docType, String entType, String entCode, String fileType, String procMtd) throws Exception {
		TestSupport.sql("DELETE FROM DOC_TYPE_PROC WHERE DOC_TYPE = ? AND ENT_TYPE = ?", docType, entType);
		TestSupport.sql("INSERT INTO DOC_TYPE_PROC (DOC_TYPE, ENT_TYPE, ENT_CODE, FILE_TYPE, PROC_MTD) VALUES (?, ?, ?, ?, ?)",
				docType, entType, entCode, fileType, procMtd);
	}

	/**
	 * Writes the content to invoice.txt, registers the chain for docType with blank entity fields,
	 * and reads it with template TMPL; the reader field keeps the instance for later assertions.
	 */
	String read(UserInfoBean user, String docType, String procMtd, String content, boolean itemCodeRequired) throws Exception {
		docType(docType, "", "", "TXT", procMtd);
		File invoice = new File(tempDir, "invoice.txt");
		Files.writeString(invoice.toPath(), content);
		reader = new InvoiceReader(invoice);
		return reader.readInvoice(user, "TMPL", itemCodeRequired, docType, "", "", "PORDER");
	}

	/**
	 * Returns the first column of the first row, which suits COUNT(*) queries because they always
	 * return one row.
	 */
	static int count(String sql) throws Exception {
		try (Connection conn = new ConnDriver().getConnectDB("APPDB"); ResultSet rs = conn.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	@Test
	void readsTemplateAndLinesThroughEveryStage() throws Exception {
		// This row for entity type C and code C001 matches the template's entity and names the
		// same chain, so the read keeps OCR-AI-UC.
		docType("DT_FULL", "C", "C001", "TXT", "OCR-AI-UC");
		JSONObject data = new JSONObject(read(TestSupport.user("E_FULL"), "DT_FULL", "OCR-AI-UC", TEMPLATE + LINES, true));
		assertEquals("C", reader.getProcStatus());
		assertEquals("Amoxycillin caps 250mg", data.getJSONArray("lines").getJSONObject(1).getString("extract_descr"));
		assertEquals(3, data.getJSONArray("lines").length());
		assertEquals("C001", data.getString("ent_code"));
		JSONObject trail = new JSONObject(reader.getDocProcTrailData());
		for (String stage : new String[] { "OCR", "AI", "UC" }) {
			assertEquals("C", trail.getJSONObject(stage).getString("STATUS"), stage);
		}
		assertTrue(trail.getJSONObject("AI").getString("REQUEST_PARAM").contains("\"IS_OCR_EXIST\":\"true\""));
		assertEquals("RETAIL", new JSONObject(reader.getOverViewData()).getString("order_type"));
		assertTrue(reader.getOcrData().startsWith("ent_code: C001"));
		// Exactly one call logged with STATUS 1 and the configured scope; the enterprise code
		// keeps other tests' calls out of the count.
		assertEquals(1, count("SELECT COUNT(*) FROM API_CALL_LOG WHERE ENTERPRISE = 'E_FULL' AND API_NAME = 'OCR-AI-UC' AND API_SCOPE = 'ocr-scope' AND STATUS = '1'"));
		assertEquals(1, count("SELECT COUNT(*) FROM AI_API_LOG WHERE ENTERPRISE = 'E_FULL' AND NO_OF_PAGES = 1"));
	}

	@Test
	void returnsTheExtractorResultWithoutAnAIStage() throws Exception {
		// A chain of OCR alone returns the raw extracted text under EXTRACT_LAYOUT_DATA instead of
		// parsed lines.
		JSONObject data = new JSONObject(read(TestSupport.user("E_PLAIN"), "DT_PLAIN", "OCR", LINES, true));
		assertEquals(LINES, data.getString("EXTRACT_LAYOUT_DATA"));
		assertEquals("C", reader.getProcStatus());
	}

	@Test
	void restartsForTheTemplateEntityWithAnotherChain() throws Exception {
		// The entity row for C001 names chain OCR while the read asks for OCR-AI-UC, so the reader
		// switches to OCR: it returns no lines, puts the raw text under OCR_DATA, and reports
		// proc_mtd OCR in the overview.
		docType("DT_OTHER", "C", "C001", "TXT", "OCR");
		JSONObject data = new JSONObject(read(TestSupport.user("E_OTHER"), "DT_OTHER", "OCR-AI-UC", TEMPLATE + LINES, true));
		assertFalse(data.has("lines"));
		assertEquals(TEMPLATE + LINES, data.getString("OCR_DATA"));
		JSONObject overview = new JSONObject(reader.getOverViewData());
		assertEquals("OCR", overview.getString("proc_mtd"));
		assertEquals("C001", overview.getString("ent_code"));
	}

	@Test
	void returnsOnlyTheEntityWhenMandatoryDataIsMissing() throws Exception {
		// The CSV has a header but no rows, so only ent_code and ent_name come back, without
		// ent_type, and the status is I.
		String result = read(TestSupport.user("E_MAND"), "DT_MAND", "OCR-AI-UC", TEMPLATE + "extract_descr,packing\n", true);
		assertTrue(new JSONObject(result).similar(new JSONObject().put("ent_code", "C001").put("ent_name", "Chemist One")));
		assertEquals("I", reader.getProcStatus());
	}

	@Test
	void failsOnBlankTextUnreadableCsvAndMissingFile() throws Exception {
		UserInfoBean user = TestSupport.user("E_ERR");
		// Text made only of whitespace fails at the OCR stage, and the returned text mentions "no
		// text".
		assertTrue(read(user, "DT_ERR", "OCR-AI-UC", " \n", true).contains("no text"));
		assertEquals("E", reader.getProcStatus());
		assertEquals("E", new JSONObject(reader.getDocProcTrailData()).getJSONObject("OCR").getString("STATUS"));

		// A row with one more value than the header makes the UC stage fail with an error that
		// contains INVEXTRACT.
		read(user, "DT_ERR", "OCR-AI-UC", "extract_descr,packing\nPara,10x10,5,extra\n", true);
		assertEquals("E", reader.getProcStatus());
		assertTrue(new JSONObject(reader.getDocProcTrailData()).getJSONObject("UC").getString("ERROR").contains("INVEXTRACT"));

		// The short readInvoice overload returns "" for a file that does not exist.
		assertEquals("", new InvoiceReader(new File(tempDir, "none.txt")).readInvoice(user, "TMPL"));
	}

	@Test
	void refusesTheReadOnceTheRequestLimitIsReached() throws Exception {
		UserInfoBean user = TestSupport.user("E_LIMIT");
		// This enterprise's limit is set to 1, so the first read uses the only page allowed and
		// the second read is refused at the AI stage.
		TestSupport.sql("MERGE INTO ENTERPRISE KEY (ENTERPRISE) VALUES ('E_LIMIT', 1)");
		read(user, "DT_LIMIT", "OCR-AI-UC", LINES, true);
		assertEquals("C", reader.getProcStatus());
		read(user, "DT_LIMIT", "OCR-AI-UC", LINES, true);
		assertEquals("E", reader.getProcStatus());
		assertTrue(new JSONObject(reader.getDocProcTrailData()).getJSONObject("AI").getString("ERROR")
				.startsWith("The enterprise has used all the pages"));
		// Only the first read adds an AI_API_LOG row, and exactly one call is logged with STATUS
		// 0.
		assertEquals(1, count("SELECT COUNT(*) FROM AI_API_LOG WHERE ENTERPRISE = 'E_LIMIT'"));
		assertEquals(1, count("SELECT COUNT(*) FROM API_CALL_LOG WHERE ENTERPRISE = 'E_LIMIT' AND STATUS = '0'"));
	}

	@Test
	void logsThePageCountOfAPdf() throws Exception {
		File pdf = new File(tempDir, "invoice.pdf");
		try (PDDocument document = new PDDocument()) {
			document.addPage(new PDPage());
			document.addPage(new PDPage());
			document.save(pdf);
		}
		// The result of the PDF read is not asserted; only its AI_API_LOG row with NO_OF_PAGES 2
		// is checked.
		docType("DT_PDF", "", "", "PDF", "OCR");
		new InvoiceReader(pdf).readInvoice(TestSupport.user("E_PDF"), "TMPL", true, "DT_PDF", "", "", "PORDER");
		assertEquals(1, count("SELECT COUNT(*) FROM AI_API_LOG WHERE ENTERPRISE = 'E_PDF' AND NO_OF_PAGES = 2"));
	}

	@ParameterizedTest
	@ValueSource(strings = { "OCR-AI-AIL-IC", "OCR-AI-ADW-IL-UC", "OCR-AI-ADR-IL-UC" })
	void codesTheLinesTheLookupsCanMatch(String procMtd) throws Exception {
		JSONArray lines = new JSONObject(read(TestSupport.user("E_LOOKUP"), "DT_LOOKUP", procMtd, LINES, true)).getJSONArray("lines");
		assertEquals("C", reader.getProcStatus());
		assertEquals("ITM001", lines.getJSONObject(0).getString("item_code"));
		assertEquals("ITM002", lines.getJSONObject(1).getString("item_code"));
		assertFalse(lines.getJSONObject(2).has("item_code"));
		// Chains that end in IC also fill item_descr and unit from ITEM; the others are checked
		// through the trail entry of their third stage, ADW or ADR.
		if (procMtd.endsWith("IC")) {
			assertEquals("Amoxicillin 250mg Capsule", lines.getJSONObject(1).getString("item_descr"));
			assertEquals("BOX", lines.getJSONObject(1).getString("unit"));
		} else {
			assertEquals("C", new JSONObject(reader.getDocProcTrailData()).getJSONObject(procMtd.split("-")[2]).getString("STATUS"));
		}
	}

	@Test
	void skipsTheItemCodeEnginesWhenNotRequired() throws Exception {
		JSONArray lines = new JSONObject(read(TestSupport.user("E_NOCODE"), "DT_NOCODE", "OCR-AI-ADW-IL-UC", LINES, false))
				.getJSONArray("lines");
		assertFalse(lines.getJSONObject(1).has("item_code"));
		assertEquals("I", reader.getProcStatus());
		assertEquals("", reader.getDocProcTrailData());
	}

	@Test
	void vectorLookupUsesAliasesAndProcVariables() throws Exception {
		// The third line has the "one bottle" packing but attribute Tablet, so the Syrup-only
		// alias does not apply and its text stays as written.
		JSONArray lines = new JSONArray().put(new JSONObject().put("extract_descr", "Paracetamol Tablet").put("packing", "ten by ten"))
				.put(new JSONObject().put("extract_descr", "Cough Syrup").put("packing", "one bottle").put("extract_phy_attrib_1", "Syrup"))
				.put(new JSONObject().put("extract_descr", "Garden hose").put("packing", "one bottle").put("extract_phy_attrib_1", "Tablet"));
		String variables = "{\"Details\":[{\"name\":\"index_name\",\"defaultValue\":\"pharma-items\"}]}";
		// The returned query text starts with "jsonData=" followed by a JSON object, and
		// index_name comes from the defaultValue in the variables.
		String query = new InvoiceReader().pineConeVLookup(lines, "VIL", "ai-key", "", variables, TestSupport.user("E_VEC"));
		JSONObject config = new JSONObject(query.substring("jsonData=".length()));
		assertEquals("pharma-items", config.getString("index_name"));
		// Each query joins the description and the packing with a space, is keyed by the 1-based
		// line number as a string, and has any alias replaced by its code.
		assertEquals("Paracetamol Tablet 10x10", config.getJSONObject("queryJson").getString("1"));
		assertEquals("Cough Syrup 1x100ml", config.getJSONObject("queryJson").getString("2"));
		assertEquals("Garden hose one bottle", config.getJSONObject("queryJson").getString("3"));
		assertEquals("ITM001", lines.getJSONObject(0).getString("vector_item_code"));
		assertEquals("Paracetamol 500mg Tablet", lines.getJSONObject(0).getString("vector_descr"));
		assertEquals("ITM003", lines.getJSONObject(1).getString("vector_item_code"));
		// The results are written back into the lines array passed in, and the garden hose line
		// gets no vector_item_code.
		assertFalse(lines.getJSONObject(2).has("vector_item_code"));
	}
}
