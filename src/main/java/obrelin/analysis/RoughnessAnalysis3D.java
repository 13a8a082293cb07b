package obrelin.analysis;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This represents roughness analysis
 * based on set of height values
 * (without horizontal and vertical coordinates system)
 * 
 * Consider the data in the text file as a grid (x by y dimensions)
 * of the height (r) of the surface
 * X = left to right
 * Y = top to bottom;
 * 
 *
 */
public class RoughnessAnalysis3D
{

    private String filename;
    private Vector<String> rawData;

    private double[][][] dataTokens3D;
    int sizeX;
    int sizeY;

    /**
     * Load errors are only printed and never thrown. If no non-blank line was read, dataTokens3D
     * stays null.
     */
    public RoughnessAnalysis3D(String filename)
    {
        this.filename = filename;
        this.rawData = new Vector<String>();
        loadData();
    }

    private void loadData()
    {

        String crossSection = null;
        boolean hasData = false;

        FileReader fr = null;
        try
        {
            fr = new FileReader(this.filename);
            BufferedReader br = new BufferedReader(fr);
            while ((crossSection = br.readLine()) != null)
            {
                // As in the 2D loader, only a non-blank line sets hasData.
                if (!crossSection.equalsIgnoreCase(""))
                {
                    this.rawData.add(crossSection);
                    hasData = true;
                }
            }
            fr.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        if (hasData)
        {
            populate3DArray();
        }
        else
        {
            System.out.println("Empty File");
        }

    }

    /**
     * Populate the 3 dim array
     * Population:
     * Start from the first column and row
     * from the top, record X-coordinate value
     * traverse across the row till the end
     * ^ until size of Y-coordinates
     * then go down to the next row and repeat
     * till reaching size of X-coordinates
     * _________________
     *      |0,0
     * 0,1  |
     * .....|.......
     *  |sizeX |
     *       | "
     *  v sizeY
     */
    private void populate3DArray()
    {
        Vector<String> collectX = new Vector<String>();
        Vector<String> collectY = new Vector<String>();
        // Commas, spaces, tabs and line breaks all separate values, and repeated delimiters
        // collapse.
        String delimit = " , \n \t \r";

        //peek at the first row 
        StringTokenizer token = new StringTokenizer(this.rawData.get(0), delimit);

        this.sizeX = this.rawData.size();
        // The first token of each row is its X. Row 0 fixes sizeY for all rows: "0 1.2 1.3 1.1"
        // gives 3. Shorter rows throw on nextToken, and longer rows are cut.
        this.sizeY = token.countTokens() - 1;
        this.dataTokens3D = new double[sizeX][sizeY][3];

        //collect X coordinates
        for (int i = 0; i < sizeX; i++)
            {
                token = new StringTokenizer(this.rawData.get(i), delimit);
                collectX.add(token.nextToken());
            }

        //Collect Y coordinates
        for (int i = 0; i < sizeY; i++)
            {
                // Y values reuse the X column of the first sizeY rows. A column beyond the last
                // row takes its own index.
                collectY.add(i < sizeX ? collectX.get(i) : String.valueOf(i));
            }
        for (int i = 0; i < sizeX; i++)
            {
                token = new StringTokenizer(this.rawData.get(i), delimit);
                // This skips the row's X so the next sizeY tokens are heights.
                token.nextToken();
                for (int j = 0; j < sizeY; j++)
                {
                    // Each cell holds {x, y, height}. The statistics below read only index 2.
                    this.dataTokens3D[i][j][0] = Double.parseDouble(collectX.get(i));
                    this.dataTokens3D[i][j][1] = Double.parseDouble(collectY.get(j));
                    this.dataTokens3D[i][j][2] = Double.parseDouble(token.nextToken());
                }

            }

    }

    /**
     * Calculate the average height of the plane in 3D space
     * @return
     */
    public double computeMeanPlane()
    {
        // An empty grid gives 0.0/0 = NaN.
        int size3D = sizeX * sizeY;
        double sum = 0;

        for (int i = 0; i < sizeX; i++)
            {
                for (int j = 0; j < sizeY; j++)
                {
                    sum += this.dataTokens3D[i][j][2];
                }
            }

        return sum / size3D;
    }

    public double computeAverageRoughness()
    {
        // Ra is the mean absolute deviation of heights from the mean plane.
        int size3D = sizeX * sizeY;
        double sum = 0;
        double meanPlane = computeMeanPlane();

        for (int i = 0; i < sizeX; i++)
            {
                for (int j = 0; j < sizeY; j++)
                {
                    double deviation = this.dataTokens3D[i][j][2] - meanPlane;
                    sum += Math.abs(deviation);
                }
            }
        return sum / size3D;
    }

    public double computeRootMeanSquare()
    {
        int size3D = sizeX * sizeY;
        double sum = 0;
        double meanPlane = computeMeanPlane();

        for (int i = 0; i < sizeX; i++)
            {
                for (int j = 0; j < sizeY; j++)
                {
                    double deviation = this.dataTokens3D[i][j][2] - meanPlane;
                    sum += deviation * deviation;
                }
            }
        // This is still the mean square, divided by the cell count, before the root is taken.
        double rms = sum / size3D;
        return Math.sqrt(rms);
    }

    /**
     * The difference from the max peak points
     * from the mean plane level
     * @return
     */
    public double maximumProfilePeakHeight()
    {
        // Seeding from cell [0][0] requires a non-empty grid.
        double max = this.dataTokens3D[0][0][2];
        for (int i = 0; i < sizeX; i++)
            {
                for (int j = 0; j < sizeY; j++)
                {
                    double currPoint = this.dataTokens3D[i][j][2];
                    if (currPoint > max)
                    {
                        max = currPoint;
                    }
                }
            }
        return max - computeMeanPlane();
    }

    /**
     * The difference from the max valley depth
     * from the mean plane level
     * @return
     */
    public double maximumProfileValleyDepth()
    {
        double min = this.dataTokens3D[0][0][2];
        for (int i = 0; i < sizeX; i++)
            {
                for (int j = 0; j < sizeY; j++)
                {
                    double currPoint = this.dataTokens3D[i][j][2];
                    if (currPoint < min)
                    {
                        min = currPoint;
                    }
                }
            }
        return computeMeanPlane() - min;
    }

    public double maximumHeight()
    {
        return maximumProfilePeakHeight() + maximumProfileValleyDepth();
    }

    public double computeSkewness()
    {
        int size3D = sizeX * sizeY;
        double sum = 0;
        double meanPlane = computeMeanPlane();
        double rms = computeRootMeanSquare();
        // Heights 0,0,0,4 give mean 1, cubed deviations summing to 24, and Rq = sqrt(3), so 6 /
        // 5.196 ≈ 1.155. A flat grid gives 0/0 = NaN.
        double rmsCubed = rms * rms * rms;

        for (int i = 0; i < sizeX; i++)
            {
                for (int j = 0; j < sizeY; j++)
                {
                    double deviation = this.dataTokens3D[i][j][2] - meanPlane;
                    sum += deviation * deviation * deviation;
                }
            }

        return sum / (size3D * rmsCubed);
    }

    public double computeKurtosis()
    {
        int size3D = sizeX * sizeY;
        double sum = 0;
        double meanPlane = computeMeanPlane();
        double rms = computeRootMeanSquare();
        // For the same heights: (1+1+1+81)/4 = 21, and Rq^4 = 9, giving ≈ 2.33.
        double rmsToTheFourth = rms * rms * rms * rms; // ^4

        for (int i = 0; i < sizeX; i++)
            {
                for (int j = 0; j < sizeY; j++)
                {
                    double deviation = this.dataTokens3D[i][j][2] - meanPlane;
                    sum += deviation * deviation * deviation * deviation; // ^4
                }
            }

        return sum / (size3D * rmsToTheFourth);
    }

    public String printAnalysis()
    {
        // Each metric recomputes the mean plane, so the grid is scanned many times per call.
        return computeMeanPlane() + " ---\tMean Plane\n"
                + computeAverageRoughness() + " ---\tAverage Roughness (Ra)\n"
                + computeRootMeanSquare() + " ---\tRMS (Rq)\n"
                + maximumProfilePeakHeight() + " ---\tMax Profile Peak Height (Rp)\n"
                + maximumProfileValleyDepth() + " ---\tMax Profile Valley Depth (Rv)\n"
                + maximumHeight() + " ---\tMax Height (Rt=Rmax)\n"
                + computeSkewness() + " ---\tSkewness (Rsk)\n"
                + computeKurtosis() + " ---\tKurtosis (Rku)\n";
    }


    public static void main(String[] args)
    {

        String filename = "/Network/Servers/files.example/Volumes/data/samples/GLASS4X4.TXT";
        RoughnessAnalysis3D r = new RoughnessAnalysis3D(filename);
        System.out.println(r.printAnalysis());

    }


}
