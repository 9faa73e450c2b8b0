/*
 * Receives image-ready notifications over a local socket, scores each image against two reference
 * pictures and sends the scores back. The static block loads OpenCV and creates the reference
 * keypoint and descriptor holders. main then fills them once from drink.png and inbowl.png with
 * SURF and a brute-force L1 matcher, registers with the server and loops on incoming messages.
 * ProcessMsg handles ID 1003 by matching the new image's descriptors against both references,
 * scoring them with getMatchVal and replying with ID 1004.
 */
import java.io.OutputStream;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.features2d.DMatch;
import org.opencv.features2d.DescriptorExtractor;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FeatureDetector;
import org.opencv.highgui.Highgui;

public class CreateImgProcessor {

	// ////////////
	// SOCKET STUFF

	static OutputStream outstream;
	static MsgEncoder mEncoder;
	static Socket universal;

	// ///////////
	// Feature Detection And Extraction Tools
	static Mat drinkingImage;
	static Mat inBowlImage;
	static FeatureDetector fd;
	static DescriptorExtractor extractor;
	
	/**
	 * Reference keypoints and descriptors are filled once in main and only read afterwards; every
	 * 1003 message is compared against them.
	 */
	static MatOfKeyPoint inBowlKeypoints;
	static MatOfKeyPoint drinkingKeypoints;
	
	static Mat inBowlDescriptors;
	static Mat drinkingDescriptors;

	// ////////////
	// COMPARISON MATCHER

	static DescriptorMatcher matcher;

	// ///////////
	// SHARED LIBRARY LOAD (must happen before any Mat is created)

	static {

		System.loadLibrary(Core.NATIVE_LIBRARY_NAME);

		inBowlKeypoints = new MatOfKeyPoint();
		drinkingKeypoints = new MatOfKeyPoint();

		inBowlDescriptors = new Mat();
		drinkingDescriptors = new Mat();
	}

	// Load open cv and populate keypoints.
	public static void main(String args[]) throws InterruptedException {


		try
		{
		
    // The detector and extractor must be set before the socket opens, because ProcessMsg uses them
    // as soon as a 1003 message arrives.
    fd = FeatureDetector.create(FeatureDetector.SURF);
		extractor = DescriptorExtractor.create(DescriptorExtractor.SURF);
		
	// load media
	drinkingImage = Highgui.imread("drink.png");
	fd.detect(drinkingImage, drinkingKeypoints);
	
	
	// load media
	inBowlImage = Highgui.imread("inbowl.png");
	fd.detect(inBowlImage, inBowlKeypoints);
	
	System.out.println("Drinking Image (keypoints) " + drinkingKeypoints.size());
	System.out.println("Inbowl Image (keypoints) " + inBowlKeypoints.size());
		
		extractor.compute(inBowlImage, inBowlKeypoints, inBowlDescriptors);
		extractor.compute(drinkingImage, drinkingKeypoints, drinkingDescriptors);
		
		System.out.println("Drinking Image (descriptors) " + drinkingDescriptors.size());
		System.out.println("Inbowl Image (descriptors) " + inBowlDescriptors.size());
		
 // Brute-force matching compares every camera descriptor with every reference descriptor using L1
 // distance.
 matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_L1);





		// ////////////
		// SOCKET STUFF

		universal = new Socket("127.0.0.1", 7999);

		mEncoder = new MsgEncoder();

		MsgDecoder mDecoder = new MsgDecoder(universal.getInputStream());

		KeyValueList aList = new KeyValueList();

		aList.addPair("MsgID", "23");
		aList.addPair("Description", "Connect to SISServer");
		aList.addPair("Name", "ImgProcessor");

		// Registration (ID 23, name ImgProcessor) is sent before any message is read.
		mEncoder.sendMsg(aList, universal.getOutputStream());

		outstream = universal.getOutputStream();

		// ///
		// ENDLESS LOOP OF PROCESSING SOCKET MESSAGES AS THEY COME IN
		while (true)
		{

			// Messages are handled one at a time, so a slow image match delays every message
			// queued behind it.
			KeyValueList kv = mDecoder.getMsg();

			ProcessMsg(kv);
		}
		
		
		}
		catch(Throwable t)
		{
			// Any exception from setup or from ProcessMsg, such as a bad MsgID, lands here and
			// ends the message loop for good.
			t.printStackTrace();
		}
		
		// Reached only after a failure; waits ten seconds, then main returns.
		Thread.sleep(10000);
		

	}

	// /
	// ACT ON SOCKET MSG DEPENDING ON THE ALGORITHM
	static void ProcessMsg(KeyValueList aList) throws Exception {

		// A missing or non-numeric MsgID makes parseInt throw out of ProcessMsg; IDs without a
		// case are ignored.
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
			break;
		case 1003: // process Cam Notifications
			System.out.println("Message MsgName:33 MsgID:1003 received, start processing.");

			// FilePath must name an image file that this process can read from disk.
			Mat camIm = Highgui.imread(aList.getValue("FilePath"));
			MatOfKeyPoint keypoints = new MatOfKeyPoint();
			fd.detect(camIm, keypoints);
			System.out.println("camera image (keypoints) " + keypoints.size());
			
			
			Mat camDescriptors = new Mat();
			
			extractor.compute(camIm, keypoints, camDescriptors);
	
		

			MatOfDMatch bowlMatches = new MatOfDMatch();
			MatOfDMatch drinkingMatches = new MatOfDMatch();
			// match gives one best reference match per camera descriptor, so each result has one
			// row per camera descriptor.
			matcher.match(camDescriptors, inBowlDescriptors, bowlMatches);
			matcher.match(camDescriptors, drinkingDescriptors, drinkingMatches);

			System.out.println("Bowl matches " + bowlMatches.size());
			System.out.println("Drinking matches " + drinkingMatches.size());
			
		// Different divisors scale the two counts: 6 good bowl matches give 6/4 = 1.5, 6 good
		// drinking matches give 6/5 = 1.2.
		double InBowlProb = getMatchVal(bowlMatches,4);
		double DrinkingProb = getMatchVal(drinkingMatches,5);
		


		KeyValueList list = new KeyValueList();
		list.addPair("MsgID", "1004");
		list.addPair("Description", "Image Stats");
		
		
		System.out.println("PROCESSING IMAGE");
	
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
		
        
		// DateTimeImg keeps the capture time from the 1003 message, while DateTime records when
		// the scores were computed.
		list.addPair("DateTimeImg", aList.getValue("DateTime"));
		list.addPair("DateTime", dateFormat.format(cal.getTime()));
		
		
		list.addPair("InBowlProb", Double.toString(InBowlProb));
		list.addPair("DrinkingProb", Double.toString(DrinkingProb));
		
		System.out.println("InBowlProb : " + Double.toString(InBowlProb) );
		System.out.println("DrinkingProb : " + Double.toString(DrinkingProb) );
		
		mEncoder.sendMsg(list, universal.getOutputStream());
		break;
		}
	}
	
	// /////////////////////////////////
	// HELPER - NEEDED FUNCTION FOR PROCESSING MESAGES
	
	static double getMatchVal(MatOfDMatch matches,double divisor)
	{
		MatOfDMatch good_matches = new MatOfDMatch();
		
		List<DMatch> unmod = matches.toList();
		List<DMatch> good = new ArrayList<DMatch>();
		
		Double min = Double.MAX_VALUE;
		Double max = Double.MIN_VALUE;

		
		for(int i=0;i<unmod.size();i++)
		{

			Double ds = (double) unmod.get(i).distance;

			if(ds < min && ds != 0) min = ds;
			
			if(ds > max) max = ds;
		}
	
		
	
		
		// PARAMETER THAT CAN BE TUNED
		double thresh = 0.35; // only get values below this threshold
					
						
		for(int i=0;i<unmod.size();i++)
		{
			 // Only matches with a distance strictly below 0.35 are counted; the same index
			 // selects the same match in both lists.
			 if(unmod.get(i).distance < thresh) 
			 {
				 good.add(matches.toList().get(i));
			 }
		}
		
		good_matches.fromList(good);
		
		System.out.println("NUMBER OF ROWS : " + good_matches.rows());
		
		// The score is the good-match count divided by the divisor, with no upper bound: 0 good
		// matches give 0.0, and 7 with divisor 5 give 1.4.
		return good_matches.rows() / divisor;
		
	}

}
