/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.extension.specification.PropertyDeclaration;
import com.obvezo.ui.common.control.Control;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.swing.control.CustomSwingControl;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.WindowConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A subdialog of the stand-in dialog (a SubDialog of the specification): a window of its own, not modal, that
 * its button opens (the action of its id) and its Cancel button (ID.cancel) closes. Its controls sit in the control
 * manager of the panel it is declared in. An action of one of its action buttons is handed to the UI peer only when
 * the subdialog's values are accepted: each control with a validation is checked by the feature's peer method it
 * names, then each SubdialogNotifier control is asked; the first refusal stops the action. An action button with
 * close="true" then closes the subdialog.
 */
class SubDialog {
	/** Those of the subdialog's elements that another subdialog holds are not its own. */
	private static final List<String> NESTED = Arrays.asList("SubDialog");

	private final SwingFeatureUI ui;
	private final Element element;
	private final ControlManager controlManager;
	private final String id;
	private final JDialog window;

	SubDialog(SwingFeatureUI ui, Element element, ControlManager controlManager, Map<String, PropertyDeclaration> declarations)
			throws Exception {
		this.ui = ui;
		this.element = element;
		this.controlManager = controlManager;
		this.id = element.getAttribute("id");
		window = new JDialog((Window) ui.getRootComponent(), ui.getSwingResourceProvider().getLabel(id));
		window.setName(id);
		window.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		window.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				ui.doAction(id + ".cancel");
			}
		});
		JPanel panel = new JPanel(new GridBagLayout());
		ui.fillPanel(panel, element, controlManager, declarations);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton cancel = new JButton(ui.getSwingResourceProvider().getLabel("cancel"));
		cancel.setName(id + ".cancel");
		cancel.addActionListener(e -> ui.doAction(id + ".cancel"));
		buttons.add(cancel);
		window.add(new JScrollPane(panel), BorderLayout.CENTER);
		window.add(buttons, BorderLayout.SOUTH);
		window.pack();
	}

	/** The elements of the subdialog, each with the control manager its control is in (a structure panel has its own). */
	private Map<Element, ControlManager> ownElements() {
		Map<Element, ControlManager> own = new LinkedHashMap<Element, ControlManager>();
		NodeList all = element.getElementsByTagName("*");
		for (int i = 0; i < all.getLength(); i++) {
			Element item = (Element) all.item(i);
			if (!SwingFeatureUI.ownedBy(item, element, NESTED))
				continue;
			List<String> structures = new ArrayList<String>();
			for (Node node = item.getParentNode(); node != element; node = node.getParentNode())
				if (((Element) node).getTagName().equals("StructurePanel"))
					structures.add(0, ((Element) node).getAttribute("property"));
			ControlManager manager = controlManager;
			for (String structure : structures)
				manager = manager.getChildControlManager(structure);
			own.put(item, manager);
		}
		return own;
	}

	/** Whether the action is this subdialog's: opening it, its Cancel or one of its action buttons. */
	boolean handles(String action) {
		if (action.equals(id) || action.equals(id + ".cancel"))
			return true;
		for (Element item : ownElements().keySet())
			if (item.getTagName().equals("ActionButton") && item.getAttribute("action").equals(action))
				return true;
		return false;
	}

	void doAction(String action) {
		if (action.equals(id)) {
			for (SubdialogNotifier notifier : notifiers())
				notifier.subDialogLoading();
			window.setLocationRelativeTo(window.getOwner());
			window.setVisible(true);
		} else if (action.equals(id + ".cancel"))
			close(false);
		else if (accepted()) {
			ui.getSwingUIPeer().handleAction(action, null, ui.getExtensionObject().getProperties());
			for (Element item : ownElements().keySet())
				if (item.getTagName().equals("ActionButton") && item.getAttribute("action").equals(action)
						&& Boolean.parseBoolean(item.getAttribute("close")))
					close(true);
		}
	}

	private void close(boolean ok) {
		for (SubdialogNotifier notifier : notifiers())
			notifier.subDialogClosing(ok);
		window.setVisible(false);
	}

	void dispose() {
		window.dispose();
	}

	/** The subdialog's custom controls that want to know of its opening, closing and OK. */
	private List<SubdialogNotifier> notifiers() {
		List<SubdialogNotifier> notifiers = new ArrayList<SubdialogNotifier>();
		for (Map.Entry<Element, ControlManager> item : ownElements().entrySet()) {
			Control control = item.getValue().getControl(item.getKey().getAttribute("property"));
			if (item.getKey().getTagName().equals("CustomControl") && control instanceof CustomSwingControl
					&& ((CustomSwingControl) control).getPropertyControl() instanceof SubdialogNotifier)
				notifiers.add((SubdialogNotifier) ((CustomSwingControl) control).getPropertyControl());
		}
		return notifiers;
	}

	/** Checks the validations of the subdialog's controls, then asks its notifiers; false at the first refusal. */
	private boolean accepted() {
		for (Map.Entry<Element, ControlManager> item : ownElements().entrySet())
			if (item.getKey().hasAttribute("validation") && !valid(item.getKey(), item.getValue()))
				return false;
		for (SubdialogNotifier notifier : notifiers())
			if (!notifier.subDialogValidate())
				return false;
		return true;
	}

	/**
	 * A value of the subdialog: the control's of that property in the manager (or in the dialog's), else the
	 * feature's property.
	 */
	private Object value(String name, ControlManager manager) {
		if (manager.getControl(name) != null)
			return manager.getControlValue(name);
		if (ui.getControlManager().getControl(name) != null)
			return ui.getControlManager().getControlValue(name);
		return ui.getExtensionObject().getProperty(name);
	}

	/**
	 * Checks one control's validation="METHOD(PROPERTY,...)": the method of the feature's peer (static or not) is
	 * called with the properties' values, filled up with null to its parameters. The value is refused where the result
	 * is refuseWhen (false by default), with the text of message (formatted with the values) or, where it names
	 * one, the value of messageProperty. A control with if="PROPERTY" (unless="PROPERTY") is checked only where that
	 * boolean is true (false).
	 */
	private boolean valid(Element control, ControlManager manager) {
		if (control.hasAttribute("if") && !Boolean.TRUE.equals(value(control.getAttribute("if"), manager))
				|| control.hasAttribute("unless") && Boolean.TRUE.equals(value(control.getAttribute("unless"), manager)))
			return true;
		String validation = control.getAttribute("validation");
		String name = validation.substring(0, validation.indexOf('(')).trim();
		List<Object> values = new ArrayList<Object>();
		for (String property : validation.substring(validation.indexOf('(') + 1, validation.lastIndexOf(')')).split(","))
			if (property.trim().length() > 0)
				values.add(value(property.trim(), manager));
		Object peer = ((FeatureImpl) ui.getExtensionObject()).getPeer();
		try {
			for (Method method : peer.getClass().getMethods())
				if (method.getName().equals(name) && method.getParameterCount() >= values.size()) {
					Object[] args = Arrays.copyOf(values.toArray(), method.getParameterCount());
					Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : peer, args);
					if (!String.valueOf(result).equals(control.getAttribute("refuseWhen").isEmpty() ? "false"
							: control.getAttribute("refuseWhen")))
						return true;
					ui.refuse(window, control.hasAttribute("messageProperty")
							? String.valueOf(ui.getExtensionObject().getProperty(control.getAttribute("messageProperty")))
							: MessageFormat.format(ui.getSwingResourceProvider().getString(control.getAttribute("message")), values.toArray()));
					return false;
				}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(validation, e);
		}
		throw new IllegalArgumentException("The peer has no method " + validation);
	}
}
