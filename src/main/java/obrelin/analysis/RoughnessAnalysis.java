package obrelin.analysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This class processes and calculates the 
 * surface roughness of a profile
 * 
 *
 */
public class RoughnessAnalysis
{

    private String filename;
    private Vector<String> data;

    private String[][] dataTokens;

    /**
     * Loading and tokenizing happen here. A missing or unreadable file is only printed, and
     * dataTokens then stays null.
     */
    public RoughnessAnalysis(String filename) throws Exception
    {
        this.filename = filename;
        this.data = new Vector<String>();
        this.load();
    }

    private void load() throws Exception
    {

        String line = null;
        boolean hasData = false;

        FileReader fr = null;
        try
        {
            fr = new FileReader(this.filename);
            BufferedReader br = new BufferedReader(fr);
            while ((line = br.readLine()) != null)
            {
                // Blank lines are dropped, so row r of dataTokens matches non-blank line r. Only a
                // non-blank line sets hasData, so a file of only blank lines is reported empty.
                if (!line.equalsIgnoreCase(""))
                {
                    this.data.add(line);
                    hasData = true;
                }
            }

        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // An IOException from close is not caught here; it leaves load through its throws
            // clause.
            if (fr != null)
            {
                fr.close();
            }
        }

        if (hasData)
        {
            tokenize();
        }
        else
            {
                System.out.println("Empty File");
            }

    }

    /**
     * Each row keeps at most its first two whitespace-separated tokens as X and Y, and extra
     * columns are ignored. A line with a single token leaves Y null, which makes the later parsing
     * throw.
     */
    private void tokenize() throws Exception
    {

        int tokenCounter = 0;
        int size = this.data.size();
        this.dataTokens = new String[size][2];

        //Collect the information from data, put in dataTokens (2Dim array)
        //cell[r][0] = X, cell[r][1] = Y
        for (int i = 0; i < size; i++)
            {
                StringTokenizer token = new StringTokenizer(this.data.get(i));
                tokenCounter = 0;
                while (token.hasMoreTokens() && tokenCounter < 2)
                {
                    //get the values of X and Y from each line of the text file;
                    this.dataTokens[i][tokenCounter++] = token.nextToken();
                }

            }

    }

    /**
     * Collect the local peaks that occur after the line cuts
     * the average height point, then come back down crossing
     * the average height line again
     * 
     * @param localPeaks
     * @param peakPos
     */
    public void collectPeaks(Vector<Double> localPeaks,
            Vector<Double> peakPos)
    {
        // Results are appended to the caller's vectors, which are not cleared. Heights and X
        // positions stay index-aligned. At least one row is needed because row 0 seeds prevY.
        double meanLine = computeMeanLine();
        double prevY = 0, localPeakY = 0, localPeakX = 0;

        // A profile that starts above the mean records nothing until it has crossed up through the
        // mean once. Its maximum up to that point is carried into that first recorded peak.
        boolean isAboveMean = false;
        prevY = Double.parseDouble(this.dataTokens[0][1]);
        localPeakY = prevY;
        localPeakX = Double.parseDouble(this.dataTokens[0][0]);

        for (int i = 1; i < this.dataTokens.length; i++)
            {
                double currY = Double.parseDouble(this.dataTokens[i][1]);
                double currX = Double.parseDouble(this.dataTokens[i][0]);

                //check if it is a local peak
                if (currY > localPeakY)
                {
                    localPeakY = currY;
                    localPeakX = currX;
                }

                // This is the upward crossing. The strict rise keeps a flat run lying exactly on
                // the mean from toggling the state.
                if (!isAboveMean && currY >= meanLine
                        && prevY <= meanLine && currY > prevY)
                {
                    isAboveMean = true;
                }
                else if (isAboveMean && currY <= meanLine
                        && prevY >= meanLine && currY < prevY)
                {
                    // The downward crossing closes the hump. Example: Y = 1,3,5,1 at X = 0..3 with
                    // mean 2.5 records peak 5 at X 2. The reset makes the next search start from
                    // this sample.
                    localPeaks.add(localPeakY);
                    peakPos.add(localPeakX);
                    isAboveMean = false;
                    localPeakY = currY;
                    localPeakX = currX;
                }

                prevY = currY;
            }
    }

    /**
     * Collect the local valleys that occur after the line cuts
     * the average height point, then come back up crossing
     * the average height line again
     * 
     * @param localValleys
     * @param valleyPos
     */
    public void collectValleys(Vector<Double> localValleys,
            Vector<Double> valleyPos)
    {
        // This mirrors collectPeaks. isBelowMean is true while the profile is in a dip below the
        // mean, and a valley is recorded on the upward crossing that ends the dip.
        double meanLine = computeMeanLine();
        double prevY = 0, localValleyY = 0, localValleyX = 0;

        boolean isBelowMean = false;
        prevY = Double.parseDouble(this.dataTokens[0][1]);
        localValleyY = prevY;
        localValleyX = Double.parseDouble(this.dataTokens[0][0]);

        for (int i = 1; i < this.dataTokens.length; i++)
            {
                double currY = Double.parseDouble(this.dataTokens[i][1]);
                double currX = Double.parseDouble(this.dataTokens[i][0]);

                //check if it is a local valley
                if (currY < localValleyY)
                {
                    localValleyY = currY;
                    localValleyX = currX;
                }
                if (!isBelowMean && currY <= meanLine
                        && prevY >= meanLine && currY < prevY)
                {
                    isBelowMean = true;
                }
                else if (isBelowMean && currY >= meanLine
                        && prevY <= meanLine && currY > prevY)
                {
                    // The running minimum since the last reset is recorded, then reset to the
                    // current sample.
                    localValleys.add(localValleyY);
                    valleyPos.add(localValleyX);
                    isBelowMean = false;
                    localValleyY = currY;
                    localValleyX = currX;
                }
                prevY = currY;
            }
    }

    /**
     * Calculate the average line across the
     * fluctuating points of height
     * 
     * @return
     */
    public double computeMeanLine()
    {
        // This uses only the Y column. Y = 1,3,5,1 gives 2.5, and zero rows give 0.0/0 = NaN.
        int size = this.dataTokens.length;
        double sum = 0;

        for (int i = 0; i < size; i++)
            {
                sum = sum + Double.parseDouble(this.dataTokens[i][1]);
            }

        return sum / size;
    }

    /**
     * The mean rectified location and arithmetic 
     * mean roughness of the absolute deviations 
     * about the mean line 
     * 
     * @return
     */
    public double computeCLA()
    {
        // This is the mean absolute deviation. For Y = 1,3,5,1 with mean 2.5: (1.5+0.5+2.5+1.5)/4
        // = 1.5.
        double meanLine = computeMeanLine();
        int size = this.dataTokens.length;
        double sum = 0;

        for (int i = 0; i < size; i++)
            {
                double deviationY = meanLine
                        - Double.parseDouble(this.dataTokens[i][1]);
                sum += Math.abs(deviationY);
            }

        return sum / size;
    }

    /**
     * RMS is the root mean square roughness
     * @return
     */
    public double computeRMS()
    {
        // This divides by n, not n-1. For the same Y: sqrt((2.25+0.25+6.25+2.25)/4) = sqrt(2.75) ≈
        // 1.658.
        double meanLine = computeMeanLine();
        int size = this.dataTokens.length;
        double sum = 0;

        for (int i = 0; i < size; i++)
            {
                double deviationY = meanLine
                        - Double.parseDouble(this.dataTokens[i][1]);
                sum += deviationY * deviationY;
            }

        return Math.sqrt(sum / size);
    }

    /**
     * Index of the sampling begin element, searching from the 0th position in the vector
     * @param searchThis
     * @param beginElement
     * @return
     */
    public int searchSamplingBeginIndex(Vector<Double> searchThis,
            double beginElement)
    {
        return searchSamplingIndex(searchThis, beginElement, 0);

    }

    public int searchSamplingEndIndex(Vector<Double> searchThis,
            double endElement, int prevEndIndex)
    {
        return searchSamplingIndex(searchThis, endElement, prevEndIndex);
    }

    /**
     * Search the index of the given element in the vector
     * @param searchThis
     * @param thisElement
     * @param thisIndex
     * @return
     */
    public int searchSamplingIndex(Vector<Double> searchThis, double thisElement,
            int thisIndex)
    {

        // The scan assumes an ascending vector of positions. The result is the first element
        // >= thisElement: [0.5, 1.2, 2.0] searched for 1.0 from 0 returns 1. With no such
        // element it is the size.
        int size = searchThis.size();
        int index = thisIndex;

        while (index < size && searchThis.get(index) < thisElement)
            {
                index++;
            }

        return index;
    }

    /**
     * Maxima of the two sub functions are taken
     * @param localHeight
     * @param heightPos
     * @param samplingBegin
     * @param samplingEnd
     * @param prevEndIndex
     * @param isPeak
     * @return
     */
    private double computeLocalMax(Vector<Double> localHeight,
            Vector<Double> heightPos, double samplingBegin, double samplingEnd,
            int[] prevEndIndex, boolean isPeak)
    {
        // prevEndIndex is a one-element array so the end found here survives into the caller's
        // next call, chaining consecutive windows.
        int begin, end;

        // Only the first window, at X 0, is searched from index 0. Each later window starts at the
        // previous end index.
        if (samplingBegin == 0)
            {
                begin = searchSamplingBeginIndex(heightPos, samplingBegin);
            }
        else
            {
                begin = prevEndIndex[0];
            }
        if (begin >= heightPos.size())
            {
                throw new IllegalStateException(
                        "illegal value for begin");
            }
        // end is exclusive for the scan below. The value at begin is always included, so a window
        // yields at least one value.
        end = searchSamplingEndIndex(heightPos, samplingEnd, begin);
        prevEndIndex[0] = end;

        double localMax;
        if (isPeak)
            {
                localMax = computeLocalPeakMax(localHeight, begin, end);
            }
        else
            {
                localMax = computeLocalValleyMax(localHeight, begin, end);
            }

        return localMax;

    }

    /**
     * Return the depth of the valley, along the sub-functions
     * @param localValleys
     * @param begin
     * @param end
     * @return
     */
    private double computeLocalValleyMax(Vector<Double> localValleys, int begin,
            int end)
    {
        // This returns the smallest value from begin up to but not including end.
        double localMax = localValleys.get(begin);
        for (int i = begin + 1; i < end; i++)
            {
                if (localValleys.get(i) < localMax)
                {
                    localMax = localValleys.get(i);
                }
            }
        return localMax;
    }

    /**
     * Return the tallest peaks in the sub-function
     * @param localPeaks
     * @param begin
     * @param end
     * @return
     */
    private double computeLocalPeakMax(Vector<Double> localPeaks, int begin,
            int end)
    {
        // This returns the largest value from begin up to but not including end.
        double localMax = localPeaks.get(begin);
        for (int i = begin + 1; i < end; i++)
            {
                if (localPeaks.get(i) > localMax)
                    {
                        localMax = localPeaks.get(i);
                    }
            }
        return localMax;
    }

    /**
     * Rp is the difference in height from 
     * the highest peak of the surface
     * to the mean line
     * 
     * @param localPeaks
     * @return
     */
    public double maxHeightPeaks(Vector<Double> localPeaks)
    {
        // get(0) throws on an empty vector. Peaks {5, 4} with mean 2.5 give 2.5.
        double max = localPeaks.get(0);
        for (int i = 0; i < localPeaks.size(); i++)
            {
                if (localPeaks.get(i) > max)
                    {
                        max = localPeaks.get(i);
                    }
            }
        return max - computeMeanLine();
    }

    /**
     * RV is difference from the average 
     * line to the lowest valley
     * 
     * @param localValleys
     * @return
     */
    public double maxDepthValleys(Vector<Double> localValleys)
    {
        // This is the mean line minus the lowest valley, so it is positive below the mean. Valleys
        // {1, 0.5} with mean 2.5 give 2.0.
        double max = localValleys.get(0);
        for (int i = 0; i < localValleys.size(); i++)
            {
                if (localValleys.get(i) < max)
                    {
                        max = localValleys.get(i);
                    }
            }
        return computeMeanLine() - max;
    }

    /**
     * Mean height of the highest peaks of
     * consecutive sampling lengths above the mean line
     * @param localPeaks
     * @param peakPos
     * @param samplingLength
     * @return
     */
    public double meanHeightPeaks(Vector<Double> localPeaks,
            Vector<Double> peakPos, double samplingLength)
    {

        double meanLine = computeMeanLine();
        double sum = 0;
        double localMax;
        int size = 0;
        double theLastX = Double.parseDouble(this.dataTokens[
                this.dataTokens.length - 1][0]);
        double samplingBegin = 0;
        // samplingLength must be positive. Windows are whole lengths within the profile: with
        // length 10 and last X 25, they are [0, 10) and [10, 20). At least one window always runs.
        double samplingEnd = samplingLength;
        int prevEndIndex[] = new int[1];
        // The -1 is never read, because the first window begins at 0 and searches from index 0.
        prevEndIndex[0] = -1;
        do
            {
                localMax = computeLocalMax(localPeaks, peakPos, samplingBegin,
                        samplingEnd, prevEndIndex, true);
                sum += localMax - meanLine;
                size++;
                samplingBegin = samplingEnd;
                samplingEnd = samplingBegin + samplingLength;
            }
        while (samplingEnd <= theLastX);
        return sum / size;
    }

    public double meanDepthValleys(Vector<Double> localValleys,
            Vector<Double> valleyPos, double samplingLength)
    {
        // This is the valley counterpart of meanHeightPeaks: it averages the mean line minus each
        // window's lowest valley, using the same windowing and chaining.
        double meanLine = computeMeanLine();
        double sum = 0;
        double localMax;
        int size = 0;
        double theLastX = Double.parseDouble(this.dataTokens[
                this.dataTokens.length - 1][0]);
        double samplingBegin = 0;
        double samplingEnd = samplingLength;
        int prevEndIndex[] = new int[1];
        prevEndIndex[0] = -1;
        do
            {
                localMax = computeLocalMax(localValleys, valleyPos, samplingBegin,
                        samplingEnd, prevEndIndex, false);
                sum += meanLine - localMax;
                size++;
                samplingBegin = samplingEnd;
                samplingEnd = samplingBegin + samplingLength;
            }
        while (samplingEnd <= theLastX);
        return sum / size;

    }

    /**
     * RY is the height of the highest peak plus
     * the depth of the lowest valley relative
     * to the mean line
     * 
     * @param localPeaks
     * @param localValleys
     * @return
     */
    public double maxProfileHeight(Vector<Double> localPeaks,
            Vector<Double> localValleys)
    {

        // The mean line cancels, leaving highest peak minus lowest valley: (5 - 2.5) + (2.5 - 0.5)
        // = 4.5.
        double maxRp = maxHeightPeaks(localPeaks);
        double maxRv = maxDepthValleys(localValleys);

        return maxRp + maxRv;
    }

    /**
     * RZ is the distance between 
     * the highest peak and the lowest valley 
     * of each sampling length of a surface profile
     * 
     * @param localPeaks
     * @param peakPos
     * @param localValleys
     * @param valleyPos
     * @param samplingLength
     * @return
     */
    public Vector<Double> maxPeakToValleyHeight(Vector<Double> localPeaks,
            Vector<Double> peakPos, Vector<Double> localValleys,
            Vector<Double> valleyPos, double samplingLength)
    {
        Vector<Double> resultContainer = new Vector<Double>();
        double localMaxP;
        double localMaxV;
        double theLastX = Double.parseDouble(this.dataTokens[
                this.dataTokens.length - 1][0]);
        double samplingBegin = 0;
        double samplingEnd = samplingLength;
        // Peaks and valleys each chain their own end index from window to window.
        int prevEndIndex[] = new int[1];
        prevEndIndex[0] = -1;
        int prevValleyEndIndex[] = new int[1];
        prevValleyEndIndex[0] = -1;

        do
            {
                localMaxP = computeLocalMax(localPeaks, peakPos, samplingBegin,
                        samplingEnd, prevEndIndex, true);
                localMaxV = computeLocalMax(localValleys, valleyPos,
                        samplingBegin, samplingEnd, prevValleyEndIndex, false);
                // There is one entry per window: the highest peak minus the lowest valley.
                resultContainer.add(localMaxP - localMaxV);
                samplingBegin = samplingEnd;
                samplingEnd = samplingBegin + samplingLength;
            }
        while (samplingEnd <= theLastX);

        return resultContainer;
    }

    /**
     * Mean Rz (Rtm) -- AVERAGE VALUE OF SAMPLING LENGTHS
     * @param localPeaks
     * @param peakPos
     * @param localValleys
     * @param valleyPos
     * @param samplingLength
     * @return
     */
    public double meanMaxPeakToValleyHeight(Vector<Double> localPeaks,
            Vector<Double> peakPos, Vector<Double> localValleys,
            Vector<Double> valleyPos, double samplingLength)
    {

        Vector<Double> resultContainer = maxPeakToValleyHeight(localPeaks,
                peakPos, localValleys, valleyPos, samplingLength);

        // The window loop always adds at least one entry, so size is never zero here.
        int size = resultContainer.size();
        double sum = 0;

        for (int i = 0; i < size; i++)
            {
                sum += resultContainer.get(i);
            }

        return sum / size;
    }

    /**
     * Rsk is a measure of the shape
     * of the surface irregularities
     * about the mean line (negative
     * values are flat, while positive
     * profiles are sharp and spiky)
     * 
     * @return
     */
    public double skewness()
    {
        int size = this.dataTokens.length;
        double sum = 0;
        double meanLine = computeMeanLine();

        for (int i = 0; i < size; i++)
            {
                sum += Math.pow(Double.parseDouble(this.dataTokens[i][1]) - meanLine, 3);
            }

        return sum / (size * Math.pow(computeRMS(), 3));
    }

    /**
     * The number of peaks counted
     * at the given band around the mean line
     * 
     * @param band
     * @return
     */
    public int computePeakCount(double band)
    {
        int peakcount = 0;
        int size = this.dataTokens.length;
        double meanLine = computeMeanLine();
        // band is a fraction of the mean, not a height: mean 2.5 with band 0.2 gives 2.0..3.0. A
        // negative mean puts lowerBand above upperBand.
        double lowerBand = meanLine - band * meanLine;
        double upperBand = meanLine + band * meanLine;

        boolean crossedLeftLowerBand = false;
        boolean crossedRightLowerBand = false;
        boolean crossedUpperBand = false;

        for (int i = 0; i < size; i++)
            {
                double curr = Double.parseDouble(this.dataTokens[i][1]);

                // A peak counts once the profile goes at or below the lower band, then strictly
                // above the upper band, then at or below the lower band again.
                if (!crossedLeftLowerBand && curr <= lowerBand)
                {
                    crossedLeftLowerBand = true;
                }
                else if (!crossedUpperBand && crossedLeftLowerBand
                        && curr > upperBand)
                {
                    crossedUpperBand = true;
                }
                else if (!crossedRightLowerBand && crossedUpperBand
                        && curr <= lowerBand)
                {
                    //never check past, count ONLY the peaks on the right side of this next statement
                    peakcount += 1;
                    // Re-reading this sample lets the closing dip also open the next peak.
                    i--; //Move back 1 position
                    crossedLeftLowerBand = false;
                    crossedUpperBand = false;
                }
            }

        return peakcount;
    }

    //Helper method
    public void printPeaks(Vector<String> analysisVector,
            Vector<Double> localPeaks, Vector<Double> peakPos)
    {
        int size = localPeaks.size();
        for (int i = 0; i < size; i++)
            {
                // peakPos must be at least as long as localPeaks, as collectPeaks keeps them. Each
                // entry reads "X, Y".
                analysisVector.add(peakPos.get(i) + ", " + localPeaks.get(i) + "\n");
            }
    }

    public void printValleys(Vector<String> analysisVector,
            Vector<Double> localValleys, Vector<Double> valleyPos)
    {
        int size = localValleys.size();
        for (int i = 0; i < size; i++)
            {
                analysisVector.add(valleyPos.get(i) + ", " + localValleys.get(i)+ "\n");
            }
    }

    public void printData()
    {
        // data.size() equals the row count of dataTokens.
        int size = this.data.size();
        for (int i = 0; i < size; i++)
            {
                System.out.println(this.dataTokens[i][0] + " "
                        + this.dataTokens[i][1]);
            }
    }

    public void printRoughnessAnalysis(RoughnessAnalysis analysis, double band,
            Vector<String> analysisVector)
    {
        Vector<Double> localPeaks = new Vector<Double>();
        Vector<Double> localValleys = new Vector<Double>();
        analysis.collectPeaks(localPeaks, new Vector<Double>());
        analysis.collectValleys(localValleys, new Vector<Double>());
        printProfileAnalysis(analysis, band, localPeaks, localValleys, analysisVector);
    }

    public void printRoughnessAnalysis(RoughnessAnalysis analysis, double band,
            double beginIndex, Vector<String> analysisVector)
    {
        // The sampling length runs from beginIndex to the profile's last X.
        double endIndex = Double.parseDouble(analysis.dataTokens[
                analysis.dataTokens.length - 1][0]);
        printRoughnessAnalysis(analysis, band, beginIndex, endIndex, analysisVector);
    }

    public void printRoughnessAnalysis(RoughnessAnalysis analysis, double band,
            double beginIndex, double endIndex, Vector<String> analysisVector)
    {
        Vector<Double> localPeaks = new Vector<Double>();
        Vector<Double> peakPos = new Vector<Double>();
        Vector<Double> localValleys = new Vector<Double>();
        Vector<Double> valleyPos = new Vector<Double>();
        analysis.collectPeaks(localPeaks, peakPos);
        analysis.collectValleys(localValleys, valleyPos);
        printProfileAnalysis(analysis, band, localPeaks, localValleys, analysisVector);

        double samplingLength = endIndex - beginIndex;
        analysisVector.add(analysis.meanHeightPeaks(localPeaks, peakPos, samplingLength)
                + " ---\tMean Peak Height (Rpm)\n");
        analysisVector.add(analysis.meanDepthValleys(localValleys, valleyPos, samplingLength)
                + " ---\tMean Valley Depth (Rvm)\n");
        analysisVector.add(analysis.meanMaxPeakToValleyHeight(localPeaks, peakPos,
                localValleys, valleyPos, samplingLength)
                + " ---\tMean Max Peak to Valley Height (Rtm)\n");
    }

    /**
     * The lines that every report form shares, in the form of RoughnessAnalysis3D.printAnalysis
     */
    private void printProfileAnalysis(RoughnessAnalysis analysis, double band,
            Vector<Double> localPeaks, Vector<Double> localValleys,
            Vector<String> analysisVector)
    {
        analysisVector.add(analysis.computeMeanLine() + " ---\tMean Line\n");
        analysisVector.add(analysis.computeCLA() + " ---\tCLA (Ra)\n");
        analysisVector.add(analysis.computeRMS() + " ---\tRMS (Rq)\n");
        analysisVector.add(analysis.maxHeightPeaks(localPeaks) + " ---\tMax Peak Height (Rp)\n");
        analysisVector.add(analysis.maxDepthValleys(localValleys) + " ---\tMax Valley Depth (Rv)\n");
        analysisVector.add(analysis.maxProfileHeight(localPeaks, localValleys)
                + " ---\tMax Profile Height (Ry)\n");
        analysisVector.add(analysis.skewness() + " ---\tSkewness (Rsk)\n");
        analysisVector.add(analysis.computePeakCount(band) + " ---\tPeak Count\n");
    }


}
