package com.obvezo.timeseries.tsdp.ui.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.swing.common.field.FieldListHelper;
import com.obvezo.ui.swing.common.field.FieldListModel;
import com.obvezo.ui.swing.common.field.FieldListRenderer;
import com.obvezo.ui.swing.common.field.SelectionProvider;
import com.obvezo.ui.swing.common.field.SelectionProviderListRenderer;

import java.awt.BorderLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Panel of list.
 * Lists the fields for a single selection.
 * 
 */

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class SingleFieldSelectionPanel  extends JPanel{

	public SingleFieldSelectionPanel(FieldListModel model, SelectionProvider selectionProvider,SwingResourceProvider resourceProvider,List<MeasurementType> measures) {
		this.resourceProvider = resourceProvider;
		list = createFieldList(model);
		// Given this mode, addSelectionInterval replaces the selection instead of extending it, so
		// at most one field is ever selected.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);//just allow single selection
		// The scroller wraps the list, so the list must exist first; configureSelector later adds
		// this scroller to the panel.
		scroller = createScroller(list);
		listRenderer = new FieldListRenderer(resourceProvider);
		list.setCellRenderer(new SelectionProviderListRenderer(listRenderer, selectionProvider));
		configureScroller();
		// These overridable hooks run inside the constructor, before any subclass field
		// initializers have run.
		configureSelector(resourceProvider);
		refresh(model);
	}

	/**
	 * Creates a list and assigns the given list model.
	 * Override this method to have the list behave 
	 * differently, i.e. support drag and drop.
	 * 
	 * @param model the model to assign to the list.
	 * @return a list instance, never null.
	 */
	protected JList createFieldList(FieldListModel model) {
		return new JList(model);
	}
	
	/**
	 * Creates a scroller for the given list.
	 * 
	 * @param list the list for which to create a scroller.
	 * @return a scroller instance, never null.
	 */
	protected JScrollPane createScroller(JList list) {
		return new JScrollPane(list, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	/**
	 * Configures the scroller after its creation.
	 */
	protected void configureScroller() {
	}
	
	/**
	 * Configures the selector.
	 * 
	 * @param resourceProvider the resource provider.
	 */
	protected void configureSelector(SwingResourceProvider resourceProvider) {
		// The layout is set before the add calls so that the BorderLayout constraints apply.
		setLayout(new BorderLayout());
		selectorHelper = new FieldListHelper(list, resourceProvider.getSystemResourceProvider());
		add(selectorHelper, BorderLayout.NORTH);
		add(scroller, BorderLayout.CENTER);
	}

	/**
	 * Causes a refresh, which scans the field measurements in the model.
	 * 
	 * @param model the field list model to scan.
	 */
	@SuppressWarnings("unused")
	protected void refresh(FieldListModel model) {
		// A null model leaves the panel unchanged.
		if (model != null) {
			boolean enableFlags = false;
			boolean enableSets = false;
			boolean enableRanges = false;

			DataModel dataModel = model.getDataModelProvider().getDataModel();
			for (int i = 0; i < model.getSize(); i++) {
				Object element = model.getElementAt(i);
				// Elements that are not String names are skipped.
				if (element instanceof String) {
					Field field = dataModel.getField((String)element);
					if (field != null) {
						if (field.isMeasureFlag()) {
							enableFlags = true;
						} else if (field.isMeasureDiscrete() || field.isMeasureOrderedSet() || field.isMeasureUnorderedSet()) {
							enableSets = true;
						} else if (field.isMeasureContinuous()) {
							enableRanges = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Retrieves the field selector helper for this panel.
	 * 
	 * @return the field selector helper, never null.
	 */
	protected FieldListHelper getFieldSelectorHelper() {
		return selectorHelper;
	}

	/**
	 * Retrieves the list component managed by the selection panel.
	 * 
	 * @return the list component. Never null.
	 */
	public JList getList() {
		return list;
	}

	/**
	 * Retrieves the current selected field names.
	 * 
	 * @return the selected fields names, always non null.
	 */
	public List<String> getSelectedFieldNames() {
		List<String> selected = new LinkedList<String>();
		// With single selection this holds at most one value, and is empty when nothing is
		// selected.
		Object[] values = getList().getSelectedValues();
		for (Object value : values) {
			// The list elements must be Strings, or this cast fails.
			selected.add((String) value);
		}
		return selected;
	}
	/*************************** private members *****************************/
	private JList list;

	private JScrollPane scroller;
	private FieldListRenderer listRenderer;
	private SwingResourceProvider resourceProvider;

	private FieldListHelper selectorHelper;
	public JList getListComponent(){
		return list;
	}
	protected void selectFieldsOfType(MeasurementType measure) {
		// Clearing first makes this a replacement of the selection rather than an addition to it.
		list.clearSelection();
		addFieldsOfType(measure);
	}
	protected void addFieldsOfType(MeasurementType measure) {
		ListModel model = list.getModel();
		// The list model must be a FieldListModel whose elements are all field names known to the
		// data model.
		DataModel dataModel = ((FieldListModel)list.getModel()).getDataModelProvider().getDataModel();
		int size = model.getSize();
		for (int i = 0; i < size; i++) {
			Field field = dataModel.getField((String)model.getElementAt(i));
			// Measurements are compared by reference.
			if (field.getFieldMeasurement() == measure) {
				// In single selection mode each match replaces the previous one, so if indexes 1
				// and 4 match, only 4 stays selected.
				list.addSelectionInterval(i, i);
			}
		}
	}
}
