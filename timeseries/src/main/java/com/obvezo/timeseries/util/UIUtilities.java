package com.obvezo.timeseries.util;

import com.obvezo.framework.ui.swing.SwingResourceProvider;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.Insets;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Creates the Swing components of the time series dialogs with their texts from the extension's resources
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public class UIUtilities {

	/** The insets around a component in the dialogs' grid bag layouts. */
	public static final Insets defaulInsets = new Insets(5, 5, 5, 5);

	public static String getText(SwingResourceProvider provider, String key) {
		return provider.getString(key);
	}

	public static Image createImage(SwingResourceProvider provider, String key) {
		URL url = provider.getImageURL(key);
		// Null where the extension has no image for the key.
		return url == null ? null : new ImageIcon(url).getImage();
	}

	/**
	 * The key's image as an icon, or null where the extension has no image for the key.
	 */
	public static ImageIcon createIcon(SwingResourceProvider provider, String key) {
		URL url = provider.getImageURL(key);
		return url == null ? null : new ImageIcon(url);
	}

	public static JLabel createLabel(SwingResourceProvider provider, String key) {
		return new JLabel(provider.getLabel(key));
	}

	public static JComboBox createComBox(SwingResourceProvider provider, String key) {
		// Starts empty. Items are added later through the combo box's model.
		return createComBox(provider, key, new Vector<String>());
	}

	/**
	 * The default combo box model works on the given vector itself. Changing the vector afterwards
	 * bypasses the model's change events.
	 */
	public static JComboBox createComBox(SwingResourceProvider provider, String key, Vector<String> items) {
		JComboBox comboBox = new JComboBox<String>(items);
		// Unlike the other factories here, the combo box takes the key as its name and gets no
		// label text, only the tooltip.
		comboBox.setName(key);
		comboBox.setToolTipText(provider.getTooltip(key));
		return comboBox;
	}

	public static JTextField createTextFiled(SwingResourceProvider provider, String key) {
		// The field gets no text and no name: only the tooltip comes from the key.
		JTextField textField = new JTextField();
		textField.setToolTipText(provider.getTooltip(key));
		return textField;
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

	/** A button that shows the key's image, or its label where the extension has no image for the key, and its tooltip. */
	public static JButton createIconButton(SwingResourceProvider provider, String key) {
		ImageIcon icon = createIcon(provider, key);
		JButton button = icon == null ? new JButton(provider.getLabel(key)) : new JButton(icon);
		button.setToolTipText(provider.getTooltip(key));
		return button;
	}

	/**
	 * Returned as AbstractButton, so callers see only that type.
	 */
	public static AbstractButton createRadioButton(SwingResourceProvider provider, String key) {
		JRadioButton button = new JRadioButton(provider.getLabel(key));
		button.setToolTipText(provider.getTooltip(key));
		return button;
	}

	/**
	 * Gives all the components the same preferred size: the largest preferred width and height among them.
	 */
	public static void fitAllComponents(JComponent... components) {
		// With no components, nothing changes. For example, buttons of 80x25 and 60x30 both become
		// 80x30. A fixed preferred size no longer follows later text changes.
		int width = 0;
		int height = 0;
		for (JComponent component : components) {
			Dimension size = component.getPreferredSize();
			width = Math.max(width, size.width);
			height = Math.max(height, size.height);
		}
		for (JComponent component : components) {
			component.setPreferredSize(new Dimension(width, height));
		}
	}
}
