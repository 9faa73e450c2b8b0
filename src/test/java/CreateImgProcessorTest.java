/*
 * Runs CreateImgProcessor's main through ComponentRun and sends it a 1003 frame naming drink.png.
 * It expects a 1004 reply that copies DateTime into DateTimeImg and rates drinking above in-bowl.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import org.junit.jupiter.api.Test;

class CreateImgProcessorTest {

	@Test
	void aFrameOfDrinkPngIsMoreLikelyDrinking() throws Exception {

		// OpenCV 2.4's native library is here for x86_64 only
		assumeTrue("amd64".equals(System.getProperty("os.arch")));
		try (ComponentRun run = new ComponentRun("ImgProcessor", () -> CreateImgProcessor.main(new String[0]))) {
			KeyValueList frame = new KeyValueList();
			frame.addPair("MsgID", "1003");
			frame.addPair("FilePath", "drink.png");
			frame.addPair("DateTime", "2026/11/02 08:00:25");
			// Written on the component's own socket, where the message server would forward a
			// frame.
			new MsgEncoder().sendMsg(frame, run.component.getOutputStream());

			KeyValueList stats = run.in.getMsg();
			assertEquals("1004", stats.getValue("MsgID"));
			assertEquals("2026/11/02 08:00:25", stats.getValue("DateTimeImg"));
			assertTrue(Double.parseDouble(stats.getValue("DrinkingProb")) > Double.parseDouble(stats.getValue("InBowlProb")));
		}
	}

}
