/*
 * Checks that FontChooser.chooseFont returns the initial font when OK is pressed and null when
 * Cancel is pressed. The button is pressed from a second thread while the test thread waits in
 * chooseFont.
 */
package uk.co.selvetec.framework;

import static org.junit.Assert.*;
import static uk.co.selvetec.framework.SwingRun.*;

import java.awt.Font;

import org.junit.After;
import org.junit.Test;

/**
 * FontChooser as its Javadoc uses it.
 */
public class FontChooserTest {

    @After
    public void close() throws Exception {
        closeAll();
    }

    private static Font choose(Font initial, String button) throws Exception {
        // window polls for up to twenty seconds for a showing "Select font" dialog; click then
        // presses the button on the event thread.
        Thread clicker = new Thread(() -> {
            try {
                click(window("Select font"), button);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        clicker.start();
        Font selected = FontChooser.chooseFont(null, initial);
        // chooseFont has already returned at this point; join makes sure the clicker thread has
        // ended before the next call opens another dialog.
        clicker.join();
        return selected;
    }

    @Test
    public void okReturnsTheChosenFontAndCancelNull() throws Exception {
        Font initial = new Font("Dialog", Font.BOLD, 15);
        assertEquals(initial, choose(initial, "OK"));
        assertNull(choose(initial, "Cancel"));
    }
}
