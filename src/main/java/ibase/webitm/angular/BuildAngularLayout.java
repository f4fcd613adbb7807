package ibase.webitm.angular;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class BuildAngularLayout {

	/**
	 * Writes the data to angular/components/fileName under the application context, or under
	 * ../webapps/ibase when no context is set, creating the folders as needed. A failed write is
	 * thrown to the caller.
	 */
	public void writeFile(String fileName, String data) throws IOException {
		String componentPath = "";
		if(CommonConstants.APPLICATION_CONTEXT != null) {
			componentPath = CommonConstants.APPLICATION_CONTEXT;
		}else {
			componentPath = ".." + File.separator + "webapps" + File.separator + "ibase";
		}
		componentPath += File.separator + "angular" + File.separator + "components";
		File componentDir = new File(componentPath);
		componentDir.mkdirs();
		try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(componentDir, fileName)), CommonConstants.ENCODING)) {
			writer.write(data);
			BaseLogger.log("3", null, null, "BuildAngularLayout.writeFile written :[" + componentPath + File.separator + fileName + "]");
		}
	}
}
