/*
 * Starts the program by opening the roughness analysis window.
 */
package obrelin.analysis;

public class RoughnessMain {
	
	public static void main(String[] args) throws Exception{
                new RoughnessAnalysisUI();
	}

}
