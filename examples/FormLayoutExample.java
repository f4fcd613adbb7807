import ibase.system.config.ConnDriver;
import ibase.utility.CommonConstants;
import ibase.utility.UserInfoBean;
import ibase.webitm.angular.GenerateHTMLFormLayout;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;

/**
 * Generates the Angular component (HTML and CSS) of the one-form object "form_layout_example"
 * from examples/form_layout_example.xml. Run from the project folder:
 *   mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
 *   java -cp "target/classes:$(cat target/cp.txt)" examples/FormLayoutExample.java
 */
public class FormLayoutExample {
	public static void main(String[] args) throws Exception {
		String objName = "form_layout_example";
		// The metadata goes where the form is looked for: <APPLICATION_CONTEXT>/metadata/<FORM_NAME>.xml
		Path metadataDir = Path.of(CommonConstants.APPLICATION_CONTEXT, "metadata");
		Files.createDirectories(metadataDir);
		Files.copy(Path.of("examples", objName + ".xml"), metadataDir.resolve(objName + ".xml"), StandardCopyOption.REPLACE_EXISTING);

		UserInfoBean userInfo = new UserInfoBean();
		userInfo.setLoginCode("DEMO");
		userInfo.setTransDB("APPDB");
		try (Connection conn = new ConnDriver().getConnectDB(userInfo.getTransDB());
				PreparedStatement pstmt = conn.prepareStatement("INSERT INTO OBJ_FORMS (OBJ_NAME, FORM_NO, TITLE, FORM_NAME) VALUES (?, ?, ?, ?)")) {
			pstmt.setString(1, objName);
			pstmt.setString(2, "1");
			pstmt.setString(3, "Customer");
			pstmt.setString(4, objName);
			pstmt.executeUpdate();
		}

		GenerateHTMLFormLayout layout = new GenerateHTMLFormLayout(userInfo);
		layout.setLocaleLabels(objName, "1", "1", new HashMap<String, String>(), userInfo);
		HashMap<String, Object> paramMap = new HashMap<String, Object>();
		paramMap.put("KEY_FLAG", "M");
		String html = layout.getHeaderHTML(paramMap, userInfo, "Customer");
		layout.buildHTMLandCSSFile(html, "Customer");

		File components = new File(CommonConstants.APPLICATION_CONTEXT, "angular" + File.separator + "components");
		System.out.println("Header form HTML: " + html.length() + " characters");
		System.out.println("Written: " + new File(components, objName + ".component.html").getAbsolutePath());
		System.out.println("Written: " + new File(components, objName + ".component.css").getAbsolutePath());
	}
}
