/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.extension.specification.PropertyDeclaration;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.swing.control.AbstractSwingControl;
import com.obvezo.ui.swing.control.CFAnnotationsPanel;
import com.obvezo.ui.swing.control.CheckBoxControl;
import com.obvezo.ui.swing.control.ComboBoxEnumControl;
import com.obvezo.ui.swing.control.CustomSwingControl;
import com.obvezo.ui.swing.control.FieldChooserControl;
import com.obvezo.ui.swing.control.RadioEnumControl;
import com.obvezo.ui.swing.control.SpinnerControl;
import com.obvezo.ui.swing.control.TabbedSelectorPanel;
import com.obvezo.ui.swing.control.TargetFieldChooserControl;
import com.obvezo.ui.swing.control.TextFieldControl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The host's dialog of a feature, built from its dialog markup in the specification (the element names are
 * listed at the top of the features in extension.xml): a tab per Tab, a control per control element, buttons
 * and menu items for actions. A control's changed value reaches the UI peer as a SwingUIEvent with the property
 * name; an action reaches the peer's handleAction, but for the host's own ok and cancel; OK writes the control
 * values back into the feature's properties. UI callbacks are reported, and close closes the dialog.
 */
public class SwingFeatureUI implements ExtensionObjectSwingUI, PropertyControlContext, ExtensionObjectSwingUIContext {
	private final FeatureImpl feature;
	private final Element element;
	private final Map<String, PropertyDeclaration> declarations;
	private final SwingResourceProvider provider;
	private final ControlManager controlManager;
	private final Map<String, PropertyControl> propertyControls = new LinkedHashMap<String, PropertyControl>();
	private final List<UICallbackRequest> callbackRequests = new ArrayList<UICallbackRequest>();
	private final TabbedSelectorPanel tabs = new TabbedSelectorPanel();
	private final List<String> tabHelpLinks = new ArrayList<String>();
	private ExtensionObjectSwingUIPeer peer;
	private JDialog dialog;
	private Consumer<Boolean> onClose = ok -> {
	};

	public SwingFeatureUI(ExtensionSpecification specification, FeatureImpl feature) {
		this.feature = feature;
		this.element = specification.getFeatureElement(feature.getId());
		this.declarations = specification.getPropertyDeclarations(feature.getId());
		this.provider = new SwingResourceProvider(specification.getMessages(), (UISession) feature.getSession());
		this.controlManager = new ControlManager(feature, this::notifyControlValueChanged);
	}

	/** What to do when the dialog closes: told whether it closed with OK. */
	public void setOnClose(Consumer<Boolean> onClose) {
		this.onClose = onClose;
	}

	/**
	 * Opens the dialog (on the event dispatch thread; it does not wait for the dialog to close): builds the
	 * controls, starts the UI peer, gives each control its property's value, then the input data model.
	 */
	public void open() throws Exception {
		dialog = new JDialog((Frame) null, provider.getLabel(feature.getId()));
		dialog.setName(feature.getId());
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				doAction("cancel");
			}
		});
		for (Element tab : elements(element, "Tab"))
			addTab(tab);
		JMenuBar menuBar = new JMenuBar();
		for (Element menu : elements(element, "Menu")) {
			JMenu jmenu = new JMenu(provider.getLabel(menu.getAttribute("resourceKey")));
			for (Element item : elements(menu, "MenuItem"))
				jmenu.add(actionItem(new JMenuItem(), item.getAttribute("action")));
			menuBar.add(jmenu);
		}
		if (menuBar.getMenuCount() > 0)
			dialog.setJMenuBar(menuBar);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (Element button : elements(element, "Button"))
			buttons.add(actionItem(new JButton(), button.getAttribute("action")));
		dialog.add(tabs, BorderLayout.CENTER);
		dialog.add(buttons, BorderLayout.SOUTH);

		peer = (ExtensionObjectSwingUIPeer) Class.forName(element.getAttribute("uiPeerClass")).getDeclaredConstructor()
				.newInstance();
		peer.initSwingUI(this, feature.getProperties(), this);
		for (Iterator<String> names = controlManager.propertyNames(); names.hasNext();) {
			String name = names.next();
			if (feature.getProperties().containsProperty(name))
				controlManager.setControlValue(name, feature.getProperty(name));
		}
		for (PropertyControl control : propertyControls.values())
			control.dataModelUpdated(feature.getDataModel());
		dialog.pack();
		dialog.setSize(Math.min(dialog.getWidth(), 900), Math.min(dialog.getHeight(), 700));
		dialog.setVisible(true);
	}

	private static List<Element> elements(Element parent, String tag) {
		List<Element> elements = new ArrayList<Element>();
		NodeList list = parent.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++)
			elements.add((Element) list.item(i));
		return elements;
	}

	private void addTab(Element tab) throws Exception {
		String key = tab.getAttribute("resourceKey");
		tabHelpLinks.add(tab.getAttribute("helpLink"));
		if (!elements(tab, "AnnotationsPanel").isEmpty()) {
			CFAnnotationsPanel annotations = new CFAnnotationsPanel();
			annotations.setName(key);
			tabs.addTab(provider.getLabel(key), annotations);
			return;
		}
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		NodeList all = tab.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element control = (Element) all.item(i);
			Component component = createControl(control);
			if (component == null)
				continue;
			boolean labelled = !control.getTagName().equals("CustomControl") && !control.getTagName().equals("CheckBoxControl")
					&& !control.getTagName().equals("ActionButton");
			GridBagConstraints c = new GridBagConstraints(0, row++, 2, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
					control.getTagName().equals("ActionButton") ? GridBagConstraints.NONE : GridBagConstraints.HORIZONTAL,
					new Insets(2, 5, 2, 5), 0, 0);
			if (labelled) {
				panel.add(new JLabel(provider.getLabel(control.getAttribute("property"))), new GridBagConstraints(0,
						c.gridy, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, c.insets, 0, 0));
				c.gridx = 1;
				c.gridwidth = 1;
			}
			panel.add(component, c);
		}
		panel.add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane scroller = new JScrollPane(panel);
		scroller.setName(key);
		tabs.addTab(provider.getLabel(key), scroller);
	}

	/** The component of a control element (and the control, registered), or null for other elements. */
	private Component createControl(Element control) throws Exception {
		String property = control.getAttribute("property");
		PropertyDeclaration declaration = declarations.get(property);
		AbstractSwingControl swingControl;
		switch (control.getTagName()) {
		case "RadioButtonGroupControl":
			swingControl = new RadioEnumControl(property, controlManager, declaration.getEnumValues());
			break;
		case "ComboBoxControl":
			swingControl = new ComboBoxEnumControl(property, controlManager, declaration.getEnumValues());
			break;
		case "CheckBoxControl":
			swingControl = new CheckBoxControl(property, controlManager, provider.getLabel(property));
			break;
		case "SpinnerControl":
			swingControl = new SpinnerControl(property, controlManager, declaration.getValueType().equals("integer"));
			break;
		case "TextBoxControl":
			swingControl = new TextFieldControl(property, controlManager);
			break;
		case "SingleFieldChooserControl":
			swingControl = new FieldChooserControl(property, controlManager);
			break;
		case "MultiFieldChooserControl":
			swingControl = new TargetFieldChooserControl(property, controlManager);
			break;
		case "CustomControl":
			PropertyControl propertyControl = (PropertyControl) Class.forName(control.getAttribute("controlClass"))
					.getDeclaredConstructor().newInstance();
			swingControl = new CustomSwingControl(property, controlManager, propertyControl);
			controlManager.addControl(property, swingControl);
			propertyControls.put(property, propertyControl);
			propertyControl.initControl(property, feature.getProperties(), this);
			return swingControl.getComponent();
		case "ActionButton":
			return actionItem(new JButton(), control.getAttribute("action"));
		default:
			return null;
		}
		controlManager.addControl(property, swingControl);
		return swingControl.getComponent();
	}

	private <B extends javax.swing.AbstractButton> B actionItem(B button, String action) {
		button.setText(provider.getLabel(action));
		button.setName(action);
		button.addActionListener(e -> doAction(action));
		return button;
	}

	/** What pressing the button (or menu item) of an action does: ok and cancel are the host's, others the peer's. */
	public void doAction(String action) {
		if (action.equals("ok")) {
			for (Iterator<String> names = controlManager.propertyNames(); names.hasNext();) {
				String name = names.next();
				if (feature.getProperties().containsProperty(name))
					feature.setProperty(name, controlManager.getControlValue(name));
			}
			close(true);
		} else if (action.equals("cancel"))
			close(false);
		else
			peer.handleAction(action, null, feature.getProperties());
	}

	private void close(boolean ok) {
		if (!dialog.isDisplayable())
			return;
		peer.disposeSwingUI();
		for (PropertyControl control : propertyControls.values())
			control.disposeControl();
		dialog.dispose();
		onClose.accept(ok);
	}

	/** The help link of the selected tab, else of the feature. */
	public String getHelpLink() {
		int tab = tabs.getSelectedIndex();
		return tab >= 0 && tabHelpLinks.get(tab).length() > 0 ? tabHelpLinks.get(tab) : element.getAttribute("helpLink");
	}

	/** The UI callbacks handed to the host so far. */
	public List<UICallbackRequest> getUICallbackRequests() {
		return callbackRequests;
	}

	public ControlManager getControlManager() {
		return controlManager;
	}

	public UISession getUISession() {
		return provider.getUISession();
	}

	public ExtensionObjectSwingUIPeer getSwingUIPeer() {
		return peer;
	}

	@Override
	public ExtensionObjectSwingUI getExtensionObjectUI() {
		return this;
	}

	@Override
	public void notifyControlValueChanged(String propertyName) {
		if (peer != null)
			peer.onSwingUIEvent(new SwingUIEvent(propertyName));
	}

	@Override
	public ExtensionObject getExtensionObject() {
		return feature;
	}

	@Override
	public SwingResourceProvider getSwingResourceProvider() {
		return provider;
	}

	@Override
	public PropertyControl getPropertyControl(String propertyName) {
		return propertyControls.get(propertyName);
	}

	@Override
	public Object getControlValue(String propertyName) {
		return controlManager.getControlValue(propertyName);
	}

	@Override
	public void setControlValue(String propertyName, Object value) {
		controlManager.setControlValue(propertyName, value);
	}

	@Override
	public UICallbackRequest newUICallbackRequest(String actionName, String parameter) {
		return new UICallbackRequest(actionName, parameter);
	}

	@Override
	public Object invokeUICallback(UICallbackRequest request) {
		callbackRequests.add(request);
		System.out.println("host: ui callback " + request);
		if (request.getActionName().equals("close"))
			close(false);
		return Boolean.TRUE;
	}

	@Override
	public JTabbedPane getJTabbedPane() {
		return tabs;
	}

	@Override
	public Component getRootComponent() {
		return dialog;
	}
}
