/*
 * Holds process-wide settings: preference keys and suffixes, product-type tags, a version number,
 * and the site and SOAP service addresses the helper classes use.
 */
package blt.kxy.Model;

public class Config {
	/**
	 * This is the only field that can change; as a static it is shared by all code in the process
	 * and starts false.
	 */
	public static boolean IsConnectNet = false;
	public static final String GUALI="guali";
	public static final String ENVELOPE="envelope";
	public static final String BOOK="book";
	public static final String PRODUCT="product";
	public static final String BAG="bag";
	public static final int Ver=122;
	
	public static final String AUTO="autologin";
	public static final String UNM ="username";
	public static final String PWD ="password";
	
	public static final String SPWD ="savepassword";
	public static final String USERID="user_id";

	public static final String AFTERSUFFIX="_after";
	public static final String PAPERSUFFIX="_paper";
	public static final String SINGLEPAGE="singlepage";
	
	public static final String WebSite="http://www.printshop.example/";
	/**
	 * WebServiceHelper takes this as its default namespace and puts it in front of the method name
	 * to form the SOAP action, so the trailing slash is needed.
	 */
	public static final String Webservice_Namespace="http://www.printshop.example/";
	public static final String Webservice_Quoted="https://os.printshop.example/QuotedPrice2s.asmx";
	public static final String Webservice_User="https://os.printshop.example/VipUser.asmx";

	/**
	 * Name of the SharedPreferences file that Tools reads and writes.
	 */
	public static final String CONFIGS="CMYConfig";

}
