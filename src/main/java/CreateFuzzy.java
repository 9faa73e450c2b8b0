import java.io.OutputStream;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.sourceforge.jFuzzyLogic.FIS;

/**
 * Fuzzy component: combines the latest temperature (1001) and image stats (1004) and sends alarm
 * 1005 when both have arrived.
 */
public class CreateFuzzy {
	
	
	static String Temperature = "";
	static String InBowlProb = "";
	static String DrinkingProb = "";

	// ////////////
	// SOCKET STUFF

	static OutputStream outstream;
	static MsgEncoder mEncoder;
	static Socket universal;
	
	/**
	 * Mark that a 1001 and a 1004 have arrived since the last evaluation; both are cleared
	 * before evaluating.
	 */
	static boolean tempReceived = false;
	static boolean imageStatsReceived = false;
	

	// //////////
	// FUZZY STUFF

	static FIS fis;

	public static void main(String args[]) throws Exception {

		String fileName = "snake.fcl";

		// Loads the rule file from the working folder; the input names set in
		// fuzzy_alert_or_not must match that file.
		fis = FIS.load(fileName, true);

		// Show ruleSet
		fis.chart();

		// //////////
		// SOCKET STUFF

		universal = new Socket("127.0.0.1", 7999);

		mEncoder = new MsgEncoder();

		MsgDecoder mDecoder = new MsgDecoder(universal.getInputStream());

		KeyValueList aList = new KeyValueList();

		aList.addPair("MsgID", "23");
		aList.addPair("Description", "Connect to SISServer");
		aList.addPair("Name", "Fuzzy");

		mEncoder.sendMsg(aList, universal.getOutputStream());

		outstream = universal.getOutputStream();

		// ///
		// ENDLESS LOOP OF PROCESSING SOCKET MESSAGES AS THEY COME IN
		while (true) {

			KeyValueList kv = mDecoder.getMsg();

			ProcessMsg(kv);
		}

	}

	// /
	// ACT ON SOCKET MSG DEPENDING ON THE ALGORITHM
	static void ProcessMsg(KeyValueList aList) throws Exception {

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
		case 1001: // process Temp Notifications
			System.out.println("Message MsgName:31 MsgID:1001 received, start processing.");
			tempReceived = true;
			Temperature = aList.getValue("Temperature");

			// The evaluation runs on whichever message completes the pair, using the latest stored
			// values of both.
			if(tempReceived && imageStatsReceived)
			{
				tempReceived = false;
				imageStatsReceived = false;
				System.out.println("BOTH MESSAGES RECEIVED - BEGIN FUZZY LOGIC CALCULATION");
				
				boolean alarm = fuzzy_alert_or_not(Double.parseDouble(Temperature),Double.parseDouble(InBowlProb),Double.parseDouble(DrinkingProb));
				
				// return skips the break, so no alarm is sent when there is no alert.
				if(!alarm) return;
				
				
				// Send the alert Message 
				
				
				 aList = new KeyValueList();
			     aList.addPair("MsgID", "1005");
			     aList.addPair("Description", "Fuzzy Logic SIG_ALARM");
			     DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			     Calendar cal = Calendar.getInstance();
			     aList.addPair("DateTime", dateFormat.format(cal.getTime()));
			     aList.addPair("Name", "Fuzzy");
	
			     aList.addPair("LastInBowlProb",InBowlProb);
			     aList.addPair("LastDrinkingProb",DrinkingProb);
			     aList.addPair("LastTemp",Temperature);
			     
			     mEncoder.sendMsg(aList, universal.getOutputStream());
			}
			

			

			break;

		// Image stats carry both probabilities in one message.
		case 1004: 
			System.out.println("Message MsgName:34 MsgID:1004 received, start processing.");
			
			imageStatsReceived = true;
			InBowlProb = aList.getValue("InBowlProb");
			DrinkingProb = aList.getValue("DrinkingProb");

			if(tempReceived && imageStatsReceived)
			{
				tempReceived = false;
				imageStatsReceived = false;
				System.out.println("BOTH MESSAGES RECEIVED - BEGIN FUZZY LOGIC CALCULATION");
				
				boolean alarm = fuzzy_alert_or_not(Double.parseDouble(Temperature),Double.parseDouble(InBowlProb),Double.parseDouble(DrinkingProb));
				
				if(!alarm) return;
				
				
				// Send the alert Message 
				
				
				 aList = new KeyValueList();
			     aList.addPair("MsgID", "1005");
			     aList.addPair("Description", "Fuzzy Logic SIG_ALARM");
			     DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			     Calendar cal = Calendar.getInstance();
			     aList.addPair("DateTime", dateFormat.format(cal.getTime()));
			     aList.addPair("Name", "Fuzzy");
	
			     aList.addPair("LastInBowlProb",InBowlProb);
			     aList.addPair("LastDrinkingProb",DrinkingProb);
			     aList.addPair("LastTemp",Temperature);
			     
			     mEncoder.sendMsg(aList, universal.getOutputStream());
			}
			

			
			
			
			
			break;
		}
	}

	// ///////
	// IS PET SICK OR NOT  -
	// THIS FUNCTION TAKES THE ALARM VALUES FROM THE ALGORITHMS AND  DETERMINES IF AN ALERT SHOULD BE SENT
	static boolean fuzzy_alert_or_not(double temperature,double inbowl_prob,double drinking_prob) {
		System.out.println("temp : " + temperature);
		// Set inputs
		fis.setVariable("temperature", temperature);
		fis.setVariable("inbowl", inbowl_prob);
		fis.setVariable("drinking", drinking_prob);

		// Evaluate
		fis.evaluate();

		// Defuzzify output variable
		fis.getVariable("action").getLatestDefuzzifiedValue();
		

		double temp_bar = 95; // upper temperature bound
		double temp_low = 70; // lower temperature bound
		double inbowl_bar = 0.5; // thresh for inbowl prob
		double drinking_bar = 0.5; // thresh for drinking prob

		// Order matters: over 95 always alerts and under 70 never does, whatever the
		// probabilities. Between them, either probability over 0.5 alerts. For example, 80 with
		// in-bowl 0.6 alerts, and 65 with 0.9 does not.
		if(temperature > temp_bar) return true;
		if(temperature < temp_low) return false;

		if(inbowl_prob > inbowl_bar) return true;
		if(drinking_prob > drinking_bar) return true;

		return false;
	}
}
