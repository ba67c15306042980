package com.calnorio.zaiat;

import android.support.v4.app.FragmentActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class EStickerActivity extends FragmentActivity {

	// statusMessages is indexed by ordinal, so both keep this order.
	public enum StatusCodes { UNKNOWN, SUCCESS, NOT_FOUND, NO_OIL_CHANGE, DB_CONNECTION_ERROR, UNKNOWN_ERROR, ERROR_PARSING_XML, IO_EXCEPTION }

	public static String[] statusMessages = {
		"The vehicle service gave no status.",
		"Vehicle found.",
		"No vehicle was found for this VIN or eSticker ID.",
		"This vehicle has no oil change history yet.",
		"The vehicle service could not reach its database. Please try again later.",
		"The vehicle service gave an unexpected answer.",
		"The answer of the vehicle service could not be read.",
		"The vehicle service could not be reached. Please check your connection."
	};

	// The URL-encoded form body of the POSTs: key=value&key=value
	public static String getPostDataString(HashMap<String, String> params) throws UnsupportedEncodingException {
		StringBuilder result = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (result.length() > 0)
				result.append("&");
			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}
}
