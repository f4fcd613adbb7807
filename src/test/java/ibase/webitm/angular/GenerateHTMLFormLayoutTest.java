/*
 * Checks the Angular markup that GenerateHTMLFormLayout builds from three OBJ_FORMS rows: form 1
 * of gfl_hdr, form 1 of gfl_det, which is laid out in units, and form 2 of gfl_det. Each test
 * loads a form with setLocaleLabels and then asks for header HTML, detail HTML or the component
 * files, always with the same user and the shared PARAMS map. The unit conversion and the expected
 * header failure run after TestSupport.startStandIn, and the file test writes under the
 * application context's angular folder.
 */
package ibase.webitm.angular;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ibase.TestSupport;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.utility.ITMException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class GenerateHTMLFormLayoutTest {
	static final UserInfoBean USER = TestSupport.user("E01");
	static final HashMap<String, Object> PARAMS = new HashMap<String, Object>();

	@BeforeAll
	static void forms() throws Exception {
		// MERGE keyed on OBJ_NAME and FORM_NO lets the setup run again on a database kept between
		// runs; the third value in each row is FORM_NAME.
		PARAMS.put("KEY_FLAG", "M");
		for (String[] form : new String[][] { { "gfl_hdr", "1", "gfl_hdr" }, { "gfl_det", "1", "gfl_units" }, { "gfl_det", "2", "gfl_det" } }) {
			TestSupport.sql("MERGE INTO OBJ_FORMS (OBJ_NAME, FORM_NO, FORM_NAME) KEY (OBJ_NAME, FORM_NO) VALUES (?, ?, ?)", (Object[]) form);
		}
	}

	/**
	 * Returns the same instance it was given, so a generator call can follow directly.
	 */
	static GenerateHTMLFormLayout load(GenerateHTMLFormLayout layout, String objName, String form) throws Exception {
		layout.setLocaleLabels(objName, form, "1", new HashMap<String, String>(), USER);
		return layout;
	}

	static String header(String objName, String form) throws Exception {
		return load(new GenerateHTMLFormLayout(USER), objName, form).getHeaderHTML(PARAMS, USER, "Head");
	}

	/**
	 * Each part is searched from where the previous one was found, so the parts must appear in the
	 * given order, and an indexOf result of -1 fails the assertion; because the search starts at
	 * the earlier match rather than after it, two parts may overlap.
	 */
	static void assertInOrder(String html, String... parts) {
		int at = 0;
		for (String part : parts) {
			at = html.indexOf(part, at);
			assertTrue(at >= 0, "missing, or out of order: " + part);
		}
	}

	// Also checks that each instance keeps its own form while another is loaded, and that a column
	// before any group box is an error.
	@Test
	void headerFormHasGroupBoxesWithTheirFields() throws Exception {
		GenerateHTMLFormLayout hdr = load(new GenerateHTMLFormLayout(USER), "gfl_hdr", "1");
		// Loading another form on a second instance must not change what hdr generates.
		load(new GenerateHTMLFormLayout(USER), "gfl_det", "2");
		assertInOrder(hdr.getHeaderHTML(PARAMS, USER, "Head"), "id=\"Main\"", "<bb-textbox ", "placeholder=\"Customer:\"", "id=\"Detail1.1.cust\"",
				"<mat-select id=\"Detail1.1.stat\"", "<mat-option value=\"A\">Active</mat-option>", "<mat-option value=\"I\">Inactive</mat-option>",
				"openPopHelp('stat',allformValues['stat'], 1,null,'Status:')", "[matDatepicker]=\"ord_date\"", "placeholder=\"Order date:\"",
				"openPopHelp('ord_date'", "id=\"Notes\"", "<bb-textarea ", "id=\"Detail1.1.remarks\"");
		// The server is started before the expected failure, so the ITMException cannot come from
		// the server being down.
		TestSupport.startStandIn();
		assertThrows(ITMException.class, () -> header("gfl_det", "1"));
	}

	// Also checks that labels in a row above the columns reach every column, a label without
	// ":" is shown whole, a date column stays a text input, and a column with a date format gets a
	// datepicker.
	@Test
	void detailTableHasOneHeaderAndOneBodyCellPerColumn() throws Exception {
		String html = load(new GenerateHTMLFormLayout(USER), "gfl_det", "2").getDetailHTML(PARAMS, USER, "Lines");
		List<String> labels = new ArrayList<String>();
		// Captures the text of each header cell; the pattern needs a space after "th", so a bare
		// <th> is not counted.
		Matcher th = Pattern.compile("<th [^>]*>([^<]*)</th>").matcher(html);
		while (th.find()) {
			labels.add(th.group(1));
		}
		assertEquals(List.of("#", "Qty", "Date", "Unit", "Due"), labels);
		// split returns one more piece than there are "<td " matches, so subtracting 1 gives 5
		// body cells, one per header label.
		assertEquals(5, html.split("<td ").length - 1);
		assertInOrder(html, "</thead>", "openPopHelp('qty'", "openPopHelp('inv_date'", "<option value=\"EA\">Each</option>", "openPopHelp('uom'",
				"openPopHelp('due'");
		// The whitespace, a newline and then a tab before id, must match the generated text
		// exactly.
		assertTrue(html.contains("<input type=\"text\" class=\"tableDetailRow\" \n\t id=\"Detail2.{{detail.domID}}.inv_date\""));
		assertInOrder(html, "[matDatepicker]=\"due\"", "(dateChange)=\"callLocalItemChange('due', detail.due, 2,", "openPopHelp('due'");
	}

	@Test
	void datePickerReportsItsOwnForm() throws Exception {
		assertTrue(header("gfl_det", "2").contains("(dateChange)=\"callLocalItemChange('due', allformValues['due'], 2)\""));
	}

	@Test
	void buildWritesHtmlAndCssFiles() throws Exception {
		Path angular = Path.of(CommonConstants.APPLICATION_CONTEXT, "angular");
		Path html = angular.resolve("components/gfl_hdr.component.html"), css = angular.resolve("components/gfl_hdr.component.css");
		// Deleting both outputs first ensures that the reads below see files written by this call
		// and not by an earlier run.
		Files.deleteIfExists(html);
		Files.deleteIfExists(css);
		load(new GenerateHTMLFormLayout(USER), "gfl_hdr", "1").buildHTMLandCSSFile("<p>fields</p>", "Orders");
		assertInOrder(Files.readString(html), "sl-formTitle\">Orders</div>", "<p>fields</p>", "<bb-open-pophelp");
		assertEquals(Files.readString(angular.resolve("component-templates/component.css")), Files.readString(css));
		// A directory at the target path makes writing the HTML file fail, and that failure must
		// surface as ITMException.
		Path blocked = Files.createDirectories(angular.resolve("components/gfl_det.component.html"));
		GenerateHTMLFormLayout det = load(new GenerateHTMLFormLayout(USER), "gfl_det", "2");
		assertThrows(ITMException.class, () -> det.buildHTMLandCSSFile("<p>fields</p>", "Lines"));
		Files.delete(blocked);
	}

	// A form in units is converted through the pixel service; the next form, in pixels, is not.
	@Test
	void unitsAreConvertedOnlyForTheFormInUnits() throws Exception {
		TestSupport.startStandIn();
		// Reusing one instance checks that the first form's units do not carry over into the
		// second form.
		GenerateHTMLFormLayout layout = new GenerateHTMLFormLayout(USER);
		String units = load(layout, "gfl_det", "1").getDetailHTML(PARAMS, USER, "Units");
		// WIDTH 100 -> (7*100*96+1536)/3072 = 22; b's Y 20 -> (20*96+192)/384 = 5 joins a's row 0,
		// where b (X 0) comes before a (X 500 -> 109); in pixels a's row would come first.
		assertTrue(units.contains("min-width:22px;"));
		assertInOrder(units, "openPopHelp('b'", "openPopHelp('a'");
		assertTrue(load(layout, "gfl_det", "2").getDetailHTML(PARAMS, USER, "Lines").contains("min-width:90px;"));
	}
}
