/*
 * Checks CreateCamCap's image fetch against a local HTTP server whose URL is written into
 * CreateCamCap.CELL_URL. One test calls saveImageFromCam directly and expects a PNG file with the
 * sample JPEG's width and height. The other runs the component's main through ComponentRun with
 * one 404 served first, and expects a 1003 message naming a non-empty file after a second request.
 * The requests counter is shared by the server's handler and the assertions.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class CreateCamCapTest {

	/**
	 * Atomic because the handler runs on the HTTP server's threads while the test thread reads it.
	 */
	AtomicInteger requests = new AtomicInteger();

	@Test
	void savesThePictureAtCellUrlAsPng(@TempDir Path dataDir) throws Throwable {

		HttpServer phone = phone(0);
		try {
			File imageFile = dataDir.resolve("capture.png").toFile();
			CreateCamCap.saveImageFromCam(imageFile);

			try (ImageInputStream in = ImageIO.createImageInputStream(imageFile)) {
				// The reader is picked from the file's content, not its name, so a JPEG saved as
				// capture.png fails this check.
				ImageReader reader = ImageIO.getImageReaders(in).next();
				assertEquals("png", reader.getFormatName());
				reader.setInput(in);
				BufferedImage expected = ImageIO.read(Path.of("stubs/phone/shot.jpg").toFile());
				// Only the size is compared with the source image, not the pixels.
				assertEquals(expected.getWidth(), reader.getWidth(0));
				assertEquals(expected.getHeight(), reader.getHeight(0));
			}
		} finally {
			phone.stop(0);
		}
	}

	@Test
	void aFailedFetchIsTriedAgainInTheNextCycle(@TempDir Path dataDir) throws Throwable {

		HttpServer phone = phone(1);
		// Set before main starts, so that any lookup of data.dir by the component sees the
		// temporary folder.
		System.setProperty("data.dir", dataDir.toString());
		try (ComponentRun run = new ComponentRun("CamCap", () -> CreateCamCap.main(new String[0]))) {
			// A component that never sends a frame fails with a read timeout after 20 seconds
			// instead of hanging.
			run.component.setSoTimeout(20000);
			KeyValueList frame = run.in.getMsg();
			assertEquals("1003", frame.getValue("MsgID"));
			// With one failure, the first request gets 404 and the second gets 200, so exactly two
			// requests come before the frame.
			assertEquals(2, requests.get());
			assertTrue(new File(frame.getValue("FilePath")).length() > 0);
		} finally {
			phone.stop(0);
		}
	}

	// Serves stubs/phone/shot.jpg at CELL_URL, answering 404 to the first requests.
	HttpServer phone(int failures) throws Exception {

		byte[] shot = Files.readAllBytes(Path.of("stubs/phone/shot.jpg"));
		// Port 0 takes any free port.
		HttpServer phone = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		phone.createContext("/shot.jpg", exchange -> {
			// With failures set to 1, the first call counts 1, which is at most 1, so it is
			// answered 404; the second call counts 2 and gets the image.
			if (requests.incrementAndGet() <= failures) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, shot.length);
				exchange.getResponseBody().write(shot);
			}
			exchange.close();
		});
		phone.start();
		// This must run before the component reads CELL_URL, because the port is known only once
		// the server is bound.
		CreateCamCap.CELL_URL = "http://127.0.0.1:" + phone.getAddress().getPort() + "/shot.jpg";
		return phone;
	}

}
