/*
 * Tests CreateFuzzy with rules loaded once from snake.fcl. It checks the alert decision at chosen
 * temperatures and probabilities. It also checks how ProcessMsg pairs 1001 temperature messages
 * with 1004 image messages into 1005 alarms, which are written to one end of a loopback socket and
 * read back from the other.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.sourceforge.jFuzzyLogic.FIS;

class CreateFuzzyTest {

	@BeforeAll
	static void loadRules() throws Exception {

		// fis is static and shared by both tests, so it is loaded before either runs.
		CreateFuzzy.fis = FIS.load("snake.fcl", true);
	}

	@Test
	void alertOrNot() {

		// 96 alerts with both probabilities at zero; 69 never alerts even at 0.9.
		assertTrue(CreateFuzzy.fuzzy_alert_or_not(96, 0, 0));
		assertFalse(CreateFuzzy.fuzzy_alert_or_not(69, 0.9, 0.9));
		// At 80, either probability at 0.6 alone alerts, but both at 0.5 do not.
		assertTrue(CreateFuzzy.fuzzy_alert_or_not(80, 0.6, 0));
		assertTrue(CreateFuzzy.fuzzy_alert_or_not(80, 0, 0.6));
		assertFalse(CreateFuzzy.fuzzy_alert_or_not(80, 0.5, 0.5));
	}

	@Test
	void sends1005OnlyOnceBothArrivedAndOnAlarm() throws Exception {

		// The component writes through socket, and the test reads the accepted peer end; all three
		// close in reverse order.
		try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
				Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
				Socket peer = server.accept()) {
			CreateFuzzy.universal = socket;
			CreateFuzzy.mEncoder = new MsgEncoder();

			CreateFuzzy.ProcessMsg(temperature("100"));
			CreateFuzzy.ProcessMsg(imageStats("0.1", "0.2"));
			// Once a pair has been used, this message waits for a new temperature. The 60 that
			// follows is cold, so that pair sends no alarm.
			CreateFuzzy.ProcessMsg(imageStats("0.9", "0.9"));
			CreateFuzzy.ProcessMsg(temperature("60"));
			CreateFuzzy.ProcessMsg(temperature("85"));
			CreateFuzzy.ProcessMsg(imageStats("0.7", "0.1"));

			// The alarms written earlier wait in the socket buffer until they are read here.
			MsgDecoder in = new MsgDecoder(peer.getInputStream());
			KeyValueList alarm = in.getMsg();
			assertEquals("1005", alarm.getValue("MsgID"));
			assertEquals("Fuzzy", alarm.getValue("Name"));
			assertEquals("100", alarm.getValue("LastTemp"));
			assertEquals("0.1", alarm.getValue("LastInBowlProb"));
			assertEquals("0.2", alarm.getValue("LastDrinkingProb"));
			// the cold pair sent nothing, so the next alarm is the warm one
			alarm = in.getMsg();
			assertEquals("85", alarm.getValue("LastTemp"));
			assertEquals("0.7", alarm.getValue("LastInBowlProb"));
		}
	}

	static KeyValueList temperature(String value) {

		KeyValueList aList = new KeyValueList();
		aList.addPair("MsgID", "1001");
		aList.addPair("Temperature", value);
		return aList;
	}

	static KeyValueList imageStats(String inBowl, String drinking) {

		KeyValueList aList = new KeyValueList();
		aList.addPair("MsgID", "1004");
		aList.addPair("InBowlProb", inBowl);
		aList.addPair("DrinkingProb", drinking);
		return aList;
	}

}
