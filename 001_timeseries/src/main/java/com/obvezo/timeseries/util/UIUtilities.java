package com.obvezo.timeseries.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Image;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

/**
 * Creates the Swing components of the time series dialogs with their texts from the extension's resources
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public class UIUtilities {

	public static String getText(SwingResourceProvider provider, String key) {
		return provider.getString(key);
	}

	public static Image createImage(SwingResourceProvider provider, String key) {
		URL url = provider.getImageURL(key);
		return url == null ? null : new ImageIcon(url).getImage();
	}

	public static JLabel createLabel(SwingResourceProvider provider, String key) {
		return new JLabel(provider.getLabel(key));
	}

	public static JComboBox createComBox(SwingResourceProvider provider, String key, Vector<String> items) {
		JComboBox comboBox = new JComboBox(items);
		comboBox.setName(key);
		comboBox.setToolTipText(provider.getTooltip(key));
		return comboBox;
	}

	public static JCheckBox createCheckBox(SwingResourceProvider provider, String key) {
		JCheckBox checkBox = new JCheckBox(provider.getLabel(key));
		checkBox.setToolTipText(provider.getTooltip(key));
		return checkBox;
	}

	public static JButton createButton(SwingResourceProvider provider, String key) {
		JButton button = new JButton(provider.getLabel(key));
		button.setToolTipText(provider.getTooltip(key));
		return button;
	}

	public static AbstractButton createRadioButton(SwingResourceProvider provider, String key) {
		JRadioButton button = new JRadioButton(provider.getLabel(key));
		button.setToolTipText(provider.getTooltip(key));
		return button;
	}
}
