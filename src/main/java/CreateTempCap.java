import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Scanner;

/**
 * Temperature component: every five seconds, sends the next line of a CSV file as MsgID 1001,
 * cycling through the file.
 */
public class CreateTempCap {
	
	
    // 	HEATING PAD
	static Scanner s;
	static String PATH = "warm.txt";

	// ////////////
	// SOCKET STUFF

	static OutputStream outstream;
	static MsgEncoder mEncoder;
	static Socket universal;

	public static void main(String args[]) throws Exception {
		
		universal = new Socket("127.0.0.1", 7999);
		
		// just open a file stream to the file
		s = new Scanner(new File(PATH));	
		// Skips the header line; an empty file throws here.
		s.nextLine();
		

		// //////////
		// SOCKET STUFF

		mEncoder = new MsgEncoder();

		MsgDecoder mDecoder = new MsgDecoder(universal.getInputStream());

		KeyValueList aList = new KeyValueList();

		aList.addPair("MsgID", "23");
		aList.addPair("Description", "Connect to SISServer");
		aList.addPair("Name", "TempCap");

		mEncoder.sendMsg(aList, universal.getOutputStream());

		outstream = universal.getOutputStream();


		// //////
		// //. WORKER THREAD - PUMP OUT MESSAGES EVERY FIVE SECONDS TO SOCKET
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					while (true) {

						Thread.sleep(5000);

						DateFormat dateFormat = new SimpleDateFormat(
								"yyyy/MM/dd HH:mm:ss");
						Calendar cal = Calendar.getInstance();

						KeyValueList aList = new KeyValueList();
				
						aList.addPair("MsgID", "1001");
						aList.addPair("Description", "Temp Value");


						// GET THE TEMP VALUE & the DateTime
						String temp = getLineFromFile();
						// The line is read as "x,temperature,time"; fields 1 and 2 are used. A
						// line that could not be read is skipped until the next cycle; a short
						// line throws and ends the sending thread.
						if (temp == null)
							continue;
						String tempVal = temp.split(",")[1];
						String timeVal = temp.split(",")[2];

						aList.addPair("Temperature", tempVal);

						// DateTime comes from the file, not from the clock; the printed time is
						// the clock time.
						aList.addPair("DateTime",timeVal);

						mEncoder.sendMsg(aList, universal.getOutputStream());

						System.out.println("Sent msg 31 at time " + dateFormat.format(cal.getTime()));
						universal.getOutputStream().flush();
					}

				} catch (Exception e) {
					System.out.println("ERROR");
				}

			}
		});

		// START THE THREAD AND GO INTO MSG PROCESSING LOOP
		t.start();

		
		// ///
		// ENDLESS LOOP OF PROCESSING SOCKET MESSAGES AS THEY COME IN
		while (true) {

			KeyValueList kv = mDecoder.getMsg();

			ProcessMsg(kv);
		}

	}

	// /////
	// USES FILESTREAM TO GO THROUGH FILE
	// IF THE FILE IS ENDED, RESET THE FILE AND CONTINUE READING FROM THE BEGINNING
	static String getLineFromFile()
	{
		String val = null;
		
		try
		{
			if(!s.hasNextLine())
			{
				// reopen the file, then close the one read to its end
				Scanner old = s;
				s = new Scanner(new File(PATH));	
				old.close();
				s.nextLine();
			}
			
			 val = s.nextLine();
		}
		catch(Throwable t)
		{
			System.out.println("ERROR: " + t);
		}
		return val;
		
	}
	
	
	// /
	// ACT ON SOCKET MSG DEPENDING ON THE ALGORITHM
	static void ProcessMsg(KeyValueList aList) throws Exception {

		switch (Integer.parseInt(aList.getValue("MsgID"))) {

		// Ends the process, including the sender thread.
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
