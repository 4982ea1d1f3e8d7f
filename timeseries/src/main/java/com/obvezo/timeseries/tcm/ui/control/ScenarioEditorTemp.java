/*
 * Keeps an ordered list of scenarios behind a Swing table and turns the user's edits into a new
 * control value. Each scenario is held three ways under its id. The ids list gives the table's row
 * order and the order of the value list. The scenarios map holds a parsed object that a subclass
 * builds for display. The scenarioMap holds the source Structure, which is what goes back out as
 * the value. Each change (load, add, replace, rename, copy or remove) updates all three and then
 * calls controlValueChanged, which rebuilds value from ids and notifies listeners; subclasses
 * supply the panel, the table model, the id attribute name and the Structure parser.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.SimpleTable;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableRowSorter;

/**
 * ScenarioEditorTemp provides the ability to create and edit scenarios.
 * This Control is used in Temporal Causal Modeling.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Vendor\r\n\r\n\u00a9 Copyright Example Vendor 1994, 2014\r\n\r\n")
public abstract class ScenarioEditorTemp<AbstractScenarioType extends ScenarioEditorTemp.AbstractScenario> extends DefaultPropertyControl  {
	/**
	 * Keys for the icon buttons; the subclass shown builds its two buttons from the group pair.
	 */
	static final String REMOVE_SCENARIO_BUTTON = "remove_scenario_button";
	static final String COPY_SCENARIO_BUTTON = "copy_scenario_button";
	static final String REMOVE_SCENARIO_GROUP_BUTTON = "remove_scenario_group_button";
	static final String COPY_SCENARIO_GROUP_BUTTON = "copy_scenario_group_button";

	/**
	 * Created by the subclass in initControl; every method that reaches the table goes through
	 * this field, so none of them may run before that.
	 */
	ScenarioEditorTemp<AbstractScenarioType>.AbstractScenariosPanel scenarioPanel;
	
	/**
	 * Parsed form of one scenario; clone is Object's shallow field copy, so a copy shares any
	 * lists or maps with the scenario it came from.
	 */
	static class AbstractScenario implements Cloneable {
		String id; 
		
		@Override
		public Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	}
	
	/**
	 * Table of scenarios with remove and copy buttons; it listens to its own row selection and to
	 * its buttons, and it edits the outer control's collections directly.
	 */
	abstract class AbstractScenariosPanel extends DefaultControlPanel implements
	ListSelectionListener, ActionListener {
	
		private static final long serialVersionUID = 1L;
		
		/**
		 * The subclass constructor must set the table and both buttons before it calls addUIs.
		 */
		SimpleTable scenariosTable;
		JScrollPane tablePanel;
		AbstractButton removeScenarioButton;
		AbstractButton copyScenarioButton;
	
		public AbstractScenariosPanel() {
			super("");
		}
	
		public abstract void refreshTable();
		
		/**
		 * Must run again after every new table model, because a new model brings new columns and,
		 * with auto row sorting, a new sorter.
		 */
		public void configScenarioTable() {
	
			ScenarioEditorTemp.this.setValueToolTipTableCellRenders(scenariosTable);
			scenariosTable.getSelectionModel().addListSelectionListener(this);
			scenariosTable.setAutoCreateRowSorter(true);
	
			int columnCount = scenariosTable.getColumnCount();
	
			// Up to six columns are squeezed to fit the view; from seven columns on, each column
			// gets 150 pixels and the scroll pane scrolls sideways instead.
			if (columnCount < 7) {
				scenariosTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			} else {
				scenariosTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	
				for (int i = 0; i < columnCount; i++) {
					scenariosTable.getColumnModel().getColumn(i).setPreferredWidth(150);
				}
			}
	
			// Users cannot resize the headers; the cast below holds because auto row sorting
			// installs a TableRowSorter, and the last column is left unsortable.
			scenariosTable.getTableHeader().setResizingAllowed(false);
	
			((TableRowSorter<?>) scenariosTable.getRowSorter())
			.setSortable(scenariosTable.getColumnCount() - 1, false);
		}
	
		/**
		 * Puts the table at the given grid row in column 0, where it takes all spare space, with
		 * the two buttons beside it in column 1; the buttons must already exist because listeners
		 * are added to them here.
		 */
		public void addUIs(Integer row) {
	
			tablePanel = new JScrollPane(scenariosTable);
			tablePanel.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			tablePanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
			tablePanel.setPreferredSize(new Dimension(900, 100));
	
			DefaultControlPanel optionsPanel = new DefaultControlPanel("");
			removeScenarioButton.addActionListener(this);
			copyScenarioButton.addActionListener(this);
			optionsPanel.addComponent(removeScenarioButton, 0, 0, 1, 1, 0, 0,
					GridBagConstraints.NONE, GridBagConstraints.CENTER,
					UIUtilities.defaulInsets);
			optionsPanel.addComponent(copyScenarioButton, 1, 0, 1, 1, 0, 0,
					GridBagConstraints.NONE, GridBagConstraints.CENTER,
					UIUtilities.defaulInsets);
	
			// Both buttons stay off until valueChanged sees a selected row.
			removeScenarioButton.setEnabled(false);
			copyScenarioButton.setEnabled(false);
	
			addComponent(tablePanel, row, 0, 1, 1, 1, 1,
					GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
					UIUtilities.defaulInsets);
			addComponent(optionsPanel, row++, 1, 1, 1, 0, 1,
					GridBagConstraints.NONE, GridBagConstraints.NORTH,
					UIUtilities.defaulInsets);
		}
	
		public void setElementsEnabled(boolean enable) {
			scenariosTable.setEnabled(enable);
		}
	
		public boolean isElementsEnabled() {
			return scenariosTable.isEnabled();
		}
	
		@Override
		public void valueChanged(ListSelectionEvent event) {
			// Any selection enables remove and copy; the edit status property is only raised for a
			// single row.
			int selectedCount = scenariosTable.getSelectedRowCount();
	
			removeScenarioButton.setEnabled(selectedCount > 0);
			copyScenarioButton.setEnabled(selectedCount > 0);
	
			if (selectedCount == 1) {
				// With exactly one row selected the property is set to false and then true, so it
				// passes through false each time a single row is chosen; any other count leaves it
				// false, and nothing is set when no property name was given.
				if (editPropertyStatusProperty != null) {
					ScenarioEditorTemp.this.setProperty(editPropertyStatusProperty, false);
					ScenarioEditorTemp.this.setProperty(editPropertyStatusProperty, true);
				}
			} else {
				if (editPropertyStatusProperty != null) {
					ScenarioEditorTemp.this.setProperty(editPropertyStatusProperty, false);
				}
			}
		}
		
		/**
		 * Stores the copy under the first free id made of the original id, an underscore and a
		 * counter starting at 1: copying A when A_1 exists gives A_2. The clone and a Structure
		 * with its id attribute rewritten are stored, and the new id is appended to ids.
		 */
		private void copyScenario(String id) throws CloneNotSupportedException {
			AbstractScenarioType scenario = scenarios.get(id);
			
			int i = 1;
			
			while (true) {
					String newId = id + "_" + Integer.toString(i);
					
					if (!ids.contains(newId)) {
						AbstractScenarioType copiedScenario = (AbstractScenarioType) scenario.clone();
						
						ScenarioEditorTemp.this.ids.add(newId);
						
						copiedScenario.id = newId;
						ScenarioEditorTemp.this.scenarios.put(newId, copiedScenario);
					
						Structure structure = scenarioMap.get(id);
						int index = structure.getStructureDefinition().getAttributeIndex(getIdAttributeName());
						structure = structure.changeAttributeValue(index, newId);
						scenarioMap.put(newId, structure);
	
					  return;
					} else {
						i++;
					}
			}
		}
	
		@Override
		public void actionPerformed(ActionEvent event) {
			if (event.getSource() == removeScenarioButton) {
				List<String> id2removed = new ArrayList<String>();
					
				// ids is not changed until the loop ends, so each converted model index still
				// points at the right id; only the two maps shrink inside the loop.
				for (int row: scenariosTable.getSelectedRows()) {
					// selected rows are view indices; ids follow the model order
					String id = ScenarioEditorTemp.this.ids.get(scenariosTable.convertRowIndexToModel(row));
					id2removed.add(id);
					
					ScenarioEditorTemp.this.scenarios.remove(id);
					ScenarioEditorTemp.this.scenarioMap.remove(id);
				}
				
				ids.removeAll(id2removed);
				controlValueChanged();
				
			} else if (event.getSource() == copyScenarioButton) {
				// Each copy is appended at the end of ids, so the model indices of the rows still
				// to be read do not shift; a failed clone is printed and the loop goes on.
				for (int row: scenariosTable.getSelectedRows()) {
					String id = ScenarioEditorTemp.this.ids.get(scenariosTable.convertRowIndexToModel(row));
					try {
						copyScenario(id);
					} catch (CloneNotSupportedException e) {
						e.printStackTrace();
					}
				}
				// The value is rebuilt once, after all the copies.
				controlValueChanged();
			}
		}
		
		
	}

	/**
	 * Base table model whose rows follow the order of ids; subclasses give the columns and the
	 * cell values.
	 */
	abstract class AbstractScenariosTableModel extends AbstractTableModel {
	
		private static final long serialVersionUID = 1L;
	
		/**
		 * Default column layout; the subclass shown defines its own indices.
		 */
		static final int SCENARIO_ID_COLUMN = 0;
		static final int ROOT_FIELD_COLUMN = 1;
		static final int VALUES_COLUMN = 2;
		static final int COLUMN_COUNT = 3;
	
		
		public AbstractScenariosTableModel() {
		}
	
		@Override
		public int getRowCount() {
			return ScenarioEditorTemp.this.ids == null ? 0: ScenarioEditorTemp.this.ids.size();
		}
	
		@Override
		public boolean isCellEditable(int row, int col) {
			// Only the id column is editable, and an edit there goes through setValueAt as a
			// rename.
			return col == SCENARIO_ID_COLUMN;
		}
	
		@Override
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			// rowIndex is a model index here, so ids gives the old id directly; renameScenario
			// refuses an id that is already in use.
			String oldId = ids.get(rowIndex);
			String newId = (String)aValue;
			
			ScenarioEditorTemp.this.renameScenario(oldId, newId);
		}
	}

	/** The icon key of the headers of the dimension columns. */
	private static final String DIMENSION_COLUMN_ICON = "dimension_column";

	/** Renders the table's cells with their whole text as the tooltip, as a value may be wider than its column. */
	void setValueToolTipTableCellRenders(SimpleTable table) {
		table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
					int row, int column) {
				JLabel cell = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				// A null or empty value gets a null tooltip, so blank cells show no tooltip.
				cell.setToolTipText(value == null || value.toString().length() == 0 ? null : value.toString());
				return cell;
			}
		});
	}

	/** Marks the headers of the count dimension columns that start at the column first with the dimension icon. */
	void setDimensionTableheaderRenders(SimpleTable table, int first, int count) {
		DimensionTableHeaderRender render = new DimensionTableHeaderRender(UIUtilities.createIcon(getSwingResourceProvider(),
				DIMENSION_COLUMN_ICON));
		// The loop also stops at the table's last column, so a count that runs past the columns
		// left is cut off.
		for (int column = first; column < first + count && column < table.getColumnCount(); column++) {
			table.getColumnModel().getColumn(column).setHeaderRenderer(render);
		}
	}

	/**
	 * Names the Structure attribute that holds the id; copy and rename rewrite this attribute so
	 * the Structure stays in step with its key.
	 */
	abstract String getIdAttributeName();
	
	/**
	 * Parses one Structure; the id of the result becomes its key in all three collections.
	 */
	abstract AbstractScenario convertCFPropertyToScenario(Structure s);
	
	@Override
	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext) {
		super.initControl(propertyName, properties, propertyControlContext);
	}
	
	@Override
	public JComponent getUIComponent() {
		// Null until the subclass's initControl has created the panel.
		return scenarioPanel;
	}
	
	
	public Object getControlValue() {
		// Returns a new list holding the same Structures, so changes to the returned list do not
		// reach the control; null before any value is set.
		return value == null ? null : new ArrayList<>((ArrayList<Structure>)value);
	}

	/**
	 * Rebuilds all three collections from the list, in list order. The list itself is kept as
	 * value, so controlValueChanged then clears and refills that same list in id order. If two
	 * Structures share an id, the id appears twice in ids while each map keeps only the later
	 * Structure.
	 */
	public void setControlValue(Object value) {
		this.value = (List<Structure>) value;
		
		ids.clear();
		scenarios.clear();
		scenarioMap.clear();
		
		if (value != null) {
			for (Structure s: (List<? extends Structure>)value) {
				AbstractScenario scenario = convertCFPropertyToScenario(s);
				
				String id = scenario.id;
				ids.add(id);
				scenarios.put(id, (AbstractScenarioType) scenario);
				
				scenarioMap.put(id, s);
			}
		}
		
		controlValueChanged();
	}

	@Override
	public void setControlEnabled(boolean value) {
		scenarioPanel.setElementsEnabled(value);
	}
	
	@Override
	public boolean isControlEnabled() {
		return scenarioPanel.isElementsEnabled();
	}


	@Override
	public void dataModelUpdated(DataModel dataModel) {
	}

	public void disposeControl() {
	}

	/**
	 * Order of scenario ids; it sets both the table's model rows and the order of the value list.
	 */
	List<String> ids = new ArrayList<String>();
	/**
	 * Parsed scenarios by id, read by the table models for display.
	 */
	Map<String, AbstractScenarioType> scenarios = new HashMap<String, AbstractScenarioType>();
	/**
	 * Source Structure by id; these are what controlValueChanged puts into value.
	 */
	Map<String, Structure> scenarioMap = new HashMap<String, Structure>();

    
	/**
	 * When null, selection changes never touch an edit status property.
	 */
	private String editPropertyStatusProperty;

	/**
	 * Rebuilt in place from ids by controlValueChanged.
	 */
	List<Structure> value;

	/**
	 * Does nothing for an unknown id or an unchanged one. If the new id is already in use, it
	 * shows scenarioIdInUse and leaves every collection as it was, but still calls
	 * controlValueChanged. Otherwise the id keeps its position in ids, and the scenario and a
	 * Structure with its id attribute rewritten move to the new key.
	 */
	public void renameScenario(String oldId, String newId) {	
		if (ids.contains(oldId) && !oldId.equals(newId)) {
			if (ids.indexOf(newId) >= 0) {
				showErrorMessageKey("scenarioIdInUse", newId);
			} else {
				int row = ids.indexOf(oldId);

				ids.set(row, newId);
				AbstractScenarioType scenario = scenarios.remove(oldId);
				scenarios.put(newId, scenario);

				Structure structure = scenarioMap.remove(oldId);
				int idIndex = structure.getStructureDefinition().getAttributeIndex(getIdAttributeName());
				structure = structure.changeAttributeValue(idIndex, newId);
				scenarioMap.put(newId, structure);
				
			}
			
			controlValueChanged();
		}
	}

	/**
	 * Puts the parsed s in place of the selected row and keeps that position in ids even when s
	 * carries a different id; only the first selected row is read, so one row should be selected.
	 * The selection is set again after controlValueChanged, which in the subclass shown replaces
	 * the table model.
	 */
	public void replaceSelectedScenario(Structure s) {
		AbstractScenario scenario = convertCFPropertyToScenario(s);
		String newId = scenario.id; 
		
	    int row = scenarioPanel.scenariosTable.convertRowIndexToModel(scenarioPanel.scenariosTable.getSelectedRow());
	    String oldId = ids.get(row);

	    ids.set(row, newId);
	    scenarios.remove(oldId);
	    scenarios.put(newId, (AbstractScenarioType) scenario);
	    scenarioMap.remove(oldId);
	    scenarioMap.put(newId, s);
	    
	    controlValueChanged();
	    scenarioPanel.scenariosTable.getSelectionModel().setSelectionInterval(row, row);
	}

	/**
	 * Appends s only when its id is new; an existing id is ignored without a message.
	 */
	public void addScenario(Structure s) {
		AbstractScenario scenario = convertCFPropertyToScenario(s);
		String id = scenario.id;
		
		if (!ids.contains(id)) {
			if (value == null) value = new ArrayList<Structure>();
		
			ids.add(id);
			scenarios.put(id, (AbstractScenarioType) scenario);
			scenarioMap.put(id, s);
			
			controlValueChanged();
		}
	}
	
	/**
	 * Returns this so that the call can be chained after construction.
	 */
	public ScenarioEditorTemp<AbstractScenarioType> setEditStatusProperty(String editStatusProperty) {
		this.editPropertyStatusProperty = editStatusProperty;
		
		return this;
	}
    
    public void clearSelection() {
    	scenarioPanel.scenariosTable.clearSelection();
    }
	
	/**
	 * value is refilled from ids, so its order always matches the model's row order before
	 * listeners are told.
	 */
	void controlValueChanged() {
		if (value == null) {
			value = new ArrayList<Structure>();
		}
		value.clear();
		for (String sid : ids) {
			value.add(scenarioMap.get(sid));
		}
		noticeControlValueChanged();
	}
	
	/**
	 * JTable.getValueAt takes a view row, so the id read here is correct under any sort; the
	 * result is null unless exactly one row is selected.
	 */
	public Structure getSelectedScenario() {
		if (scenarioPanel.scenariosTable.getSelectedRowCount() == 1) {
			
            int row = scenarioPanel.scenariosTable.getSelectedRow();
            String id = (String) scenarioPanel.scenariosTable.getValueAt(row, AbstractScenariosTableModel.SCENARIO_ID_COLUMN);
            
            return scenarioMap.get(id);
		} else {
			return null;
		}
	}
	
	/**
	 * With one row selected, returns every other Structure in id order; otherwise it returns a
	 * copy of the whole value, or null when there is none.
	 */
	public List<Structure> getUnselectedScenario() {
		if (scenarioPanel.scenariosTable.getSelectedRowCount() == 1) {
	        int row = scenarioPanel.scenariosTable.getSelectedRow();
	        String idSelected = (String) scenarioPanel.scenariosTable.getValueAt(row, AbstractScenariosTableModel.SCENARIO_ID_COLUMN);
	        
	        List<Structure> unselectedScenarios = new ArrayList<Structure>();
	        
	        for (String id: ids) {
	        	if (!idSelected.equals(id)) {
	        		unselectedScenarios.add(scenarioMap.get(id));
	        	}
	        }
	        return unselectedScenarios;
		} else {
			return (List<Structure>) this.getControlValue();
		}
	}
}
