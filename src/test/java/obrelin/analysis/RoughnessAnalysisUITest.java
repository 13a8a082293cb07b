/*
 * Drives the Swing RoughnessAnalysisUI through private components read by reflection, checking the
 * analysis text and the save flow. The analyze test builds, clicks and disposes the window inside
 * one invokeAndWait call on the event dispatch thread. The save test clicks Save with invokeLater,
 * so the test thread stays free to find each dialog with nextDialog and answer it with choose or
 * close.
 */
package obrelin.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Needs a display: run under xvfb-run, as the README says. */
public class RoughnessAnalysisUITest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Object field(RoughnessAnalysisUI ui, String name) throws Exception
    {
        // getDeclaredField throws NoSuchFieldException if a field is renamed, so these names must
        // follow the UI class; setAccessible allows reading private fields.
        java.lang.reflect.Field field = RoughnessAnalysisUI.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(ui);
    }

    @Test
    public void analyzeShowsBothReportsAndResetClears() throws Exception
    {
        final File grid = folder.newFile("grid.txt");
        Files.write(grid.toPath(), "0 2 1\n1 0 3\n2 4 1\n3 0 2\n".getBytes());
        // One-element arrays let the anonymous Runnable hand the window and both texts back to the
        // test thread.
        final RoughnessAnalysisUI[] ui = new RoughnessAnalysisUI[1];
        final String[] texts = new String[2];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                try
                {
                    ui[0] = new RoughnessAnalysisUI();
                    ((JTextField) field(ui[0], "sourceField")).setText(grid.getPath());
                    ((AbstractButton) field(ui[0], "bandBox")).doClick();
                    ((JTextField) field(ui[0], "bandField")).setText("20");
                    ((AbstractButton) field(ui[0], "analyzeButton")).doClick();
                    texts[0] = ((TextArea) field(ui[0], "analysisArea")).getText();
                    ((AbstractButton) field(ui[0], "resetButton")).doClick();
                    texts[1] = ((TextArea) field(ui[0], "analysisArea")).getText();
                }
                catch (Exception e)
                {
                    // run cannot throw checked exceptions; invokeAndWait rethrows this wrapped in
                    // InvocationTargetException, which fails the test.
                    throw new RuntimeException(e);
                }
                finally
                {
                    if (ui[0] != null) ui[0].dispose();
                }
            }
        });
        assertTrue(texts[0], texts[0].startsWith("DATA ANALYSIS FOR \"grid.txt\"\n\n"));
        // The three-dimensional report ends with Kurtosis, and the profile report follows after a
        // blank line.
        assertTrue(texts[0], texts[0].contains(" ---\tKurtosis (Rku)\n\n1.5 ---\tMean Line\n"));
        // Band 20 is 20 % of the mean line 1.5: one peak rises above 1.8 between dips below 1.2.
        assertTrue(texts[0], texts[0].endsWith("1 ---\tPeak Count\n"));
        assertEquals("", texts[1]);
    }

    private static JDialog nextDialog(JDialog previous) throws InterruptedException
    {
        // Polls up to 100 times at 50 ms, about five seconds; skipping previous stops a dialog
        // that is still closing from being returned again.
        for (int i = 0; i < 100; i++)
            {
                for (Window window : Window.getWindows())
                    if (window instanceof JDialog && window != previous && window.isShowing())
                        return (JDialog) window;
                Thread.sleep(50);
            }
        throw new AssertionError("no dialog followed " + previous);
    }

    private static void close(final JDialog dialog) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // WINDOW_CLOSING is the event a title-bar close button sends, so no answer button
                // is pressed.
                dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    private static void choose(final JFileChooser chooser, final File file) throws Exception
    {
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                // Same as picking the file and pressing the approve button, done on the event
                // thread.
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            }
        });
    }

    @Test
    public void saveKeepsAFileWhosePromptIsClosedAndShowsWriteErrors() throws Exception
    {
        File kept = folder.newFile("kept.txt");
        Files.write(kept.toPath(), "kept".getBytes());
        final RoughnessAnalysisUI[] ui = new RoughnessAnalysisUI[1];
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                ui[0] = new RoughnessAnalysisUI();
            }
        });
        try
        {
            ((TextArea) field(ui[0], "analysisArea")).setText("report");
            final AbstractButton save = (AbstractButton) field(ui[0], "saveButton");
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    save.doClick();
                }
            });
            JFileChooser chooser = (JFileChooser) field(ui[0], "sourceFile");
            // The first dialog shown is the save chooser, driven through the object held in
            // sourceFile.
            JDialog dialog = nextDialog(null);
            choose(chooser, kept);
            // Closing the replace prompt answers neither Yes nor No: the chooser opens again.
            dialog = nextDialog(dialog);
            close(dialog);
            dialog = nextDialog(dialog);
            // The folder none does not exist, so writing the report fails.
            choose(chooser, new File(folder.getRoot(), "none/report.txt"));
            // The missing folder's write error is shown in a dialog.
            close(nextDialog(dialog));
            // The unchanged text shows that closing the replace prompt did not overwrite the file.
            assertEquals("kept", new String(Files.readAllBytes(kept.toPath())));
        }
        finally
        {
            // Sits in finally so the window is disposed even when a dialog wait fails.
            ui[0].dispose();
        }
    }
}
