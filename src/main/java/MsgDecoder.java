import java.io.DataInputStream;
import java.io.InputStream;

/**
 * Reads the messages that MsgEncoder writes, one at a time.
 */
public class MsgDecoder {

	DataInputStream in;

	public MsgDecoder(InputStream in) {

		this.in = new DataInputStream(in);
	}

	// Blocks until the next whole message has arrived.
	public KeyValueList getMsg() throws Exception {

		KeyValueList aList = new KeyValueList();
		// A stream ending mid-message throws EOFException; a count of zero or less gives an empty
		// list.
		int count = in.readInt();
		for (int i = 0; i < count; i++)
			aList.addPair(in.readUTF(), in.readUTF());
		return aList;
	}

}
