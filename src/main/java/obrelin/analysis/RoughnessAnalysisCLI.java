/*
 * Runs a surface-roughness report on one file from the command line. The first argument names the
 * file, which must exist as a regular file, and the report text from RoughnessAnalysis3D is
 * printed.
 */
package obrelin.analysis;

import java.io.File;

/**
 * A Command-Line front end for processing a single file
 * and giving the results back to the User
 *
 */
class RoughnessAnalysisCLI 
{

    public static void analyseRoughness(String filename)
    {
        try
        {
            RoughnessAnalysis3D analysis = new RoughnessAnalysis3D(filename);
            System.out.println(analysis.printAnalysis());
        }
        catch (Exception e)
        {
            System.out.println("\"" + filename + "\"" + " cannot be processed");
            System.out.println(e);
        }
    }

    public RoughnessAnalysisCLI(String[] args) 
    {
        // With no argument the name is empty, so the existence check below fails and the usage
        // note is printed.
        String filename = args.length > 0 ? args[0] : "";
        File file = new File(filename);
        if (file.exists() && file.isFile())
        {
            analyseRoughness(filename);
        }
        else
        {
            System.out.println("Error: Input file does not exist - " + filename);
            System.out.println("Note: The CLI program looks for just one argument. Please provide a valid datafile name");
        }
        
    }

    public static void main(String[] args) 
    {
        new RoughnessAnalysisCLI(args);
    }

}
