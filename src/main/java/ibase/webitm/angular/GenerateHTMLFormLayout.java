/*
 * Turns a form's XML layout metadata into Angular component markup. setLocaleLabels loads the
 * metadata for one object, page context and form number, from the shared cache when one is
 * available or else from disk, and parses it into doc. getHeaderHTML and getDetailHTML then run
 * setProperties, which records each table column's key flag and normalised data type and creates
 * an empty option map, and parseMetadataObjects, which places group boxes, labels and columns into
 * a grid of rows keyed by Y and cells keyed by X. The header path walks that grid to build
 * collapsible group-box panels of widgets bound to allformValues, while the detail path fills a
 * table's header row and repeated body row in the same walk. buildHTMLandCSSFile wraps the
 * produced markup in a page shell and writes the component's HTML and CSS files, and since all
 * steps share instance fields such as doc, objName, objContext and the lookup maps,
 * setLocaleLabels has to run on the same instance before either HTML builder.
 */
package ibase.webitm.angular;

import ibase.utility.BaseLogger;
import ibase.utility.CommonConstants;
import ibase.utility.E12GenericUtility;
import ibase.utility.UserInfoBean;
import ibase.webitm.bean.I18NMetadataObject;
import ibase.webitm.ejb.DBAccessEJB;
import ibase.webitm.ejb.InfinispanLocal;
import ibase.webitm.utility.ITMException;
import ibase.webitm.utility.PopUpHandler;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.MissingResourceException;
import java.util.Set;
import java.util.TreeMap;

import javax.naming.InitialContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.client.Call;
import org.apache.axis.client.Service;
import org.apache.axis.encoding.XMLType;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Inherits writeFile from BuildAngularLayout, which buildHTMLandCSSFile uses for its output; an
 * instance holds the state of the form it was last set up for through setLocaleLabels.
 */
public class GenerateHTMLFormLayout extends BuildAngularLayout {
	/**
	 * In this class the field feeds only log calls; the second constructor replaces it with the
	 * caller's bean, and getHeaderHTML, getDetailHTML and gbDetailFormLayout take their own bean
	 * as a parameter that shadows it.
	 */
	UserInfoBean userInfo = new UserInfoBean();
	// Rows keyed by Y co-ordinate, each row holding its elements keyed by X co-ordinate.
	TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>> yCoOrdinateMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();
	/**
	 * Column name to normalised data type ("String", "number", or a lower-cased date type),
	 * rebuilt by setProperties; parseMetaObjectNode copies it onto each metadata object, and the
	 * widget builders use it to pick numeric inputs and right-aligned headers.
	 */
	HashMap<String, Object> dataTypeMap = new HashMap<String, Object>();
	/**
	 * Column name to the string "true" or "false", depending on whether the column's metadata has
	 * a non-empty key element; it is read through Boolean.valueOf, so a column missing from the
	 * map counts as not a key.
	 */
	HashMap<String, Object> primarykeyMap = new HashMap<String, Object>();
	/**
	 * Form number set by setLocaleLabels: "1" renders a single record bound to
	 * allformValues['col'], any other value renders table rows bound to detail.col inside an
	 * *ngFor, and "2" also gets a leading line number column.
	 */
	public String objContext = "1";
	public String pageContext = "1";
	public String objName = "";
	/**
	 * Taken from the KEY_FLAG entry of the request parameters; in getColElement a key column on
	 * form "1" stays editable only when this equals "M" in any case and the object is not taxtran.
	 */
	String keyFlag = "";
	/**
	 * When this is "Y", tab indexes other than 0 and 32766 are shifted up by 10 in both column
	 * builders; with its initial empty value no shift happens.
	 */
	String scanFlag = "";
	/**
	 * Parsed metadata document produced by setLocaleLabels and read by setProperties,
	 * getOptionString and parseMetadataObjects, each of which dereferences it without a null
	 * check.
	 */
	org.w3c.dom.Document doc = null;
	/**
	 * When set, parseMetaObjectNode sends X, Y and WIDTH values through callWebservice to convert
	 * them before parsing them as integers.
	 */
	boolean isUnits = false;
	/**
	 * Shared cache handle looked up once in the static block when caching is enabled; it stays
	 * null if caching is off or the lookup fails, and then setLocaleLabels reads metadata straight
	 * from disk.
	 */
	static InfinispanLocal infinispanLocalObj = null;
	static Hashtable jndiProperties = null;
	static InitialContext ctx = null;

	public GenerateHTMLFormLayout() {
		super();
	}
	public GenerateHTMLFormLayout(UserInfoBean userInfo) {
		super();
		this.userInfo =userInfo;
	}
	/**
	 * Generate Complete HTML and CSS file 
	 * @param htmlData
	 */
	 public void buildHTMLandCSSFile(String htmlData, String formTitle) throws ITMException {
		  // Assembled in a fixed order: the page shell prefix, the caller's form markup, the shell
		  // suffix with the pop-help component, and finally the ng-template blocks, which sit
		  // after the outer container at the top level of the template.
		  StringBuffer HTML = new StringBuffer();
		
		try {
			// Opens the outer simple-layout-ctr div and, after the self-contained header bar, the
			// mainContentDiv and formContentDiv that will hold htmlData; htmlSuffix closes these
			// in reverse. The header bar is hidden when transMode is 'I', shows "Adding New" for
			// editFlag 'A' and the key values for 'E' or 'V', and its Save button does nothing in
			// view mode. formTitle is inserted as raw markup.
			String htmlPrefix ="<div id=\"simple-layout-ctr_" +objName+"\" class=\"simple-layout-ctr\">\n" 
					+"<div *ngIf=\"showHeaderForm && transMode != 'I'\" id=\""+ objName +"_simple_headerDiv\" class=\"sl-visualHeaderDiv\">\r\n" + 
					"\t\t<div id=\""+ objName +"_simple_headerPnl\" class=\"sl-headerPanel\">\r\n" + 
					"\t\t\t<div class=\"sl-headerInnerPnl\">\r\n" + 
					"\t\t\t\t<div class=\"sl-headerContentLeft\">\r\n" + 
					"\t\t\t\t\t<div class=\"sl-iconContainer\">\r\n" + 
					"\t\t\t\t\t\t<img [src]=\"objHeaderImg\" style=\"height:24px; width: 24px;\"\r\n" + 
					"\t\t\t\t\t\t\tonerror=\" this.src= 'data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAYAAAAf8/9hAAAA+0lEQVR42mNgoBT8//8/FohXQ/FiInA+EDMjGwACk4D4wH/iwD8glkQ3AGT7FSIN+A3EUugGgGyfAMQdBPBEIP4ExDLoBgQQGV5MQPwNiBXQDYgh0gBuaHgJkWUAVL0OugBBA0CBBsS+QFwKVd8CxD5gr0AFIggY4ABV9xCIpwDxDSjfC2ZAERDLY8FiQMwClb8HxOFAPBOIk4H4GhBXggxYCMT3gfgRGn4OxHOBWBFqyRwgroOyFwHxZBAD5kReIBZAw4LQUGcG4gwgfgz1dyMQhwLxHVCYEBvysDB4CsSzgfgulO9DrAGSQOwMxLlQjSVQQ2XIyb3ayHwAjTAUhgoXO44AAAAASUVORK5CYII=' \">\r\n" + 
					"\t\t\t\t\t</div>\r\n" + 
					"\t\t\t\t\t<div class=\"sl-formTitleWrap\">\r\n" + 
					"\t\t\t\t\t\t<div class=\"sl-formTitle\">" + formTitle + "</div>\r\n" + 
					"\t\t\t\t\t\t<div *ngIf=\"editFlag == 'A'\" class=\"sl-formSubTitle\">Adding New</div>\r\n" + 
					"\t\t\t\t\t\t<div *ngIf=\"editFlag == 'E' || editFlag == 'V'\" class=\"sl-formSubTitle\">{{pkValues}}</div>\r\n" + 
					"\t\t\t\t\t</div>\r\n" + 
					"\t\t\t\t</div>\r\n" + 
					"\t\t\t\t<div class=\"sl-headerContentRight\">\r\n" + 
					
					"\t\t\t\t\t<div *ngIf=\"transMode != 'I'\" class=\"sl-saveBtn-ctr\">\r\n" + 
					"\t\t\t\t\t\t<div class=\"saveBtn btnShadow\" (click)=\"editFlag == 'V' ? false : save()\" [ngClass]=\"{disableBtn : editFlag == 'V'}\">\r\n" + 
					"\t\t\t\t\t\t\t<img src=\"angplugin/assets/images/Done.svg\" style=\"height: 12px; cursor: pointer;\">\r\n" + 
					"\t\t\t\t\t\t\t<div class=\"doneCursor\">Save</div>\r\n" + 
					"\t\t\t\t\t\t</div>\r\n" + 
					"\t\t\t\t\t</div>\r\n" + 

					"\t\t\t\t</div>\r\n" + 
					"\t\t\t</div>\r\n" + 
					"\t\t</div>\r\n" + 
					"</div>\r\n"
			+"<div *ngIf=\"showHeaderForm\" [ngClass]=\"{enableHeaderAndDetail : pdfSrc}\" class=\"mainContentDiv\">\n"
			+"\t\t<div id=\"formContentDivID\" #resizeElement class=\"formContentDiv\">\n";
			
			// Closes formContentDiv and mainContentDiv, inserts the pop-help component that text
			// fields reference as #popHelp, then closes the outer simple-layout-ctr div.
			String htmlSuffix = "\t\t</div>\n" +
			                    "\t</div>\n"+
		                        addPophelpTemplate()+
			                    "</div>";

			HTML.append(htmlPrefix);
			HTML.append(htmlData);
			HTML.append(htmlSuffix);
			HTML.append(addNgTemplates());

			//objName = object name in xml
			writeFile(objName + ".component.html", HTML.toString());
			String defaultCssPath="";
			// The CSS template is read from <context>/angular/component-templates/component.css,
			// where <context> is CommonConstants.APPLICATION_CONTEXT or, when that is null,
			// ../webapps/ibase relative to the working directory.
			if(CommonConstants.APPLICATION_CONTEXT != null) {
				defaultCssPath = CommonConstants.APPLICATION_CONTEXT;
			}else {
				defaultCssPath = ".."+ File.separator + "webapps" + File.separator + "ibase";
			}
			defaultCssPath += File.separator + "angular" + File.separator + "component-templates";
			String cssTempFileName = "component.css";
			
			BaseLogger.log("3", userInfo, objName, "Component.CSS file generating ......74 :==>" + defaultCssPath);
			
			File cssFile = new File(defaultCssPath, cssTempFileName);
			// Copies the template unchanged apart from line endings, which readLine strips and the
			// loop replaces with "\n"; a missing template throws here after the HTML file has
			// already been written.
			BufferedReader reader = new BufferedReader(new FileReader(cssFile));
           StringBuffer cssDataBuff = new StringBuffer();
           String cssFileData = "";
			while((cssFileData=reader.readLine()) != null) {
				cssDataBuff.append(cssFileData);
				cssDataBuff.append("\n");
			}
			reader.close();
			writeFile(objName + ".component.css", cssDataBuff.toString());

		}catch (Exception e) {
			BaseLogger.log("0", userInfo, objName, "Exception in buildHTMLandCSSFile :[" + e.getMessage() + "]");
			throw new ITMException(e);
		}


	}

	 /**
	  * Return Header HTML from XML file in form of String
	  * @param paramMap
	  * @param userInfo
	  * @throws ITMException
	  */
	 public String getHeaderHTML(HashMap<String, Object> paramMap,UserInfoBean userInfo,String formTitle)  throws ITMException {
			// setProperties must run before parseMetadataObjects because parseMetaObjectNode
			// copies data types from dataTypeMap, and both must run before gbPanelFormLayout
			// because getColElement reads primarykeyMap, dataTypeMap and the optionMap that
			// setProperties creates. Unlike getDetailHTML, this method does not clear
			// txtObjTreeMap first.
			StringBuffer HTML = new StringBuffer();
			BaseLogger.log("2", userInfo, null, "Creating HeaderHTML file for : objName [" + objName
					+ "] pageContext [" + pageContext + "] objContext [" + objContext + "]");
			
			String transDB = "";
			try {
				transDB = userInfo.getTransDB();
				// getColElement calls equalsIgnoreCase on this value for key columns of form "1",
				// so paramMap has to carry KEY_FLAG when such columns exist.
				keyFlag = (String) paramMap.get("KEY_FLAG");
				setProperties();
				parseMetadataObjects(userInfo);
				HTML.append("<div>");
				HTML.append(gbPanelFormLayout());
				
				BaseLogger.log("2", userInfo, null, "Creating HeaderHTML HTML.toString() :[" + HTML.toString() + "]");

				return HTML.toString();
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in getHeaderHTML :[" + e.getMessage() + "]");
				e.printStackTrace();
				throw new ITMException(e);
			}
		}
	 /**
	  * Return Detail HTML from XML file in form of String
	  * @param paramMap
	  * @param userInfo
	  * @throws ITMException
	  */
	 public String getDetailHTML(HashMap<String, Object> paramMap,UserInfoBean userInfo,String formTitle)  throws ITMException {
		 // Produces the detail block for one form: the heading from getDetailHeader followed by
		 // the table from gbDetailFormLayout. The heading opens a div that only the table's final
		 // closing tag ends, so the two are appended together and in this order.
		 StringBuffer detailHTML = new StringBuffer();
		 BaseLogger.log("2", userInfo, null, "Creating HeaderHTML file for : objName [" + objName
				 + "] pageContext [" + pageContext + "] objContext [" + objContext + "]");

		 String transDB = "";
		 try {
			 transDB = userInfo.getTransDB();
			 keyFlag = (String) paramMap.get("KEY_FLAG");
			 // Clearing the label map means a column header can only use a TextObject label from
			 // this form's metadata, picked up while gbDetailFormLayout walks the grid.
			 txtObjTreeMap.clear();
			 colObjTreeMap.clear();
			 setProperties();
			 parseMetadataObjects(userInfo);
			 detailHTML.append(getDetailHeader(formTitle));
			 detailHTML.append(gbDetailFormLayout(userInfo,formTitle));
			 BaseLogger.log("2", userInfo, null, "Creating HeaderHTML HTML.toString() :[" + detailHTML.toString() + "]");

			 return detailHTML.toString();
		 } catch (Exception e) {
			 BaseLogger.log("0", null, null, "Exception in getDetailHTML :[" + e.getMessage() + "]");
			 e.printStackTrace();
			 return detailHTML.toString();
		 }
	 }
	 /**
	  * Three named templates: #expandAndCollapseTemp passes 'C', 'E', 'CO' or 'EX' to
	  * expAndCollOnOptionsClick for collapse, expand, collapse all and expand all; #taxDetails
	  * hosts the tax-details component with its close, pop-help and item-change outputs;
	  * #BBFeedView hosts the feed view of one detail record. Every binding names a member the
	  * generated component class has to provide.
	  */
	 private String addNgTemplates() {
		 return "<ng-template #expandAndCollapseTemp>\n"+
		 		"  <div class=\"slidePopupPanel\" id=\"expColpseOptForExtractTemp\"\n"+
		 		"    style=\"background-color: #fff; width: 160px; cursor: pointer;\">\n"+
		 		"    <span id=\"collapseET\" style=\"display: -webkit-box;\" (click)=\"expAndCollOnOptionsClick('C')\">\n"+
		 		"      <img class=\"actionIcons\" style=\"float: none;\" src=\"/ibase/images/Collapse.svg\"\n"+
		 		"        onerror=\" this.src= 'images/errMenu.png' \">\n"+
		 		"      <div style=\"padding: 4px; margin-top: 7px; margin-bottom: 7px;\">Collapse</div>\n"+
		 		"    </span>\n"+
		 		"    <span id=\"expandET\" style=\"display: -webkit-box;\" (click)=\"expAndCollOnOptionsClick('E')\">\n"+
		 		"      <img class=\"actionIcons\" style=\"float: none;\" src=\"/ibase/images/Expand.svg\"\n"+
		 		"        onerror=\" this.src= 'images/errMenu.png' \">\n"+
		 		"      <div style=\"padding: 4px; margin-top: 7px; margin-bottom: 7px;\">Expand</div>\n"+
		 		"    </span>\n"+
		 		"    <span id=\"collapseAllET\" style=\"display: -webkit-box;\" (click)=\"expAndCollOnOptionsClick('CO')\">\n"+
		 		"      <img class=\"actionIcons\" style=\"float: none;\" src=\"/ibase/images/CollapseV.svg\"\n"+
		 		"        onerror=\" this.src= 'images/errMenu.png' \">\n"+
		 		"      <div style=\"padding: 4px; margin-top: 7px; margin-bottom: 7px;\">Collapse all</div>\n"+
		 		"    </span>\n"+
		 		"    <span id=\"expandAllET\" style=\"display: -webkit-box;\" (click)=\"expAndCollOnOptionsClick('EX')\">\n"+
		 		"      <img class=\"actionIcons\" style=\"float: none;\" src=\"/ibase/images/ExpandV.svg\"\n"+
		 		"        onerror=\" this.src= 'images/errMenu.png' \">\n"+
		 		"      <div style=\"padding: 4px; margin-top: 7px; margin-bottom: 7px;\">Expand all</div>\n"+
		 		"    </span>\n"+
		 		"  </div>\n"+
		 		"</ng-template>\n"+
		 		"<ng-template #taxDetails>\n"+
		 
		 		"   <button class=\"popupcloseForTax\" (click)=\"closeTaxOverlay()\">X</button>\n"+
		 		"  <div  class=\"taxDetailOverlay\">\n"+
		 		"    <tax-details [popHelpFieldList]=\"popHelpFieldList\" [editFlag]=\"editFlag\" [cuurentValidationRow]=\"cuurentValidationRow\"\n"+
		 		"    [allformValues]=\"allformValues\" [taxResponseData]=\"taxResponseData\" [compData]=\"compData\" (closeTax)=\"closeTaxOverlay()\" \n"+
		 		
		 		"     (openPophelpFromTaxSceen)=\"openPophelpFromChildComponent($event)\" (applyTaxScreen)=\"applyTaxScreen()\"  (callItemchangeFormTax)=\"callItemchangeFormTax($event)\" \n"+ 
		 		"     (setSelectedTextfromTax)=\"setSelectedText($event)\" >\n"+
		 		"    </tax-details>\n"+
		 		"  </div> \n"+
		 		"</ng-template>\n"+
		 		"\t<ng-template #BBFeedView>  \n"+
		 		"\t\t<bb-feed-view style=\"background-color: white;\" class =\"bubbleBox-no-grad tnc-bubblebox\"\n"+
		 		"\t\t\t[feedFormData] = \"currentFeedData\" [feedFormNo] = \"currentFormNo\" [feedIndex] = \"currentIndexForDetailForm\" [editFlag]=\"editFlag\"\n"+
		 		"\t\t\t(onOpenPophelp)=\"openPophelpFromChildComponent($event)\"\t\t\t(callItemchangeForFeedView)=\"callItemchangeForFeedView($event)\" (onCloseClick)=\"closeFeedViewOverlay($event)\"\r\n" + 
		 		"\t\t\t[allformValues]=\"allformValues\" [pluginMetadata]=\"pluginMetadata\" [userInfo]=\"userInfo\" [popHelpFieldList] =\"popHelpFieldList\"\n"+
		 		"\t\t\t[objectDetails]=\"objectDetails\" (feedFormDataChanged)=\"onFeedFormDataChanged($event)\"  (focusOnFeedView)=\"focusOnFeedView($event)\"\n"+
		 		"\t\t\t(blurOnFeedView)=\"blurOnFeedView($event)\" (onDelete) = \"onDelete($event)\">\n"+
		 		"\t\t</bb-feed-view> \n"+
		 		"\t</ng-template>";
				 
		}
		/**
		 * Single pop-help instance for the whole page; the bb-textbox and bb-textarea fields reach
		 * it through [popHelpRef]="popHelp". Its parameter data is all form values in transMode
		 * 'I' and the current component data otherwise.
		 */
		private String addPophelpTemplate() {
			return "<div>\n" + 
			"    <bb-open-pophelp #popHelp (itemChangeValues)=\"onItemChangeFromPophelp($event)\"\n" + 
			"      (valueSelected)=\"selectedValueFromPopHelp($event)\" [compData]=\"compData\" [paramData]=\"transMode == 'I' ? allformValues : currentCompData\"\n" + 
			"      [positionObj]=\"positionPopHelp\" [transMode]=\"transMode\"></bb-open-pophelp>\n" + 
			"  </div>";
		}
		/**
		 * Returns an autosuggest element for the given field id, rendered only when that id is in
		 * popHelpFieldList; the id is also written into the template as a quoted string literal,
		 * so it must not contain a single quote.
		 */
		private String addSuggestBox(String id) {
			return " <bb-autosuggest-transaction #bbAutoSuggest *ngIf=\"popHelpFieldList.includes('" + id +"')\"\n" + 
			"\t\t(itemChangeValues)=\"onItemChangeFromSuggestBox($event)\"\n" + 
			"\t\t(onChangeValue)=\"setEmitValue($event)\" [compData]=\"compData\" [paramData]=\"transMode == 'I' ? allformValues : currentCompData\" \n" + 
			"\t\t[id]=\"'" +id+ "'\" [transMode]=\"transMode\"></bb-autosuggest-transaction>\n";
		}
		
	 /**
	  * Builds the header form. Each group box collects the columns that follow it in Y/X order,
	  * and a column must come after a group box, or the lookup on groupBoxTreeMap fails. Any
	  * exception is logged and thrown as an ITMException.
	  */
	 public String gbPanelFormLayout() throws ITMException {
		StringBuffer headerFormLayout= new StringBuffer();
		
		
		BaseLogger.log("3", userInfo,null, "11012023 Inside gbPanelFormLayout");
			try {
				// Counts group boxes seen so far; setGroupBoxPanel shows and expands only box 0,
				// the first in Y/X order, and collapses the rest.
				int grpBoxCtr = 0;
				// Row key of the most recent group box, used to find the groupBoxTreeMap entry
				// that collects the following columns; together with currentGrpBox it carries over
				// from one row to the next.
				int gbYCoOrd=0;
				String currentGrpBox="";
				Iterator<Integer> yCoOrdinateMapIt = yCoOrdinateMap.keySet().iterator();
				while (yCoOrdinateMapIt.hasNext()) {
					Integer yCord = yCoOrdinateMapIt.next();
					TreeMap<Integer, I18NMetadataObject> xCoOrdinateMap = yCoOrdinateMap.get(yCord);
					BaseLogger.log("3", userInfo,null, "yCord..."+ yCord+ "11012023 xCoOrdinateMap["+xCoOrdinateMap+"]");
					
					if (xCoOrdinateMap != null) {
						Iterator<Integer> xCoOrdinateMapIt = xCoOrdinateMap.keySet().iterator();
						while (xCoOrdinateMapIt.hasNext()) {
							Integer xCord = xCoOrdinateMapIt.next();

							I18NMetadataObject xMetadataObj = xCoOrdinateMap.get(xCord);
							
							BaseLogger.log("3", userInfo,null,  "xCord..."+ xCord+ "11012023 xMetadataObj["+xMetadataObj+"]");
							
							// Example: with group boxes on rows 10 and 200 and columns on rows 40
							// and 230, the column on row 40 is added to the entry under 10 and the
							// column on row 230 to the entry under 200.
							if ("Group".equalsIgnoreCase(xMetadataObj.getMetaType()))
							{
								gbYCoOrd=yCord;
								currentGrpBox=xMetadataObj.getText();
								setGroupBoxPanel(grpBoxCtr, xMetadataObj, xCord, yCord);
								grpBoxCtr++;
								continue;
							}
							else if ("Text".equalsIgnoreCase(xMetadataObj.getMetaType()))
							{
								// Labels are only recorded here; getColElement looks up colName +
								// "_t" at the moment its column is reached, so a label reaches its
								// field only when its TextObject comes earlier in Y/X order.
								setTextObjectMap(xMetadataObj);
								continue;
							}
							else if ("Column".equalsIgnoreCase(xMetadataObj.getMetaType()))
							{
								// The column's markup is appended, newline-separated, to the
								// GBDATA string of the current group box's entry, which is then
								// stored back under the same row key.
								String fieldData = getColElement(xMetadataObj, xCord, yCord,currentGrpBox);
								TreeMap<String,String> groupBoxMap = groupBoxTreeMap.get(gbYCoOrd);
								String groupBoxData = E12GenericUtility.checkNull(groupBoxMap.get("GBDATA"));
								groupBoxData=groupBoxData+"\n"+fieldData;
								BaseLogger.log("3", userInfo,null,  "16012023 groupBoxData["+groupBoxData+"]");

								groupBoxMap.put("GBDATA",groupBoxData);
								groupBoxTreeMap.put(gbYCoOrd,groupBoxMap);
							}
						}
					}
				}
				BaseLogger.log("3", userInfo,null,  "16012023 groupBoxTreeMap ["+groupBoxTreeMap+"]");

				// groupBoxTreeMap is a TreeMap, so panels come out in ascending Y order; each
				// panel is its opening markup, its collected fields, and then two closing tags for
				// the content panel and outer box that setGroupBoxPanel left open.
				Set<Integer> groupBoxes=groupBoxTreeMap.keySet();

				for (int groupBox : groupBoxes) {
					TreeMap<String,String> groupBoxMap = groupBoxTreeMap.get(groupBox);
					headerFormLayout.append(groupBoxMap.get("GB-PANEL"));
					headerFormLayout.append(groupBoxMap.get("GBDATA"));
					headerFormLayout.append("\t</div>\n" +
							 "</div>");//close for group box
				}
			} catch (Exception e) {
				BaseLogger.log("0", userInfo, null, "Exception in gbPanelFormLayout :[" + e + "]");
				throw new ITMException(e);
			}
			
			BaseLogger.log("3", userInfo,null,  "16012023 headerFormLayout.toString()["+headerFormLayout.toString()+"]");

	        return headerFormLayout.toString();
		}
	 private String getDetailHeader(String formTitle) {
			// Builds the detail title bar with a more-options button whose menu has no entries;
			// the outer e12GroupBox-2 div is left open and is closed by the last closing tag
			// gbDetailFormLayout emits.
			StringBuffer getDetHeaderBuffeer = new StringBuffer();
			try {
				getDetHeaderBuffeer.append(" <div class=\"e12GroupBox-2\">\n" + 
						" <div class=\"detailHeadingExtract detailHeadingTabExtract detailHeadingExtractFeed\" style=\"display: flex;\">\n" + 
						"        <div style=\"float: left; width: 50%;\">\n" + 
						"          <label class=\"datailHeaderLabelExtract\" style=\"transition: none;\">"+formTitle+"</label>\n" + 
						"        </div>\n" +
						"        <div style=\"width: 100%;\">\n" + 
						"            <div style=\"float: right;\">\n" + 
						"                                \n" + 
						"                <span class=\"showmore-section\" >\n" + 
						"                    <button mat-icon-button class=\"showmore-button\" [matMenuTriggerFor]=\"menu\">\n" + 
						"                        <span class=\"visioniconmore-v icon-more-v\"></span>\n" + 
						"                    </button>\n" + 
						"                </span>\n" + 
						"            </div>  \n" + 
						"        </div>\n" + 
						"        <mat-menu #menu=\"matMenu\" xPosition=\"before\">\n" + 
						"        </mat-menu>\n" + 
						"        \n" +
						"      </div> \n");
				
			} catch (Exception e) {
				BaseLogger.log("0", null, null, "Exception in getDetailHeader ::::::::::[" + e.getMessage() + "]");
				e.printStackTrace();
			}
			return getDetHeaderBuffeer.toString();
		}
		/**
		 * Walks the same grid as the header path but fills two buffers side by side:
		 * detLabelBuffer gets one header cell per column and detValueBuffer one data cell per
		 * column, so headers and cells stay in the same order. The body row repeats over
		 * allformValues['Detail' + objContext], each row's ids use detail.domID, and group boxes
		 * are ignored here.
		 */
		public String gbDetailFormLayout(UserInfoBean userInfo, String formTitle) {
			StringBuffer detailFormLayout = new StringBuffer();
			StringBuffer detLabelBuffer = new StringBuffer();
			StringBuffer detValueBuffer = new StringBuffer();
			detailFormLayout.append(" <div class=\"tableDetailsContainer\" id=\"tableDetails_"+objContext+"\">");
			detailFormLayout.append("<div>\n"+
					  "          <div>\n"+
					  "            <table class=\"extractTable addScrollBar\">");
			
			// Clicking a row passes the detail key, its index and its domID to rowSelected; in
			// view mode the disableRowSelectionOnView class is applied.
			detValueBuffer.append(" <tbody>\n"+
										  "                <tr *ngFor=\"let detail of allformValues['Detail"+objContext+ "']; let i = index;\"\n"
										  + "                  [ngClass]=\"{disableRowSelectionOnView : editFlag == 'V'}\" id=\"selected_Detail"+objContext + "_RowNo_{{detail.domID}}\"\n"
										  + "                  (click)=\"rowSelected('Detail"+objContext+ "', i, detail.domID, false)\" class=\"bckGrndColorForRow\"> \n");

			// Form "2" gets a fixed line_no cell ahead of the metadata columns, kept disabled by
			// the '|| true' in its conditions and matched by the "#" header added below.
			if(objContext.equals("2")) {
				// #, Line No	
   			detValueBuffer.append(" <td class=\"addBorderToFeeds\"> \r\n" + 
   					"\t\t\t\t\t<input type=\"number\" class=\"tableDetailRow tableDesFeeds tableDeSrNo\"\r\n" + 
   					"\t\t\t\t\t\t id=\"tableDetails_"+objContext+".line_no\" \r\n" + 
   					"\t\t\t\t\t\t (focus)=\"setSelectedText('Detail2.'+(detail.domID)+'.line_no')\" (blur)=\"setSelectedText('Detail2.'+(detail.domID)+'.line_no')\" \r\n" + 
   					"\t\t\t\t\t\t   [(ngModel)]=\"detail.line_no\" \r\n" + 
   					"\t\t\t\t\t\t [ngClass]=\"{disableCellData : editFlag == 'V' || true, hideCellData : false}\"\r\n" + 
   					"\t\t\t\t\t\t primaryKey=\"true\"\r\n" +
   					"\t\t\t\t\t(change)=\"callLocalItemChange('line_no', detail.line_no, 4,'any', i)\"> \r\n" + 
   					"\t\t\t\t\t<div *ngIf=\"popHelpFieldList.includes('line_no')\"\r\n" + 
   					"\t\t\t\t\t\t [ngClass]=\"{disablePopHelp : editFlag == 'V' || true}\"\r\n" + 
   					"\t\t\t\t\t\t primaryKey=\"true\"\r\n" +
   					"\t\t\t\t\t\t (click)=\"openPopHelp('line_no',detail.line_no, 4,i,'#')\"\r\n" + 
   					"\t\t\t\t\t\t class=\"wizTransPophelpImg icon-pophelp pophelpTransactionEffect gwtPopUpTxtLabel popHelpIconForExtract\">\r\n" + 
   					"\t\t\t\t\t</div> \r\n" + 
   					"\t\t\t\t\t</td> ");
			}

			BaseLogger.log("3", userInfo,null,  "11012023 Inside gbDetailFormLayout");
		
				try {

					detLabelBuffer.append(" <thead class=\"fixHeaderDetailTable\">"+"                <tr class=\"stickyHeader bckGrndColorForRow\">\n");
					if(objContext.equals("2")) {
						detLabelBuffer.append("<th class=\"leftTableHorizontalRow\" id=\"Detail2.item_code__ord_t\" [ngClass]=\"{mandatoryRedImgSL :  false}\">#</th>\n");
					}
					Iterator<Integer> yCoOrdinateMapIt = yCoOrdinateMap.keySet().iterator();
					while (yCoOrdinateMapIt.hasNext()) {
						Integer yCord = yCoOrdinateMapIt.next();
						TreeMap<Integer, I18NMetadataObject> xCoOrdinateMap = yCoOrdinateMap.get(yCord);
						BaseLogger.log("3", userInfo,null,  "yCord..."+ yCord+ "11012023 xCoOrdinateMap["+xCoOrdinateMap+"]");
						if (xCoOrdinateMap != null) {
							Iterator<Integer> xCoOrdinateMapIt = xCoOrdinateMap.keySet().iterator();
							while (xCoOrdinateMapIt.hasNext()) {
								Integer xCord = xCoOrdinateMapIt.next();
								I18NMetadataObject xMetadataObj = xCoOrdinateMap.get(xCord);
								BaseLogger.log("3", userInfo,null,  "xCord..."+ xCord+ "11012023 xMetadataObj["+xMetadataObj+"]");
								String colName=xMetadataObj.getName();
								// As in the header path, a label is only found for a column when
								// its TextObject precedes the column in Y/X order.
								if ("Text".equalsIgnoreCase(xMetadataObj.getMetaType()))
								{
									setTextObjectMap(xMetadataObj);
									continue;
								}
								if ("Column".equalsIgnoreCase(xMetadataObj.getMetaType()))
								{
									String id = "Detail"+objContext+"."+xMetadataObj.getName()+"_t";
									// Example without a label on form 2: labelName is "item_code"
									// and the id "Detail2.item_code_t" contains it, so
									// addDetailLabel renders an empty header cell.
									if(txtObjTreeMap.containsKey(xMetadataObj.getName()+"_t")) {
										detLabelBuffer.append(addDetailLabel(txtObjTreeMap.get(xMetadataObj.getName()+"_t"), xMetadataObj.getWidth(), xMetadataObj.getRequired(), id, colName));	
									}else {
										detLabelBuffer.append(addDetailLabel(xMetadataObj.getName(), xMetadataObj.getWidth(), xMetadataObj.getRequired(), id, colName));
									}
								
									String fieldData = getDetailColElement(xMetadataObj, xCord, yCord);
									detValueBuffer.append(fieldData);
								}
							}
						}
					
					}
					detLabelBuffer.append("  </tr>\n"+
							  "              </thead> \n");
					// The row's action menu follows the last data cell before the row is closed;
					// its Delete entry targets the same detail key and row index.
					detValueBuffer.append(addActionBtnElement());
					detValueBuffer.append("  </tr>\n"+
							  "              </tbody> \n");
					detailFormLayout.append(detLabelBuffer.toString());
					detailFormLayout.append(detValueBuffer.toString());
					detailFormLayout.append("   </table>\n"+
							  "          </div>\n");
					// The Add New button appears only in edit or add mode and calls addDetail with
					// the detail key and the form number as a number literal, for example
					// addDetail('Detail3', 3).
					detailFormLayout.append(" <div class=\"add-btn-container\">\r\n" +
							  "  \t\t<button mat-button class=\"addNewItem\" *ngIf=\"editFlag == 'E' || editFlag == 'A'\" (click)=\"addDetail('Detail"+objContext+"', "+objContext+")\" mat-fab>\n"
							  + "      \t\t<div class=\"addNewButtonTxt\"><mat-icon>add</mat-icon> Add New </div>\r\n" + 
							  "        </button>\r\n" + 
							  "\t\t\t</div>\n"+	
							  "        </div>\n"+
							  "\t\t\t</div>\n"+	
							  "      </div> \n");
				} catch (Exception e) {
					// Failures are logged at debug level, and the returned markup then holds only
					// the parts appended before the failure.
					BaseLogger.log("3", userInfo,null,  "16012023 Exception detailFormLayout::::::::::: ["+e.getMessage()+"]");
				}
				
				BaseLogger.log("3", userInfo,null,  "16012023 detailFormLayout.toString()["+detailFormLayout.toString()+"]");
		        return detailFormLayout.toString();
		}
		/**
		 * A header cell is left blank when the id contains the label, meaning the name was used as
		 * a fallback. Otherwise the text up to the first ":" is shown, or the whole label when it
		 * has no ":".
		 */
		private String addDetailLabel(String labelName, String minWidth, String required, String id,String colName) {
			// Example for a number column labelled "Qty:": the header gets class
			// rightTableHorizontalRow and text "Qty"; a String column labelled "Name" gets
			// leftTableHorizontalRow and "Name". The mandatory marker is written as the literal
			// true or false into ngClass, from whether required is "yes".
			StringBuffer addDetLabelbuff = new StringBuffer();
			try {
				if(id.contains(labelName)) {
					addDetLabelbuff.append("<th class=\"horizontalRow\" id=\""+id+"\" [ngClass]=\"{mandatoryRedImgSL :  "+("yes".equalsIgnoreCase(required))+"}\">"+"</th> \n");
				}
				else {
					String dataType=(String) dataTypeMap.get(colName);
					BaseLogger.log("3", userInfo,null,  "563 DataType DeatilTable"+dataType);
					BaseLogger.log("3", userInfo,null,  "564 id DeatilTable"+id);
					BaseLogger.log("3", userInfo,null,  "565 colName DeatilTable"+colName);
					if("number".equalsIgnoreCase(dataType)) {
						addDetLabelbuff.append("<th class=\"rightTableHorizontalRow\" id=\""+id+"\" [ngClass]=\"{mandatoryRedImgSL :  "+("yes".equalsIgnoreCase(required))+"}\">"+(labelName.indexOf(":") != -1 ? labelName.substring(0, labelName.indexOf(":")) : labelName)+"</th> \n");
					}else {
						addDetLabelbuff.append("<th class=\"leftTableHorizontalRow\" id=\""+id+"\" [ngClass]=\"{mandatoryRedImgSL :  "+("yes".equalsIgnoreCase(required))+"}\">"+(labelName.indexOf(":") != -1 ? labelName.substring(0, labelName.indexOf(":")) : labelName)+"</th> \n");
					}
					 
				}
			
			}catch (Exception e) {
				BaseLogger.log("3", userInfo,null,  "16012023 Exception addDetailLabel ::::::::::: ["+e.getMessage()+"]");
			}
			return addDetLabelbuff.toString();
		}
		  
		  /**
		   * TextObject name to its label text, filled while the grid is walked; a column named c
		   * looks for its label under "c_t". It is cleared only by getDetailHTML, so labels from
		   * an earlier header build on the same instance stay visible to later ones.
		   */
		  TreeMap<String, String> txtObjTreeMap=new TreeMap<String, String>();
		  
			/**
			 * A later TextObject with the same name replaces the earlier text.
			 */
			private void setTextObjectMap(I18NMetadataObject xMetadataObj) {
				txtObjTreeMap.put(xMetadataObj.getName(),xMetadataObj.getText());
			}

			TreeMap<String, TreeMap<String,String>> colObjTreeMap=new TreeMap<String, TreeMap<String,String>>();
			/**
			 * Builds one header-form field. The widget is chosen in this order: textarea when
			 * AUTOVSCROLL is "yes", mat-select when the edit style is ddlb, datepicker when the
			 * format is a date format, otherwise bb-textbox. Each widget sits in a div whose class
			 * reflects whether the column has a label and whether it is disabled; labelled fields
			 * also get a badge with the first letter of the current value in upper case, for
			 * example "P" for "pending", tinted while the value is non-empty.
			 */
			private String getColElement(I18NMetadataObject xMetadataObj, int xCoOrd, int yCoOrd, String currentGrpBox) 
			{
				String elemType = "";
				String autoVScroll = "";
				String alignStr = "";
				String maskStr = "";
				String format = "";
				String colName = "";
				int tabIndex = -1;
				int width = -1;
				boolean isVisible = false,isDisabled = false,isPrimaryKey = false;
				StringBuffer fieldDataBuffer = new StringBuffer();
				
				try {
					elemType = xMetadataObj.getEditStyle();
					colName = xMetadataObj.getName();
					autoVScroll = xMetadataObj.getAutoScroll();
					isVisible = xMetadataObj.getVisible().equals("1");
					BaseLogger.log("3", null, null, "Setting isVisible["+isVisible+"]");

					String widthStr = xMetadataObj.getWidth();
					width = Integer.parseInt(widthStr);
					alignStr = xMetadataObj.getAlignment();
					maskStr = xMetadataObj.getMask();
					format = xMetadataObj.getFormat();
					String tabIndexStr = xMetadataObj.getTabIndex();

					// Tab index 32766 marks a field as read-only below and is never shifted.
					// Example with scanFlag "Y": 5 becomes 15, while 0 and 32766 stay as they are.
					// A non-numeric tab index throws here, and the method then returns an empty
					// string.
					if ("Y".equalsIgnoreCase(scanFlag) && Integer.parseInt(tabIndexStr) != 0 && Integer.parseInt(tabIndexStr) != 32766) {
						tabIndex = Integer.parseInt(tabIndexStr) + 10;
					} else {
						tabIndex = Integer.parseInt(tabIndexStr);
					}
					
					if (alignStr.equals("0")) {
						alignStr = "LEFT";
					} else if (alignStr.equals("1")) {
						alignStr = "RIGHT";
					} else if (alignStr.equals("2")) {
						alignStr = "CENTER";
					} else if (alignStr.equals("3")) {
						alignStr = "JUSTIFY";
					}
					
					String headerAlign = alignStr;
					// Boolean.valueOf turns the null of an unknown column, and any value other
					// than "true", into false.
					isPrimaryKey = Boolean.valueOf((String) primarykeyMap.get(colName));
					String dataType = E12GenericUtility.checkNull((String) dataTypeMap.get(colName));

					// getOptionString rebuilds optionMap entries for every table column in doc,
					// not only this one, formatted for the current form number; the ddlb branch
					// below reads this column's entry.
					if (elemType.equalsIgnoreCase("ddlb")) {
						getOptionString(isPrimaryKey, tabIndex);
					}
					String fieldId = "";
					// On form "1" ids take the fixed form "Detail1.1.col"; other forms use a
					// per-row id with Angular interpolation of detail.domID.
					if(objContext.equalsIgnoreCase("1")) {
						fieldId = "Detail1.1."+colName;
					}else {
						fieldId = "Detail"+objContext+".{{detail.domID}}."+colName;
					}
					
					String textAlign = ("number".equalsIgnoreCase(dataType))? "RIGHT" : "LEFT";
					headerAlign = textAlign;
					// Date-like types are narrowed by the edit mask: a mask starting "hh:mm:ss"
					// gives time, a mask containing "hh:mm" elsewhere gives datetime, anything
					// else gives date. Example: "dd/mm/yy hh:mm" gives datetime and "dd/mm/yy"
					// gives date.
					if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType)){
						if(maskStr.toLowerCase().startsWith("hh:mm:ss")){
							dataType = "time";
						}else if(maskStr.toLowerCase().indexOf("hh:mm") != -1){
							dataType = "datetime";
						}else{
							dataType = "date";
						}
					}
					// On form "1" a key column is disabled unless keyFlag is "M", and is always
					// disabled for object taxtran; such a key column skips the tab-index test, so
					// an editable key stays editable even at 32766. Any other column is disabled
					// only at tab index 32766.
					if(objContext.equals("1") && isPrimaryKey) {
						if(!keyFlag.equalsIgnoreCase("M") || objName.equalsIgnoreCase("taxtran")) {
							isDisabled=true;
						}
					}else if(tabIndex == 32766){
						isDisabled=true;
					}else {
						isDisabled=false;
					}
				
					// Visible "1" shows the mat-form-field and any other value hides it; only the
					// select and date widgets use this style.
					String matStyle = isVisible ? "display:'block';" : "display:'none';";
					BaseLogger.log("3", userInfo,null,  "16012023 isDisabled [" + isDisabled + "]");
					// Pop-help and binding attributes are computed once and shared by whichever
					// widget branch runs.
					String pophelpDivElement = getPophelpBtnElement(colName,isDisabled,isPrimaryKey);
					String attributeBuffer = getAttrBuffer(fieldId,colName,isDisabled,isVisible,currentGrpBox,isPrimaryKey);
					BaseLogger.log("3", userInfo,null,  "16012023 isVisible [" + isVisible + "]");
					StringBuffer style = new StringBuffer();
					
					// Textarea branch; the two labelled wrappers differ only in the mainTextArea
					// class, which the enabled one carries.
					if(autoVScroll.equalsIgnoreCase("yes")) {
						BaseLogger.log("3", userInfo,null,  "16012023 autoVScroll [" + autoVScroll + "]");
			        	if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null && !isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"mainInputField mainTextArea\">\n");
			        		fieldDataBuffer.append("<div class=\"filterIcon \" id=\"filterIconContainer\"");
			        		fieldDataBuffer.append("[ngStyle]=\"{'background-color': allformValues && allformValues['" + colName + "'] !== '' ? '#8FADBE' : 'transparent'}\">\n");
			        		fieldDataBuffer.append("<span *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"'] != ''\" class=\"optionIcon\">{{allformValues['" + colName + "'].toString().substring(0,1).toUpperCase()}}</span> \n");
			        		fieldDataBuffer.append("</div > \n");
			        	}
			        	if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null && isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
			        		fieldDataBuffer.append("<div class=\"filterIcon \" id=\"filterIconContainer\"");
			        		fieldDataBuffer.append("[ngStyle]=\"{'background-color': allformValues && allformValues['" + colName + "'] !== '' ? '#8FADBE' : 'transparent'}\">\n");
			        		fieldDataBuffer.append("<span *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"'] != ''\" class=\"optionIcon\">{{allformValues['" + colName + "'].toString().substring(0,1).toUpperCase()}}</span> \n");
			        		fieldDataBuffer.append("</div > \n");
			        	}
			        	if(!txtObjTreeMap.containsKey(colName+"_t") && txtObjTreeMap.get(colName+"_t") == null && !isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"noPlaceholderNotDisable mainTextArea\">\n");
			        	}
			        	if(!txtObjTreeMap.containsKey(colName+"_t") && txtObjTreeMap.get(colName+"_t") == null && isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"noPlaceholderIsDisable mainTextArea\">\n");
			        	}
			        	fieldDataBuffer.append("<bb-textarea ");
			        	if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null) {
			        		fieldDataBuffer.append("placeholder=\""+txtObjTreeMap.get(colName+"_t")+"\" \n");
			        	}
			        	if("yes".equalsIgnoreCase(xMetadataObj.getRequired())) {
							fieldDataBuffer.append("required = \"true\"");
						}
			        	fieldDataBuffer.append("[uxDesign]=\"'UX3'\"");
			        	fieldDataBuffer.append(attributeBuffer);
			        	fieldDataBuffer.append("(blur)=\"setSelectedText('"+ fieldId + "')\"");
			        	// Each change sends the column name, its current value, the form number
			        	// and the metadata case setting to callLocalItemChange.
			        	fieldDataBuffer.append("\t (change)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], "+ objContext + ",'" + xMetadataObj.getCase() + "')\"\n");
					    fieldDataBuffer.append("[popHelpRef]=\"popHelp\" [drawPophelp]=\"popHelpFieldList.includes('" + colName+ "')\" [pophelpDataList]=\"pophelpDataList\"\n");
					    fieldDataBuffer.append("[pkValues]=\"pkValues\" [fieldName]=\"'"+ colName + "'\" [formNo]=\"" + objContext + "\"\n");
					    fieldDataBuffer.append("[compData]=\"compData\" [paramData]=\"currentCompData\" (itemChangeValues)=\"onItemChangeFromSuggestBox($event)\"\n");
			        	fieldDataBuffer.append("(onChangeValue)=\"setEmitValue($event)\" [domID]=\"currentIndexForDetailForm\"> \n");
			        	fieldDataBuffer.append("</bb-textarea> \n");
			        	fieldDataBuffer.append("</div> \n");
					}else if(elemType.equalsIgnoreCase("ddlb")) {
						BaseLogger.log("3", userInfo,null,  "16012023 elemType [" + elemType + "]");
						if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null && !isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
			        		fieldDataBuffer.append("<div class=\"filterIcon \" id=\"filterIconContainer\"");
			        		fieldDataBuffer.append("[ngStyle]=\"{'background-color': allformValues && allformValues['" + colName + "'] !== '' ? '#8FADBE' : 'transparent'}\">\n");
			        		fieldDataBuffer.append("<span *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"'] != ''\" class=\"optionIcon\">{{allformValues['" + colName + "'].toString().substring(0,1).toUpperCase()}}</span> \n");
			        		fieldDataBuffer.append("</div > \n");
			        	}else if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null && isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
			        		fieldDataBuffer.append("<div class=\"filterIcon \" id=\"filterIconContainer\"");
			        		fieldDataBuffer.append("[ngStyle]=\"{'background-color': allformValues && allformValues['" + colName + "'] !== '' ? '#8FADBE' : 'transparent'}\">\n");
			        		fieldDataBuffer.append("<span *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"'] != ''\" class=\"optionIcon\">{{allformValues['" + colName + "'].toString().substring(0,1).toUpperCase()}}</span> \n");
			        		fieldDataBuffer.append("</div > \n");
			        	}else if(!txtObjTreeMap.containsKey(colName+"_t") && txtObjTreeMap.get(colName+"_t") == null && !isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"noPlaceholderNotDisable \">\n");
			        	}else if(!txtObjTreeMap.containsKey(colName+"_t") && txtObjTreeMap.get(colName+"_t") == null && isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"noPlaceholderIsDisable \">\n");
			        	}
						fieldDataBuffer.append("<mat-form-field style=\"" + matStyle + " margin-top: 1px;\"> \n");
					  	if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null) {						
							fieldDataBuffer.append("<mat-label id=\""+fieldId+"_t\">"+txtObjTreeMap.get(colName+"_t")+"</mat-label>");
						}
						fieldDataBuffer.append("<mat-select id=\"" + fieldId + "\" primaryKey=\""+isPrimaryKey+"\" [disabled]=\"editFlag == 'V' || "+isDisabled+"\" \n");
						fieldDataBuffer.append("\t (focus)=\"setSelectedText('"+ fieldId + "')\" (blur)=\"setSelectedText('"+ fieldId + "')\" \n");
						if("yes".equalsIgnoreCase(xMetadataObj.getRequired())) {
							fieldDataBuffer.append("required = \"true\"");
						}
						fieldDataBuffer.append("\t (selectionChange)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], "+ objContext + ",'" + xMetadataObj.getCase() + "')\" [(value)]=\"allformValues['" + colName + "']\"> \n");
						fieldDataBuffer.append(optionMap.get(colName));
						fieldDataBuffer.append("</mat-select>");

						fieldDataBuffer.append(pophelpDivElement);
						fieldDataBuffer.append("</mat-form-field> \n");
						fieldDataBuffer.append("</div> \n");
					}else if ("[shortdate] [time]".equalsIgnoreCase(format) || "dd/mm/yy".equalsIgnoreCase(format) ||format.indexOf("[today")>0) {
						if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null && !isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
			        		fieldDataBuffer.append("<div class=\"filterIcon \" id=\"filterIconContainer\"");
			        		fieldDataBuffer.append("[ngStyle]=\"{'background-color': allformValues && allformValues['" + colName + "'] !== '' ? '#8FADBE' : 'transparent'}\">\n");
			        		fieldDataBuffer.append("<span *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"'] != ''\" class=\"optionIcon\">{{allformValues['" + colName + "'].toString().substring(0,1).toUpperCase()}}</span> \n");
			        		fieldDataBuffer.append("</div > \n");
			        	}else if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null && isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
			        		fieldDataBuffer.append("<div class=\"filterIcon \" id=\"filterIconContainer\"");
			        		fieldDataBuffer.append("[ngStyle]=\"{'background-color': allformValues && allformValues['" + colName + "'] !== '' ? '#8FADBE' : 'transparent'}\">\n");
			        		fieldDataBuffer.append("<span *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"'] != ''\" class=\"optionIcon\">{{allformValues['" + colName + "'].toString().substring(0,1).toUpperCase()}}</span> \n");
			        		fieldDataBuffer.append("</div > \n");
			        	}else if(!txtObjTreeMap.containsKey(colName+"_t") && txtObjTreeMap.get(colName+"_t") == null && !isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"noPlaceholderNotDisable \">\n");
			        	}else if(!txtObjTreeMap.containsKey(colName+"_t") && txtObjTreeMap.get(colName+"_t") == null && isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"noPlaceholderIsDisable \">\n");
			        	}

						fieldDataBuffer.append("<mat-form-field style=\"" + matStyle + " margin-top: 1px;\"> \n");

						String formatType = "dateBox";
						// The column name serves as the datepicker's template reference, which
						// links the input, toggle and picker; unlike the other widgets, dateChange
						// passes no case setting.
						fieldDataBuffer.append("<input class=\"customColorField\" matInput [matDatepicker]=\"" + colName + "\" ");
						if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null) {
							fieldDataBuffer.append("placeholder=\""+txtObjTreeMap.get(colName+"_t")+"\" \n");
						}
						if("yes".equalsIgnoreCase(xMetadataObj.getRequired())) {
							fieldDataBuffer.append("required = \"true\"");
						}
						fieldDataBuffer.append(attributeBuffer);
						fieldDataBuffer.append("\t (dateChange)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], "+ objContext + ")\" format=\"" + formatType + "\" >\n");
						fieldDataBuffer.append("<mat-datepicker-toggle matSuffix [for]=\"" + colName + "\"></mat-datepicker-toggle>");
						fieldDataBuffer.append("<mat-datepicker #" + colName + " [disabled]=\"editFlag == 'V'\"></mat-datepicker>");
						fieldDataBuffer.append(pophelpDivElement);
						
						fieldDataBuffer.append("</mat-form-field> \n");
						fieldDataBuffer.append("</div> \n");
					} else {
						BaseLogger.log("3", userInfo,null,  "16012023 else dataType [" + dataType + "]");
						if ("number".equalsIgnoreCase(dataType)) {
							style.append(" text-align: right; max-width: calc(100% - 20px);");
						}
						if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null && !isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
			        		fieldDataBuffer.append("<div class=\"filterIcon \" id=\"filterIconContainer\"");
			        		fieldDataBuffer.append("[ngStyle]=\"{'background-color': allformValues && allformValues['" + colName + "'] !== '' ? '#8FADBE' : 'transparent'}\">\n");
			        		fieldDataBuffer.append("<span *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"'] != ''\" class=\"optionIcon\">{{allformValues['" + colName + "'].toString().substring(0,1).toUpperCase()}}</span> \n");
			        		fieldDataBuffer.append("</div > \n");
			        	}else if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null && isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"mainInputField \">\n");
			        		fieldDataBuffer.append("<div class=\"filterIcon \" id=\"filterIconContainer\"");
			        		fieldDataBuffer.append("[ngStyle]=\"{'background-color': allformValues && allformValues['" + colName + "'] !== '' ? '#8FADBE' : 'transparent'}\">\n");
			        		fieldDataBuffer.append("<span *ngIf=\"allformValues != undefined && allformValues['"+colName+"'] != undefined && allformValues['"+colName+"'] != ''\" class=\"optionIcon\">{{allformValues['" + colName + "'].toString().substring(0,1).toUpperCase()}}</span> \n");
			        		fieldDataBuffer.append("</div > \n");
			        	}else if(!txtObjTreeMap.containsKey(colName+"_t") && txtObjTreeMap.get(colName+"_t") == null && !isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"noPlaceholderNotDisable \">\n");
			        	}else if(!txtObjTreeMap.containsKey(colName+"_t") && txtObjTreeMap.get(colName+"_t") == null && isDisabled) {
			        		fieldDataBuffer.append("\n <div class=\"noPlaceholderIsDisable \">\n");
			        	}

						fieldDataBuffer.append("<bb-textbox ");
						if("yes".equalsIgnoreCase(xMetadataObj.getRequired())) {
							fieldDataBuffer.append("required = \"true\"");
						}
						if(txtObjTreeMap.containsKey(colName+"_t")&& txtObjTreeMap.get(colName+"_t") != null) {
			        		 
			        		fieldDataBuffer.append("placeholder=\""+txtObjTreeMap.get(colName+"_t")+"\" \n");
			        	}
						fieldDataBuffer.append("[uxDesign]=\"'UX3'\"");
						fieldDataBuffer.append(attributeBuffer);
						fieldDataBuffer.append("(blur)=\"setSelectedText('"+ fieldId + "')\"");
						fieldDataBuffer.append("\t (change)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], "+ objContext + ",'" + xMetadataObj.getCase() + "')\"\n");
						fieldDataBuffer.append("[popHelpRef]=\"popHelp\" [drawPophelp]=\"popHelpFieldList.includes('" + colName+ "')\" [pophelpDataList]=\"pophelpDataList\"\n");
						fieldDataBuffer.append("[pkValues]=\"pkValues\" [fieldName]=\"'"+ colName + "'\" [formNo]=\"" + objContext + "\"\n");
						fieldDataBuffer.append("[compData]=\"compData\" [paramData]=\"currentCompData\" (itemChangeValues)=\"onItemChangeFromSuggestBox($event)\"\n");
	                    fieldDataBuffer.append("(onChangeValue)=\"setEmitValue($event)\" [domID]=\"currentIndexForDetailForm\"> \n");
						fieldDataBuffer.append("</bb-textbox> \n");
						
						fieldDataBuffer.append("</div> \n");
						BaseLogger.log("3", userInfo,null,  "16012023 else fieldDataBuffer ["+fieldDataBuffer+"]");

					} 
				} catch (Exception e) {
					BaseLogger.log("3", userInfo,null,  "16012023 Exception getColElement ["+e.getMessage()+"]");
				}
				BaseLogger.log("3", userInfo,null,  "16012023 fieldDataBuffer ["+fieldDataBuffer.toString()+"]");
				return fieldDataBuffer.toString();
						
			}
			/**
			 * Builds one table cell of a detail row. Unlike getColElement there is no key-column
			 * rule and every id is row-specific. The widget is a native select for ddlb, a
			 * datepicker input for date formats, or a plain input otherwise, followed by the
			 * pop-help div and the closing td.
			 */
			private String getDetailColElement(I18NMetadataObject xMetadataObj, int xCoOrd, int yCoOrd) 
			{
				String elemType = "";
				String alignStr = "";
				String maskStr = "";
				String format = "";
				String colName = "";
				int tabIndex = -1;
				int minWidth = -1;
				boolean isVisible = false,isDisabled = false,isPrimaryKey = false;
				StringBuffer fieldDataBuffer = new StringBuffer();
				
				try {
					elemType = xMetadataObj.getEditStyle();
					colName = xMetadataObj.getName();
					isVisible = xMetadataObj.getVisible().equals("1");
					BaseLogger.log("3", null, null, "Setting isVisible["+isVisible+"]");

					String widthStr = xMetadataObj.getWidth();
					minWidth = Integer.parseInt(widthStr);
					alignStr = xMetadataObj.getAlignment();
					maskStr = xMetadataObj.getMask();
					format = xMetadataObj.getFormat();
					String tabIndexStr = xMetadataObj.getTabIndex();

					if ("Y".equalsIgnoreCase(scanFlag) && Integer.parseInt(tabIndexStr) != 0 && Integer.parseInt(tabIndexStr) != 32766) {
						tabIndex = Integer.parseInt(tabIndexStr) + 10;
					} else {
						tabIndex = Integer.parseInt(tabIndexStr);
					}
					
					if (alignStr.equals("0")) {
						alignStr = "LEFT";
					} else if (alignStr.equals("1")) {
						alignStr = "RIGHT";
					} else if (alignStr.equals("2")) {
						alignStr = "CENTER";
					} else if (alignStr.equals("3")) {
						alignStr = "JUSTIFY";
					}
					
					String headerAlign = alignStr;
					isPrimaryKey = Boolean.valueOf((String) primarykeyMap.get(colName));
					String dataType = E12GenericUtility.checkNull((String) dataTypeMap.get(colName));

					if (elemType.equalsIgnoreCase("ddlb")) {
						getOptionString(isPrimaryKey, tabIndex);
					}
					// Disabled comes only from the read-only tab index here, so key columns stay
					// editable in detail rows.
					if(tabIndex == 32766){
						isDisabled=true;
					}
					String fieldId = "";
				
						fieldId = "Detail"+objContext+".{{detail.domID}}."+colName;
					
					String textAlign = ("number".equalsIgnoreCase(dataType))? "RIGHT" : "LEFT";
					headerAlign = textAlign;
					String pophelpDivElement = getPophelpBtnElement(colName,isDisabled,isPrimaryKey);
					String attributeBuffer = getAttrBuffer(fieldId,colName,isDisabled,isVisible, "",isPrimaryKey);
					if("datetime".equalsIgnoreCase(dataType) || "date".equalsIgnoreCase(dataType) || "timestamp".equalsIgnoreCase(dataType)){
						if(maskStr.toLowerCase().startsWith("hh:mm:ss")){
							dataType = "time";
						}else if(maskStr.toLowerCase().indexOf("hh:mm") != -1){
							dataType = "datetime";
						}else{
							dataType = "date";
						}
					}
						fieldDataBuffer.append(" <td class=\"addBorderToFeeds\"> \n");
					
					BaseLogger.log("3", userInfo,null,  "13022023 isDisabled [" + isDisabled + "]");
					BaseLogger.log("3", userInfo,null,  "13022023 isVisible [" + isVisible + "]");
					StringBuffer style = new StringBuffer();
					BaseLogger.log("3", userInfo,null,  "13022023 minWidth [" + minWidth + "]");
					// The metadata width becomes a min-width in pixels, which only the select
					// below uses.
					style.append("min-width:"+minWidth+"px;");
					boolean isRequired = "yes".equalsIgnoreCase(xMetadataObj.getRequired());
					if(elemType.equalsIgnoreCase("ddlb")) {
						// newIsvisible is false, so a select is never given hideCellData, whereas
						// inputs get it from getAttrBuffer when the column is not visible.
						boolean newIsvisible = false;
						BaseLogger.log("3", userInfo,null,  "16012023 elemType [" + elemType + "]");
					   // On form "1" the select binds to allformValues['col'] even though its id
					   // is row-based; other forms bind to the row's detail.col.
					   if(objContext.equalsIgnoreCase("1")) {
						fieldDataBuffer.append("<select class=\"tableDetailRow\" id=\"" + fieldId + "\" \n");
						fieldDataBuffer.append("\t (focus)=\"setSelectedText('"+ fieldId + "')\" (blur)=\"setSelectedText('"+ fieldId + "')\" \n");
						fieldDataBuffer.append("\t (change)=\"callLocalItemChange('" + colName + "', allformValues['" + colName + "'], "+ objContext + ",'" + xMetadataObj.getCase() + "')\" [(ngModel)]=\"allformValues['" + colName + "']\" \n");
						fieldDataBuffer.append("\t style=\"" + style.toString() + "\" [ngClass]=\"{disableCellData : editFlag == 'V' || "+isDisabled+", hideCellData : "+newIsvisible+"}\" \n");
						fieldDataBuffer.append("\t primaryKey=\""+isPrimaryKey+"\" ");
					}else {					
						fieldDataBuffer.append("<select class=\"tableDetailRow\" id=\"" + fieldId + "\" \n");
						fieldDataBuffer.append("\t (focus)=\"setSelectedText('"+ fieldId + "')\" (blur)=\"setSelectedText('"+ fieldId + "')\" \n");
						fieldDataBuffer.append("\t (change)=\"callLocalItemChange('" + colName + "', detail."+colName+", "+ objContext + ",'" + xMetadataObj.getCase() + "')\" [(ngModel)]=\"detail."+colName+"\" \n");
						fieldDataBuffer.append("\t style=\"" + style.toString() + "\" [ngClass]=\"{disableCellData : editFlag == 'V' || "+isDisabled+", hideCellData : "+newIsvisible+"}\" \n");
						fieldDataBuffer.append("\t primaryKey=\""+isPrimaryKey+"\" ");
					}
						if(isRequired) {
							fieldDataBuffer.append("required = \"true\"");
						}
						fieldDataBuffer.append(">");
					   fieldDataBuffer.append(optionMap.get(colName));
						fieldDataBuffer.append("</select>");
					}
					else if (!"[shortdate] [time]".equalsIgnoreCase(format) && !"dd/mm/yy".equalsIgnoreCase(format) && format.indexOf("[today")<=0) {
						String type = "text";
						BaseLogger.log("3", userInfo,null,  "16012023 else dataType [" + dataType + "]");
						// The input class depends on the column name before the data type: line_no
						// and rate stay text inputs even when numeric, other number columns become
						// right-aligned type="number" inputs, and item_descr gets the wider
						// description classes.
						if("line_no".equalsIgnoreCase(colName)) {
							fieldDataBuffer.append("<input type=\"" + type + "\" class=\"tableDetailRow tableDesFeeds\" \n");
						}
						else if("rate".equalsIgnoreCase(colName)) {
							fieldDataBuffer.append("<input type=\"" + type + "\" class=\"tableDetailRow\" \n");
						}else if ("number".equalsIgnoreCase(dataType)) {
							type = "number";
							fieldDataBuffer.append("<input type=\"number\" class=\"tableDetailRow tableDetailAlignRight\"\n");
						}else if("item_descr".equalsIgnoreCase(colName)){
							fieldDataBuffer.append("<input type=\"" + type + "\" class=\"tableDetailRow tableDesFeeds tabelDetailItemDes tableExtract\" \n");
						}else {
							fieldDataBuffer.append("<input type=\"" + type + "\" class=\"tableDetailRow\" \n");
						}
						fieldDataBuffer.append(attributeBuffer);
						if(isRequired) {
							fieldDataBuffer.append("required = \"true\"");
						}
						// The row index i is passed last so the change handler knows which detail
						// record changed.
						fieldDataBuffer.append("(change)=\"callLocalItemChange('" + colName + "', detail." + colName + ", "+ objContext + ",'" + xMetadataObj.getCase() + "', i)\">"+" \n");
					
						// Only the tax_amt column gets the tax button, shown when taxFormInfo
						// contains this form number and opening the tax screen for row i.
						if("tax_amt".equalsIgnoreCase(colName)) {

							BaseLogger.log("3", userInfo,null,  "864 if fieldDataBuffer"+dataType+" "+colName);
							fieldDataBuffer.append(" <div *ngIf=\"taxFormInfo.includes('"+objContext+"')\" class=\"taxAmtBtn enableRow \"  id=\"taxBtn_{{detail.domID}}\"\n" + 
									"                    (click)=\"openTaxScreen('Detail"+objContext+"',"+objContext+", i)\">\n" + 
									"                    <p class=\"removeExtractDet\">\n" + 
									"\t\t\t\t\t\t <img src=\"angplugin/assets/images/taxForExtract.svg\" style=\"height: 14px; width: 14px;\">\n" + 
									"                    </p>\n" + 
									"                     </div> \n");
						}
						
						BaseLogger.log("3", userInfo,null,  "16012023 else fieldDataBuffer ["+fieldDataBuffer+"]");

					} else {
						fieldDataBuffer.append("<input class=\"tableDetailRow\" matInput [matDatepicker]=\"" + colName + "\" \n");
						fieldDataBuffer.append(attributeBuffer);
						if(isRequired) {
							fieldDataBuffer.append("required = \"true\" ");
						}
						fieldDataBuffer.append("\t (dateChange)=\"callLocalItemChange('" + colName + "', detail." + colName + ", "+ objContext + ",'" + xMetadataObj.getCase() + "', i)\" format=\"dateBox\" >\n");
						fieldDataBuffer.append("<mat-datepicker-toggle matSuffix [for]=\"" + colName + "\"></mat-datepicker-toggle>");
						fieldDataBuffer.append("<mat-datepicker #" + colName + " [disabled]=\"editFlag == 'V'\"></mat-datepicker>");
					}
					fieldDataBuffer.append(pophelpDivElement);
					fieldDataBuffer.append("</td> \n");
				} catch (Exception e) {
					BaseLogger.log("3", userInfo,null,  "16012023 Exception getDetailColElement:::::::: ["+e.getMessage()+"]");
				}
				BaseLogger.log("3", userInfo,null,  "16012023 fieldDataBuffer ["+fieldDataBuffer.toString()+"]");
				return fieldDataBuffer.toString();
						
			}
		/**
		 * Builds the binding attributes shared by the widgets. On form "1" the field binds to
		 * allformValues['col'], reports focus with its form number and id, carries its group box
		 * name and disables through [disabled]; isVisible is not applied there. Other forms bind
		 * to detail.col, use a per-row id, and express disabled and hidden states as the
		 * disableCellData and hideCellData classes.
		 */
		private String getAttrBuffer(String fieldId,String colName, boolean isDisabled,boolean isVisible, String currentGrpBox, boolean isPrimaryKey) {
			StringBuffer attributeBuffer = new StringBuffer();
			try {
				if(objContext.equalsIgnoreCase("1")) {
					attributeBuffer.append("\t [(ngModel)]=\"allformValues['"+colName+"']\" \n");
					attributeBuffer.append("\t (focus)=\"setFocusFormNo('"+objContext+"','"+ fieldId + "')\"  groupBoxId=\""+ currentGrpBox + "\" id=\""+fieldId+"\" \n");
					attributeBuffer.append("[disabled]=\"editFlag == 'V' || "+isDisabled+"\" \n");
					attributeBuffer.append("\t primaryKey=\""+isPrimaryKey+"\"\n");
				}else {
					attributeBuffer.append("\t id=\"Detail"+objContext+".{{detail.domID}}."+colName+"\" \n");
					attributeBuffer.append("\t (focus)=\"setSelectedText('Detail"+objContext+".'+(detail.domID)+'."+colName+"')\" (blur)=\"setSelectedText('Detail"+objContext+".'+(detail.domID)+'."+colName+"')\" \n");
					attributeBuffer.append("\t   [(ngModel)]=\"detail." + colName + "\" \n");
					attributeBuffer.append("\t [ngClass]=\"{disableCellData : editFlag == 'V' || "+isDisabled+", hideCellData : "+!isVisible+"}\"\n");
					attributeBuffer.append("\t primaryKey=\""+isPrimaryKey+"\"\n");
				}
			}catch (Exception e) {
				BaseLogger.log("3", userInfo,null,  " Exception getAttrBuffer:::::::: ["+e.getMessage()+"]");
			}
			return attributeBuffer.toString();
		}

		/**
		 * Group box row key to a small map: X-COORD and Y-COORD of the box, GB-PANEL with its
		 * opening markup, and GBDATA with the markup of the columns collected by
		 * gbPanelFormLayout.
		 */
		TreeMap<Integer,TreeMap<String,String>> groupBoxTreeMap=new TreeMap<Integer, TreeMap<String,String>>();
		/**
		 * Column name to option markup, created empty by setProperties and filled by
		 * getOptionString; null until setProperties has run.
		 */
		HashMap<String, Object> optionMap;
		/**
		 * Builds the opening markup of a group box. Box 0 is visible, expanded and carries a "Show
		 * All" button; later boxes are hidden, collapsed and get an arrow that toggles them. The
		 * group box text serves as the element id, with "_child" for the content panel, and as the
		 * argument of hideShowGroupBtn, so it has to be unique among boxes and free of quotes. The
		 * content panel and outer box are left open for gbPanelFormLayout to close.
		 */
		private void setGroupBoxPanel(int groupBoxCtr, I18NMetadataObject xMetadataObj, int xCoOrd, int yCoOrd) 
		{
			String gbPanel = "";
			String groupBoxText=xMetadataObj.getText();
			try {
				gbPanel = "<div style=\"";
				gbPanel += (groupBoxCtr == 0) ? " display: block;\"" : " display: none;\"";
				gbPanel += " class=\"e12GroupBox  e12GroupBox-1\" id=\"" + groupBoxText + "\">\n";
				gbPanel += "<div class=\"groupBox-hdr-wrapper\" (contextmenu)=\"onContextMenuClick($event, '" + groupBoxText + "')\">\n";
				
				// header of the group box
				gbPanel += "\t" + "<div class=\"groupBoxHeaderPnl-1 "
						+ (groupBoxCtr == 0 ? "simple_expandGroupBox" : "simple_collapseGroupBox") + "\"";
				gbPanel += " \t(click)=\"hideShowGroupBtn('"+groupBoxText+"')\">\n";
				gbPanel += "\t\t<div class=\"e12GrpBox-container\">\r\n"  + 
					"\t\t\t<div class=\"groupBxHeaderLbl-1\">"+groupBoxText+"</div>\r\n" + 
					"\t\t</div>\r\n";
				
				gbPanel += "\t</div>";
				
								if(groupBoxCtr==0) {
				gbPanel += "\t<div class=\"show-more-ctr\" >\r\n" + 	
							"\t\t<div class=\"show-more-btn\" id=\"moreBtnForExtractId\" (click)=\"onContextMenuClick($event, 'moreBtnForExtractId', true)\">\r\n" + 
							"\t\t\t<span class=\"show-more-title\">Show All</span>\r\n" + 
							"\t\t\t<img class=\"show-more-icon\" src=\"/ibase/images/ExpandV.svg\">\r\n" + 
							"\t\t</div>\r\n" + 
							"\t</div>";
				} else{
				 	gbPanel += "\t<div (click)=\"hideShowGroupBtn('"+groupBoxText+"')\" style=\"font-size: 25px; color: gray;\" " + 
				 	"class=\"vision-ui-arrow_right\"></div>";
				}
				gbPanel += "</div>\n";

				// child panel of the group box
				gbPanel += "<div class=\"freeFormContentThreeColumn "
						+ (groupBoxCtr == 0 ? "expandGroupBoxChild" : "collapseGroupBoxChild") + "\"" + " style=\""
						+ "padding: 10px;" + "\"" + " id=\"" + groupBoxText + "_child\">";
				
				TreeMap<String,String> tempGBMap=new TreeMap<String, String>();
				tempGBMap.put("X-COORD",String.valueOf(xCoOrd));
				tempGBMap.put("Y-COORD",String.valueOf(yCoOrd));
				tempGBMap.put("GB-PANEL",gbPanel);
				groupBoxTreeMap.put(yCoOrd, tempGBMap);
			} catch (Exception e) {
			}
		}
		/**
		 * Builds the pop-help trigger for a column, drawn only when the column is in
		 * popHelpFieldList. The label passed to openPopHelp is the column's TextObject text or,
		 * without one, the column name; on form "1" the row argument is null and the value comes
		 * from allformValues, otherwise from the row's detail and index i.
		 */
		private String getPophelpBtnElement(String colName,boolean isDisabled, boolean isPrimaryKey) {
			StringBuffer pophelpDivElement = new StringBuffer();
			try {
				String pophelpLabel=txtObjTreeMap.get(colName+"_t") != null ?txtObjTreeMap.get(colName+"_t") : colName;
				pophelpDivElement.append("<div *ngIf=\"popHelpFieldList.includes('" + colName +"')\"\n");
			    pophelpDivElement.append("\t [ngClass]=\"{disablePopHelp : editFlag == 'V' || "+isDisabled+"}\"\n");
			    pophelpDivElement.append("\t primaryKey=\""+isPrimaryKey+"\"\n");
			    if(objContext.equalsIgnoreCase("1")) {
			    	pophelpDivElement.append("\t (click)=\"openPopHelp('"+colName+"',allformValues['"+colName+"'], "+objContext+",null,'"+pophelpLabel+"')\"\n");
			    }else {
			    	pophelpDivElement.append("\t (click)=\"openPopHelp('"+colName+"',detail."+colName+", "+objContext+",i,'"+pophelpLabel+"')\"\n");
			    }			    
			    pophelpDivElement.append("\t class=\"wizTransPophelpImg icon-pophelp pophelpTransactionEffect gwtPopUpTxtLabel popHelpIconForExtract\">\n</div> \n");			    
			}catch (Exception e) {
				
			}
			return pophelpDivElement.toString();			   
		}
		/**
		 * Per-row options menu: Show All opens the record in the feed view with the form number
		 * and row index, and Delete, offered only in edit or add mode, removes row i from the
		 * detail list. The menu is bound to the #menu reference defined in this block.
		 */
		private String addActionBtnElement() {
			StringBuffer addActionBtnElement = new StringBuffer();
			try {
			   addActionBtnElement.append("<div class=\"showmore-actionDiv\">\r\n" + 	
				   		"    <span class=\"showmore-section\" >\r\n" + 
						"\t\t<button mat-icon-button class=\"showmore-button\" [matMenuTriggerFor]=\"menu\">\r\n" + 
						"\t\t\t<span class=\"visioniconmore-v icon-more-v\"></span>\r\n" + 
						"\t\t\t<div>\r\n" + 
						"\t\t\t<div class=\"actionsDiv enableRow\"> \r\n" + 
						"\t\t\t\t<mat-menu #menu=\"matMenu\">\r\n" + 
						"\t\t\t\t\t<div class=\"enableRow \" id=\"feedView_{{detail.domID}}\"\r\n" + 
						"\t     \t(click)=\"openInFeedView(detail,"+objContext+", i)\">\r\n" + 
						
						"\t     <div class=\"options-box\">\r\n" + 
						"\t\t\t<img src=\"angplugin/assets/images/Option Menu.svg\" class=\"removeExtractDiv\"><span class=\"OptionMenu\">Show All</span>\r\n" + 
						"\t\t </div>\r\n" + 
						
						"\t\t</div>\r\n" + 
						
						"\t\t<div *ngIf=\"editFlag == 'E' || editFlag == 'A'\"class=\"enableRow\" id=\"deleteBtn_{{detail.domID}}\"\r\n" + 
						"\t\t(click)=\"deleteSelectedDetail('Detail"+objContext+"',"+objContext+", i)\">\r\n" + 
						"\t\t<div  class=\"options-box\">\r\n" + 
						"\t\t  <img src=\"angplugin/assets/images/Option Menu (1).svg\" class=\"removeExtractDiv\"><span class=\"OptionMenu\">Delete</span> \r\n" + 
						"\t\t</div>\r\n" + 
						"\t  </div> \r\n" + 
						
						"\t\t</mat-menu>\r\n" + 	
						"\t\t\t\r\n" + 
						
				   		" </div> \r\n" + 
				   		" </div>\r\n" + 
						"\t\t</button>\r\n" + 
						"\t\t\t</span>\r\n");	
			   addActionBtnElement.append(" </div> \n");
			   
			}catch (Exception e) {
				
			}
			return addActionBtnElement.toString();
		}
		
			/**
			 * Walks every table_column element and builds option markup from the item elements
			 * under its values element, keyed by the column's name; items with an empty data
			 * attribute are skipped. Example on form "1": item data="A" display="Active" gives
			 * <mat-option value="A">Active</mat-option>, and other forms get a plain option
			 * element. An item without a data or display attribute fails and is rethrown as
			 * ITMException.
			 */
			private void getOptionString(boolean isPrimaryKey, int tabIndex) throws ITMException
			{
				try{
	
					Node eachColumn;
					NodeList eachColumnDetail;
					Node opt;
	
					NodeList table_column = doc.getElementsByTagName("table_column");
					for(int i=0;i<table_column.getLength();i++)
					{
						eachColumn = table_column.item(i);
						eachColumnDetail = eachColumn.getChildNodes();
						String pkValue = "", optString = "";
						for(int j=0;j<eachColumnDetail.getLength();j++)
						{
							if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("name"))
							{
								pkValue = eachColumnDetail.item(j).getFirstChild().getNodeValue();		
							}
							else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("values"))
							{
								opt = eachColumnDetail.item(j);
								NodeList values = opt.getChildNodes();
								for(int ctr1=0;ctr1<values.getLength();ctr1++)
								{
									if(values.item(ctr1).getNodeName().equals("item"))
									{
										NamedNodeMap nMap = values.item(ctr1).getAttributes();
										String data = E12GenericUtility.checkNull(nMap.getNamedItem("data").getNodeValue());
										String display = E12GenericUtility.checkNull(nMap.getNamedItem("display").getNodeValue());
										if(!data.equalsIgnoreCase("")){
												if(objContext.equalsIgnoreCase("1")) {
													optString += "\t <mat-option value=\""+data+"\">"+display+"</mat-option>\n";
												}else {
													optString += "\t <option value=\""+data+"\">"+display+"</option>\n";
												}
										}
									}
								}
								
							}
						}
						// Every column gets an entry, an empty string when it has no values list,
						// and an unnamed column is stored under the empty key.
						optionMap.put(pkValue, optString);
						
					}
					BaseLogger.log("3", null, null, " 16012023 optionMap :::["+optionMap+"]");
				}catch(Exception e) {
					BaseLogger.log("0", null, null, "Error In 18NLabel.getOptionString()");
					throw new ITMException(e);
				}      
			}//END OF getOptionString()
			 
	  boolean ignoreComments = true;
	  /**
	   * Sets this instance's page, object context and object name. Loads the metadata
	   * XML, from the cache if possible, and parses it into doc. getHeaderHTML and getDetailHTML
	   * both need doc to be set before they run.
	   */
	  public Document setLocaleLabels(String oName, //objName
			  						String oContext, //object context
			  						String pContext, //page context
			  						HashMap<String,String> propEditorInfoMap, //properties info map
			  						UserInfoBean userInfo) //user info bean 
	                                throws ITMException
	{
		BaseLogger.log("2", userInfo, null, "10012023 Setting Locale lables.........");
	    DocumentBuilderFactory dbf = null;
	    E12GenericUtility genericUtility = null;
	    String xmlString="";
	    try {
		 pageContext = pContext;
	      objContext = oContext;
	      objName = oName;
	      genericUtility = new E12GenericUtility();
	      dbf = DocumentBuilderFactory.newInstance();
	      dbf.setNamespaceAware(true);
	      dbf.setIgnoringComments(ignoreComments);
	      // Loads the object's form list once per instance; getFormName needs it to build the
	      // metadata path.
	      getObjFormsDetailList(oName, userInfo);
	      String profileIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("PROFILE_ID_RES"));
	      String enterpriseIdRes = E12GenericUtility.checkNull(propEditorInfoMap.get("ENTERPRISE_ID_RES"));
	      
	      String userId = E12GenericUtility.checkNull(propEditorInfoMap.get("USER_ID"));
	      String cacheMetadataFileName = "";
	      // Cache key: enterprise, profile and user joined by "-", then "~~", then object name,
	      // page context and form number run together. Example: "E1", "P1", "U1", object "sorder",
	      // page "1" and form "2" give "E1-P1-U1~~sorder12".
	      cacheMetadataFileName = enterpriseIdRes+"-"+profileIdRes+"-"+userId+"~~"+oName+pContext+oContext;
	      // With caching enabled and the handle present, a cached form is used as is and a miss
	      // reads the file and stores it; otherwise the file is read on every call.
	      if (CommonConstants.CACHE_OPT != 0 && infinispanLocalObj != null) {
	  		if (infinispanLocalObj.contains(cacheMetadataFileName) ) { //getting data from cache
	  			xmlString = infinispanLocalObj.getFormData(cacheMetadataFileName);
	  		}
	  	    else {
	  	    	String metadataFilePath =  genericUtility.getMetaDataFilePath(oName, oContext, pContext, getFormName(oContext), propEditorInfoMap, userInfo.getTransDB());
	  	    	xmlString = readFile(metadataFilePath);
				infinispanLocalObj.putFormData(cacheMetadataFileName, xmlString);
	  	    }
	  	} else {
	  		String metadataFilePath =  genericUtility.getMetaDataFilePath(oName, oContext, pContext, getFormName(oContext), propEditorInfoMap, userInfo.getTransDB());
	  		xmlString = readFile(metadataFilePath);
	  	}
	    doc = genericUtility.parseString(xmlString);
	      NodeList unitList = doc.getElementsByTagName("units");
	      // isUnits is set from each form's metadata: true only when its first units element holds
	      // exactly "0".
	      isUnits = (unitList.getLength() > 0) && (unitList.item(0).getFirstChild() != null) && unitList.item(0).getFirstChild().getNodeValue().equals("0");
	    } catch (MissingResourceException re) {
	      BaseLogger.log("0", userInfo, null, 
	        "Exception :GenerateHTMLFormLayout :setLocaleLabels :==>MissingResourceException :" + re);
	    } catch (Exception e) {
	      throw new ITMException(e);
	    } 
	    return doc;
	  }
	  
	  /**
	   * Reads the file with CommonConstants.ENCODING and joins its lines without separators, so
	   * the XML reaches the parser as a single line.
	   */
	  private String readFile(String fileName) throws Exception {
		    StringBuffer fileContent = new StringBuffer();
		    String outTempStr = null;
		    FileInputStream fMainIn = null;
		    BufferedReader bfr = null;
		    try {
		      fMainIn = new FileInputStream(fileName);
		      
		      bfr = new BufferedReader(new InputStreamReader(fMainIn, CommonConstants.ENCODING));
		      while ((outTempStr = bfr.readLine()) != null)
		        fileContent.append(outTempStr); 
		      bfr.close();
		      bfr = null;
		    } catch (Exception e) {
		      throw e;
		    }finally{
		    	try{
		    		if(bfr != null) {
		    			bfr.close();
		    			bfr = null;
		    		}
		    	}catch(Exception e){
		    		BaseLogger.log("0",null,null,"Exception in releasing file resource :[" + fileName + "]");
		    		e.printStackTrace();
		    	}
		    }
		    return fileContent.toString();
		  }
	  /**
	   * Returns the FORM_NAME part stored for a form number, or an empty string when it is
	   * unknown.
	   */
	  private String getFormName(String formNo) {
		    String formName = "";
		    formName = getObjPropValue(formNo, "FORM_NAME");
		    if (formName == null || formName.length() == 0)
		      formName = ""; 
		    return formName;
		  }
	  /**
	   * objFormInfoMap values have the form "formType;parentKeyCol;scrType;formName". Example:
	   * "T;cust_code;S;w_order" yields "w_order" for FORM_NAME. If the trailing form name is
	   * empty, String.split drops it, the array has three parts and FORM_NAME yields "". Unknown
	   * property names and unknown form numbers also yield "".
	   */
	  private String getObjPropValue(String formNo, String objPropName) {
		    String value = "";
		    try {
		      String[] strArr = null;
		      if (objFormInfoMap == null) {
		        BaseLogger.log("3", null, null, objPropName + "= []");
		        return "";
		      } 
		      String objFromInfo = objFormInfoMap.get(formNo);
		      if (objFromInfo != null) {
		        strArr = objFromInfo.split(this.OBJ_INFO_SEPARATOR);
		        if ("FORM_TYPE".equalsIgnoreCase(objPropName)) {
		          value = strArr.length > 0 ? strArr[0] : "";
		        } else if ("PARENT_KEY_COL".equalsIgnoreCase(objPropName)) {
		          value = strArr.length > 1 ? strArr[1] : "";
		        } else if ("SCR_FLAG".equalsIgnoreCase(objPropName)) {
		          value = strArr.length > 2 ? strArr[2] : "";
		        } else if ("FORM_NAME".equalsIgnoreCase(objPropName)) {
		          value = strArr.length > 3 ? strArr[3] : "";
		        } 
		        strArr = null;
		      } 
		    } catch (Exception e) {
		      e.printStackTrace();
		    } 
		    BaseLogger.log("2", null, null, objPropName + "= [" + value + "]");
		    return value;
		  }
	  
	  private ArrayList<Object> objFormList = null;
	  /**
	   * The list is fetched from the database only on the first call and kept in objFormList;
	   * later calls return it whatever objName they pass.
	   */
	  private ArrayList<Object> getObjFormsDetailList(String objName, UserInfoBean userInfo) throws ITMException {
		    
		    try {
		        if(objFormList==null)
		        {
		        	DBAccessEJB dbAccess = new DBAccessEJB();
		        	objFormList = dbAccess.getObjFormsDetailList(objName, userInfo);
		        	setObjFormInfoMap(objFormList); 
		        	dbAccess = null;
		        }
		    } 
		    catch (Exception e) {
		      BaseLogger.log("0", userInfo, null, "Error In GenerateHTMLFormLayout.getObjFormsDetailList()");
		      throw new ITMException(e);
		    } 
		    return objFormList;
		  }
	  private String OBJ_INFO_SEPARATOR = ";";
	  private HashMap<String,String> objFormInfoMap = null;
	  
	  /**
	   * Reads fixed positions of each form row: 14 is the form number used as the key, 16 the form
	   * type, 18 the parent key column, 15 the screen type and 32 the form name, with null entries
	   * turned into empty strings. A malformed row stops the loop and leaves the map with the rows
	   * read so far.
	   */
	  private void setObjFormInfoMap(ArrayList dbValues) {
		    try {
		      this.objFormInfoMap = new HashMap<String,String>();
		      for (int i = 0; i < dbValues.size(); i++) {
		        ArrayList currForm = (ArrayList)dbValues.get(i);
		        String title = (String)currForm.get(0);
		        String objContext = (String)currForm.get(14);
		        String scrType = (String)((currForm.get(15) == null) ? "" : currForm.get(15));
		        String dbFormType = (String)((currForm.get(16) == null) ? "" : currForm.get(16));
		        String formName = (String)((currForm.get(32) == null) ? "" : currForm.get(32));
		        String parentKeyCol = (String)((currForm.get(18) == null) ? "" : currForm.get(18));
		        BaseLogger.log("3", null, null, "objContext =[" + objContext + "], formName =[" + formName + "]");
		        this.objFormInfoMap.put(objContext, dbFormType + this.OBJ_INFO_SEPARATOR + parentKeyCol + this.OBJ_INFO_SEPARATOR + scrType + this.OBJ_INFO_SEPARATOR + formName);
		      } 
		    } catch (Exception e) {
		      e.printStackTrace();
		    } 
		    BaseLogger.log("2", null, null, "MasterStateful >> setObjFormInfoMap >> this.objFromInfoMap ::" + this.objFormInfoMap);
		  }
	/**
	 * Rebuilds the three column maps from doc's table_column elements. Text nodes and empty child
	 * elements are skipped, so an empty key element does not mark a key. A column without a type
	 * element gets an empty type, and one without a name is stored under the empty key.
	 */
	private void setProperties() throws ITMException
	{
		Node eachColumn = null;
		NodeList eachColumnDetail = null;
		primarykeyMap = new HashMap<String, Object>();
		dataTypeMap = new HashMap<String, Object>();
		optionMap = new HashMap<String, Object>();

		try {
			NodeList table_column = doc.getElementsByTagName("table_column");
			for(int i=0;i<table_column.getLength();i++)
			{
				eachColumn = table_column.item(i);
				eachColumnDetail = eachColumn.getChildNodes();
				String keyFlag = "false";
				String pkValue = "";
				String columntype="";
				for(int j=0;j<eachColumnDetail.getLength();j++)
				{
					if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("#text"))
						continue;
					
					if(eachColumnDetail.item(j).getFirstChild() == null)
						continue;
	
					if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("type"))
					{
						columntype = eachColumnDetail.item(j).getFirstChild().getNodeValue();
						// Any type other than char, String, datetime, date or timestamp is treated as
						// "number".
						if(columntype.equalsIgnoreCase("char") || columntype.equalsIgnoreCase("String"))
							columntype = "String";
						else if(columntype.equalsIgnoreCase("datetime") || columntype.equalsIgnoreCase("date") || columntype.equalsIgnoreCase("timestamp"))
							columntype = columntype.toLowerCase();
						else
							columntype = "number";
					}
					else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("key"))
					{
						keyFlag = "true";
					}
					else if(eachColumnDetail.item(j).getNodeName().equalsIgnoreCase("name"))
					{
						pkValue = eachColumnDetail.item(j).getFirstChild().getNodeValue();		
					}
				}
				// Later columns with the same name overwrite earlier entries.
				primarykeyMap.put(pkValue, keyFlag);
				dataTypeMap.put(pkValue, columntype);
			}
	
		} catch (Exception e) {
			e.printStackTrace();
	
			BaseLogger.log("0", null, null, " Error in GenerateFormLayout:setProperties()"+e);
		}
	}
	/**
	 * Builds yCoOrdinateMap in three passes: group boxes, then text labels, then columns. Each Y
	 * is snapped onto a nearby existing row by updateYCord, so rows created in earlier passes
	 * attract later objects. Within a row an occupied X is bumped by one until free: two objects
	 * at X 100 end up under keys 100 and 101. A final pass adjusts the stored X positions to
	 * remove overlaps.
	 */
	private void parseMetadataObjects(UserInfoBean userInfo)
	{
		yCoOrdinateMap = new TreeMap<Integer, TreeMap<Integer, I18NMetadataObject>>();
		NodeList grpBoxList = doc.getElementsByTagName("GroupBox");
		for(int i=0;i<grpBoxList.getLength();i++){
			Node groupBox = grpBoxList.item(i);
			I18NMetadataObject grpBoxObject = parseMetaObjectNode(groupBox,userInfo);
			grpBoxObject.setMetaType("Group");
			Integer xCordKey = grpBoxObject.getIntXCord();
			Integer yCordKey = grpBoxObject.getIntYCord();
			yCordKey = updateYCord(yCordKey);
			grpBoxObject.setYCord(yCordKey);

			BaseLogger.log("3", userInfo,null,  "textObject:name:"+grpBoxObject.getName());
			BaseLogger.log("3", userInfo,null,  "textObject:text:"+grpBoxObject.getText());
			BaseLogger.log("3", userInfo,null,  "textObject:yCordKey:"+yCordKey);
			TreeMap<Integer, I18NMetadataObject> xGrpObjMap = yCoOrdinateMap.get(yCordKey);
			if (xGrpObjMap != null) {
				while (true) {
					if (xGrpObjMap.containsKey(xCordKey)) {
						xCordKey = xCordKey + 1;
					} else {
						xGrpObjMap.put(xCordKey, grpBoxObject);
						yCoOrdinateMap.put(yCordKey, xGrpObjMap);
						break;
					}
				}
			} else {
				xGrpObjMap = new TreeMap<Integer, I18NMetadataObject>();
				xGrpObjMap.put(xCordKey, grpBoxObject);
				yCoOrdinateMap.put(yCordKey, xGrpObjMap);
			}
		}
		NodeList txtList = doc.getElementsByTagName("TextObject");
		for(int i=0;i<txtList.getLength();i++){
			Node eachText = txtList.item(i);
			I18NMetadataObject textObject = parseMetaObjectNode(eachText,userInfo);
			textObject.setMetaType("Text");
			Integer xCordKey = textObject.getIntXCord();
			Integer yCordKey = textObject.getIntYCord();
			yCordKey = updateYCord(yCordKey);
			textObject.setYCord(yCordKey);

			BaseLogger.log("3", userInfo,null,  "textObject:name:"+textObject.getName());
			BaseLogger.log("3", userInfo,null,  "textObject:text:"+textObject.getText());
			BaseLogger.log("3", userInfo,null,  "textObject:yCordKey:"+yCordKey);
			TreeMap<Integer, I18NMetadataObject> xTxtMap = yCoOrdinateMap.get(yCordKey);
			if (xTxtMap != null) {
				while (true) {
					if (xTxtMap.containsKey(xCordKey)) {
						xCordKey = xCordKey + 1;
					} else {
						xTxtMap.put(xCordKey, textObject);
						yCoOrdinateMap.put(yCordKey, xTxtMap);
						break;
					}
				}
			} else {
				xTxtMap = new TreeMap<Integer, I18NMetadataObject>();
				xTxtMap.put(xCordKey, textObject);
				yCoOrdinateMap.put(yCordKey, xTxtMap);
			}
		}
		BaseLogger.log("3", userInfo,null,  "TextObject parseMetadataObjects yCoOrdinateMap 10012023 :["+yCoOrdinateMap+"]");
		NodeList colList = doc.getElementsByTagName("ColumnObject");
		for(int i=0;i<colList.getLength();i++){
			Node eachText = colList.item(i);
			I18NMetadataObject colObject = parseMetaObjectNode(eachText,userInfo);
			colObject.setMetaType("Column");

			Integer xCordKey = colObject.getIntXCord();
			Integer yCordKey = colObject.getIntYCord();
			yCordKey = updateYCord(yCordKey);
			colObject.setYCord(yCordKey);
			TreeMap<Integer, I18NMetadataObject> xTxtMap = yCoOrdinateMap.get(yCordKey);
			if (xTxtMap != null) {
				while (true) {
					if (xTxtMap.containsKey(xCordKey)) {
						xCordKey = xCordKey + 1;
					} else {
						xTxtMap.put(xCordKey, colObject);
						yCoOrdinateMap.put(yCordKey, xTxtMap);
						break;
					}
				}
			} else {
				xTxtMap = new TreeMap<Integer, I18NMetadataObject>();
				xTxtMap.put(xCordKey, colObject);
				yCoOrdinateMap.put(yCordKey, xTxtMap);
			}
		}
		BaseLogger.log("3", userInfo,null,  "ColumnObject parseMetadataObjects yCoOrdinateMap 10012023 :["+yCoOrdinateMap+"]");
		int firstColElemLeftPos = 0;
		// Only rows with more than one element are adjusted. A label that starts a row is widened
		// by 25, and its right edge plus 5 becomes a candidate for the smallest left edge; a
		// non-label that starts a row moves to the smallest left edge found in earlier rows, or 0
		// if none. Map keys are not changed, so render order stays as placed.
		Iterator<Integer> yCoOrdinateMapIt = yCoOrdinateMap.keySet().iterator();
		while (yCoOrdinateMapIt.hasNext()) {
			Integer yCord = yCoOrdinateMapIt.next();
			TreeMap<Integer, I18NMetadataObject> xTextMap = yCoOrdinateMap.get(yCord);
			
			int xElemSize = xTextMap.size();
			BaseLogger.log("3", userInfo,null,  "xElemSize["+xElemSize);
			
			if (xTextMap != null && xElemSize > 1) {
				Iterator<Integer> xTextMapIt = xTextMap.keySet().iterator();
				int xCnt=0;
				I18NMetadataObject prevXCordObj = null;
				while (xTextMapIt.hasNext()) {
					Integer xCord = xTextMapIt.next();
					I18NMetadataObject currXCordObj = xTextMap.get(xCord);
					if (xCnt==0) 
					{
						if ("Text".equalsIgnoreCase(currXCordObj.getMetaType())) 
						{
							currXCordObj.setWidth(currXCordObj.getIntWidth()+25);
							int minXCord = currXCordObj.getIntXCord() + currXCordObj.getIntWidth() + 5;
							if(firstColElemLeftPos == 0 || minXCord < firstColElemLeftPos) {
								firstColElemLeftPos = minXCord;
							}
						}
						else 
						{
							currXCordObj.setXCord(firstColElemLeftPos);
						}
					}
					else 
					{
						int currXPos = currXCordObj.getIntXCord();
						int newXPos = prevXCordObj.getIntXCord();
						// Each later element is pushed right of its predecessor with a gap of 5.
						// Example: a label at X 10 with width 80 is widened to 105, so a column at
						// X 100 in that row moves to 10 + 105 + 5 = 120.
						if(currXPos < newXPos+prevXCordObj.getIntWidth()+5){
							newXPos = newXPos+prevXCordObj.getIntWidth()+5;
							currXCordObj.setXCord(newXPos);	
						}
						
						if ("Text".equalsIgnoreCase(currXCordObj.getMetaType())) 
						{
							currXCordObj.setWidth(currXCordObj.getIntWidth()+25);
						}
					}
					xTextMap.put(xCord, currXCordObj);
					prevXCordObj = currXCordObj;
					xCnt=xCnt+1;
				}
			}
			yCoOrdinateMap.put(yCord, xTextMap);
		}
		BaseLogger.log("3", userInfo,null,  "exiting parseMetadataObjects yCoOrdinateMap 10012023 :["+yCoOrdinateMap+"]");
	}
	/**
	 * Copies one layout element's child elements into a metadata object, matching child names
	 * without regard to case. Missing coordinates and width read as "0"; with isUnits they go
	 * through callWebservice first. A name also copies the column's data type from dataTypeMap and
	 * fetches pop-help XML through PopUpHandler, for labels and group boxes as well as columns.
	 */
	private I18NMetadataObject parseMetaObjectNode(Node eachText, UserInfoBean userInfo)
	{
		I18NMetadataObject metaObj = new I18NMetadataObject();
		NodeList eachTextDetail = eachText.getChildNodes();
		for(int j=0;j<eachTextDetail.getLength();j++)
		{
			if(eachTextDetail.item(j).getNodeName().equalsIgnoreCase("#text"))
				continue;
			
			if(eachTextDetail.item(j).getFirstChild() == null)
				continue;
			
			Node childNode = eachTextDetail.item(j);
			String sub_nodes_name = childNode.getNodeName();
			if ("name".equalsIgnoreCase(sub_nodes_name)) {
				String colName = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
				metaObj.setName(colName);
				if(dataTypeMap.containsKey(colName))
				{
					String dataType = (String) dataTypeMap.get(colName);
					metaObj.setDataType(dataType);
				}
				PopUpHandler popUpHandler = new PopUpHandler(userInfo);
				String popUpString = popUpHandler.getPophelpFieldXML(colName, objName, pageContext);
				metaObj.setPophelpInfo(popUpString);
			} else if ("text".equalsIgnoreCase(sub_nodes_name)) {
				String text = childNode.getFirstChild().getNodeValue();
				metaObj.setText(text);
			} else if ("X".equalsIgnoreCase(sub_nodes_name)) {
				int xPos = Integer.parseInt(
						isUnits ? callWebservice(childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0", "X") : (childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0"));
				metaObj.setXCord(xPos);
			} else if ("Y".equalsIgnoreCase(sub_nodes_name)) {
				int yPos = Integer.parseInt(
						isUnits ? callWebservice(childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0", "Y") : (childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0"));
				metaObj.setYCord(yPos);
			} else if ("WIDTH".equalsIgnoreCase(sub_nodes_name)) {
				int width = Integer.parseInt(
						isUnits ? callWebservice(childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0", "X") : (childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0"));
				metaObj.setWidth(width);
			} else if ("ALIGNMENT".equalsIgnoreCase(sub_nodes_name)) {
				String alignment = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
				metaObj.setAlignment(alignment);
			} else if ("visible".equalsIgnoreCase(sub_nodes_name)) {
				String visible = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
				metaObj.setVisible(visible);
			} else if ("FONT".equalsIgnoreCase(sub_nodes_name)) {
				NodeList fontProperties = childNode.getFirstChild() != null ? childNode.getFirstChild().getChildNodes()
						: null;
				if (fontProperties != null) {
					for (int k = 0; k < fontProperties.getLength(); k++) {
						Node propNode = fontProperties.item(k);
						if ("face".equalsIgnoreCase(propNode.getNodeName())) {
							String fontFace = propNode.getNodeValue();
							metaObj.setFontFace(fontFace);
						} else if ("height".equalsIgnoreCase(propNode.getNodeName())) {
							String fontHeight = propNode.getNodeValue();
							metaObj.setFontHeight(fontHeight);
						}
					}
				}
			} else if ("BORDER".equalsIgnoreCase(sub_nodes_name)) {
				String border = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
				metaObj.setBorder(border);
			} else if ("TABSEQUENCE".equalsIgnoreCase(sub_nodes_name)) {
				String tabIndex = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "";
				metaObj.setTabIndex(tabIndex);
			} else if ("EDITSTYLE".equalsIgnoreCase(sub_nodes_name)) {
				// The edit style defaults to "text" when the element has no style attribute.
				Node styleAttrNode = childNode.getAttributes().getNamedItem("style");
				String editStyle = "text";
				if (styleAttrNode != null)
					editStyle = styleAttrNode.getNodeValue();
				metaObj.setEditStyle(editStyle);
				/* For Mask, Limit, Password, Case, Required, AutoVScroll */
				NodeList editStyleChildNodeList = childNode.getChildNodes();
				int noOfEditStyleChilds = editStyleChildNodeList.getLength();
				for (int k = 0; k < noOfEditStyleChilds; k++) {
					Node editStyleCurrChild = editStyleChildNodeList.item(k);
					String editStyleChildNodeName = editStyleCurrChild.getNodeName();
					// MASK counts only for editmask fields and sets the limit to the mask length;
					// a later LIMIT element overrides that limit, and a PASSWORD of "yes" switches
					// the style to password, after which a following MASK is ignored.
					if ("MASK".equalsIgnoreCase(editStyleChildNodeName) && editStyle.equalsIgnoreCase("editmask")) {
						String maskStr = editStyleCurrChild.getFirstChild() != null
								? editStyleCurrChild.getFirstChild().getNodeValue()
								: "";
						if (maskStr != null) {
							int limit = maskStr.length();
							metaObj.setLimit(limit);
						}
						metaObj.setMask(maskStr);
					}
					if ("LIMIT".equalsIgnoreCase(editStyleChildNodeName)) {
						int limit = Integer
								.parseInt(editStyleCurrChild.getFirstChild() != null ? editStyleCurrChild.getFirstChild().getNodeValue() : "0");
						metaObj.setLimit(limit);
					}
					if ("PASSWORD".equalsIgnoreCase(editStyleChildNodeName)) {
						if ("yes".equalsIgnoreCase(editStyleCurrChild.getFirstChild() != null ? editStyleCurrChild.getFirstChild().getNodeValue() : "")) {
							editStyle = "password";
							metaObj.setEditStyle(editStyle);
						}
					}
					if ("CASE".equalsIgnoreCase(editStyleChildNodeName)) {
						String caseString = editStyleCurrChild.getFirstChild() != null
								? editStyleCurrChild.getFirstChild().getNodeValue()
								: "";
						metaObj.setCase(caseString);
					}
					if ("REQUIRED".equalsIgnoreCase(editStyleChildNodeName)) {
						String required = editStyleCurrChild.getFirstChild() != null
								? editStyleCurrChild.getFirstChild().getNodeValue()
								: "";
						metaObj.setRequired(required);
					}
					if ("AUTOVSCROLL".equalsIgnoreCase(editStyleChildNodeName)) {
						String autoScroll = editStyleCurrChild.getFirstChild() != null
								? editStyleCurrChild.getFirstChild().getNodeValue()
								: "";
						metaObj.setAutoScroll(autoScroll);
					}
				}			
			} else if ("PROTECT".equalsIgnoreCase(sub_nodes_name)){
				if(childNode.getAttributes().getNamedItem("expression") != null){ 
					String protect = childNode.getAttributes().getNamedItem("expression").getNodeValue();
					metaObj.setProtect(protect);
				}    					
			}else if ("HEIGHT".equalsIgnoreCase(sub_nodes_name)) {
				// Height becomes a row count by integer division by 15: 45 gives 3 and 20 gives 1.
				String currentNodeValue = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0";
				int noOfRows = 0;
				noOfRows = Integer.parseInt(currentNodeValue)/15;
				metaObj.setHeight(noOfRows);
			} else if ("FORMAT".equalsIgnoreCase(sub_nodes_name)) {
				String format = childNode.getFirstChild() != null ? childNode.getFirstChild().getNodeValue() : "0";
				metaObj.setFormat(format);
			}
			
		
		}
		return metaObj;
				
	}
	String serverAddress = null;
	/**
	 * Converts a coordinate through an Axis SOAP call to the unitsToPixels operation of
	 * PixelConverterService, passing the raw value and the axis "X" or "Y". The server address is
	 * read from the settings XML under the application context on the first call and kept for this
	 * instance. A "-1" reply becomes null, and failures, including Errors, are logged rather than
	 * thrown.
	 */
	private String callWebservice(String units,String value){
		String ret = "";
		try{
			if(serverAddress == null){
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				DocumentBuilder db1 = dbf.newDocumentBuilder();
				org.w3c.dom.Document doc1 = db1.parse(CommonConstants.APPLICATION_CONTEXT + File.separator + "setting" + File.separator + "TomcatAddress.xml");
				
				NodeList serApp = doc1.getElementsByTagName("TOMCAT_SERVER");
				serverAddress = serApp.item(0).getFirstChild().getNodeValue().trim();
			}
			
			String endpoint = serverAddress + "/axis/services/PixelConverterService";
			String methodName = "unitsToPixels";
			Service service = new Service();
			Call call = (Call) service.createCall();
			call.setTargetEndpointAddress(new URL(endpoint));
			call.setOperationName(new QName("http://NvoServiceurl.org", methodName));
			call.setUseSOAPAction(true);
			call.setSOAPActionURI("http://NvoServiceurl.org/" + methodName);
			
			Object[] objArr = new Object[] { units, value };
	
			call.addParameter(new QName("http://NvoServiceurl.org", "units"), XMLType.XSD_STRING, ParameterMode.IN);
			call.addParameter(new QName("http://NvoServiceurl.org", "value"), XMLType.XSD_STRING, ParameterMode.IN);
			call.setReturnType(XMLType.XSD_STRING);
			ret = (String) call.invoke(objArr);
	
			if (ret.equals("-1")){
			    // Server side error
				ret = null;
			}
		}catch(Exception e){
			BaseLogger.log("0", null, null, " Exception :GenerateFormLayout :callWebservice :==>" + e);
			e.printStackTrace();
		}catch(Error e){
			BaseLogger.log("0", null, null, "Error :GenerateFormLayout :callWebservice :==> " + e);
			e.printStackTrace();
		}
		return ret;
	}
	static{
		// Runs once at class load: when caching is enabled it looks up the cache bean through
		// JNDI, and any failure is logged and leaves infinispanLocalObj null, so metadata is then
		// read from disk.
		try{
			if(CommonConstants.CACHE_OPT != 0){
				jndiProperties = new Hashtable();
				jndiProperties.put("java.naming.factory.url.pkgs","org.jboss.ejb.client.naming");
				ctx = new InitialContext(jndiProperties);
				infinispanLocalObj = (InfinispanLocal) ctx.lookup("ibase/InfinispanEJB/local");
				BaseLogger.log("1", null, null, "GenerateHTMLFormLayout infinispanLocalObj created.....");
			}
		}catch(Exception e){
			BaseLogger.log("0", null, null, "Exception in GenerateHTMLFormLayout static block:[" + e.getMessage() + "]");
			e.printStackTrace();
		}
	}
	
	/**
	 * Largest gap in Y between objects that updateYCord places on the same row.
	 */
	private final int DIFF_YCORD_FACTOR = 10;
	// Snaps a Y co-ordinate onto an existing row lying within DIFF_YCORD_FACTOR of it.
	private int updateYCord(int yCordKey){
		// Rows are checked in ascending order and the first one within the factor wins. Example
		// with rows 100 and 115: 108 snaps to 100, 120 snaps to 115, and 130 starts a new row.
		Iterator<Integer> yCoOrdinateMapIt = yCoOrdinateMap.keySet().iterator();
		while(yCoOrdinateMapIt.hasNext()){
			Integer pre_yCordKey = yCoOrdinateMapIt.next();
			Integer diff_yCord = Math.abs(pre_yCordKey - yCordKey);
			if(diff_yCord <= DIFF_YCORD_FACTOR){
				BaseLogger.log("3", null, null, "@@@DIFF_YCORD_FACTOR[" + pre_yCordKey + " - " + yCordKey + "]diff_yCord[" + diff_yCord + "]");
				return pre_yCordKey;
			}
		}
		return yCordKey;
		
	}
}
