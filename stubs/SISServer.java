import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the SIS message server, a host program that is not rebuilt here. On 127.0.0.1:7999
 * it answers each 23 with a 26, passes every other message on to all other connected components,
 * and sends each MsgID typed on its standard input (22, 24, 25) to all of them.
 */
public class SISServer {

	static List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	static MsgEncoder mEncoder = new MsgEncoder();

	public static void main(String args[]) throws Exception {

		ServerSocket server = new ServerSocket(7999, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("SISServer listening on 127.0.0.1:7999");

		// ///
		// MSGIDS TYPED ON STANDARD INPUT GO TO EVERY COMPONENT
		new Thread(new Runnable() {

			@Override
			public void run() {

				Scanner in = new Scanner(System.in);
				while (in.hasNextLine()) {
					String msgId = in.nextLine().trim();
					if (msgId.isEmpty())
						continue;
					KeyValueList kv = new KeyValueList();
					kv.addPair("MsgID", msgId);
					sendToAll(kv, null);
				}
			}
		}).start();

		while (true) {
			final Socket client = server.accept();
			clients.add(client);
			new Thread(new Runnable() {

				@Override
				public void run() {

					serve(client);
				}
			}).start();
		}
	}

	// Reads one component's messages until it disconnects.
	static void serve(Socket client) {

		try {
			MsgDecoder mDecoder = new MsgDecoder(client.getInputStream());
			while (true) {
				KeyValueList kv = mDecoder.getMsg();
				if ("23".equals(kv.getValue("MsgID"))) {
					System.out.println("Registered " + kv.getValue("Name"));
					KeyValueList ack = new KeyValueList();
					ack.addPair("MsgID", "26");
					ack.addPair("Description", "Connection Acknowledged");
					mEncoder.sendMsg(ack, client.getOutputStream());
				} else {
					System.out.println("Passing on MsgID " + kv.getValue("MsgID"));
					sendToAll(kv, client);
				}
			}
		} catch (Exception e) {
			clients.remove(client);
		}
	}

	// Every connected component but the sender, if any.
	static void sendToAll(KeyValueList kv, Socket from) {

		for (Socket client : clients) {
			if (client == from)
				continue;
			try {
				mEncoder.sendMsg(kv, client.getOutputStream());
			} catch (Exception e) {
				clients.remove(client);
			}
		}
	}

}
