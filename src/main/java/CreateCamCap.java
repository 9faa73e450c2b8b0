import com.github.sarxos.webcam.Webcam;
import com.github.sarxos.webcam.WebcamResolution;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Capture component: registers with the SIS server as "CamCap", then every five seconds grabs a
 * frame, saves it as a PNG and sends MsgID 1003 with its path.
 */
public class CreateCamCap {

	///////
	// SOCKET STUFF

	static OutputStream outstream;
	static MsgEncoder mEncoder;
	static Socket universal;

	// //////
	// //. KINECT or WEBCAM INITIALIZER STUFF

	static Webcam webcam;

	static String CELL_URL = System.getProperty("cell.url", "http://192.168.1.3:8080/shot.jpg");

	enum CAPTURE_TYPES {
		KINECT, WEBCAM, CELL_PHONE
	};

	/**
	 * Fixed at compile time; only CELL_PHONE skips opening a local webcam, and saveImageFromCam
	 * must handle every value listed here.
	 */
	static final CAPTURE_TYPES CAP_TYPE = CreateCamCap.CAPTURE_TYPES.CELL_PHONE;

	// ///////
	// USED TO PAINT IMAGE in the frame

	static JPanel pane;
	static JFrame frame;
	static BufferedImage image;

	/**
	 * Must run before the capture thread starts, since saveImageFromCam uses the webcam opened
	 * here for KINECT and WEBCAM.
	 */
	public static void initializeSystem() throws Throwable {

		// setup a frame for possible testing right away
		frame = new JFrame();
		frame.setVisible(false);
		frame.setTitle("Last Capture");
		// Paints the last captured image at its natural size from the top-left; larger frames are
		// clipped to the panel.
		pane = new JPanel() {

			@Override
			protected void paintComponent(Graphics g) {

				super.paintComponent(g);
				// The first repaint can come before any capture, when image is still null.
				if (image != null)
					g.drawImage(image, 0, 0, null);
			}
		};

		pane.setPreferredSize(new Dimension(640, 480));

		frame.add(pane);
		frame.setVisible(true);

		// pack sizes the frame from the panel's 640x480 preferred size.
		frame.pack();

		switch (CAP_TYPE) {
		case CELL_PHONE:

			break;
		case KINECT:
			System.out.println(Webcam.getWebcams().toString());
			// KINECT and WEBCAM take the same path, both using the default device at VGA size.
			webcam = Webcam.getDefault();
			webcam.setViewSize(WebcamResolution.VGA.getSize());
			webcam.open();
			
			break;
		case WEBCAM:
			System.out.println( Webcam.getWebcams().toString() );
			webcam = Webcam.getDefault();
			webcam.setViewSize(WebcamResolution.VGA.getSize());
			webcam.open();

			break;


		}

	}

	// BEGIN MAIN
	public static void main(String[] args) throws Throwable {

		initializeSystem();

//		.
//		/// ESTABLISH SOCKET CONNECTION

		universal = new Socket("127.0.0.1", 7999);

		mEncoder = new MsgEncoder();

		MsgDecoder mDecoder = new MsgDecoder(universal.getInputStream());

		KeyValueList aList = new KeyValueList();

		aList.addPair("MsgID", "23");
		aList.addPair("Description", "Connect to SISServer");
		aList.addPair("Name", "CamCap");

		mEncoder.sendMsg(aList, universal.getOutputStream());

		outstream = universal.getOutputStream();

		// BEGIN WORKER THREAD - GET IMAGE AND SAVE TO FILE, REPEATEDLY
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				// A failed capture is printed and tried again in the next cycle; any other
				// failure, such as a failed send, is printed and ends the loop for good.
				try {
					while (true) {

						Thread.sleep(5000);

						// The timestamp is taken before capture and reused in the printed line, so
						// both show the same time.
						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						Calendar cal = Calendar.getInstance();

						KeyValueList aList = new KeyValueList();

						// Each cycle makes a new temp file that is kept until the JVM exits, so
						// the path sent stays readable by the receiver.
						File imageFile = File.createTempFile("im_tmp", ".png",
								new File(System.getProperty("data.dir", "C:\\ProgramData\\")));
						imageFile.deleteOnExit();
						try {
							saveImageFromCam(imageFile);
						} catch (Exception e) {
							System.out.println("ERROR: " + e);
							continue;
						}
						pane.repaint();
						aList.addPair("MsgID", "1003");
						aList.addPair("Description", "Cam Notification");
						aList.addPair("FilePath", imageFile.getAbsolutePath());
						aList.addPair("DateTime", dateFormat.format(cal.getTime()));

						// The receiver gets only the file path, so it must be able to read this
						// same filesystem.
						mEncoder.sendMsg(aList, universal.getOutputStream());
						universal.getOutputStream().flush();

						System.out.println("Sent Msg 33 at time: "
								+ dateFormat.format(cal.getTime()));
			

					}
				} catch (Throwable e) {
					System.out.println("ERROR: " + e);
				}

			}
		});

		t.start();

		//. SOCKET MSG HANDLING
		while (true) {

			KeyValueList kv = mDecoder.getMsg();

			ProcessMsg(kv);

		}

	}

	// /////
	// HELPER FUNCTIONS

	// //
	// ACTUALLY GET THE IMAGE FROM THE CAM TYPE AND SAVE TO CAPTURED IMAGE FILE
	static void saveImageFromCam(File imageFile) throws Throwable {
		// Fields set here are read by the panel's paint method on the Swing thread.
		switch (CAP_TYPE) {
		case CELL_PHONE:
			image = ImageIO.read(new URL(CELL_URL));
			ImageIO.write(image, "PNG", imageFile); // actually write the image
			break;
		case KINECT:
		case WEBCAM:
			image = webcam.getImage();
			ImageIO.write(image, "PNG", imageFile); // actually write the image
			System.out.println("Captured and saved image from "
					+ webcam.getName());
			break;

		}

	}

	// //////////
	// DO STUFF BASED ON THE ALOGIRTHM'S SOCKET MSG
	static void ProcessMsg(KeyValueList aList) throws Exception {

		// MsgIDs not listed here are ignored; a missing or non-numeric MsgID throws out of the
		// main loop.
		switch (Integer.parseInt(aList.getValue("MsgID"))) {

		// Exits the whole process, which also stops the capture thread.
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
