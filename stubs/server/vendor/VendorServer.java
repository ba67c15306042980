// Replacement for the vendor's web service, which can't be reached here. A small HTTP server on the
// JDK's com.sun.net.httpserver that answers the app's two POSTs, GetESticker and GetStoreLocations,
// with the XML that Vehicle and StoreLocation read, from its own data files beside this one
// (vehicles.txt, stores.txt). The app keeps its fixed URLs: the JVM's proxy setting
// (http.proxyHost=127.0.0.1, http.proxyPort=<its port>) brings them here.
// Alone: java stubs/server/vendor/VendorServer.java <port>
package vendor;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class VendorServer {

	private static final File DATA = new File("stubs/server/vendor");

	private final HttpServer server;
	private final List<Map<String, String>> vehicles;
	private final List<Map<String, String>> stores;

	public static void main(String[] args) throws IOException {
		VendorServer vendorServer = new VendorServer(Integer.parseInt(args[0]));
		System.out.println("Vendor service on 127.0.0.1:" + vendorServer.getPort());
	}

	// Starts on a free port and points this JVM's HTTP connections at it.
	public static VendorServer start() throws IOException {
		VendorServer vendorServer = new VendorServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(vendorServer.getPort()));
		return vendorServer;
	}

	public VendorServer(int port) throws IOException {
		vehicles = read("vehicles.txt");
		stores = read("stores.txt");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/ESticker/GetESticker", exchange -> answer(exchange, this::getESticker));
		server.createContext("/ESticker/GetStoreLocations", exchange -> answer(exchange, this::getStoreLocations));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	// A data file's first line names its fields: "# name|name|..."; each further line is a record.
	private static List<Map<String, String>> read(String file) throws IOException {
		List<String> lines = Files.readAllLines(new File(DATA, file).toPath(), UTF_8);
		String[] names = lines.get(0).substring(2).split("\\|");
		List<Map<String, String>> records = new ArrayList<>();
		for (String line : lines.subList(1, lines.size())) {
			String[] values = line.split("\\|", -1);
			Map<String, String> record = new HashMap<>();
			for (int i = 0; i < names.length; i++)
				record.put(names[i], i < values.length ? values[i] : "");
			records.add(record);
		}
		return records;
	}

	private static void answer(HttpExchange exchange, Function<Map<String, String>, String> service) throws IOException {
		if (!exchange.getRequestMethod().equals("POST")) {
			exchange.sendResponseHeaders(405, -1);
			exchange.close();
			return;
		}
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] keyValue = pair.split("=", 2);
			if (keyValue.length == 2)
				form.put(URLDecoder.decode(keyValue[0], UTF_8), URLDecoder.decode(keyValue[1], UTF_8));
		}
		byte[] body = service.apply(form).getBytes(UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	// The vehicle whose VIN or eSticker ID is appVIN, among the records of appClientName.
	private String getESticker(Map<String, String> form) {
		String vehicleID = form.getOrDefault("appVIN", "");
		for (Map<String, String> vehicle : vehicles) {
			if (!vehicle.get("client").equals(form.get("appClientName"))
					|| !(vehicleID.equals(vehicle.get("vin")) || vehicleID.equals(vehicle.get("esticker"))))
				continue;
			if (vehicle.get("date").isEmpty())
				return "<eSticker status=\"No Oil Change History\"/>";
			StringBuilder xml = new StringBuilder("<eSticker status=\"Success\">");
			element(xml, "vehicle", vehicle, null, "vin", "year", "make", "model", "avgDailyTravel");
			element(xml, "lastOilChange", vehicle, null, "date", "odometer", "oil");
			element(xml, "oilChangePreferences", vehicle, null, "intervalMonths", "intervalDistance");
			if (!vehicle.get("name").isEmpty()) {
				element(xml, "loyaltyProgram", vehicle, null, "name", "description", "trackPoints");
				element(xml, "reward", vehicle, vehicle.get("reward"), "pointsToRedeem");
				element(xml, "activity", vehicle, null, "currentPoints", "currentExpirationDate", "lastRewardDate");
			}
			return xml.append("</eSticker>").toString();
		}
		return "<eSticker status=\"No Data\"/>";
	}

	private String getStoreLocations(Map<String, String> form) {
		StringBuilder xml = new StringBuilder();
		for (Map<String, String> store : stores) {
			if (store.get("client").equals(form.get("appClientName")))
				element(xml, "storeLocation", store, null, "site", "storeNum", "name", "address", "city", "state", "zip",
						"phone", "latitudeE6", "longitudeE6");
		}
		if (xml.length() == 0)
			return "<storeLocations status=\"No Data\"/>";
		return "<storeLocations status=\"Success\">" + xml + "</storeLocations>";
	}

	// <name attribute="value" ...>text</name>, leaving out empty values.
	private static void element(StringBuilder xml, String name, Map<String, String> record, String text, String... attributes) {
		xml.append('<').append(name);
		for (String attribute : attributes) {
			if (!record.get(attribute).isEmpty())
				xml.append(' ').append(attribute).append("=\"").append(escape(record.get(attribute))).append('"');
		}
		if (text == null)
			xml.append("/>");
		else
			xml.append('>').append(escape(text)).append("</").append(name).append('>');
	}

	private static String escape(String value) {
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
