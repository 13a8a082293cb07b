/*
 * Runs the roughness command-line program on grid files written to a temporary folder and checks
 * what it prints. Each test passes one path to runCLI, which captures standard output around a
 * call to main, then splits or matches the report lines, each a number, " ---", a tab and a name.
 */
package obrelin.analysis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RoughnessAnalysisCLITest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Restoring the saved stream in finally keeps later output on the console even when main
     * throws; the captured bytes are decoded with the platform charset.
     */
    private String runCLI(String filename)
    {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured));
        try
        {
            RoughnessAnalysisCLI.main(new String[] { filename });
        }
        finally
        {
            System.setOut(out);
        }
        return captured.toString();
    }

    private String writeGrid(String text) throws Exception
    {
        // TemporaryFolder.newFile fails when the name already exists, so a test can call this only
        // once.
        File grid = folder.newFile("grid.txt");
        Files.write(grid.toPath(), text.getBytes());
        return grid.getPath();
    }

    @Test
    public void printsTheThreeDimensionalReport() throws Exception
    {
        // Heights 0, 0, 0, 4: mean plane 1, deviations -1, -1, -1, 3.
        String[] lines = runCLI(writeGrid("0 0 0\n1 0 4\n")).split("\n");
        String[] names = { "Mean Plane", "Average Roughness (Ra)", "RMS (Rq)",
                "Max Profile Peak Height (Rp)", "Max Profile Valley Depth (Rv)",
                "Max Height (Rt=Rmax)", "Skewness (Rsk)", "Kurtosis (Rku)" };
        // From those deviations: Ra = 6/4, Rq = sqrt(12/4), Rsk = (27 - 3)/4 over Rq cubed, and
        // Rku = (81 + 3)/4 over Rq to the fourth, which is 21/9.
        double[] values = { 1, 1.5, Math.sqrt(3), 3, 1, 4, 6 / (3 * Math.sqrt(3)), 21.0 / 9 };
        for (int i = 0; i < names.length; i++)
            {
                // parts[0] holds the number and parts[1] the name, which also serves as the
                // failure message.
                String[] parts = lines[i].split(" ---\t");
                assertEquals(names[i], parts[1]);
                assertEquals(names[i], values[i], Double.parseDouble(parts[0]), 1e-9);
            }
    }

    @Test
    public void takesGridsWithMoreColumnsThanRows() throws Exception
    {
        assertTrue(runCLI(writeGrid("0 0 0 0\n1 0 0 6\n")).startsWith("1.0 ---\tMean Plane\n"));
    }

    @Test
    public void reportsMissingAndUnreadableFiles() throws Exception
    {
        String missing = new File(folder.getRoot(), "none.txt").getPath();
        String output = runCLI(missing);
        assertTrue(output.startsWith("Error: Input file does not exist - " + missing + "\n"
                + "Note: The CLI program looks for just one argument."));

        // The second row has fewer entries than the first, and the report quotes the path it
        // rejects.
        String shortRow = writeGrid("0 1 2\n1 3\n");
        assertTrue(runCLI(shortRow).startsWith("\"" + shortRow + "\" cannot be processed\n"));
    }
}
