/*
 * Builds a File menu whose Open item shows a file chooser and passes an approved file to the
 * injected controller. The bar also listens for loaded files, so the chooser reopens in the last
 * loaded file's folder.
 */
package velmedex;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

class FDMenuBar extends JMenuBar implements FileLoadListener {
	
	/**
	 * Stays null until injectVelmeDexController runs, and the Open action does nothing while it is
	 * null.
	 */
	private VelmeDexController controller = null;
	
	/**
	 * One chooser is kept for the bar's lifetime, so its current directory carries over between
	 * opens.
	 */
	private JFileChooser fileChooser = new JFileChooser();
	
	FDMenuBar() {
		
		// Limits the chooser's default view to files ending in .txt or .gz.
		FileNameExtensionFilter extFilter = new FileNameExtensionFilter("GraphVis", "txt", "gz");
		
		fileChooser.setFileFilter(extFilter);
		
		fileChooser.setCurrentDirectory(new File(System.getProperty("user.dir")));
		
		JMenu fileMenu = new JMenu("File");
		
		JMenuItem openItem = new JMenuItem();
		
		Action openAction = new AbstractAction() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				if(controller != null) {
					// Only act if a VelmeDexController has been injected.
					int status = fileChooser.showOpenDialog(getParent());
					
					if(status == JFileChooser.APPROVE_OPTION) {
						controller.loadFile(fileChooser.getSelectedFile());
					}
				}
			}
		};
		
		openItem.setAction(openAction);
		// Uses the platform's menu shortcut modifier, so O pairs with Ctrl or Command.
		openItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		openItem.setText("Open");
		
		fileMenu.add(openItem);
		
		add(fileMenu);
	}
	
	
	void injectVelmeDexController(VelmeDexController controller) {
		this.controller = controller;
		// Registering here lets onFileLoaded move the chooser's directory after each load the
		// controller reports.
		controller.addFileLoadListener(this);
	}


	/**
	 * Set the current directory to parent directory of the loaded file.
	 * @see velmedex.FileLoadListener#onFileLoaded(java.io.File)
	 */
	@Override
	public void onFileLoaded(File file) {
		fileChooser.setCurrentDirectory(file.getParentFile());
		
	}
}
