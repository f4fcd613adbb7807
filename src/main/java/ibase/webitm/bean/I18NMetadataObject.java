package ibase.webitm.bean;

/**
 * One group box, text or column object of a form's metadata: its position, size and edit style.
 */
public class I18NMetadataObject {
	private String metaType = "";
	private String name = "";
	private String text = "";
	private String dataType = "";
	private String pophelpInfo = "";
	private String alignment = "";
	private String visible = "";
	private String fontFace = "";
	private String fontHeight = "";
	private String border = "";
	private String tabIndex = "";
	private String editStyle = "";
	private String mask = "";
	private String caseString = "";
	private String required = "";
	private String autoScroll = "";
	private String protect = "";
	private String format = "";
	private int xCord = 0;
	private int yCord = 0;
	private int width = 0;
	private int height = 0;
	private int limit = 0;

	public String getMetaType() {
		return metaType;
	}

	public void setMetaType(String metaType) {
		this.metaType = metaType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public void setPophelpInfo(String pophelpInfo) {
		this.pophelpInfo = pophelpInfo;
	}

	public String getAlignment() {
		return alignment;
	}

	public void setAlignment(String alignment) {
		this.alignment = alignment;
	}

	public String getVisible() {
		return visible;
	}

	public void setVisible(String visible) {
		this.visible = visible;
	}

	public void setFontFace(String fontFace) {
		this.fontFace = fontFace;
	}

	public void setFontHeight(String fontHeight) {
		this.fontHeight = fontHeight;
	}

	public void setBorder(String border) {
		this.border = border;
	}

	public String getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(String tabIndex) {
		this.tabIndex = tabIndex;
	}

	public String getEditStyle() {
		return editStyle;
	}

	public void setEditStyle(String editStyle) {
		this.editStyle = editStyle;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public String getCase() {
		return caseString;
	}

	public void setCase(String caseString) {
		this.caseString = caseString;
	}

	public String getRequired() {
		return required;
	}

	public void setRequired(String required) {
		this.required = required;
	}

	public String getAutoScroll() {
		return autoScroll;
	}

	public void setAutoScroll(String autoScroll) {
		this.autoScroll = autoScroll;
	}

	public String getProtect() {
		return protect;
	}

	public void setProtect(String protect) {
		this.protect = protect;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public int getIntXCord() {
		return xCord;
	}

	public void setXCord(int xCord) {
		this.xCord = xCord;
	}

	public int getIntYCord() {
		return yCord;
	}

	public void setYCord(int yCord) {
		this.yCord = yCord;
	}

	public String getWidth() {
		return String.valueOf(width);
	}

	public int getIntWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String toString() {
		return "I18NMetadataObject[" + metaType + " name=" + name + ", text=" + text + ", x=" + xCord + ", y=" + yCord
				+ ", width=" + width + ", dataType=" + dataType + ", editStyle=" + editStyle + ", pophelp=" + pophelpInfo + "]";
	}
}
