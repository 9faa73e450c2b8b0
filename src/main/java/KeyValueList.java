import java.util.LinkedHashMap;

/**
 * One message: key/value pairs, kept in the order they were added.
 */
public class KeyValueList {

	// Read by MsgEncoder, which writes the pairs in this order.
	final LinkedHashMap<String, String> pairs = new LinkedHashMap<String, String>();

	public void addPair(String key, String value) {

		// A repeated key keeps its first position and takes the new value.
		pairs.put(key, value);
	}

	// Null when the key is absent.
	public String getValue(String key) {

		return pairs.get(key);
	}

}
