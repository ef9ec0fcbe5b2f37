package zalrorel;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;

/*
 * Programm zum Datei Schreddern, oder besser gesagt zum Datei vollständig überschreiben,
 * um zu verhindern, dass diese wieder hergestellt werden kann.
 */
public class ZalroRel {

private JFrame frame;
private JFrame doframe;
private JButton gobt;
private JTextField feld;
private String thefile=""; 
private JLabel output=new JLabel("");

	public static void main(String[] args) {
		
		ZalroRel wiper=new ZalroRel();
		try {
			// Darstellung für Windows:
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

		}
		catch(Exception er){
			er.printStackTrace();
		}

		wiper.go();
	}
	
	public void go() {
		// erzeugt ein Fenster zum Schreddern einer Datei:
		frame=new JFrame("Schredder");
		frame.setSize(300, 200);
		frame.setLayout(new FlowLayout());
		
		gobt=new JButton("schreddern");
		
		JButton exitbut=new JButton("Beenden");
		exitbut.addActionListener(new exitbt());
		
		JButton choosebt=new JButton("Datei auswählen");
		choosebt.addActionListener(new Chooseit());
		
		// Panel mit Beenden-Knopf und Statusanzeige:
		Box panel=new Box(BoxLayout.Y_AXIS);
		
		frame.add(gobt);
		panel.add(exitbut);
		panel.add(output);
		
		frame.add(choosebt);
		
		frame.add(panel);

		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setLocation(500, 500);
		frame.setVisible(true);
		
		gobt.addActionListener(new GoBTpressed());
	}
	
	class GoBTpressed implements ActionListener{

		@Override
		public void actionPerformed(ActionEvent e) {

			// Versucht die gegebene Datei zu überschreiben, dann zu löschen:
			try{
				
				// Größe ermitteln:
				File file=new File(thefile);
				long filesize=file.length();
				// Opening with "rw" keeps the content, so each pass overwrites it in place. Its
				// size is read first. If no file was chosen or it cannot be opened for writing,
				// this throws FileNotFoundException.
				RandomAccessFile stream=new RandomAccessFile(thefile, "rw");
				// The buffers hold at most 1 MB; each pass writes them until the whole length,
				// also above 2 GB, is covered.
				int size=(int)Math.min(filesize, 1<<20);
				
				byte[] TrueBytes=new byte[size];
				byte[] FalseBytes=new byte[size];
				
				for(int i=0;i<size;i++) {
					FalseBytes[i]=0;
					TrueBytes[i]=1;
				}
				
				try{
					// Jeder Durchgang überschreibt die Datei vom Anfang an:
					for(byte[] pass: new byte[][]{TrueBytes, FalseBytes, TrueBytes, FalseBytes}) {
						stream.getChannel().position(0);
						for(long n=0;n<filesize;n+=size)
							stream.write(pass, 0, (int)Math.min(size, filesize-n));
					}
					// Auf die Platte bringen, bevor die Datei gelöscht wird:
					stream.getFD().sync();
					// The stream must be closed before deleting, or the delete can fail while the
					// file is still held open.
					stream.close();
					
					if (file.exists()&&file.isFile()) {
						boolean del=file.delete();
						
						if(!del)
							output.setText("Datei geschreddert, nicht gelöscht");
						else
							output.setText("Fertig");
					}
				}
				catch(IOException exc){
					// Write errors are printed and shown; the stream is closed, the file stays.
					System.out.println(exc);
					output.setText("Fehler beim Schreddern");
					stream.close();
				}
			}
			catch(FileNotFoundException exc){
				output.setText("Datei nicht angegeben");
			}
			catch(Exception ex){
				System.out.println(ex);
				System.exit(-1);
			}
		}	
	}
	
	class exitbt implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			System.exit(-1);
		}
	}
	
	class Chooseit implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser=new JFileChooser();
			int returnVal=chooser.showOpenDialog(null);

			if(returnVal==JFileChooser.APPROVE_OPTION){
				// If the dialog is cancelled, the previous selection stays in place.
				thefile=chooser.getSelectedFile().getPath();
			}	
		}
	}

}
