/*
 * Builds a two-column Swing settings form, and each press of Save writes the six values as one
 * comma-separated line to WK_FILE.txt in the data.dir folder, replacing what the file held. The
 * line has no quoting, so a comma typed into any field gives the line more than six
 * comma-separated parts.
 */
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * The owner's settings form: saves the line that CreateContactor reads from WK_FILE.txt.
 */
public class GUI_Frame extends JFrame {

	// ////////////
	// FIELDS, in the order of the settings line

	JTextField petName = new JTextField(20);
	JTextField contactEmail = new JTextField(20);
	JTextField inBowlThresh = new JTextField(20);
	JTextField drinkingThresh = new JTextField(20);
	JTextField tempThresh = new JTextField(20);
	JCheckBox tempMonitoring = new JCheckBox("Temperature monitoring");
	JButton save = new JButton("Save");

	public GUI_Frame() {

		setTitle("Pet Monitor Settings");
		// Zero rows lets the grid grow as needed, so components pair up left to right in the order
		// they are added: each label sits beside its field.
		setLayout(new GridLayout(0, 2));

		add(new JLabel("Pet name"));
		add(petName);
		add(new JLabel("Contact email"));
		add(contactEmail);
		add(new JLabel("In-bowl threshold"));
		add(inBowlThresh);
		add(new JLabel("Drinking threshold"));
		add(drinkingThresh);
		add(new JLabel("Temperature threshold"));
		add(tempThresh);
		// The checkbox and the Save button share the last row.
		add(tempMonitoring);
		add(save);

		save.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// WK_FILE.txt in the same data folder CreateContactor reads from.
				try (PrintWriter out = new PrintWriter(new File(
						System.getProperty("data.dir", "C:\\ProgramData\\"), "WK_FILE.txt"))) {
					// Field order is pet name, contact email, in-bowl threshold, drinking
					// threshold, temperature threshold, then true or false from the checkbox; for
					// example, thresholds 0.5, 0.4 and 95 with the box ticked end the line with
					// ",0.5,0.4,95,true".
					out.println(petName.getText() + "," + contactEmail.getText() + ","
							+ inBowlThresh.getText() + "," + drinkingThresh.getText() + ","
							+ tempThresh.getText() + "," + tempMonitoring.isSelected());
				} catch (Exception ex) {
					// Any failure, such as a missing folder, prints only this word, and the
					// exception's details are dropped.
					System.out.println("ERROR");
				}
			}
		});

		// The constructor sizes the frame but does not make it visible.
		pack();
	}

}
