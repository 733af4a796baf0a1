package uk.co.selvetec.framework;

import static org.junit.Assert.*;
import static uk.co.selvetec.framework.SwingRun.*;

import java.awt.Font;
import java.awt.Window;

import javax.swing.JComboBox;
import javax.swing.JTextField;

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

    private static Font choose(Font initial, String size, String button) throws Exception {
        Thread clicker = new Thread(() -> {
            try {
                Window chooser = window("Select font");
                if (size != null) {
                    JTextField field = (JTextField) find(chooser, JComboBox.class).get(0).getEditor().getEditorComponent();
                    edt(() -> field.setText(size));
                }
                click(chooser, button);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        clicker.start();
        Font selected = FontChooser.chooseFont(null, initial);
        clicker.join();
        return selected;
    }

    @Test(timeout = 60000)
    public void okReturnsTheChosenFontAndCancelNull() throws Exception {
        Font initial = new Font("Dialog", Font.BOLD, 15);
        assertEquals(initial, choose(initial, null, "OK"));
        assertNull(choose(initial, null, "Cancel"));
        // a typed size that is no number leaves the size as it was
        assertEquals(initial, choose(initial, "big", "OK"));
    }
}
