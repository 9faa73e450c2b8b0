/*
 * Checks that CreateTempCap's main sends the first data row of warm.txt as a 1001 message, and
 * that getLineFromFile returns to that row after the last one.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Scanner;

import org.junit.jupiter.api.Test;

class CreateTempCapTest {

	@Test
	void sendsWarmTxtValuesAs1001() throws Exception {

		// Index 1 skips the header row; the second and third fields are the temperature and the
		// date-time.
		String[] first = Files.readAllLines(Path.of("warm.txt")).get(1).split(",");
		try (ComponentRun run = new ComponentRun("TempCap", () -> CreateTempCap.main(new String[0]))) {
			KeyValueList temp = run.in.getMsg();
			assertEquals("1001", temp.getValue("MsgID"));
			assertEquals(first[1], temp.getValue("Temperature"));
			assertEquals(first[2], temp.getValue("DateTime"));
		}
	}

	@Test
	void getLineFromFileStartsOverAfterTheLastLine() throws Exception {

		List<String> lines = Files.readAllLines(Path.of("warm.txt"));
		CreateTempCap.s = new Scanner(new File(CreateTempCap.PATH));
		// Skipping the header makes the loop start at the first data row.
		CreateTempCap.s.nextLine();
		for (String line : lines.subList(1, lines.size()))
			assertEquals(line, CreateTempCap.getLineFromFile());
		// After the last row the next call returns the first data row, not the header.
		assertEquals(lines.get(1), CreateTempCap.getLineFromFile());
	}

}
