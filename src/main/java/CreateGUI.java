import java.io.OutputStream;
import java.net.Socket;

/**
 * GUI component: shows the frame and keeps the standard server message handling.
 */
public class CreateGUI {

	// ////////////
	// SOCKET STUFF

	static OutputStream outstream;
	static MsgEncoder mEncoder;
	static Socket universal;

	public static void main(String args[]) throws Exception {

		// ///////
		// LAUNCH THE GUI
		new Thread(new Runnable() {
			
			@Override
			public void run() {

				new GUI_Frame().setVisible(true);
				
			}
		}).start();
		
				// //////////
				// SOCKET STUFF

				universal = new Socket("127.0.0.1", 7999);

				mEncoder = new MsgEncoder();

				MsgDecoder mDecoder = new MsgDecoder(universal.getInputStream());

				KeyValueList aList = new KeyValueList();

				aList.addPair("MsgID", "23");
				aList.addPair("Description", "Connect to SISServer");
				aList.addPair("Name", "GUI");

				mEncoder.sendMsg(aList, universal.getOutputStream());

				outstream = universal.getOutputStream();

				// ///
				// ENDLESS LOOP OF PROCESSING SOCKET MESSAGES AS THEY COME IN
				while (true)
				{

					KeyValueList kv = mDecoder.getMsg();

					ProcessMsg(kv);
				}

	}

	// /
	// ACT ON SOCKET MSG DEPENDING ON THE ALGORITHM
	static void ProcessMsg(KeyValueList aList) throws Exception {

		// Only the common control messages are handled; the rest are ignored.
		switch (Integer.parseInt(aList.getValue("MsgID"))) {

		case 22: // UNSUB FROM SOURCE
			System.exit(0);
			break;
		case 25: // signifies algorithm can stop now
			System.out.println("Algorithm Deactivated");
			break;
		case 24: // signifies algorithm can start now
			System.out.println("Algorithm Activated");

			break;
		case 26: // RequestConfirmation/AckConn
			System.out.println("Connect to SISServer successful.");


		}
	}

}
