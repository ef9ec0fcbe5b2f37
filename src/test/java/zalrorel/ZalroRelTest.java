/*
 * Tests launch the shredder through ZalroRel.main and drive its "Schredder" window only by
 * clicking its buttons, picking files in the modal file chooser from a second thread. They check
 * the label text, the deletion of the chosen file and, through a hard link to it, that its bytes
 * were overwritten with zeros, including past the 2 GB mark. Quitting is tested in a separate JVM,
 * which must exit with status 255.
 */
package zalrorel;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/*
 * Startet das Programm wie main, bedient das Fenster "Schredder" über seine Knöpfe.
 */
public class ZalroRelTest {

@Rule
public TemporaryFolder tmp=new TemporaryFolder();

	@After
	public void schliessen() {
		// Disposed frames are no longer visible, so frame() in the next test cannot pick up this
		// test's window.
		for(Frame f:Frame.getFrames())
			f.dispose();
	}

	@Test
	public void waehlenUndSchreddern() throws Exception {
		ZalroRel.main(new String[0]);
		JFrame frame=frame();
		File file=tmp.newFile("a.txt");
		Files.write(file.toPath(), "0123456789".getBytes());
		// The hard link shares the file's contents, so the overwritten bytes stay readable after
		// the name a.txt is deleted.
		Path link=Files.createLink(tmp.getRoot().toPath().resolve("a.link"), file.toPath());

		choose(frame, file);
		// Abbrechen lässt die vorige Wahl stehen:
		choose(frame, null);
		click(frame, "schreddern");

		assertNotNull(button(frame, "Beenden"));
		assertFalse(file.exists());
		assertEquals("Fertig", label(frame));
		// Ten zero bytes: same length as "0123456789", every byte overwritten with 0.
		assertArrayEquals(new byte[10], Files.readAllBytes(link));

		// Über 2 GB: jeder Durchgang reicht bis zum Dateiende.
		File gross=tmp.newFile("b.bin");
		try(RandomAccessFile r=new RandomAccessFile(gross, "rw")) {
			// 2^31+16 = 2147483664 bytes; the -1 at offset 2147483660 sets all 32 bits, so a pass
			// that stops short of the end leaves them non-zero.
			r.setLength((1L<<31)+16);
			r.seek(r.length()-4);
			r.writeInt(-1);
		}
		link=Files.createLink(tmp.getRoot().toPath().resolve("b.link"), gross.toPath());
		choose(frame, gross);
		click(frame, "schreddern");
		assertFalse(gross.exists());
		try(RandomAccessFile r=new RandomAccessFile(link.toFile(), "r")) {
			assertEquals((1L<<31)+16, r.length());
			r.seek(r.length()-4);
			assertEquals(0, r.readInt());
		}
	}

	@Test
	public void schreddernOhneDatei() throws Exception {
		ZalroRel.main(new String[0]);
		JFrame frame=frame();
		click(frame, "schreddern");
		assertEquals("Datei nicht angegeben", label(frame));
	}

	@Test
	public void beenden() throws Exception {
		// A child JVM keeps the program's exit from ending the test runner.
		Process p=new ProcessBuilder(System.getProperty("java.home")+"/bin/java", "-cp",
				System.getProperty("java.class.path"), Beenden.class.getName()).inheritIO().start();
		try {
			assertTrue(p.waitFor(60, TimeUnit.SECONDS));
			assertEquals(255, p.exitValue());
		}
		finally {
			// Kills the child if the wait timed out or an assertion failed.
			p.destroyForcibly();
		}
	}

	// Eigenes Programm: startet den Schredder und klickt "Beenden".
	public static class Beenden {
		public static void main(String[] args) throws Exception {
			ZalroRel.main(args);
			click(frame(), "Beenden");
		}
	}

	static JFrame frame() {
		for(Frame f:Frame.getFrames())
			if(f.isVisible()&&"Schredder".equals(f.getTitle()))
				return (JFrame)f;
		throw new AssertionError("Fenster fehlt");
	}

	static Component find(Container c, Predicate<Component> p) {
		for(Component k:c.getComponents()) {
			// Depth-first: a matching component is returned before its children are searched,
			// otherwise the first match among them, or null.
			Component found=p.test(k) ? k : k instanceof Container ? find((Container)k, p) : null;
			if(found!=null)
				return found;
		}
		return null;
	}

	static JButton button(JFrame frame, String text) {
		JButton b=(JButton)find(frame, k -> k instanceof JButton&&text.equals(((JButton)k).getText()));
		assertNotNull(text, b);
		return b;
	}

	static String label(JFrame frame) {
		// Takes the first JLabel in tree order; with no label the null result fails with a
		// NullPointerException.
		return ((JLabel)find(frame, k -> k instanceof JLabel)).getText();
	}

	static void click(JFrame frame, String text) throws Exception {
		// Blocks until doClick and the listeners it runs directly have finished on the event
		// thread.
		SwingUtilities.invokeAndWait(button(frame, text)::doClick);
	}

	// Der Dateidialog ist modal: Knopf später klicken, auf den Dialog warten, dann wählen oder abbrechen.
	static void choose(JFrame frame, File file) throws Exception {
		SwingUtilities.invokeLater(button(frame, "Datei auswählen")::doClick);
		JFileChooser chooser=null;
		// Polls every 50 ms, at most 200 times, so about 10 seconds; if no chooser appears, c
		// stays null and the call below fails.
		for(int i=0;chooser==null&&i<200;i++) {
			Thread.sleep(50);
			for(Window w:Window.getWindows())
				if(w instanceof JDialog&&w.isVisible())
					chooser=(JFileChooser)find((JDialog)w, k -> k instanceof JFileChooser);
		}
		// Copy needed because the lambda only captures effectively final variables.
		JFileChooser c=chooser;
		SwingUtilities.invokeAndWait(() -> {
			if(file==null)
				c.cancelSelection();
			else {
				c.setSelectedFile(file);
				c.approveSelection();
			}
		});
	}
}
