/*
 * Provides a JPanel laid out by a plain GridBagLayout with no size cap. Its add method turns grid
 * position, span, fill, anchor, weights and margins into a GridBagConstraints for each child.
 */
package util.app;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

/**
 * A class implementing GridBagEnhanced, to provide the required functionality.
 */
public class GridBagPanel extends JPanel implements GridBagEnhanced {
      private static final long serialVersionUID = 1L;

      /**
       * Constructor for GridBagPanel.
       */
      public GridBagPanel() {
        super();
        final GridBagLayout gridbag = new GridBagLayout();
        setLayout(gridbag);
      }

      @Override
      public void add(final @NotNull JComponent component, final int gridx, final int gridy, final int gridw,
        final int gridh, final int fill, final int anchor, final double weightx, final double weighty, final int top,
        final int left, final int bottom, final int right) {
        final GridBagConstraints constr = new GridBagConstraints();
        constr.gridx = gridx;
        constr.gridy = gridy;
        constr.gridwidth = gridw;
        constr.gridheight = gridh;
        constr.fill = fill;
        constr.anchor = anchor;
        constr.weightx = weightx;
        constr.weighty = weighty;
        // When all four margins are zero, the default zero insets are kept.
        if (top + bottom + left + right > 0) {
          constr.insets = new Insets(top, left, bottom, right);
        }
        ((GridBagLayout)getLayout()).setConstraints(component, constr);
        // The one-argument add resolves to Container.add rather than back to this method, and the
        // constraints stored just above apply to the component.
        add(component);
      }

    } // end class GridBagPanel
