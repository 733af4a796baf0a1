package uk.co.selvetec.vienna;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.MediaTracker;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 ************************************************************************
 * The Vienna splash window.
 * Displays the Vienna logo during initialisation.
 */ 
class ViennaSplash extends JWindow
{
    /**
     * Creats the splash window.
     * Displays the Vienna logo in the centre of the screen.
     */
    public ViennaSplash() {
	Container base = getContentPane();
	base.add(new SplashPanel(this), BorderLayout.CENTER);
	// pack must come before getWidth and getHeight, or both would be 0.
	pack();
		
	// Find centre of screen
	Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	int screenHeight = screenSize.height;
	int screenWidth = screenSize.width;
	int windowHeight = getHeight();
	int windowWidth = getWidth();
	// A 1280x1024 screen and a 400x300 window give the location (440, 362).
	setLocation(((screenWidth - windowWidth) / 2), ((screenHeight - windowHeight) / 2));
	setVisible(true);
    }
    
    /**
     ********************************************************************
     * A Panel that displays the splash logo.
     */
    private static class SplashPanel extends JPanel
    {    
	/** The owner of the panel.*/
	private final ViennaSplash owner;

	/**
	 * Creates the splash logo panel.
	 * The logo is displayed in the centre of the panel.
	 */
	public SplashPanel(ViennaSplash splash) {
	    owner = splash;
	    setBorder(BorderFactory.createLineBorder(Color.black));
	    setLayout(new BorderLayout());
	    
	    // The logo
	    String filePath = "/uk/co/selvetec/images/viennalogo.gif";
	    // The path is absolute from the classpath root. getResource returns null if the image is
	    // missing.
	    java.net.URL url = getClass().getResource(filePath);
	    ImageIcon logo = new ImageIcon(url);
	    JLabel image = new JLabel(logo);
	    add(image, BorderLayout.CENTER);
	    
	    /*
	     * Wait until the image is loaded.
	     */
	    MediaTracker tracker = new MediaTracker(image);
	    tracker.addImage(logo.getImage(), 0);
	    try
	    {
		// This blocks until the logo has loaded or failed, so the window's pack sees the image's
		// real size. An interrupt just ends the wait early.
		tracker.waitForAll();
	    }
	    catch(InterruptedException ex)
	    {
	    }
	}
    }
}
