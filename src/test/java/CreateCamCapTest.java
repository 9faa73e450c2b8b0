import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpServer;

class CreateCamCapTest {

	@Test
	void savesThePictureAtCellUrlAsPng(@TempDir Path dataDir) throws Throwable {

		byte[] shot = Files.readAllBytes(Path.of("stubs/phone/shot.jpg"));
		HttpServer phone = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		phone.createContext("/shot.jpg", exchange -> {
			exchange.sendResponseHeaders(200, shot.length);
			exchange.getResponseBody().write(shot);
			exchange.close();
		});
		phone.start();
		try {
			// read once, when CreateCamCap is first loaded
			System.setProperty("cell.url", "http://127.0.0.1:" + phone.getAddress().getPort() + "/shot.jpg");
			File imageFile = dataDir.resolve("capture.png").toFile();
			CreateCamCap.saveImageFromCam(imageFile);

			try (ImageInputStream in = ImageIO.createImageInputStream(imageFile)) {
				ImageReader reader = ImageIO.getImageReaders(in).next();
				assertEquals("png", reader.getFormatName());
				reader.setInput(in);
				BufferedImage expected = ImageIO.read(Path.of("stubs/phone/shot.jpg").toFile());
				assertEquals(expected.getWidth(), reader.getWidth(0));
				assertEquals(expected.getHeight(), reader.getHeight(0));
			}
		} finally {
			phone.stop(0);
		}
	}

}
