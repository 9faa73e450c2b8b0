import java.io.DataOutputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Writes one message to a stream: the pair count, then each key and value as UTF strings.
 */
public class MsgEncoder {

	public void sendMsg(KeyValueList aList, OutputStream out) throws Exception {

		DataOutputStream dos = new DataOutputStream(out);

		// One message at a time per stream, so that messages from several threads don't mix.
		synchronized (out) {
			dos.writeInt(aList.pairs.size());
			for (Map.Entry<String, String> pair : aList.pairs.entrySet()) {
				// writeUTF throws for a string over 65535 encoded bytes, and for a null key or
				// value.
				dos.writeUTF(pair.getKey());
				dos.writeUTF(pair.getValue());
			}
			dos.flush();
		}
	}

}
