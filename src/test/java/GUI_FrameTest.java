/*
 * Fills every GUI_Frame field, presses Save, and expects WK_FILE.txt in a temporary data.dir to
 * hold the six values in order.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GUI_FrameTest {

	@Test
	void saveWritesTheLineCreateContactorReads(@TempDir Path dataDir) throws Exception {

		// The listener looks up data.dir when it runs, so this must be set before the click.
		System.setProperty("data.dir", dataDir.toString());
		GUI_Frame form = new GUI_Frame();
		form.petName.setText("Rex");
		form.contactEmail.setText("owner@example.com");
		form.inBowlThresh.setText("0.5");
		form.drinkingThresh.setText("0.4");
		form.tempThresh.setText("95");
		form.tempMonitoring.setSelected(true);
		// doClick runs the listener on this thread before it returns, so the file exists
		// afterwards.
		form.save.doClick();
		form.dispose();

		String st = Files.readAllLines(dataDir.resolve("WK_FILE.txt")).get(0);
		assertArrayEquals(new String[] { "Rex", "owner@example.com", "0.5", "0.4", "95", "true" }, st.split(","));
	}

}
