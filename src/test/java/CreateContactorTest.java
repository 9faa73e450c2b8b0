/*
 * Checks how CreateContactor.ProcessMsg handles 1005 alarm messages. Before each test a GreenMail
 * SMTP server is started and the smtp.host, smtp.port and data.dir properties are set to point at
 * it and at a fresh temporary folder. Each test writes a settings line in the form GUI_Frame
 * saves, passes alarms in, and counts the mails received. Alarms over the temperature threshold
 * with either probability over its threshold are mailed to the contact. Alarms below both
 * probability thresholds, below the temperature threshold, or with monitoring off send nothing. A
 * missing settings file only prints an error.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

class CreateContactorTest {

	/**
	 * Authentication is disabled, so mail is accepted without a login.
	 */
	GreenMail greenMail = new GreenMail(ServerSetupTest.SMTP)
			.withConfiguration(GreenMailConfiguration.aConfig().withDisabledAuthentication());

	@TempDir
	Path dataDir;

	@BeforeEach
	void start() {

		greenMail.start();
		System.setProperty("smtp.host", "127.0.0.1");
		System.setProperty("smtp.port", Integer.toString(ServerSetupTest.SMTP.getPort()));
		// Each test gets a new folder, so aMissingSettingsFileIsReported finds no WK_FILE.txt.
		System.setProperty("data.dir", dataDir.toString());
	}

	@AfterEach
	void stop() {

		greenMail.stop();
	}

	@Test
	void mailsTheContactOverTheThresholds() throws Exception {

		settings("Rex,owner@example.com,0.5,0.5,95,true");
		// 97.3 is over 95 and the in-bowl 0.8 is over 0.5, so one mail is expected.
		CreateContactor.ProcessMsg(alarm("97.3", "0.8", "0.1"));

		MimeMessage[] mails = greenMail.getReceivedMessages();
		assertEquals(1, mails.length);
		// The recipient is the second field of the settings line.
		assertEquals("owner@example.com", mails[0].getAllRecipients()[0].toString());
		String body = GreenMailUtil.getBody(mails[0]);
		for (String text : new String[] { "PETNAME = Rex", "LastTemp = 97.3", "LastInBowlProb = 0.8",
				"LastDrinkingProb = 0.1", "COMPONENT = Fuzzy", "TIME GENERATED = 2026/11/02 08:00:25" })
			assertTrue(body.contains(text), text);

		// the drinking probability alone passes too
		CreateContactor.ProcessMsg(alarm("97.3", "0.1", "0.8"));
		// The count is cumulative: the drinking value 0.8 is over 0.5 while in-bowl 0.1 is under
		// it, which makes the second mail.
		assertEquals(2, greenMail.getReceivedMessages().length);
	}

	@Test
	void noMailUnderTheThresholdsOrWithMonitoringOff() throws Exception {

		settings("Rex,owner@example.com,0.5,0.5,95,true");
		// Both 0.2 and 0.3 are at most 0.5, and the next alarm's 90 is under 95, so neither sends
		// a mail.
		CreateContactor.ProcessMsg(alarm("97.3", "0.2", "0.3"));
		CreateContactor.ProcessMsg(alarm("90", "0.8", "0.9"));
		// Rewriting the file between calls works only because the settings are read again for each
		// message; the false at the end turns monitoring off.
		settings("Rex,owner@example.com,0.5,0.5,95,false");
		CreateContactor.ProcessMsg(alarm("97.3", "0.8", "0.9"));

		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	@Test
	void aMissingSettingsFileIsReported() throws Exception {

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			CreateContactor.ProcessMsg(alarm("97.3", "0.8", "0.9"));
		} finally {
			// Restored in finally, so later tests print normally even if ProcessMsg throws.
			System.setOut(stdout);
		}
		assertTrue(out.toString().contains("ERROR: java.io.FileNotFoundException"), out.toString());
		assertEquals(0, greenMail.getReceivedMessages().length);
	}

	void settings(String line) throws Exception {

		// writeString replaces the whole file.
		Files.writeString(dataDir.resolve("WK_FILE.txt"), line + "\n");
	}

	/**
	 * Values are kept as strings, in the form they take in a decoded message.
	 */
	static KeyValueList alarm(String temp, String inBowl, String drinking) {

		KeyValueList aList = new KeyValueList();
		aList.addPair("MsgID", "1005");
		aList.addPair("LastTemp", temp);
		aList.addPair("LastInBowlProb", inBowl);
		aList.addPair("LastDrinkingProb", drinking);
		aList.addPair("Name", "Fuzzy");
		aList.addPair("DateTime", "2026/11/02 08:00:25");
		return aList;
	}

}
