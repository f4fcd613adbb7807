package ibase.utility;

/**
 * Writes log messages to standard error. A message is printed when its level ("0" errors ... "3"
 * detail) is at most the LOG_LEVEL setting.
 */
public class BaseLogger {

	public static void log(String level, UserInfoBean userInfo, String source, String message) {
		try {
			if (Integer.parseInt(level.trim()) <= CommonConstants.getIntProperty("LOG_LEVEL")) {
				StringBuffer logLine = new StringBuffer();
				logLine.append("[").append(level).append("]");
				if (userInfo != null) {
					logLine.append(" [").append(userInfo.getLoginCode()).append("]");
				}
				if (source != null) {
					logLine.append(" ").append(source).append(":");
				}
				logLine.append(" ").append(message);
				System.err.println(logLine.toString());
			}
		} catch (Exception e) {
			System.err.println("[" + level + "] " + message);
		}
	}
}
