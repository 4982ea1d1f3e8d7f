/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.ui.common.UIElement;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;

/** The list of the fields that the field allocators beside it choose from: those of its data model provider. */
public class SourceFieldsBrowser implements UIElement {
	private final DefaultListModel<String> fields = new DefaultListModel<String>();
	private final JScrollPane pane;

	public SourceFieldsBrowser(String id, DataModelProvider dataModelProvider) {
		JList<String> list = new JList<String>(fields);
		list.setName(id);
		list.setVisibleRowCount(4);
		pane = new JScrollPane(list);
		setDataModelProvider(dataModelProvider);
	}

	public void setDataModelProvider(DataModelProvider dataModelProvider) {
		fields.clear();
		DataModel dataModel = dataModelProvider.getDataModel();
		for (int i = 0; dataModel != null && i < dataModel.getFieldCount(); i++)
			fields.addElement(dataModel.getFieldName(i));
	}

	@Override
	public JComponent getLayoutComponent() {
		return pane;
	}
}
