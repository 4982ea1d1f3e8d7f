/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common;

import com.obvezo.aeintegration.core.AslGeneratorException;
import com.obvezo.aeintegration.framework.AslContext;
import com.obvezo.core.extension.feature.FeatureExecution;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.ExtensionSpecification;
import com.obvezo.core.extension.specification.PropertyDeclaration;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.common.UICallbackRequest;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUIContext;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.SwingUIEvent;
import com.obvezo.framework.ui.swing.spi.ExtensionObjectSwingUIPeer;
import com.obvezo.framework.ui.swing.spi.ManagedPanel;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.ui.common.FeatureUI;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.common.control.StructureControlManager;
import com.obvezo.ui.swing.control.AbstractSwingControl;
import com.obvezo.ui.swing.control.CFAnnotationsPanel;
import com.obvezo.ui.swing.control.CheckBoxControl;
import com.obvezo.ui.swing.control.ComboBoxEnumControl;
import com.obvezo.ui.swing.control.CustomSwingControl;
import com.obvezo.ui.swing.control.FieldChooserControl;
import com.obvezo.ui.swing.control.RadioEnumControl;
import com.obvezo.ui.swing.control.SourceFieldsBrowser;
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
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The host's dialog of a feature, built from its dialog markup in the specification (the element names are
 * listed at the top of the features in extension.xml): a tab per Tab, a control per control element, buttons
 * and menu items for actions. A control's changed value reaches the UI peer as a SwingUIEvent with the property
 * name; an action reaches the peer's handleAction, but for the host's own ok and cancel; OK writes the control
 * values back into the feature's properties. UI callbacks are reported, close closes the dialog, executeNode
 * runs the node as for an execution against the (stand-in) server and exportToContainer also keeps the data that
 * the node outputs in its dataSetContainer. A structure property may be edited in a panel
 * of controls of its own, and subdialogs validate their values before their actions reach the peer (SubDialog).
 */
public class SwingFeatureUI implements ExtensionObjectSwingUI, PropertyControlContext, ExtensionObjectSwingUIContext,
		FeatureUI, ManagedPanelContext {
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
	private final Map<String, SubDialog> subDialogs = new LinkedHashMap<String, SubDialog>();
	private final List<ManagedPanel> managedPanels = new ArrayList<ManagedPanel>();
	private final List<String> refusals = new ArrayList<String>();
	private final List<Window> messageWindows = new ArrayList<Window>();
	private AslContext server;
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
		if (!shown(tab))
			return;
		String key = tab.getAttribute("resourceKey");
		tabHelpLinks.add(tab.getAttribute("helpLink"));
		if (!elements(tab, "AnnotationsPanel").isEmpty()) {
			CFAnnotationsPanel annotations = new CFAnnotationsPanel();
			annotations.setName(key);
			tabs.addTab(provider.getLabel(key), annotations);
			return;
		}
		JPanel panel = new JPanel(new GridBagLayout());
		int row = fillPanel(panel, tab, controlManager, declarations);
		panel.add(new JPanel(), new GridBagConstraints(0, row, 2, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane scroller = new JScrollPane(panel);
		scroller.setName(key);
		tabs.addTab(provider.getLabel(key), scroller);
	}

	/** Whether the element is built: where it has when="PROPERTY=VALUE", only while the property has that value. */
	private boolean shown(Element element) {
		String when = element.getAttribute("when");
		return when.isEmpty() || String.valueOf(feature.getProperty(when.substring(0, when.indexOf('='))))
				.equals(when.substring(when.indexOf('=') + 1));
	}

	/** Elements that hold controls of their own (laid out by them, not by the panel they sit in). */
	private static final List<String> HOLDERS = Arrays.asList("SubDialog", "StructurePanel", "ManagedPanel");

	/** Whether the element sits in the container with no holder between them. */
	static boolean ownedBy(Element element, Element container, List<String> holders) {
		for (Node node = element.getParentNode(); node != container; node = node.getParentNode())
			if (holders.contains(((Element) node).getTagName()))
				return false;
		return true;
	}

	/**
	 * Lays out the control elements of the container, in order, one a row, registering the controls in the control
	 * manager; the properties' declarations give their types. Returns the next row.
	 */
	int fillPanel(JPanel panel, Element container, ControlManager controlManager, Map<String, PropertyDeclaration> declarations)
			throws Exception {
		int row = 0;
		NodeList all = container.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element control = (Element) all.item(i);
			if (!ownedBy(control, container, HOLDERS))
				continue;
			Component component = createControl(control, controlManager, declarations);
			if (component == null)
				continue;
			boolean labelled = !control.getTagName().equals("CustomControl") && !control.getTagName().equals("CheckBoxControl")
					&& !control.getTagName().equals("ActionButton") && control.hasAttribute("property")
					&& !HOLDERS.contains(control.getTagName());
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
		return row;
	}

	/** The component of a control element (and the control, registered), or null for other elements. */
	private Component createControl(Element control, ControlManager controlManager,
			Map<String, PropertyDeclaration> declarations) throws Exception {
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
		case "SingleFieldAllocator":
			swingControl = new TargetFieldChooserControl(property, controlManager, true);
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
		case "SubDialog":
			subDialogs.put(control.getAttribute("id"), new SubDialog(this, control, controlManager, declarations));
			return actionItem(new JButton(), control.getAttribute("id"));
		case "StructurePanel":
			return structurePanel(control, controlManager, declarations.get(property));
		case "SourceFieldsBrowser":
			SourceFieldsBrowser browser = new SourceFieldsBrowser(control.getAttribute("id"), controlManager.getDataModelProvider());
			controlManager.addUIElement(control.getAttribute("id"), browser);
			return browser.getLayoutComponent();
		case "ManagedPanel":
			return managedPanel(control, controlManager);
		default:
			return null;
		}
		controlManager.addControl(property, swingControl);
		return swingControl.getComponent();
	}

	/**
	 * The panel of a structure property: its controls (text boxes, check boxes, field allocators, custom controls, with
	 * a field browser and subdialogs) in a manager of their own, which is the property's control in its parent.
	 */
	private Component structurePanel(Element control, ControlManager parent, PropertyDeclaration declaration) throws Exception {
		String property = control.getAttribute("property");
		StructureControlManager structure = new StructureControlManager(parent, property, (Structure) declaration.defaultValue());
		parent.addControl(property, structure);
		parent.addChildControlManager(property, structure);
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setName(property);
		fillPanel(panel, control, structure, Collections.<String, PropertyDeclaration>emptyMap());
		return panel;
	}

	/** A managed panel (its panelClass) with the elements it creates for its ManagedUIElement ids, one a row. */
	private Component managedPanel(Element control, ControlManager controlManager) throws Exception {
		ManagedPanel managedPanel = (ManagedPanel) Class.forName(control.getAttribute("panelClass")).getDeclaredConstructor()
				.newInstance();
		managedPanel.initManagedPanel(control.getAttribute("id"), feature.getProperties(), this);
		managedPanels.add(managedPanel);
		JPanel panel = new JPanel(new GridBagLayout());
		int row = 0;
		for (Element item : elements(control, "ManagedUIElement")) {
			ManagedUIElement element = managedPanel.createManagedUIElement(item.getAttribute("id"));
			controlManager.addUIElement(item.getAttribute("id"), element);
			panel.add(element.getLayoutComponent(), new GridBagConstraints(0, row++, 1, 1, 1.0, 1.0,
					GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		return panel;
	}

	private <B extends javax.swing.AbstractButton> B actionItem(B button, String action) {
		button.setText(provider.getLabel(action));
		button.setName(action);
		button.addActionListener(e -> doAction(action));
		return button;
	}

	/** What pressing the button (or menu item) of an action does: ok and cancel are the host's, others the peer's. */
	public void doAction(String action) {
		for (SubDialog subDialog : subDialogs.values())
			if (subDialog.handles(action)) {
				subDialog.doAction(action);
				return;
			}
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
		for (ManagedPanel managedPanel : managedPanels)
			managedPanel.disposeManagedPanel();
		for (SubDialog subDialog : subDialogs.values())
			subDialog.dispose();
		for (Window window : messageWindows)
			window.dispose();
		dialog.dispose();
		onClose.accept(ok);
	}

	/** The help link of the selected tab, else of the feature. */
	public String getHelpLink() {
		int tab = tabs.getSelectedIndex();
		return tab >= 0 && tabHelpLinks.get(tab).length() > 0 ? tabHelpLinks.get(tab) : element.getAttribute("helpLink");
	}

	/**
	 * Tells the user why a value or an action was refused, in a message window that does not wait to be closed
	 * (it closes with the dialog), and keeps the message.
	 */
	void refuse(Component owner, String message) {
		refusals.add(message);
		System.out.println("host: refused: " + message);
		JDialog window = new JOptionPane(message, JOptionPane.ERROR_MESSAGE).createDialog(owner, provider.getLabel(feature.getId()));
		window.setModal(false);
		messageWindows.add(window);
		window.setVisible(true);
	}

	/** The messages of the refusals so far. */
	public List<String> getRefusals() {
		return refusals;
	}

	/** The server that executeNode runs the node against (by default a new stand-in server over the input data). */
	public void setAslContext(AslContext server) {
		this.server = server;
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
		if (request.getActionName().equals("executeNode") || request.getActionName().equals("exportToContainer"))
			executeNode(request.getActionName().equals("exportToContainer"));
		return Boolean.TRUE;
	}

	/**
	 * Runs the node as for an execution: its peer prepares, generates and reads back; where the output is exported, the
	 * data that the server gives back goes to the feature's dataSetContainer. Prints what it ran, or why it failed.
	 */
	private void executeNode(boolean export) {
		AslContext context = server != null ? server : new AslContext(feature.getDataModel());
		try {
			FeatureExecution execution = new FeatureExecution(feature, context, true);
			if (export && execution.getOutput() != null)
				feature.setContainer("dataSetContainer", context.exportData(execution.getProgram(), execution.getOutput()));
			System.out.print(execution);
		} catch (AslGeneratorException | RuntimeException e) {
			System.out.println("host: execution failed: " + e);
		}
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
