/*
 * Exercises RoughnessAnalysis on a fourteen-point profile loaded before every test, plus a small
 * profile for skewness. The peak and valley vectors filled in loadProfile are passed back into the
 * window methods together with a sampling length.
 */
package obrelin.analysis;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RoughnessAnalysisTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    // Peaks 4, 5, 3 at X 1, 5, 9 and valleys 0, 1, 0 at X 3, 7, 11 about mean line 30 / 14.
    private RoughnessAnalysis profile;
    private Vector<Double> peaks = new Vector<Double>(), peakPos = new Vector<Double>();
    private Vector<Double> valleys = new Vector<Double>(), valleyPos = new Vector<Double>();

    private RoughnessAnalysis load(String text) throws Exception
    {
        // newFile() without a name picks a unique one, so a test may load more than one profile.
        File file = folder.newFile();
        Files.write(file.toPath(), text.getBytes());
        return new RoughnessAnalysis(file.getPath());
    }

    @Before
    public void loadProfile() throws Exception
    {
        profile = load("0 2\n1 4\n2 2\n3 0\n4 2\n5 5\n6 2\n7 1\n8 2\n9 3\n10 2\n11 0\n12 2\n13 3\n");
        profile.collectPeaks(peaks, peakPos);
        profile.collectValleys(valleys, valleyPos);
    }

    @Test
    public void reportOverloadsAddOneLineAParameter()
    {
        Vector<String> report = new Vector<String>();
        // With sampling length 4 the windows run X 0–4, 4–8 and 8–12: Rpm = (4 + 5 + 3)/3 - 30/14,
        // Rvm = 30/14 - (0 + 1 + 0)/3 and Rtm = (4 + 4 + 3)/3.
        profile.printRoughnessAnalysis(profile, 0.2, 0, 4, report);
        assertEquals(Arrays.asList("2.142857142857143 ---\tMean Line\n",
                "0.9183673469387754 ---\tCLA (Ra)\n",
                "1.3014905113063284 ---\tRMS (Rq)\n",
                "2.857142857142857 ---\tMax Peak Height (Rp)\n",
                "2.142857142857143 ---\tMax Valley Depth (Rv)\n",
                "5.0 ---\tMax Profile Height (Ry)\n",
                "0.31739063129549033 ---\tSkewness (Rsk)\n",
                "2 ---\tPeak Count\n",
                "1.857142857142857 ---\tMean Peak Height (Rpm)\n",
                "1.8095238095238095 ---\tMean Valley Depth (Rvm)\n",
                "3.6666666666666665 ---\tMean Max Peak to Valley Height (Rtm)\n"), report);

        Vector<String> toLastX = new Vector<String>();
        profile.printRoughnessAnalysis(profile, 0.2, 0, toLastX);
        // The expected 5.0 equals the highest peak 5 minus the lowest valley 0.
        assertEquals("5.0 ---\tMean Max Peak to Valley Height (Rtm)\n", toLastX.lastElement());

        Vector<String> bandOnly = new Vector<String>();
        profile.printRoughnessAnalysis(profile, 0.2, bandOnly);
        assertEquals(report.subList(0, 8), bandOnly);
    }

    @Test
    public void skewnessIsTakenAboutTheMeanLine() throws Exception
    {
        // Heights 1, 3, 5, 1 have mean 2.5 and deviations -1.5, 0.5, 2.5, -1.5, so the mean cube
        // is 9/4 and the variance 11/4.
        assertEquals(9 / (4 * Math.pow(2.75, 1.5)), load("0 1\n1 3\n2 5\n3 1\n").skewness(), 1e-9);
    }

    @Test
    public void samplingLengthsCoverWholeWindowsWithinTheProfile()
    {
        // A fourth window from X 12 would pass the last X 13, leaving three heights: 4 - 0, 5 - 1,
        // 3 - 0.
        assertEquals(Arrays.asList(4.0, 4.0, 3.0),
                profile.maxPeakToValleyHeight(peaks, peakPos, valleys, valleyPos, 4));
        // Windows from X 0 and X 5: peaks 4 and 5 average 4.5, valleys 0 and 1 average 0.5, and
        // Rtm averages 4 and 4.
        assertEquals(4.5 - 30.0 / 14, profile.meanHeightPeaks(peaks, peakPos, 5), 1e-9);
        assertEquals(30.0 / 14 - 0.5, profile.meanDepthValleys(valleys, valleyPos, 5), 1e-9);
        assertEquals(4.0, profile.meanMaxPeakToValleyHeight(peaks, peakPos, valleys, valleyPos, 5), 1e-9);
    }

    @Test
    public void peakCountBandIsAFractionOfTheMeanLine()
    {
        // Band 0.5 spans 1.07..3.21: the rise to 4 starts above the lower band and 3 stays within.
        assertEquals(2, profile.computePeakCount(0.2));
        assertEquals(1, profile.computePeakCount(0.5));
    }
}
