/*
 * Builds and immediately shows a frame with a scrollable plain-text area or HTML text pane above a
 * horizontal rule and one button. Both the button and the window's close action dispose the frame.
 * The widgets come from the inherited obs factory and are placed on a TableLayout grid. The static
 * show overloads only fill in defaults: font id "text", with no wrapping and no HTML.
 */
package util.app;

import info.clearthought.layout.TableLayout;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

import util.gui.Line3D;

/**
 * A frame showing a scrollable text and a single button that closes it.
 */
public final class TextAreaFrame extends GridBagFrame {

    private static final long serialVersionUID = 1L;

    public TextAreaFrame(@NotNull Application app, @NotNull String title, @NotNull String message, @NotNull String buttontext,
                         @NotNull String textfontid, boolean wrap, boolean useHTML) {
        super(app, title, null);

        // TableLayout reads -1 as fill, taking a share of the leftover space, and -2 as the
        // component's preferred size.
        final double f = -1, p = -2;

        getContentPane().setLayout(new TableLayout(
                // col: 0 left border, 1 spring, 2 button, 3 spring, 4 right border (text spans 1-3)
                new double[][]{{4, f, p, f, 4},
                // row: 0 top border, 1 area, 2 gap, 3 line, 4 gap, 5 button, 6 bottom border
                        {4, f, 8, p, 8, p, 4}}
        ));

        final var okButton = obs.makeButton(buttontext);
        final var comp = useHTML ? obs.makeTextPane(message, textfontid, false, true)
                : obs.makeTextArea(message, textfontid, false);

        final var scroll = obs.makeScrollable(comp, true);
        // Wrapping applies only to the plain JTextArea, since the HTML pane is never cast. A
        // wrapped area also gets a fixed 600 by 400 preferred size for the scroll pane, which pack
        // then uses.
        if (wrap && !useHTML) {
            ((JTextArea) comp).setLineWrap(true);
            ((JTextArea) comp).setWrapStyleWord(true);
            scroll.setPreferredSize(new Dimension(600, 400));
        }
        comp.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

        getContentPane().add(scroll, "1, 1, 3, 1");
        getContentPane().add(new Line3D(), "0, 3, 5, 1");

        getContentPane().add(okButton, "2, 5, 1, 1");
        okButton.addActionListener(ev -> dispose());

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent ev) {
                dispose();
            }

            @Override
            public void windowActivated(WindowEvent ev) {
                // Each time the window is activated, focus moves to the button so it takes
                // keyboard input without a click.
                okButton.requestFocus();
            }
        });

        // The frame is sized to its preferred layout first; that packed size is then handed to
        // resizemax before the frame is shown.
        pack();

        resizemax(getSize().width, getSize().height);
        setVisible(true);
    }

    static public void show(@NotNull Application app, @NotNull String title, @NotNull String message, @NotNull String buttontext) {
        new TextAreaFrame(app, title, message, buttontext, "text", false, false);
    }

    static public void show(@NotNull Application app, @NotNull String title, @NotNull String message, @NotNull String buttontext, @NotNull String textfontid) {
        new TextAreaFrame(app, title, message, buttontext, textfontid, false, false);
    }

    static public void show(@NotNull Application app, @NotNull String title, @NotNull String message, @NotNull String buttontext, @NotNull String textfontid, boolean wrap, boolean useHTML) {
        new TextAreaFrame(app, title, message, buttontext, textfontid, wrap, useHTML);
    }
}
