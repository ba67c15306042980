/*
 * Models one vehicle's oil-change and loyalty record fetched from a web service, and works out
 * when the next oil change is due. getVehicleFromAutopollNET posts three app values as form data
 * and passes the response bytes to the XML constructor. That constructor turns the root's status
 * attribute into a StatusCodes value. Only on success does it copy attributes from the first
 * vehicle, lastOilChange, oilChangePreferences, loyaltyProgram, reward and activity elements into
 * fields. The service-due methods then combine the stored last-change date and odometer with the
 * interval preferences, using the app-supplied intervals whenever a stored preference is zero.
 */
package com.calnorio.zaiat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.calnorio.zaiat.EStickerActivity.StatusCodes;

/**
 * Instances are mutable holders, and statusCode changes only in the XML constructor or through
 * setStatusCode. Callers should check it before relying on the other fields, which otherwise hold
 * defaults.
 */
public class Vehicle
{
	/**
	 * These names are compared exactly and case-sensitively against the response. An attribute
	 * spelled any other way is skipped, and its field keeps its default.
	 */
	private static final String NODENAME_VEHICLE_ID = "vin";
	private static final String NODENAME_MODELYEAR = "year";
	private static final String NODENAME_MAKE = "make";
	private static final String NODENAME_MODEL = "model";
	private static final String NODENAME_AVG_DAILY_TRAVEL = "avgDailyTravel";
	private static final String NODENAME_LAST_OIL_CHANGE = "lastOilChange";
	private static final String NODENAME_DATE = "date";
	private static final String NODENAME_ODOMETER = "odometer";
	private static final String NODENAME_OIL = "oil";
	private static final String NODENAME_OIL_CHANGE_PREFERENCES = "oilChangePreferences";
	private static final String NODENAME_INTERVAL_MONTHS = "intervalMonths";
	private static final String NODENAME_INTERVAL_DISTANCE = "intervalDistance";
	private static final String NODENAME_LOYALTY_PROGRAM = "loyaltyProgram";
	private static final String NODENAME_NAME = "name";
	private static final String NODENAME_DESCRIPTION = "description";
	private static final String NODENAME_ACTIVITY = "activity";
	private static final String NODENAME_CURRENT_POINTS = "currentPoints";
	private static final String NODENAME_POINTS_TO_REDEEM = "pointsToRedeem";
	private static final String NODENAME_REWARD = "reward";
	private static final String NODENAME_CURRENT_EXPIRATION = "currentExpirationDate";
	private static final String NODENAME_LAST_REWARD_DATE = "lastRewardDate";
	private static final String NODENAME_TRACKS_POINTS = "trackPoints";
	private static final String NODENAME_STATUS_CODE = "statusCode";
	/**
	 * Read as an attribute of the root element, not as a child element; its text selects the
	 * StatusCodes value.
	 */
	private static final String NODENAME_STATUS_MSG = "status";
	private static final String NODENAME_VEHICLE = "vehicle";

	/**
	 * The endpoint that getVehicleFromAutopollNET posts to.
	 */
	private static final String HTTP_GET_ESTICKER = "http://vehicle-service.example/ESticker/GetESticker";
	/**
	 * Stays UNKNOWN for the no-arg and field constructors, and for XML whose root has no status
	 * attribute.
	 */
	private StatusCodes statusCode = StatusCodes.UNKNOWN;

	private String vehicleID;
	private String modelYear;
	private String make;
	private String model;
	/**
	 * Distance per day; the driving-habit calculation uses it only when it is above 10.0.
	 */
	private double avgDailyTravel;
	/**
	 * Expected as MM/dd/yyyy, because getLastOilChangeCalendar reads fixed character positions.
	 */
	private String lastOilChangeDate;
	private int lastOilChangeOdometer;
	private String lastOilUsed;
	/**
	 * Zero means no stored preference, so the service-due methods fall back to the interval the
	 * app passes in.
	 */
	private int intervalPreferenceMonths;
	private int intervalPreferenceDistance;
	/**
	 * No constructor except the field constructor assigns the loyalty fields, so they stay null
	 * unless the response supplies them.
	 */
	private String loyaltyProgram;
	private String loyaltyDescription;
	private String loyaltyExpiration;
	private String loyaltyPoints;
	private String loyaltyPointsToRedeem;
	private String loyaltyReward;
	private String loyaltyLastRewardDate;
	private boolean trackPoints;

	/**
	 * Leaves the loyalty fields null and the status UNKNOWN; getVehicleFromAutopollNET uses it for
	 * failed fetches.
	 */
	public Vehicle()
	{
		this.vehicleID = "";
		this.modelYear = "";
		this.make = "";
		this.model = "";
		this.avgDailyTravel = 0.0;
		this.lastOilChangeDate = "";
		this.lastOilChangeOdometer = 0;
		this.lastOilUsed = "";
		this.intervalPreferenceMonths = 0;
		this.intervalPreferenceDistance = 0;
	}
	
	/**
	 * Replaces null strings with "" and clamps non-positive numbers to 0, but stores the loyalty
	 * strings as given, so they may be null. tracksPoints is an int flag where only 1 means true;
	 * for example, 2 gives false.
	 */
	public Vehicle(String vehicleID, String modelYear, String vehicleMake, String vehicleModel, double avgDistancePerDay, String oilChangeDate, int oilChangeOdometer, String oilBrand, int preferenceIntervalMonths, int preferenceIntervalDistance, String loyaltyName, String loyaltyDescription, String loyaltyExpiration, String loyaltyPoints, String loyaltyGoal, String loyaltyReward, String lastRewardDate, int tracksPoints)
	{
		this.vehicleID = (vehicleID == null) ? ("") : (vehicleID);
		this.modelYear = (modelYear == null) ? ("") : (modelYear);
		this.make = (vehicleMake == null) ? ("") : (vehicleMake);
		this.model = (vehicleModel == null) ? ("") : (vehicleModel);
		// Written as !(x > 0.0) so that NaN also becomes 0.0, because NaN > 0.0 is false.
		this.avgDailyTravel = !(avgDistancePerDay > 0.0) ? (0.0) : (avgDistancePerDay);
		this.lastOilChangeDate = (oilChangeDate == null) ? ("") : (oilChangeDate);
		this.lastOilChangeOdometer = (oilChangeOdometer <= 0) ? (0) : (oilChangeOdometer);
		this.lastOilUsed = (oilBrand == null) ? ("") : (oilBrand);
		this.intervalPreferenceMonths = (preferenceIntervalMonths <= 0) ? (0) : (preferenceIntervalMonths);
		this.intervalPreferenceDistance = (preferenceIntervalDistance <= 0) ? (0) : (preferenceIntervalDistance);
		this.loyaltyProgram = loyaltyName;
		this.loyaltyExpiration = loyaltyExpiration;
		this.loyaltyPoints = loyaltyPoints;
		this.loyaltyPointsToRedeem = loyaltyGoal;
		this.loyaltyReward = loyaltyReward;
		this.loyaltyLastRewardDate = lastRewardDate;
		this.loyaltyDescription = loyaltyDescription;
		this.trackPoints = (tracksPoints == 1) ? (true) : (false);
	}
	
	/**
	 * The defaults are set before parsing, so even a failed parse leaves "" and 0 rather than
	 * nulls in the vehicle and oil fields.
	 */
	public Vehicle(byte[] xmlByteArray)
	{
		this.vehicleID = "";
		this.modelYear = "";
		this.make = "";
		this.model = "";
		this.avgDailyTravel = 0.0;
		this.lastOilChangeDate = "";
		this.lastOilChangeOdometer = 0;
		this.lastOilUsed = "";
		this.intervalPreferenceMonths = 0;
		this.intervalPreferenceDistance = 0;
		
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// reject DOCTYPE declarations where the parser supports it
			try
			{
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			}
			catch (ParserConfigurationException pcEx)
			{
			}
			DocumentBuilder  builder = factory.newDocumentBuilder();
			// Malformed XML or any other parse failure is handled by the outer catch, which sets
			// ERROR_PARSING_XML.
			Document dom = builder.parse(new ByteArrayInputStream(xmlByteArray));
			Element root = dom.getDocumentElement();
			
			// The values must match exactly. For example, "success" in lowercase maps to
			// UNKNOWN_ERROR, and a missing attribute leaves the status UNKNOWN.
			if (root.getAttributeNode(NODENAME_STATUS_MSG) != null)
			{
				if (root.getAttributeNode(NODENAME_STATUS_MSG).getValue().equals("Success"))
					this.statusCode = StatusCodes.SUCCESS;
				else if (root.getAttributeNode(NODENAME_STATUS_MSG).getValue().equals("No Data"))
					this.statusCode = StatusCodes.NOT_FOUND;
				else if (root.getAttributeNode(NODENAME_STATUS_MSG).getValue().equals("No Oil Change History"))
					this.statusCode = StatusCodes.NO_OIL_CHANGE;
				else if (root.getAttributeNode(NODENAME_STATUS_MSG).getValue().equals("DB Connection Error"))
					this.statusCode = StatusCodes.DB_CONNECTION_ERROR;
				else
					this.statusCode = StatusCodes.UNKNOWN_ERROR;
			}

			// Only SUCCESS fills fields. NOT_FOUND and NO_OIL_CHANGE return a vehicle with default
			// values, including empty vehicle details.
			if (this.statusCode == StatusCodes.SUCCESS)
			{
				// getElementsByTagName searches every descendant in document order, and only the
				// first match is read; later elements with the same name are ignored.
				NodeList items = root.getElementsByTagName(NODENAME_VEHICLE);
				if (items.getLength() > 0)
				{
					NamedNodeMap vehicleAttributes = items.item(0).getAttributes();
					Node attribute;
					String attributeName;
					// Loops over every attribute and matches it by name; unrecognised attributes
					// are skipped. XML forbids duplicate attribute names, so each field is set at
					// most once per element.
					for (int i = 0; i < vehicleAttributes.getLength(); i++)
					{
						attribute = vehicleAttributes.item(i);
						attributeName = attribute.getNodeName();
						if (attributeName.equals(NODENAME_VEHICLE_ID))
							this.vehicleID = vehicleAttributes.item(i).getNodeValue();
						if (attributeName.equals(NODENAME_MODELYEAR))
							this.modelYear = vehicleAttributes.item(i).getNodeValue();
						if (attributeName.equals(NODENAME_MAKE))
							this.make = vehicleAttributes.item(i).getNodeValue();
						if (attributeName.equals(NODENAME_MODEL))
							this.model = vehicleAttributes.item(i).getNodeValue();
						if (attributeName.equals(NODENAME_AVG_DAILY_TRAVEL))
							setAvgDailyTravel(vehicleAttributes.item(i).getNodeValue());
					}
				}
	
				items = root.getElementsByTagName(NODENAME_LAST_OIL_CHANGE);
				if (items.getLength() > 0)
				{
					NamedNodeMap oilChangeAttributes = items.item(0).getAttributes();
					Node attribute;
					String attributeName;
					for (int i = 0; i < oilChangeAttributes.getLength(); i++)
					{
						attribute = oilChangeAttributes.item(i);
						attributeName = attribute.getNodeName();
						if (attributeName.equals(NODENAME_DATE))
							this.lastOilChangeDate = oilChangeAttributes.item(i).getNodeValue();
						if (attributeName.equals(NODENAME_ODOMETER))
							setLastOilChangeOdometer(oilChangeAttributes.item(i).getNodeValue());
						if (attributeName.equals(NODENAME_OIL))
							this.lastOilUsed = oilChangeAttributes.item(i).getNodeValue();
					}
				}
				
				items = root.getElementsByTagName(NODENAME_OIL_CHANGE_PREFERENCES);
				if (items.getLength() > 0)
				{
					NamedNodeMap oilChangePrefAttributes = items.item(0).getAttributes();
					Node attribute;
					String attributeName;
					for (int i = 0; i < oilChangePrefAttributes.getLength(); i++)
					{
						attribute = oilChangePrefAttributes.item(i);
						attributeName = attribute.getNodeName();
						if (attributeName.equals(NODENAME_INTERVAL_MONTHS))
							setIntervalPreferenceMonths(oilChangePrefAttributes.item(i).getNodeValue());
						if (attributeName.equals(NODENAME_INTERVAL_DISTANCE))
							setIntervalPreferenceDistance(oilChangePrefAttributes.item(i).getNodeValue());
					}
				}

				items = root.getElementsByTagName(NODENAME_LOYALTY_PROGRAM);
				if (items.getLength() > 0)
				{
					NamedNodeMap loyaltyProgramAttributes = items.item(0).getAttributes();
					Node attribute;
					String attributeName;
					for (int i = 0; i < loyaltyProgramAttributes.getLength(); i++)
					{
						attribute = loyaltyProgramAttributes.item(i);
						attributeName = attribute.getNodeName();
						if (attributeName.equals(NODENAME_NAME))
							setLoyaltyProgram(loyaltyProgramAttributes.item(i).getNodeValue());
						if (attributeName.equals(NODENAME_DESCRIPTION))
							setLoyaltyDescription(loyaltyProgramAttributes.item(i).getNodeValue());
						if (attributeName.equals(NODENAME_TRACKS_POINTS))
							setTracksPoints(Boolean.parseBoolean(loyaltyProgramAttributes.item(i).getNodeValue()));
					}
				}

				items = root.getElementsByTagName(NODENAME_REWARD);
				if (items.getLength() > 0)
				{
					NamedNodeMap rewardAttributes = items.item(0).getAttributes();
					Node attribute;
					String attributeName;
					for (int i = 0; i < rewardAttributes.getLength(); i++)
					{
						attribute = rewardAttributes.item(i);
						attributeName = attribute.getNodeName();
						if (attributeName.equals(NODENAME_POINTS_TO_REDEEM))
							setLoyaltyPointsToRedeem(rewardAttributes.item(i).getNodeValue());
					}
					// getTextContent joins the text of the reward element and all its descendants
					// into one string.
					setLoyaltyReward(items.item(0).getTextContent());
				}
				
				items = root.getElementsByTagName(NODENAME_ACTIVITY);
				if (items.getLength() > 0)
				{
					// The activity element supplies the current points, the expiration date and
					// the last reward date.
					NamedNodeMap rewardAttributes = items.item(0).getAttributes();
					Node attribute;
					String attributeName;
					for (int i = 0; i < rewardAttributes.getLength(); i++)
					{
						attribute = rewardAttributes.item(i);
						attributeName = attribute.getNodeName();
						if (attributeName.equals(NODENAME_CURRENT_POINTS))
							setLoyaltyPoints(rewardAttributes.item(i).getNodeValue());
						if (attributeName.equals(NODENAME_CURRENT_EXPIRATION))
							setLoyaltyExpiration(rewardAttributes.item(i).getNodeValue());
						if (attributeName.equals(NODENAME_LAST_REWARD_DATE))
							setLoyaltyLastRewardDate(rewardAttributes.item(i).getNodeValue());
					}
				}
			}
		}
		catch (Exception ex)
		{
			// This overrides any status already set. For example, a SUCCESS response that fails
			// partway through keeps the fields read before the failure but reports
			// ERROR_PARSING_XML.
			statusCode = StatusCodes.ERROR_PARSING_XML;
			ex.getMessage();
		}
	}
	
	/**
	 * Never returns null. If the fetch fails, it returns an empty Vehicle whose status is
	 * IO_EXCEPTION or UNKNOWN_ERROR; otherwise the XML constructor sets the status.
	 */
	public static Vehicle getVehicleFromAutopollNET(String appClientName, String appVehicleID, String appUUID)
	{
		byte[] responseByteArray = null;
		StatusCodes statusCode = StatusCodes.UNKNOWN;
		HttpURLConnection conn = null;

		try
		{ 
			URL url = new URL(Vehicle.HTTP_GET_ESTICKER); 
			conn = (HttpURLConnection) url.openConnection();
			// Connecting and reading each get 15 seconds before an exception ends the fetch.
			conn.setReadTimeout(15000 /* milliseconds */); 
			conn.setConnectTimeout(15000 /* milliseconds */); 
			conn.setRequestMethod("POST");
			conn.setDoInput(true); 
			conn.setDoOutput(true);
	
			// HashMap order is not fixed, so the parameters can appear in any order in the encoded
			// body; form parameters are matched by name.
			HashMap<String,String> postData = new HashMap<String,String>(); 
			postData.put("appClientName", appClientName);
			postData.put("appVIN", appVehicleID);
			postData.put("appUUID", appUUID);
			
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			// EStickerActivity.getPostDataString turns the map into the request body, which is
			// written as UTF-8.
			writer.write(EStickerActivity.getPostDataString(postData));
	
			writer.flush();
			writer.close();
			os.close();
			  
			// Any response code other than 200 leaves responseByteArray null and the status
			// UNKNOWN_ERROR.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{ 
				// readLine drops line endings, so the body is joined into one line. Line breaks
				// between tags do not matter to the parser, but line breaks inside text content
				// are lost. The reader and getBytes both use the platform default charset.
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String response = "";
				String tmp;
				while ((tmp = br.readLine()) != null)
					response += tmp;
				responseByteArray = response.getBytes();
			}
			else
				statusCode = StatusCodes.UNKNOWN_ERROR;
		}
		catch (IOException ioEx)
		{
			statusCode = StatusCodes.IO_EXCEPTION;
			ioEx.getMessage();
		}
		catch (Exception ex)
		{
			statusCode = StatusCodes.UNKNOWN_ERROR;
			ex.getMessage();
		}
		finally
		{
			// closes the connection's streams too, on every path
			if (conn != null)
				conn.disconnect();
		}
		
		// A 200 response with an empty body gives a zero-length array rather than null, so it
		// reaches the XML constructor and ends as ERROR_PARSING_XML.
		if (responseByteArray == null) // error trying to retrieve data from the server
		{
			// create an empty vehicle and set status code
			Vehicle vehicle = new Vehicle();
			vehicle.setStatusCode(statusCode);
			return (vehicle);
		}
		else
			return (new Vehicle(responseByteArray));
	}
	
	/**
	 * Empty parts leave extra spaces; for example, an empty year gives " Make Model".
	 */
	public String getYMM() { return (this.modelYear + " " + this.make + " " + this.model); }
	
	/**
	 * For example, odometer 42000 with no stored distance preference and an app interval of 5000
	 * returns "47000".
	 */
	public String getServiceDueOdometer(int appDistanceInterval)
	{
		int distance = (this.intervalPreferenceDistance > 0) ? (this.intervalPreferenceDistance) : (appDistanceInterval);
		return (Integer.valueOf(this.lastOilChangeOdometer + distance).toString());
	}
	
	/**
	 * Starts from the month-based due date and moves it earlier when the vehicle's daily travel
	 * would reach the distance interval first. For example, with 6 months (cap 180 days), a
	 * distance of 5000 and an average of 40, the distance is reached in 125 days, so the result is
	 * the last change plus 125 days. If the date cannot be parsed, the result is null.
	 */
	public Calendar getServiceDueByDrivingHabitCalendar(int appMonthsInterval, int appDistanceInterval)
	{
		try
		{
			Calendar serviceDueDate = this.getServiceDueDateCalendar(appMonthsInterval);
			int distance = (this.intervalPreferenceDistance > 0) ? (this.intervalPreferenceDistance) : (appDistanceInterval);
			int months = (this.intervalPreferenceMonths > 0) ? (this.intervalPreferenceMonths) : (appMonthsInterval);
			// Each month is counted as 30 days for this comparison.
			int dueDateMonthsMaxDays = months * 30;
			if (this.avgDailyTravel > 10.0)
			{
				// The cast truncates; for example, 5000 / 45.0 = 111.1 becomes 111 days.
				int daysUntilDistanceReached = (int) (distance / this.avgDailyTravel);
				if (daysUntilDistanceReached < dueDateMonthsMaxDays)
				{
					// Takes a new Calendar from the last change date, so the month-based result is
					// replaced rather than changed in place.
					serviceDueDate = this.getLastOilChangeCalendar();
					serviceDueDate.add(Calendar.DATE, daysUntilDistanceReached);
				}
			}
			return (serviceDueDate);
		}
		catch (Exception ex)
		{
			ex.getMessage();
			return (null);
		}
	}

	/**
	 * Computes the month-based string first as a fallback. If the driving-habit calendar is null,
	 * cal.getTime() throws, the exception is caught and that fallback is returned; it is "" when
	 * the date is unreadable.
	 */
	public String getServiceDueByDrivingHabit(int appMonthsInterval, int appDistanceInterval)
	{
		String serviceDueDate = this.getServiceDueDate(appMonthsInterval);
		try
		{
			Calendar cal = this.getServiceDueByDrivingHabitCalendar(appMonthsInterval, appDistanceInterval);
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
			serviceDueDate = sdf.format(cal.getTime());
		}
		catch (Exception ex)
		{
			ex.getMessage();
		}
		
		return (serviceDueDate);
	}
	
	/**
	 * Reads positions 0–1 as the month, 3–4 as the day and 6–9 as the year, and does not check the
	 * separators. A null or shorter string throws inside the try and returns null.
	 */
	public Calendar getLastOilChangeCalendar()
	{
		try
		{
			int year = Integer.parseInt(this.lastOilChangeDate.subSequence(6, 10).toString());
			int month = Integer.parseInt(this.lastOilChangeDate.subSequence(0, 2).toString());
			month--; // Calendar objects start counting at 0 for January
			int day = Integer.parseInt(this.lastOilChangeDate.subSequence(3, 5).toString());
			Calendar cal = Calendar.getInstance();
			// Calendar.getInstance keeps the current time of day, and the lenient Calendar rolls
			// over out-of-range values. For example, month "13" becomes January of the next year.
			cal.set(year, month, day);
			return (cal);
		}
		catch (Exception ex)
		{
			return (null);
		}
	}

	/**
	 * Returns null when the last change date cannot be read, because cal.add then throws and the
	 * exception is caught.
	 */
	public Calendar getServiceDueDateCalendar(int appMonthsInterval)
	{
		try
		{
			Calendar cal = this.getLastOilChangeCalendar();
			int months = (this.intervalPreferenceMonths > 0) ? (this.intervalPreferenceMonths) : (appMonthsInterval);
			// Calendar.add clamps the day, so a 31st plus one month lands on the last day of a
			// shorter month.
			cal.add(Calendar.MONTH, months); // add interval months to the last oil change date
			return (cal);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return (null);
		}
	}

	/**
	 * Returns "" when no due date can be computed.
	 */
	public String getServiceDueDate(int appMonthsInterval)
	{
		String serviceDueDate = "";
		
		try
		{
			Calendar cal = this.getServiceDueDateCalendar(appMonthsInterval);
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
			serviceDueDate = sdf.format(cal.getTime());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return (serviceDueDate);
	}
	
	public StatusCodes getStatusCode() { return statusCode; }
	public void setStatusCode(StatusCodes code) { statusCode = code; }
	public String getVehicleID() { return vehicleID; }
	public void setVehicleID(String value) { this.vehicleID = (value == null) ? ("") : (value); }
	public String getModelYear() { return modelYear; }
	public void setModelYear(String modelYear) { this.modelYear = (modelYear == null) ? ("") : (modelYear); }
	public String getMake() { return make; }
	public void setMake(String value) { this.make = (value == null) ? ("") : (value); }
	public String getModel() { return model; }
	public void setModel(String value) { this.model = (value == null) ? ("") : (value); }
	public double getAvgDailyTravel() { return avgDailyTravel; }
	/**
	 * Always prints two decimals with no forced leading zero: 12.5 gives "12.50" and 0.0 gives
	 * ".00".
	 */
	public String getAvgDailyTravelFormattedString()
	{
		DecimalFormat df = new DecimalFormat ("##.00");
		return (df.format(avgDailyTravel));
	}
	public void setAvgDailyTravel(double avgDailyTravel) { this.avgDailyTravel = !(avgDailyTravel > 0.0) ? (0.0) : (avgDailyTravel); }
	/**
	 * A null string makes parseDouble throw, which is caught and gives 0.0; negative values are
	 * clamped to 0.0.
	 */
	public void setAvgDailyTravel(String avgDailyTravelString)
	{
		try
		{
			this.avgDailyTravel = Double.parseDouble(avgDailyTravelString);
			if (this.avgDailyTravel < 0.0)
				this.avgDailyTravel = 0.0;
		}
		catch (Exception ex)
		{
			this.avgDailyTravel = 0.0;
		}
	}
	public String getLastOilChangeDate() { return lastOilChangeDate; }
	/**
	 * Stored without a null check; a null here makes getLastOilChangeCalendar return null.
	 */
	public void setLastOilChangeDate(String lastOilChangeDate) { this.lastOilChangeDate = lastOilChangeDate; }
	public int getLastOilChangeOdometer() { return lastOilChangeOdometer; }
	public void setLastOilChangeOdometer(int lastOilChangeOdometer) { this.lastOilChangeOdometer = (lastOilChangeOdometer <= 0) ? (0) : (lastOilChangeOdometer); }
    /**
     * Removes commas and then needs a plain integer: "12,345" gives 12345, while "12345.6" or null
     * gives 0.
     */
    public void setLastOilChangeOdometer(String lastOilChangeOdometerString)
	{
		try
		{
			this.lastOilChangeOdometer = Integer.parseInt(lastOilChangeOdometerString.replace(",", ""));
			if (this.lastOilChangeOdometer < 0)
				this.lastOilChangeOdometer = 0;
			
		}
		catch (Exception ex)
		{
			this.lastOilChangeOdometer = 0;
		}
	}
	public String getLastOilUsed() { return lastOilUsed; }
	public void setLastOilUsed(String lastOilUsed) { this.lastOilUsed = (lastOilUsed == null) ? ("") : (lastOilUsed); }
	public int getIntervalPreferenceMonths() { return intervalPreferenceMonths; }
	public void setIntervalPreferenceMonths(int intervalPreferenceMonths) { this.intervalPreferenceMonths = (intervalPreferenceMonths <= 0) ? (0) : (intervalPreferenceMonths); }
	/**
	 * Same parsing as the odometer setter: commas are removed, and negative or unparseable input
	 * becomes 0.
	 */
	public void setIntervalPreferenceMonths(String preferenceIntervalMonthsString)
	{
		try
		{
			this.intervalPreferenceMonths = Integer.parseInt(preferenceIntervalMonthsString.replace(",", ""));
			if (this.intervalPreferenceMonths < 0)
				this.intervalPreferenceMonths = 0;
		}
		catch (Exception ex)
		{
			this.intervalPreferenceMonths = 0;
		}
	}
	public int getIntervalPreferenceDistance() { return intervalPreferenceDistance; }
	public void setIntervalPreferenceDistance(int intervalPreferenceDistance) { this.intervalPreferenceDistance = (intervalPreferenceDistance <= 0) ? (0) : (intervalPreferenceDistance); }
	/**
	 * Same rules as the months setter; a 0 result makes the service-due methods use the app's
	 * distance interval.
	 */
	public void setIntervalPreferenceDistance(String preferenceIntervalDistanceString)
	{
		try
		{
			this.intervalPreferenceDistance = Integer.parseInt(preferenceIntervalDistanceString.replace(",", ""));
			if (this.intervalPreferenceDistance < 0)
				this.intervalPreferenceDistance = 0;
		}
		catch (Exception ex)
		{
			this.intervalPreferenceDistance = 0;
		}
	}
	public String getLoyaltyProgram() { return loyaltyProgram; }
	/**
	 * The loyalty setters store their argument as given, including null.
	 */
	public void setLoyaltyProgram(String loyaltyProgram) { this.loyaltyProgram = loyaltyProgram; }
	public String getLoyaltyExpiration() { return loyaltyExpiration; }
	public void setLoyaltyExpiration(String loyaltyExpiration) { this.loyaltyExpiration = loyaltyExpiration; }
	public String getLoyaltyPoints() { return loyaltyPoints; }
	public void setLoyaltyPoints(String loyaltyPoints) { this.loyaltyPoints = loyaltyPoints; }
	public String getLoyaltyPointsToRedeem() { return loyaltyPointsToRedeem; }
	public void setLoyaltyPointsToRedeem(String loyaltyGoal) { this.loyaltyPointsToRedeem = loyaltyGoal; }
	public String getLoyaltyReward() { return loyaltyReward; }
	public void setLoyaltyReward(String loyaltyReward) { this.loyaltyReward = loyaltyReward; }
	public boolean isTracksPoints() { return this.trackPoints; }
	public void setTracksPoints(boolean tracksPoints) { this.trackPoints = tracksPoints; }
	public String getLoyaltyLastRewardDate() { return this.loyaltyLastRewardDate; }
	public void setLoyaltyLastRewardDate(String loyaltyLastRewardDate) { this.loyaltyLastRewardDate = loyaltyLastRewardDate; }
	public String getLoyaltyDescription() { return this.loyaltyDescription; }
	public void setLoyaltyDescription(String loyaltyDescription) { this.loyaltyDescription = loyaltyDescription; }
}
