package com.calnorio.zaiat;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import com.calnorio.zaiat.EStickerActivity.StatusCodes;

/**
 * One store entry read from the store-locations XML. Text fields default to empty strings when
 * built with the no-argument constructor, and coordinates are integer degrees scaled by 1e6.
 */
public class StoreLocation {
	
	private String storeName;
	private String address;
	private String city;
	private String state;
	private String zip;
	private String phone;
	private String storeNum;
	private String site;
	/**
	 * Degrees times 1,000,000, so 40.712345 degrees is stored as 40712345.
	 */
	private int latitudeE6;
	private int longitudeE6;
	
	private static final String NODENAME_STORE_LOCATION = "storeLocation";
    private static final String NODENAME_STATUS_CODE = "statusCode";
    private static final String NODENAME_STATUS_MSG = "status";
	private static final String NODENAME_STORE_NAME = "name";
	private static final String NODENAME_ADDRESS = "address";
	private static final String NODENAME_CITY = "city";
	private static final String NODENAME_STATE = "state";
	private static final String NODENAME_ZIP = "zip";
	private static final String NODENAME_PHONE = "phone";
	private static final String NODENAME_STORE_NUM = "storeNum";
	private static final String NODENAME_SITE = "site";
	private static final String NODENAME_LATITUDE_E6 = "latitudeE6";
	private static final String NODENAME_LONGITUDE_E6 = "longitudeE6";
	
	/**
	 * Start text fields as empty strings so that getStoreInfo and the map dialog never concatenate
	 * a null for an attribute the XML leaves out. The coordinates stay 0.
	 */
	public StoreLocation(){
		this.site = "";
		this.storeNum = "";
		this.storeName = "";
		this.address = "";
		this.city = "";
		this.state = "";
		this.zip = "";
		this.phone = "";
	}
	
	public StoreLocation(String site, String storeNum, String storeName, String address,
						 String city, String state, String zip, String phone,
						 int latitudeE6, int longitudeE6){
		
		this.site = site;
		this.storeNum = storeNum;
		this.storeName = storeName;
		this.address = address;
		this.city = city;
		this.state = state;
		this.zip = zip;
		this.phone = phone;
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}	
	
	/**
	 * Return the ArrayList of store locations contained in a
	 * success store locations request (XML)
	 * @param byteArray - The XML of all store locations
	 * @param statusCode - The status code of the XML
	 * @return The ArrayList of store locations, if any
	 */
	public static ArrayList<StoreLocation> getStoreLocations(byte[] byteArray, StatusCodes statusCode){
		
		//Initialize status code
        statusCode = StatusCodes.UNKNOWN;				
        // The caller gets this list in every case. It stays empty when parsing fails or the status
        // is anything but Success.
        ArrayList<StoreLocation> storeLocations = new ArrayList<StoreLocation>();
		try{
			
			//Convert byte array to XML document
	    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	    	// External general entities, external parameter entities and external DTD loading are
	    	// switched off before any builder is made. This keeps the parser from fetching outside
	    	// content named in the document.
	    	disableFeature(dbf, "http://xml.org/sax/features/external-general-entities");
	    	disableFeature(dbf, "http://xml.org/sax/features/external-parameter-entities");
	    	disableFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
	    	// Entity references are left unexpanded rather than replaced with their text.
	    	dbf.setExpandEntityReferences(false);
	    	DocumentBuilder db = dbf.newDocumentBuilder();
	    	Document doc = db.parse(new ByteArrayInputStream(byteArray));

	    	//Get XML document root element
	    	Element docElem = doc.getDocumentElement();
	    	
	    	//Determine and set status code
            statusCode = docElem.getAttributeNode(NODENAME_STATUS_MSG) != null ?
            	docElem.getAttributeNode(NODENAME_STATUS_MSG).getValue().equals("Success")?
            		StatusCodes.SUCCESS :
	            	docElem.getAttributeNode(NODENAME_STATUS_MSG).getValue().equals("No Data")?
	            		StatusCodes.NOT_FOUND :
	            		docElem.getAttributeNode(NODENAME_STATUS_MSG).getValue().equals("No Oil Change History")?
	            			StatusCodes.NO_OIL_CHANGE : 
	            			docElem.getAttributeNode(NODENAME_STATUS_MSG).getValue().equals("DB Connection Error")?
	            				StatusCodes.DB_CONNECTION_ERROR : 
            						StatusCodes.UNKNOWN_ERROR 
	            : statusCode;
            
            // Store entries are read only when the root's status attribute is exactly "Success".
            // Any other text maps to a non-success code, and a missing attribute keeps UNKNOWN. In
            // both cases the list stays empty.
            if (statusCode == StatusCodes.SUCCESS){
            	//Get store locations
        		NodeList nodeListStoreLocations = docElem.getElementsByTagName(StoreLocation.NODENAME_STORE_LOCATION);     
        		// Every storeLocation element below the root is read, at any depth, in document
        		// order.
        		for (int j = 0; j < nodeListStoreLocations.getLength(); j++){
        			StoreLocation storeLocation = new StoreLocation();
        			NamedNodeMap namedNodeMap = nodeListStoreLocations.item(j).getAttributes();
        			// Only attributes are read, never child elements. An unknown attribute name is
        			// ignored, and a repeated name keeps the last value.
        			for (int k = 0; k < namedNodeMap.getLength(); k++){
        				String storeLocationNodeName = namedNodeMap.item(k).getNodeName();
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_SITE)){
        					storeLocation.setSite(namedNodeMap.item(k).getNodeValue());
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_STORE_NUM)){
        					storeLocation.setStoreNum(namedNodeMap.item(k).getNodeValue());
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_STORE_NAME)){
        					storeLocation.setStoreName(namedNodeMap.item(k).getNodeValue());
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_ADDRESS)){
        					storeLocation.setAddress(namedNodeMap.item(k).getNodeValue());
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_CITY)){
        					storeLocation.setCity(namedNodeMap.item(k).getNodeValue());
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_STATE)){
        					storeLocation.setState(namedNodeMap.item(k).getNodeValue());
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_ZIP)){
        					storeLocation.setZip(namedNodeMap.item(k).getNodeValue());
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_PHONE)){
        					storeLocation.setPhone(namedNodeMap.item(k).getNodeValue());
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_LATITUDE_E6)){
        					String latitudeE6 = namedNodeMap.item(k).getNodeValue();
        					// A non-numeric or out-of-int-range value gives 0 rather than dropping
        					// the store. So "abc" gives 0, and so does "40.7", because parseInt
        					// takes no decimals.
        					try{
        						storeLocation.setLatitudeE6(Integer.parseInt(latitudeE6));
        					} catch(Exception ex){ 
        						ex.getMessage(); 
        						storeLocation.setLatitudeE6(0);
        					}
        				}
        				if (storeLocationNodeName.equals(StoreLocation.NODENAME_LONGITUDE_E6)){
        					String longitudeE6 = namedNodeMap.item(k).getNodeValue(); 
        					try{
        						storeLocation.setLongitudeE6(Integer.parseInt(longitudeE6));
        					} catch(Exception ex){ 
        						ex.getMessage(); 
        						storeLocation.setLongitudeE6(0);
        					}
        				}
        			}             			
        			// The entry is added even when none of its attributes matched, leaving it with
        			// empty text and 0,0 coordinates.
        			storeLocations.add(storeLocation);
        		}
            }
		}
		catch(Exception ex){
			// Any parse or setup failure lands here. Entries added before the failure stay in the
			// list that is returned.
			statusCode = StatusCodes.ERROR_PARSING_XML; 
			ex.getMessage(); 
		}
		return storeLocations;
	}
	
	/**
	 * A parser that does not recognise the feature throws, and that is swallowed. Parsing then
	 * goes on with that parser's default for the feature.
	 */
	private static void disableFeature(DocumentBuilderFactory dbf, String feature){
		try{
			dbf.setFeature(feature, false);
		} catch(ParserConfigurationException ex){
			ex.getMessage();
		}
	}
	
	/**
	 * Three lines: the address, then "city, state zip", then the phone. For example, "1 Main
	 * St\nSpringfield, IL 62701\n555-0100".
	 */
	public String getStoreInfo(){
		return this.getAddress() + "\n" + this.getCity() + ", " + this.getState() + 
			   " " + this.getZip() + "\n" + this.getPhone(); 
	}
	
	/**
	 * Get store name
	 * @return The store name
	 */
	public String getStoreName(){
		return this.storeName;
	}
	
	/**
	 * Set store name
	 * @param storeName The store name
	 */
	public void setStoreName(String storeName){
		this.storeName = storeName;
	}
	
	/**
	 * Get store address
	 * @return The store address
	 */
	public String getAddress(){
		return this.address;	
	}
	
	/**
	 * Set store address
	 * @param address The store address
	 */
	public void setAddress(String address){
		this.address = address;
	}
	
	/**
	 * Get city where the store is located
	 * @return The city
	 */
	public String getCity(){
		return this.city;
	}
	
	/**
	 * Set the city where the store is located
	 * @param city The city
	 */
	public void setCity(String city){
		this.city = city;
	}
	
	/**
	 * Get state where the store is located
	 * @return The state
	 */
	public String getState(){
		return this.state;
	}
	
	/**
	 * Set the state where the store is located
	 * @param state The state
	 */
	public void setState(String state){
		this.state = state;
	}
	
	/**
	 * Get the zip code of the store
	 * @return The zip code
	 */
	public String getZip(){
		return this.zip;
	}
	
	/**
	 * Set the zip code of the store
	 * @param zip The zip code
	 */
	public void setZip(String zip){
		this.zip = zip;
	}
	
	/**
	 * Get the store phone number
	 * @return The phone number
	 */
	public String getPhone(){
		return this.phone;
	}
	
	/**
	 * Set the store phone number
	 * @param phone The phone number
	 */
	public void setPhone(String phone){
		this.phone = phone;
	}
	
	/**
	 * Get the store number
	 * @return The store number
	 */
	public String getStoreNum(){
		return this.storeNum;
	}
	
	/**
	 * Set the store number
	 * @param storeNum The store number
	 */
	public void setStoreNum(String storeNum){
		this.storeNum = storeNum;
	}
	
	/**
	 * Get the site
	 * @return The site
	 */
	public String getSite(){
		return this.site;
	}
	
	/**
	 * Set the site
	 * @param site The site
	 */
	public void setSite(String site){
		this.site = site;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public void setLatitudeE6(int latitudeE6) {
		this.latitudeE6 = latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}

	public void setLongitudeE6(int longitudeE6) {
		this.longitudeE6 = longitudeE6;
	}
}
