package com.obvezo.timeseries.tse.ui.peer;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.extension.interaction.InteractorEvent;
import com.obvezo.framework.common.extension.spi.InteractorListener;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.FrameworkSwingSupport;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.timeseries.tse.ui.control.TSEOutputPanel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.swing.control.CFAnnotationsPanel;
import com.obvezo.ui.swing.control.TabbedSelectorPanel;

import java.awt.Image;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Swing UI peer for TSE Output UI. Handles callbacks between JPanel and consumers.
 */
@Copyright("\r\n" + "\r\n" +
           "Licensed Materials - Property of Examplesoft\r\n" + "\r\n" + 
           "Examplesoft Products: <Analytic Components>\r\n" + "\r\n" + 
           "© Copyright Examplesoft 1994, 2014\r\n" + "\r\n" + 
           "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" + 
           "Schedule Contract with Examplesoft.\r\n" + "\r\n")
public class TSEOutputUIPeer implements ExtensionObjectSwingUIPeer, InteractorListener
{

	/**
	 * Assigned only in initSwingUI. Every action handler dereferences it, so no action may arrive
	 * before initialisation.
	 */
	private ExtensionObjectSwingUI extensionUI;
	private TSEOutputPanel displayPanel;

	@Override
	public void disposeSwingUI() {
	}

	@Override
	public void handleAction(String actionName, String parameter, Properties properties) {
		// Each recognised name is forwarded as a UI callback under the same name, except
		// printButton and closeButton. Unknown names are ignored. actionName must not be null,
		// because equals is called on it.
		if(actionName.equals("copy")) {
		} else if(actionName.equals("save")) {
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("saveAs")) {
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("store")) {
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("close")) {
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("closeDelete")){
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("headerAndFooter")){
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("pageSetup")){
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("publish")) {
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("saveToProject")) {
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("print") || actionName.equals("printPreview")) {
			// The cast through Object compiles whatever type getJTabbedPane declares. At run time
			// it fails unless the tabbed pane really is a TabbedSelectorPanel.
			UICallbackRequest request = extensionUI.newUICallbackRequest(actionName, null);
			//pass the printable component if the selected tab is an annotations panel
			if(((TabbedSelectorPanel)(Object)extensionUI.getJTabbedPane()).getSelectedComponent() instanceof CFAnnotationsPanel)
				request.setProperty("printableComp", ((TabbedSelectorPanel)(Object)extensionUI.getJTabbedPane()).getSelectedComponent());
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("printButton")){
			// The toolbar button reuses the "print" callback name, so the application handles menu
			// and button printing the same way.
			UICallbackRequest request = extensionUI.newUICallbackRequest("print", null);
			if(((TabbedSelectorPanel)(Object)extensionUI.getJTabbedPane()).getSelectedComponent() instanceof CFAnnotationsPanel)
				request.setProperty("printableComp", ((TabbedSelectorPanel)(Object)extensionUI.getJTabbedPane()).getSelectedComponent());
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("closeButton")){
			// Mapped to "close" for the same reason as printButton.
			UICallbackRequest request = extensionUI.newUICallbackRequest("close", null);
			extensionUI.invokeUICallback(request);
		} else if(actionName.equals("helpButton")) {
			handleHelpButton();
		}
	}

	/**
	 * Handle the Help button.
	 */
	private void handleHelpButton() {
		// The session's framework support must be a FrameworkSwingSupport for the help request to
		// go through.
		FrameworkSwingSupport support = (FrameworkSwingSupport)extensionUI.getSwingResourceProvider().getUISession().getFrameworkUISupport();
		support.helpRequested(extensionUI);
	}

	@Override
	public void initSwingUI(ExtensionObjectSwingUI extensionUI, Properties params, ExtensionObjectSwingUIContext context) {
		this.extensionUI = extensionUI;
	}

	@Override
	public void onInteractorEvent(InteractorEvent interactorEvent) {
	}

	@Override
	public void onSwingUIEvent(SwingUIEvent event) {
	}


	/**
	 * A simple class implementing the Transferable interface and allowing single images to be transferred to the clipboard
	 * 
	 */
	public static class ImageSelection implements Transferable {
		private Image image;
		/**
		 * Public constructor allowing an image to be passed in
		 * @param image
		 *             the image object
		 */
		public ImageSelection(Image image) {
			this.image = image;
		}
		// Returns supported flavors
		public DataFlavor[] getTransferDataFlavors() {
			// A new array is built on each call, so callers may change the returned array.
			return new DataFlavor[] { DataFlavor.imageFlavor };
		}
		// Returns true if flavor is supported
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return DataFlavor.imageFlavor.equals(flavor);
		}
		// Returns image
		public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
			// Any flavor other than imageFlavor throws, as the Transferable contract requires.
			if (!DataFlavor.imageFlavor.equals(flavor)) {
				throw new UnsupportedFlavorException(flavor);
			}
			return image;
		}
	}

	private void handleExportHTML() {
	}
	
	
	private void handleExportText() {
	}

	/**
	 * Launch the UI file chooser for save actions.
	 *
	 * @param description
	 *            The description of the file type.
	 * @param suffix
	 *            The file extension.
	 *
	 * @return The selected file or <code>null</code> if the dialog was cancelled.
	 */
	private String launchSaveFileChooser(String description, String suffix) {
		JFileChooser fileChooser = new JFileChooser();
		FileNameExtensionFilter filter = new FileNameExtensionFilter(description, suffix);
		fileChooser.setFileFilter(filter);
		configureSaveFileChooser(fileChooser);
		// Any result other than APPROVE_OPTION, including ERROR_OPTION, is treated as a cancel and
		// returns null.
		if(fileChooser.showDialog(extensionUI.getRootComponent(), getApproveButtonText()) != JFileChooser.APPROVE_OPTION) {
			return null;
		} else {
			return fileChooser.getSelectedFile().getAbsolutePath();
		}
	}

	/**
	 * Configure JFileChooser used for save.
	 *
	 * @param chooser
	 *            The JFileChooser to configure.
	 */
	private void configureSaveFileChooser(JFileChooser chooser) {
		chooser.setDialogTitle(getSaveDialogTitle());
		chooser.resetChoosableFileFilters();
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
	}

	/**
	 * @return the title for the JFileChooser.
	 */
	private String getSaveDialogTitle() {
		return "";
	}
	
	/**
	 * @return the approve button text.
	 */
	private String getApproveButtonText() {
		return "";
	}
	

	/**
	 * Save the given text to a text file.
	 *
	 * @param filepath
	 *            The full path to the file to write.
	 */
	private void saveTextFile(String text, String filepath) {
		try {
			// A null text or path writes nothing and leaves any existing file as it was.
			if(text == null || filepath == null) {
				return;
			}
			java.io.FileOutputStream fos = new java.io.FileOutputStream(filepath);
			// The text is always encoded as UTF-8, whatever the platform default charset. Opening
			// the stream truncates an existing file.
			fos.write(text.getBytes("UTF-8"));
			fos.close();
		} catch (java.io.IOException e) {
			// write errors are ignored
		}
	}
	
}
