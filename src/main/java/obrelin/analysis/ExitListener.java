/*
 * Ends the program with status zero when a listened window starts closing.
 */
package obrelin.analysis;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A default window operation
 */
class ExitListener  extends WindowAdapter
{
     public void windowClosing(WindowEvent event)
     {
        System.exit(0);
     }
}
