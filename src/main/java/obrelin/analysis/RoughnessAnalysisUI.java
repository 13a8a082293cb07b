/*
 * Builds a fixed-size Swing window where the user picks a data file, can tick a Begin/End range
 * and a percent band, runs RoughnessAnalysis3D on the file and, when either option is ticked,
 * RoughnessAnalysis too, then shows the combined report in a read-only text area. The constructor
 * creates the widgets, lays them out, wires the listeners and then disables the option fields, so
 * a checkbox must be ticked before its field accepts typing. The report can be written to a chosen
 * file, Reset restores the starting state, and Cancel ends the program. The Browse and Save
 * actions share one JFileChooser and the selectedFile field.
 */
package obrelin.analysis;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class RoughnessAnalysisUI extends JFrame{
	
	private static final long serialVersionUID = 2766606362687244890L;
	private Container container;
	private JTextField sourceField, outputField, beginField, endField, bandField, bandEndField;
	private JPanel sourcePanel, selectPanel, indexPanel, bandPanel, analyzePanel,
	saveCancelPanel, areaPanel, northPanel, centerPanel, southPanel, allPanel;
	private JFileChooser sourceFile;
	private JButton sourceButton, analyzeButton, resetButton, saveButton, 
	cancelButton;
	/**
	 * Last file approved in either the open or the save dialog, so saving replaces the file that
	 * Browse set.
	 */
	private File selectedFile;
	private JCheckBox indexBox, bandBox;
	private JLabel inputLabel, selectLabel, beginLabel, endLabel, bandLabel;
	private TextArea analysisArea;
	/**
	 * Path of the latest analysis attempt, used in the failure message.
	 */
	private String filename;
	
	/**
	 * The calls run in this order because layout and listeners use the widgets that
	 * defineComponents creates, and editComponents must come after them to set the disabled state
	 * before the frame is shown.
	 */
	public RoughnessAnalysisUI(){
		super("ROUGHNESS ANALYSIS");
		defineComponents();
		addComponents();
		addActionToComponents();
		editComponents();
		launchContainer(this);
	}
	
	private void defineComponents(){
		container = getContentPane();
		sourcePanel = new JPanel();
		selectPanel = new JPanel();
		indexPanel = new JPanel();
		bandPanel = new JPanel();
		analyzePanel = new JPanel();
		areaPanel = new JPanel();
		saveCancelPanel = new JPanel();
		northPanel = new JPanel();
		centerPanel = new JPanel();
		southPanel = new JPanel();
		allPanel = new JPanel();
	    sourceField = new JTextField(40);
	    outputField = new JTextField("Output Folder",40);
	    beginField = new JTextField(10);
	    endField = new JTextField(10);
	    bandField = new JTextField(10);
	    bandEndField = new JTextField(10);
	    beginLabel = new JLabel("Begin");
	    endLabel = new JLabel("End");
	    bandLabel = new JLabel("Band (%)");
	    inputLabel = new JLabel("Input File  ");
	    selectLabel = new JLabel("Select the input file");
	    sourceFile = new JFileChooser();
	    sourceButton = new JButton("Browse...");
	    analyzeButton = new JButton("Analyze");
	    resetButton = new JButton("Reset");
	    saveButton = new JButton("Save");
	    cancelButton = new JButton("Cancel");
	    analysisArea = new TextArea(25,40);
	    indexBox = new JCheckBox();
	    bandBox = new JCheckBox();
	    filename = "";
	}
	
	private void addComponents(){
		sourcePanel.setLayout(new BorderLayout());
		sourcePanel.add("West",inputLabel);
		sourcePanel.add("Center",sourceField);
		sourcePanel.add("East",sourceButton);
		selectPanel.setLayout(new BorderLayout());
		selectPanel.add("West",selectLabel);
		indexPanel.setLayout(new FlowLayout());
		indexPanel.add(indexBox);
		indexPanel.add(beginLabel);
		indexPanel.add(beginField);
		indexPanel.add(endLabel);
		indexPanel.add(endField);
		bandPanel.setLayout(new FlowLayout());
		bandPanel.add(bandBox);
		bandPanel.add(bandLabel);
		bandPanel.add(bandField);
		analyzePanel.add(analyzeButton);
		analyzePanel.add(resetButton);
		saveCancelPanel.add(saveButton);
		saveCancelPanel.add(cancelButton);
		areaPanel.setLayout(new BorderLayout());
		areaPanel.add("South",saveCancelPanel);
		areaPanel.add(analysisArea);
		northPanel.setLayout(new BorderLayout());
		northPanel.add("North",selectPanel);
		northPanel.add("South",sourcePanel);
		centerPanel.setLayout(new GridLayout(2,1));
		centerPanel.add(indexPanel);
		centerPanel.add(bandPanel);
		southPanel.setLayout(new BorderLayout());
		southPanel.add("North",analyzePanel);
		southPanel.add(areaPanel);
		allPanel.setLayout(new BorderLayout());
		allPanel.add("North",northPanel);
		allPanel.add("Center",centerPanel);
		allPanel.add("South",southPanel);
		container.add(allPanel);
		// Labels holding only spaces pad the content on the left and right.
		container.add("East",new JLabel("     "));
		container.add("West",new JLabel("     "));
	}
	
	private void addActionToComponents(){
		sourceButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// A cancelled or closed dialog leaves the fields and selectedFile unchanged.
				int option = sourceFile.showOpenDialog(null);
				if(option == JFileChooser.APPROVE_OPTION){
					selectedFile = sourceFile.getSelectedFile();
					sourceField.setText(selectedFile.getAbsolutePath());
					outputField.setText(selectedFile.getParent());
				}
			}
		});
		
		analyzeButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Invalid fields are reported by validateFields; any failure during analysis shows a
				// single message naming the file.
				if(!validateFields())
					return;
				try{
					// The path is stored before the analysis is built so that the catch below can
					// name the file that failed; it is the text as typed, which need not come from
					// Browse.
					filename = sourceField.getText();
					RoughnessAnalysis3D analysis = new RoughnessAnalysis3D(filename);
					Vector<String> printVector = new Vector<String>();
					String analysisString = analysis.printAnalysis();
					// With Band or Begin/End ticked, the file's first two columns are also read as a
					// profile, and its report follows the 3D one. Band is entered in percent.
					if(bandBox.isSelected() || indexBox.isSelected()){
						RoughnessAnalysis profile = new RoughnessAnalysis(filename);
						double band = 0;
						// Example: Band text 5 gives band 0.05, while an unticked or blank Band
						// leaves 0.
						if(bandBox.isSelected() && !isEmpty(bandField.getText()))
							band = Double.parseDouble(bandField.getText()) / 100;
						// If Begin/End is unticked or Begin is blank, the call without bounds is
						// used; Begin alone passes one bound, and Begin with End passes both.
						if(!indexBox.isSelected() || isEmpty(beginField.getText()))
							profile.printRoughnessAnalysis(profile, band, printVector);
						else if(isEmpty(endField.getText()))
							profile.printRoughnessAnalysis(profile, band, Double.parseDouble(beginField.getText()), printVector);
						else
							profile.printRoughnessAnalysis(profile, band, Double.parseDouble(beginField.getText()),
									Double.parseDouble(endField.getText()), printVector);
						analysisString += "\n";
						// The lines are appended exactly as returned, with no separator added,
						// after a single newline.
						for(String line : printVector)
							analysisString += line;
					}
					analysisArea.setText("DATA ANALYSIS FOR \"" + new File(filename).getName() + "\"" + "\n\n" + analysisString);
				}
				catch(Exception e){
					// Any exception in the block ends up here, including a NumberFormatException
					// from the parses above.
					JOptionPane.showMessageDialog(null,"\"" + filename + "\"" + " cannot be processed");
				}
			}
		});
		
		resetButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				sourceField.setText("");
				outputField.setText("Output Folder");
				indexBox.setSelected(false);
				bandBox.setSelected(false);
				beginField.setText("");
				endField.setText("");
				bandField.setText("");
				analysisArea.setText("");
				// setSelected does not fire the checkboxes' action listeners, so editComponents is
				// needed to disable the Begin, End and Band fields again.
				editComponents();
			}
		});
		
		saveButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
			    // Nothing is saved while the report area is empty, for example after Reset.
			    if(isEmpty(analysisArea.getText()))
					return;	
				int response = 0;
				// Answering No to the overwrite prompt, or closing it, reopens the chooser. A new
				// file sets response to YES_OPTION, which ends the loop.
				do{
					// This is the same chooser that Browse uses, so it keeps the folder visited
					// last.
					int option  = sourceFile.showSaveDialog(null);
					if(option == JFileChooser.APPROVE_OPTION){
						selectedFile = sourceFile.getSelectedFile();
						if(selectedFile.exists())
							response = JOptionPane.showConfirmDialog(null,"\"" + selectedFile.getName() + "\"" + " " +
								"already exists. Do you want to replace it?","Confirm Overwriting",JOptionPane.YES_NO_OPTION,JOptionPane.WARNING_MESSAGE);
						else
							response = JOptionPane.YES_OPTION;
					}
					else if(option == JFileChooser.CANCEL_OPTION)
						return;
				}while(response != JOptionPane.YES_OPTION);
				// The file's contents are replaced with the report text in the platform default
				// charset; try-with-resources closes the writer even if write fails, and any error
				// is shown by its message.
				try(BufferedWriter out = new BufferedWriter(new FileWriter(sourceFile.getSelectedFile().getPath()))){
					out.write(analysisArea.getText());
				}
				catch(Exception e){JOptionPane.showMessageDialog(null,e.getMessage());}
			}
		});
		
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Ends the JVM at once, and an unsaved report is lost.
				System.exit(0);
			}
		});
		
		indexBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Ticking enables only Begin, and End stays off until Begin has text (see the key
				// listener below); unticking clears and disables both so no old bounds remain.
				if(indexBox.isSelected()){
					beginField.setEditable(true);
					beginField.setEnabled(true);
				}
				else{
					beginField.setEditable(false);
					beginField.setEnabled(false);
					beginField.setText("");
					endField.setEditable(false);
					endField.setEnabled(false);
					endField.setText("");
				}
			}
		});
		
		bandBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae){
				// Unticking clears Band, so the field is blank when it is ticked again.
				if(bandBox.isSelected()){
					bandField.setEditable(true);
					bandField.setEnabled(true);
				}
				else{
					bandField.setEditable(false);
					bandField.setEnabled(false);
					bandField.setText("");
				}
			}
		});
		
		// The same check runs on all three key events, but only keyReleased sees the text after
		// the keystroke is applied, so deleting the last character of Begin clears and disables
		// End there; text changed without the keyboard does not trigger this.
		beginField.addKeyListener(new KeyAdapter(){
			public void keyTyped(KeyEvent e){
				if(isEmpty(beginField.getText())){
					endField.setText("");
					endField.setEnabled(false);
					endField.setEditable(false);
				}
				else{
					endField.setEnabled(true);
					endField.setEditable(true);
				}
			}
			public void keyPressed(KeyEvent e){
				if(isEmpty(beginField.getText())){
					endField.setText("");
					endField.setEnabled(false);
					endField.setEditable(false);
				}
				else{
					endField.setEnabled(true);
					endField.setEditable(true);
				}
			}
			public void keyReleased(KeyEvent e){
				if(isEmpty(beginField.getText())){
					endField.setText("");
					endField.setEnabled(false);
					endField.setEditable(false);
				}
				else{
					endField.setEnabled(true);
					endField.setEditable(true);
				}
			}
		});
		
	}
	
	private void editComponents(){
		bandEndField.setVisible(false);
		beginField.setEditable(false);
		beginField.setEnabled(false);
		endField.setEditable(false);
		endField.setEnabled(false);
		bandField.setEditable(false);
		bandField.setEnabled(false);
		// The report area is output only.
		analysisArea.setEditable(false);
	}
	
	private void launchContainer(JFrame frame){
		// pack sizes the frame before setLocationRelativeTo(null) centres it on the screen,
		// because centring first would use a zero size.
		frame.pack();
		frame.addWindowListener(new ExitListener());
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		frame.setResizable(false);
	}
	
	 /**
	  * Gathers every problem into one message so all are shown at once; for example, an empty path
	  * together with Begin abc produces two lines in a single dialog. Begin, End and Band are
	  * parsed only when their box is ticked and the field is non-empty, and an empty path skips
	  * the existence check. Returns true only when no message was built.
	  */
	 private boolean validateFields(){
		 boolean valid = false; String message = "";
	     String inputFile = sourceField.getText();
		 File input = new File(inputFile); 
	         if(isEmpty(inputFile))
	        	 message += "Enter input file\n";
	         else if(!input.exists())
                             message += "\"" + inputFile + "\"" + " does not exist\n";
             if((indexBox.isSelected()) && (!isEmpty(beginField.getText())))   
               	 try{
	         Double.parseDouble(beginField.getText());
	         }
	 	 catch(NumberFormatException e){
	 		message += "\"Begin\"- " + "Invalid input\n";
		 }
	     if((indexBox.isSelected()) && (!isEmpty(endField.getText())))            	   	 
	   	    try{
	        Double.parseDouble(endField.getText());
	        }
		catch(NumberFormatException e){
		  message += "\"End\"- " + "Invalid input\n";
		}
	     if((bandBox.isSelected()) && (!isEmpty(bandField.getText())))
	   	  try{
	         Double.parseDouble(bandField.getText());
	         }
		catch(NumberFormatException e){
		 message += "\"Band\"- " + "Invalid input\n";
		}
	     if(message.equals(""))
	    	 valid = true; 
	     else 
	    	 JOptionPane.showMessageDialog(this,message);
	     return valid;
	 }
	 
	 /**
	  * Only the exact empty string counts as empty, so a Band of a single space passes this test
	  * and is then reported as invalid because it does not parse.
	  */
	 public boolean isEmpty(String line){
		if(line.equals(""))
			return true;
		else
			return false;
	 }
	 
}
