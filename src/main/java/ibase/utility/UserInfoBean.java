package ibase.utility;

/**
 * The logged-in user: login code, enterprise, site code and the transaction database.
 */
public class UserInfoBean {
	private String loginCode = "";
	private String enterprise = "";
	private String siteCode = "";
	private String transDB = "";

	public String getLoginCode() {
		return loginCode;
	}

	public void setLoginCode(String loginCode) {
		this.loginCode = loginCode;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(String enterprise) {
		this.enterprise = enterprise;
	}

	public String getSiteCode() {
		return siteCode;
	}

	public void setSiteCode(String siteCode) {
		this.siteCode = siteCode;
	}

	public String getTransDB() {
		return transDB;
	}

	public void setTransDB(String transDB) {
		this.transDB = transDB;
	}

	public String toString() {
		return "UserInfoBean[loginCode=" + loginCode + ", enterprise=" + enterprise + ", siteCode=" + siteCode
				+ ", transDB=" + transDB + "]";
	}
}
