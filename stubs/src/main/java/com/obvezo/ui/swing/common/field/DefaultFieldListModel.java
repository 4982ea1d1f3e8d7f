/* Stand-in for the workbench's extension framework: not the real thing. */
package com.obvezo.ui.swing.common.field;

import com.obvezo.ui.common.control.ControlManager;

import java.util.List;

/** The host's field list model: the data model's fields that pass the filter. */
public class DefaultFieldListModel extends AbstractFieldListModel {
	private static final long serialVersionUID = 1L;

	public DefaultFieldListModel(ControlManager controlManager, List<String> includes, List<String> excludes) {
		super(controlManager, includes, excludes);
	}
}
