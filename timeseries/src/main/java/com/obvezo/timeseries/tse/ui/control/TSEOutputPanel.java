/*
 * A property control that is itself the Swing panel it shows: getUIComponent and getControlValue
 * both return this instance. initControl takes the UI session from the resource provider, sets the
 * preferred and minimum size to 760 by 700 pixels, and adds one empty label under a BorderLayout.
 * The action, selection and mouse callbacks have empty bodies, and the export getters return fixed
 * strings.
 */
package com.obvezo.timeseries.tse.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.util.Copyright;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class TSEOutputPanel extends JPanel implements PropertyControl, ActionListener, ListSelectionListener {
	
	/**
	 * Only stored and read back; setControlEnabled does not call JPanel.setEnabled.
	 */
	private boolean enabled;
	/**
	 * Used as both the preferred and the minimum width in initControl; minHeight plays the same
	 * part for height.
	 */
	private int minWidth = 760;
	private int minHeight = 700;
	private UISession uiSession;

	public void actionPerformed(ActionEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	public void dataModelUpdated(DataModel dataModel) {
	}

	public void disposeControl() {
	}

	@Override
	public Object getControlValue() {
		return this;
	}

	@Override
	public JComponent getUIComponent() {
		return this;
	}

	@Override
	public void initControl(String name, Properties properties,
			PropertyControlContext context) {
		this.uiSession = context.getExtensionObjectUI().getSwingResourceProvider().getUISession();

		setPreferredSize(new Dimension(minWidth, minHeight));
		setMinimumSize(new Dimension(minWidth,minHeight));
		setLayout(new BorderLayout());

		JLabel l = new JLabel();
		l.setText("");
		// Under BorderLayout, add without a constraint puts the label in the center region, so it
		// takes the whole panel.
		this.add(l);

	}

	@Override
	public boolean isControlEnabled() {
		return enabled;
	}

	@Override
	public void setControlEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public void setControlValue(Object value) {
		
	}

	private void initOutput(PropertyControlContext context) {
		ExtensionObject feature = context.getExtensionObjectUI()
					.getExtensionObject();
		String statsXML = ""; //$NON-NLS-1$

		if (feature.containsContainer("StatXML")) {
			try {
				statsXML = inputStream2String(feature
						.getContainer("StatXML")
						.getContentFromInputStream());
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Reads 512-byte chunks until read returns -1, then decodes all collected bytes as UTF-8. Any
	 * exception gives an empty string instead of partial text, and the caller keeps ownership of
	 * the input stream, which is not closed here.
	 */
	private String inputStream2String(InputStream is) {
		byte[] buffer = new byte[512];
		int length = -1;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			while ((length = is.read(buffer)) > -1) {
				baos.write(buffer, 0, length);
			}
			return baos.toString("UTF-8"); //$NON-NLS-1$
		} catch (Exception ex) {
			return "";
		} finally {
			try {
				// The nested catch stops a close error from replacing the value already returned.
				baos.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * Tree node that carries its own icon and label for IConTreeRenderer; when either is null, the
	 * renderer keeps the default set by DefaultTreeCellRenderer.
	 */
	private class IconNode extends DefaultMutableTreeNode {
		private Icon icon;
		private String label;

		public IconNode(Icon icon, String label) {
			this.icon = icon;
			this.label = label;
		}

		public Icon getIcon() {
			return icon;
		}

		public void setIcon(Icon icon) {
			this.icon = icon;
		}

		public String getLabel() {
			return label;
		}

		public void setLabel(String label) {
			this.label = label;
		}
	}

	private class IConTreeRenderer extends DefaultTreeCellRenderer {
		public Component getTreeCellRendererComponent(JTree tree, Object value,
				boolean sel, boolean expanded, boolean leaf, int row,
				boolean hasFocus) {
			// The superclass call sets the default text, icon and colors first, and the code below
			// only replaces icon and text that the node supplies. Every node passed in must be an
			// IconNode, or the cast throws ClassCastException.
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
					leaf, row, hasFocus);
			Icon icon = ((IconNode) value).getIcon();
			if (icon != null) {
				setIcon(icon);
			}
			String label = ((IconNode) value).getLabel();
			if (label != null) {
				setText(label);
			}

			return this;
		}

	};

	/**
	 * All five handlers are empty, and getListener returns this single shared instance.
	 */
	private MouseListener listener = new MouseListener() {
		@Override
		public void mouseClicked(MouseEvent e) {
		}

		@Override
		public void mouseEntered(MouseEvent e) {
		}

		@Override
		public void mouseExited(MouseEvent e) {
		}

		@Override
		public void mousePressed(MouseEvent e) {
		}

		@Override
		public void mouseReleased(MouseEvent e) {
		}

	};

	public MouseListener getListener() {
		return listener;
	}

	/**
	 * Both export getters return constant strings that do not depend on what the panel shows.
	 */
	public String getExportHTML() {
		return "export html";//$NON-NLS-1$
	}

	public String getExportText() {
		return "export text";//$NON-NLS-1$
	}

	public JComponent getPrintable() {
		return null;
	}

	public UISession getUiSession() {
		return uiSession;
	}

}
