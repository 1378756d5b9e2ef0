package com.android.inputmethod.latin.updateVersion;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	static final String LOG_TAG = "JSON_LOG";
	static final boolean DEBUG = true;

	public JsonUtils() {
	}

	/**
	 * Getting a string and returns a safe string, returns an empty Value if not
	 * found or could not parsed.
	 */
	public static String getStringSafe(JSONObject json, String key) {
		try {
			// A null object, an empty key or a null key all end in the catch and return "".
			if (json == null || key.equals(""))
				throw new JSONException("Empty JSON or key");

			// getString coerces non-string values, so a JSON number 5 comes back as "5".
			return json.has(key) ? json.getString(key) : "";
		} catch (Exception e) {
			return "";
		}
	}

	public static JSONArray getJsonArraySafe(JSONObject json, String key) {
		try {
			if (json == null || key.equals(""))
				throw new JSONException("Empty JSON or key");

			return json.has(key) ? json.getJSONArray(key) : new JSONArray();
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	public static JSONObject getJsonObjectSafe(JSONObject json, String key) {
		try {
			if (json == null || key.equals(""))
				throw new JSONException("Empty JSON or key");

			// Unlike the other getters, this returns null, not an empty value, when the key is
			// missing or not an object.
			return json.has(key) ? json.getJSONObject(key) : null;
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean getBooleanSafe(JSONObject json, String key) {
		boolean value_boolean = false;
		String value_string = null;

		// A null object or missing key gives false without logging.
		if (json == null || !json.has(key))
			return value_boolean;

		try {
			value_string = json.getString(key);
			// Case-insensitive "true", "yes", "on" or "1" give true. Every other string, including
			// unknown words, gives false.
			if (value_string.equalsIgnoreCase("true")
					|| value_string.equalsIgnoreCase("yes")
					|| value_string.equalsIgnoreCase("on")
					|| value_string.equalsIgnoreCase("1"))
				value_boolean = true;
			else if (value_string.equalsIgnoreCase("false")
					|| value_string.equalsIgnoreCase("no")
					|| value_string.equalsIgnoreCase("off"))
				value_boolean = false;
			else if (value_string.equalsIgnoreCase("0"))
				value_boolean = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return value_boolean;
	}

	/**
	 * Getting a Long and returns a safe Long, returns an empty Value if not
	 * found or could not parsed.
	 */
	public static Long getLongSafe(JSONObject json, String key) {
		try {
			if (json == null || key.equals(""))
				throw new JSONException("Empty JSON or key");

			// Never returns null. A missing or non-numeric value gives 0, which cannot be told
			// apart from a stored 0.
			return json.has(key) ? Long.valueOf(json.getLong(key)) : 0L;
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Getting a int and returns a safe int, returns an empty Value if not found
	 * or could not parsed.
	 */
	public static int getIntSafe(JSONObject json, String key) {
		try {
			if (json == null || key.equals(""))
				throw new JSONException("Empty JSON or key");

			// Missing, null or non-numeric values give 0. Numeric strings such as "42" are
			// coerced.
			return json.has(key) ? json.getInt(key) : 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Getting a float and returns a safe float, returns an empty Value if not
	 * found or could not parsed.
	 */
	public static float getFloatSafe(JSONObject json, String key) {
		try {
			if (json == null || key.equals(""))
				throw new JSONException("Empty JSON or key");

			// The double is narrowed to float, so precision beyond float is lost.
			return json.has(key) ? (float) json.getDouble(key) : 0.0f;
		} catch (Exception e) {
			return 0.0f;
		}
	}

	/**
	 * Throws an exception if the JSON object is null or the key is empty
	 * 
	 * @throws JSONException
	 */
	public static void requireKey(JSONObject json, String key)
			throws JSONException {
		if (json == null || key.equals(""))
			throw new JSONException("Empty JSON or key");
	}

	/**
	 * Gets json object from Json array, returns null if not found or not exist
	 * 
	 * @param mainArr
	 *            - Array to gets the data from
	 * @param position
	 *            - Element position to look for
	 */
	public static JSONObject getJsonObjectAt(JSONArray mainArr, int position) {

		JSONObject returnObject = null;

		try {

			// An index out of range, or an element that is not an object, is logged and gives
			// null.
			returnObject = mainArr.getJSONObject(position);

		} catch (Exception e) {
			e.printStackTrace();
			returnObject = null;
		}

		return returnObject;
	}

	/**
	 * Getting a double and returns a safe Double, returns an empty Value if not
	 * found or could not parsed.
	 */
	public static double getDoubleSafe(JSONObject json, String key) {
		try {
			if (json == null || key.equals(""))
				throw new JSONException("Empty JSON or key");

			return json.has(key) ? json.getDouble(key) : 0.0;
		} catch (Exception e) {
			return 0.0;
		}
	}

	/**
	 * Getting a string list in a Json object and returns a safe string array list,
	 * returns an empty Value if not found or could not parsed.
	 */
	public static ArrayList<String> getStringListSafe(JSONObject json,
			String key) {
		try {
			if (json == null || key.equals(""))
				throw new JSONException("Empty JSON or key");

			// A missing key, or a value that is not an array, gives a new empty list.
			ArrayList<String> list = new ArrayList<String>();
			JSONArray array = json.has(key) ? json.getJSONArray(key) : new JSONArray();
			for (int i = 0; i < array.length(); i++)
				list.add(array.getString(i));
			return list;
		} catch (Exception e) {
			return new ArrayList<String>();
		}
	}

	/**
	 * Supporting Log print with JSON tag
	 */
	public static void logJson(String tag, int messageType, String msg) {
		// A null tag falls back to LOG_TAG, and a null message logs as empty.
		tag = (tag == null ? LOG_TAG : tag);

		msg = msg == null ? "" : msg;

		// Index 3 skips the stack walk frames and this method to reach the caller. Calling through
		// another helper would shift the frame reported.
		String callerClass = Thread.currentThread().getStackTrace()[3]
				.getClassName();

		// The class name is cut to its simple name, so "a.b.Foo" logs as "(Foo:line)". messageType
		// is the Log priority.
		Log.println(messageType, tag,
				"(" + callerClass.substring(callerClass.lastIndexOf(".") + 1)
						+ ":"
						+ Thread.currentThread().getStackTrace()[3]
								.getLineNumber() + ") : " + msg);

	}
}
