/*
 * Displays a MetricFieldModel as a Swing table with a metric column, an optional role column, a
 * run of dimension columns and an optional trailing series-count column. The constructor installs
 * header renderers, cell renderers and cell editors by column index, and tableChanged installs
 * them again after each UPDATE event. The getDimFieldStartIndex and getDimFieldEndIndex helpers
 * are shared by the rendering, editing and tooltip code, so all of them agree on which columns are
 * dimensions. Each dimension cell is drawn as a read-only text field next to a "..." button.
 * Pressing the editor's button, or Enter in its text field, cancels editing and reports
 * SpecifyDimensionValue to the ValueChanged listener. When the role column exists, a right-click
 * popup writes the chosen role name into column 1 of every selected row.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue.DimensionValueType;
import com.obvezo.timeseries.tcm.ui.model.MetricFieldModel;
import com.obvezo.timeseries.tcm.ui.model.ValueChanged;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.RowSorter;
import javax.swing.UIManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Column positions depend on two flags. With both role and series-count columns, six model columns
 * map to metric 0, role 1, dimensions 2 to 4 and series count 5. Without a role column, the
 * dimensions start at column 1.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class MetricFieldTable extends JTable implements MouseListener, ActionListener
{
	private static final long serialVersionUID = 1L;

    /**
     * Resource keys for the popup labels. Each role key is "ROLETYPE." followed by the upper-cased
     * role name, which is the same form the role renderers build from cell values.
     */
    private static final String ROLETYPE_FORCEDINPUT = "ROLETYPE.FORCEDINPUT";
    private static final String ROLETYPE_BOTH = "ROLETYPE.BOTH";
    private static final String ROLETYPE_CANDIDATEINPUT = "ROLETYPE.CANDIDATEINPUT";
    private static final String ROLETYPE_TARGETONLY = "ROLETYPE.TARGETONLY";
    private static final String SET_ROLE = "SetRole";

	/** Message key - get value(s) for a data field (button tooltip) */
	public static final String DIMENSION_BUTTON_TOOLTIP = "dimension_button_tooltip";
	
	/** Message key - default text for displaying "all" values for a field */
	public static final String ALL_VALUES = "dimension_default_all_values";

	/** Message key - default text for unknown series count */
	public static final String UNKNOWN_SERIES_COUNT = "dimension_series_count_unknown";

	/**
	 * These are fixed model column positions. COLUMN_ROLE_INDEX is only a role column when
	 * needRoleColumn is true; otherwise column 1 is the first dimension column.
	 */
	public static final int COLUMN_METRIC_INDEX = 0;
	public static final int COLUMN_ROLE_INDEX = 1;

	/**
	 * The model is kept with its concrete type so the table can reach its resource provider, its
	 * data model and its selected dimension values.
	 */
	private MetricFieldModel model;
	
	boolean needRoleColumn = true;
	boolean needSeriesCountColumn = true;
	boolean dimensionValueEditable = true;
	boolean sortable = false;
	boolean sortDimensionValues = false;
	/**
	 * During super(model), JTable reports a change through tableChanged before this class's fields
	 * are assigned, so model is still null at that point. This flag stays false until the
	 * renderers and editors are first installed, which keeps tableChanged from using the null
	 * model.
	 */
	boolean initialized = false;
	/**
	 * This flag is only read when editors are built in setColumnsEditer. A change therefore
	 * affects only the editors created on the next UPDATE event.
	 */
	boolean mDimButtonDisabled;
	
    /**
     * menuSetTarget stays null when there is no role column, and mouseClicked checks for that
     * before showing it.
     */
    PopupMenu menuSetTarget = null;
    PopupMenu menuSub;
    MenuItem menuTarget;
    MenuItem menuCandidateInput;
    MenuItem menuBoth;
    MenuItem menuForcedInput;

    /**
     * This listener is told when the user asks to specify dimension values through a dimension
     * cell editor.
     */
    private ValueChanged listener = null;
	
    /**
     * The scroll pane whose width the dimension header renderer compares against when choosing the
     * auto-resize mode.
     */
    JScrollPane jsp;

    public MetricFieldTable(MetricFieldModel model, boolean needRoleColumn, boolean needSeriesCountColumn,	boolean dimensionValueEditable, boolean sortable, boolean sortDimensionValues, ValueChanged listener) {
		super(model);
        this.model = model;
        this.needRoleColumn = needRoleColumn;
        this.needSeriesCountColumn = needSeriesCountColumn;
        this.dimensionValueEditable = dimensionValueEditable;
        this.listener = listener;
        mDimButtonDisabled = false;
    	// The jsp field is still null here, so the header renderer built now makes no auto-resize
    	// decisions. The renderer is only replaced on a later UPDATE event.
    	setImageHeader(jsp);
        RoleTypeComBoxControl roleControl = new RoleTypeComBoxControl(model.getResourceProvider());
        setColumnsRender(roleControl);
        setColumnsEditer(roleControl);
        initialized = true;
        addMouseListener(this);
        // The role popup is only built when the role column exists; without it, right-clicking
        // does nothing.
        if (needRoleColumn) {
            initPopUpMenu();
        }
        this.sortable = sortable;
        this.sortDimensionValues = sortDimensionValues;
        // MyRowSorter gets the same role flag as the table, so its allowed-column test matches
        // this table's column layout.
        if (this.sortable) {
        	setRowSorter(new MyRowSorter(getModel(), needRoleColumn, this.sortDimensionValues));
        }
        // Column reordering is disabled, so view column indexes equal model column indexes. Code
        // below relies on this when it passes view columns to the model or compares them with the
        // fixed index constants.
        getTableHeader().setReorderingAllowed(false);
        getTableHeader().setResizingAllowed(true);
        // This client property makes JTable end an active edit when focus leaves the table.
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        // A keystroke that starts editing moves keyboard focus into the editor component, so
        // MyButtonEditor's key listener and text field receive the keys.
        setSurrendersFocusOnKeystroke(true);
	}

    /**
     * The pane is only stored here. Header renderers keep the pane they were built with, so a new
     * pane takes effect once the next UPDATE event rebuilds them through setImageHeader.
     */
    public void setJsp(JScrollPane jsp) {
    	this.jsp = jsp;
    }
    
    public void setDimButtonDisabled(boolean disable) {
    	mDimButtonDisabled = disable;
    }
    
    /**
     * Each item's name is the role value written into the model, and these names match the strings
     * offered by the role combo box. All four items report to this table's actionPerformed.
     */
    private void initPopUpMenu() {
    	SwingResourceProvider provider = model.getResourceProvider();
        menuSetTarget = new PopupMenu();
		menuSub = new PopupMenu(provider.getString(SET_ROLE));
		menuTarget = new MenuItem(provider.getString(ROLETYPE_TARGETONLY));
		menuTarget.setName("targetonly");
		menuCandidateInput = new MenuItem(provider.getString(ROLETYPE_CANDIDATEINPUT));
		menuCandidateInput.setName("candidateinput");
		menuBoth = new MenuItem(provider.getString(ROLETYPE_BOTH));
		menuBoth.setName("both");
		menuForcedInput = new MenuItem(provider.getString(ROLETYPE_FORCEDINPUT));
		menuForcedInput.setName("forcedinput");
		menuTarget.addActionListener(this);
		menuCandidateInput.addActionListener(this);
		menuBoth.addActionListener(this);
		menuForcedInput.addActionListener(this);
		menuSetTarget.add(menuSub);
		menuSub.add(menuTarget);
		menuSub.add(menuCandidateInput);
		menuSub.add(menuBoth);
		menuSub.add(menuForcedInput);
        // An AWT PopupMenu has to be added to a component before it can be shown over it.
        add(menuSetTarget);
	}


    /**
     * super runs first so JTable can rebuild its columns. Only UPDATE events, which include the
     * whole-table and header-row changes after which columns may be recreated, reinstall the
     * renderers and editors. INSERT and DELETE events leave them as they are.
     */
    @Override
    public void tableChanged(TableModelEvent event) {
        super.tableChanged(event);
        if (initialized) {
            if (event.getType() == TableModelEvent.UPDATE) {
            	setImageHeader(jsp);
            	RoleTypeComBoxControl roleControl = new RoleTypeComBoxControl(model.getResourceProvider());
                setColumnsRender(roleControl);
                setColumnsEditer(roleControl);
            }
        }
    }


	/**
	 * Metric names are shown in red when the data model has no field of that name, and in black
	 * otherwise. A null value keeps whatever colour the renderer last had.
	 */
	private void setColumnsRender(RoleTypeComBoxControl roleControl) {
		getColumnModel().getColumn(COLUMN_METRIC_INDEX).setCellRenderer(new DefaultTableCellRenderer() {
			private static final long serialVersionUID = 1L;
				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				    if(value != null) {
				    	if (!((MetricFieldModel)getModel()).getDataModel().containsField(value.toString())) {
				    		setForeground(Color.RED);
				    	} else {
				    		setForeground(Color.BLACK);
				    	}
				    }
				    return this;
				}
			}
		);

        if(needRoleColumn) {
            getColumnModel().getColumn(COLUMN_ROLE_INDEX).setCellRenderer(roleControl);
        }
		if (needSeriesCountColumn) {
			// The series-count column is always the last view column.
			getColumnModel().getColumn(getColumnModel().getColumnCount() - 1).setCellRenderer(new DefaultTableCellRenderer() {
				private static final long serialVersionUID = 1L;

				@Override
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,	boolean hasFocus, int row, int column) {
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
					// determine if the datasource has been read
				    DataModel dm = model.getDataModel();
				    boolean isUnReadDataSource = false;

				    // The loop scans every dimension column to the left of the series-count
				    // column. For example, with a role column and five columns it checks columns 2
				    // and 3. If the selected value's field has zero valid values, the count is
				    // shown as unknown.
				    if (column > getDimFieldStartIndex()) {
					    for (int i = getDimFieldStartIndex(); i < column; i++) {
					    	// The row is converted to a model index so the lookup stays correct
					    	// while rows are sorted. The column needs no conversion because
					    	// reordering is off.
					    	DimensionValue dv = model.getSelectedDimensionValue(table.convertRowIndexToModel(row), i);
					    	if (dv != null) {
						    	Field field = dm.getField(dv.getName());
						    	if (field != null && field.getValidValueDescriptor().getValueCount() == 0) {
						    		isUnReadDataSource = true;
						    		break;
						    	}
					    	}
					    }
				    }
					// Parsing throws NumberFormatException when the cell text is not an integer.
					// Otherwise the text set by super stays unless it is replaced below.
					Integer.parseInt(value.toString()); //series count  should be always int.
					if (isUnReadDataSource) { 
						// unknown numbers of series
						setText(UIUtilities.getText(model.getResourceProvider(), UNKNOWN_SERIES_COUNT));
					}

				    return this;
				}
			});
		}
		
		// Each dimension column gets its own MyButtonRenderer instance.
		int dimFieldIndexStart = getDimFieldStartIndex();
		int dimFieldIndexEnd = getDimFieldEndIndex();

		for (int i = dimFieldIndexStart; i <= dimFieldIndexEnd; i++) {
			getColumnModel().getColumn(i).setCellRenderer(new MyButtonRenderer());
		}	
	}
	
    /**
     * The jsp parameter hides the field, and the anonymous renderer keeps the pane that was passed
     * in. One lock-icon header renderer instance is shared by all dimension columns.
     */
    private void setImageHeader(JScrollPane jsp) {
    	
        TableCellRenderer iconHeaderRenderer = new DimensionTableHeaderRender(UIUtilities.createIcon(((MetricFieldModel) getModel()).getResourceProvider(), "FieldsetTable_lock")){
        	@Override
        	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				Component header = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
				if(jsp!=null){
				    // The width of column 0 is used as the width of every column, because
				    // setColumnsWith gives all columns the same width.
				    int columnWidth = MetricFieldTable.this.getColumnModel().getColumn(0).getWidth();
				    if ((MetricFieldTable.this.getWidth()>0&&jsp.getWidth()>0&&MetricFieldTable.this.getWidth()%columnWidth!=0) || MetricFieldTable.this.getWidth()>jsp.getWidth() || columnWidth*MetricFieldTable.this.getColumnCount()>jsp.getWidth() )
				    {
				    	MetricFieldTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					}else {
						MetricFieldTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
					}
					// The mode left in place comes from this second test. For example, with column
					// 0 at 100 px, 6 columns and a pane 500 px wide, 600 >= 500 gives
					// AUTO_RESIZE_OFF and horizontal scrolling. With a pane 700 px wide, the
					// columns stretch instead.
					if (columnWidth*MetricFieldTable.this.getColumnCount()>=jsp.getWidth() && jsp.getWidth()>0)
					{
						MetricFieldTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
					}else {
						MetricFieldTable.this.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
					}
				}	
				return header;
			}
		};
		int dimFieldIndexStart = getDimFieldStartIndex();
		int dimFieldIndexEnd = getDimFieldEndIndex();
		for(int i = dimFieldIndexStart;i<=dimFieldIndexEnd;i++) {
			getTableHeader().getColumnModel().getColumn(i).setHeaderRenderer(iconHeaderRenderer);
		}	
		// Column widths are reset on every call, so each UPDATE event returns all columns to their
		// equal default width.
		setColumnsWith();
    }
    
    /**
     * Every column gets 12 underscore widths. At 7 px per character that is 84 px, so five columns
     * give a preferred viewport width of 421.
     */
    private void setColumnsWith() {
        FontMetrics ft = getFontMetrics(getFont());
	    int cw = ft.charWidth('_');
	    int ch = getRowHeight();
	    // Rows under 20 px grow by 10, so 16 becomes 26. The next call leaves 26 unchanged, which
	    // keeps repeated calls from growing the rows further.
	    if (ch < 20) {
	    	setRowHeight(ch + 10);	
	    }
		int with =0;
		int columnWith = 12*cw;
		for (int i = 0;i <getColumnModel().getColumnCount();i++){
			TableColumn column = getColumnModel().getColumn(i);
			int w = columnWith;
		    column.setMinWidth(w);
		    column.setPreferredWidth(w);
		    with =with+w;
		}
		// The viewport height uses the height read before any bump, plus 10, per row. For example,
		// 16 px rows and 8 rows give 208.
		setPreferredScrollableViewportSize(new Dimension(with +1,(ch+10)*getRowCount()));
	}
  
	

	/**
	 * The role column shares the control's single combo box. Dimension columns each get a new
	 * MyButtonEditor carrying the current editability and button-disabled flags.
	 */
	private void setColumnsEditer(RoleTypeComBoxControl roleControl) {
        if (needRoleColumn) {
            getColumnModel().getColumn(COLUMN_ROLE_INDEX).setCellEditor(new DefaultCellEditor(roleControl.getEditor()));
        }			
		int dimFieldIndexStart = getDimFieldStartIndex();
		int dimFieldIndexEnd = getDimFieldEndIndex();
		for (int i = dimFieldIndexStart ; i <= dimFieldIndexEnd; i++) {
			getColumnModel().getColumn(i).setCellEditor(new MyButtonEditor(new JTextField(),!needRoleColumn,dimensionValueEditable, mDimButtonDisabled));
		}
	}
	
	
	/**
	 * This class renders role cells and also creates the combo box used to edit them. A new
	 * instance is made on every install, so each UPDATE event brings a new combo box.
	 */
	public static class RoleTypeComBoxControl extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		private SwingResourceProvider provider;
		private JComboBox editor;
		private ListCellRenderer comboRenderer;
		
		public RoleTypeComBoxControl(SwingResourceProvider provider) {
			this.provider = provider;
			comboRenderer = new RoleTypeComboBoxRenderer(provider);
		}
		
		public JComboBox createRoleComboBox() {
			   // These strings are the role values stored in the model and the popup item names.
			   String [] roles = {"targetonly","candidateinput","both","forcedinput"};
			   return new JComboBox(roles);	
		}
		
		/**
		 * The combo box is created once per control and reused by every role cell editor built
		 * from it.
		 */
		public JComboBox getEditor() {
			if (editor == null) {
				editor = createRoleComboBox();
				editor.setBackground(UIManager.getColor("Table.background"));
				editor.setFont(this.getFont());
				editor.setRenderer(comboRenderer);
			} 
			return editor;
		}
		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
		                                               boolean hasFocus, int row, int column) {
		    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    if(isSelected) {
		        setBackground(table.getSelectionBackground());
		        setForeground(table.getSelectionForeground());
		    } else {
		        setBackground(table.getBackground());
		        setForeground(table.getForeground());
		    }
		    if(provider != null) {
                // A value of "both" gives the key "ROLETYPE.BOTH", which is used for both the
                // label text and the icon. The cell therefore shows a localized name rather than
                // the stored value.
                setText(UIUtilities.getText(provider, "ROLETYPE." + value.toString().toUpperCase()));
                setIcon(UIUtilities.createIcon(provider, "ROLETYPE." + value.toString().toUpperCase()));
		    }
		    return this;
		}
	}

	/**
	 * Applies the same value-to-key mapping as RoleTypeComBoxControl to each entry in the role
	 * combo box's dropdown list.
	 */
	public static class RoleTypeComboBoxRenderer extends DefaultListCellRenderer {
		private static final long serialVersionUID = 1L;
		private SwingResourceProvider provider;
		
		public RoleTypeComboBoxRenderer(SwingResourceProvider provider) {
			this.provider = provider;
		}
		
		@Override
		public Component getListCellRendererComponent(JList list,
		                                               Object value,
		                                               int index,
		                                               boolean isSelected,
		                                               boolean cellHasFocus) {
			
		    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		    if(isSelected) {
		        setBackground(list.getSelectionBackground());
		        setForeground(list.getSelectionForeground());
		    } else {
		        setBackground(list.getBackground());
		        setForeground(list.getForeground());
		    }
		    if(provider != null) {
                // The list shows localized role names, while the combo box's selected item stays
                // the raw role string that is written back to the model.
                setText(UIUtilities.getText(provider, "ROLETYPE." + value.toString().toUpperCase()));
                setIcon(UIUtilities.createIcon(provider, "ROLETYPE." + value.toString().toUpperCase()));
		    }
		    return this;
		}
	}



    /**
     * BUTTON3 is the right mouse button. The popup only appears when at least one row is selected
     * and the role column exists.
     */
    @Override
    public void mouseClicked(MouseEvent e) {
        int mods = e.getModifiers();
        if ((mods & InputEvent.BUTTON3_MASK) != 0) {
            if (getSelectedRows().length > 0 && menuSetTarget != null){
                menuSetTarget.show(this, e.getX(), e.getY());
            }
        }
    }

	/**
	 * The remaining MouseListener methods are required by the interface and do nothing.
	 */
	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

    /**
     * Only the four role menu items are handled. Each selected row gets the item's name, for
     * example "forcedinput", in its role column.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource().equals(menuTarget) || e.getSource().equals(menuCandidateInput) || e.getSource().equals(menuBoth) ||
                e.getSource().equals(menuForcedInput)) {
            MenuItem item = (MenuItem) e.getSource();
            int[] selectedRows = getSelectedRows();
            for (int i : selectedRows) {
                // View rows are converted to model rows so the right records change while the
                // table is sorted.
                getModel().setValueAt(item.getName(), convertRowIndexToModel(i), COLUMN_ROLE_INDEX);  //the column of role: 1
                // updateUI reinstalls the look-and-feel delegate, which also makes the table
                // repaint with the new roles.
                updateUI();                
            }
        }
    }
    
    /**
     * Shows the full first dimension value when it has 10 or more chars,
     * and the button tooltip when hovering over a dimension button.
     */
    public String getToolTipText(MouseEvent event){
    	String tip =null;
        // A dimension cell's renderer component is a panel with no tooltip of its own, so super
        // usually returns null there. In that case the tooltip is worked out from the pointer
        // position below.
        tip = super.getToolTipText(event);

        if(tip == null){
	        Point p = event.getPoint();
	        int hitColumnIndex = columnAtPoint(p); 
	        int hitRowIndex = rowAtPoint(p);
	        
			int dimFieldIndexStart = getDimFieldStartIndex();
			int dimFieldIndexEnd = getDimFieldEndIndex();
			
	        if(dimFieldIndexEnd >= dimFieldIndexStart && (hitColumnIndex>=dimFieldIndexStart && hitColumnIndex<=dimFieldIndexEnd)){
	        	//get the x location of the column start position
	        	int length = 0;
	        	// The x position where the hit column starts is the sum of the widths of the
	        	// columns to its left. For example, widths 100, 80 and 120 give 180 for column 2.
	        	for(int i = 0; i < hitColumnIndex; i++){
	        		length += getColumnModel().getColumn(i).getWidth();
	        	}
	        	
	        	// The text field and button widths are read from the last dimension column's
	        	// renderer and are taken to match the hit column. They are the sizes from that
	        	// renderer's most recent paint.
	        	MyButtonRenderer buttonRenderer = (MyButtonRenderer)getColumnModel().getColumn(dimFieldIndexEnd).getCellRenderer();
	        	double textFieldWidth = buttonRenderer.textField.getSize().getWidth();
	        	double buttonWidth = buttonRenderer.button.getSize().getWidth();
	        	
	        	if( p.getX() > length && p.getX() < length + textFieldWidth  ){
	        		DimensionValue dv = (DimensionValue)this.getValueAt(hitRowIndex, hitColumnIndex);
	        		if(dv.getType() == DimensionValueType.SELECT && dv.getValueList().size() > 0){
	        			// The threshold of 10 matches the renderer's truncation, so the full first
	        			// value appears exactly when the cell shows a shortened one.
	        			boolean isLongerThan10 = dv.getValueList().get(0).length() >= 10;
	        			
	        			if(isLongerThan10){
	        				return dv.getValueList().get(0);
	        			}else{
	        				return tip;
	        			}
	        		}else{
	        			return tip;
	        		}
	        	}else if(p.getX() > length + textFieldWidth && p.getX() < buttonWidth + length + textFieldWidth ){
	        		return buttonRenderer.button.getToolTipText();
	        	}else{
	        		return tip;
	        	}
	        }
        }
	    
        return tip;
    }
    
    //get dimension columns index 
    private int getDimFieldStartIndex(){
    	// Dimension columns start right after the metric column and, when present, the role
    	// column.
    	return needRoleColumn ? 2 : 1 ;
    }
    
    //get dimension columns index end point
    private int getDimFieldEndIndex(){
		// For example, 6 columns with a series-count column end at 4. With no dimension columns
		// the end is below the start, so loops over the range do not run.
		int index = getColumnModel().getColumnCount() - 1;
		if(needSeriesCountColumn){
			index--;
		}
    	return index;	
    }
    
    /**
     * Non-dimension cells whose preferred width is larger than the cell get a tooltip with the
     * full value, and the role column gets the localized role name. Dimension cells are skipped,
     * because their text field sets its own tooltip. Any cell whose content fits has its tooltip
     * cleared.
     */
    @Override 
    public Component prepareRenderer(TableCellRenderer   renderer, int  rowIndex, int  vColIndex){  
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);   
        if (c instanceof JComponent){  
            JComponent jc = (JComponent) c;  
            if (c.getPreferredSize().width > getCellRect(rowIndex, vColIndex,false).width){
            	if(vColIndex < getDimFieldStartIndex() || vColIndex > getDimFieldEndIndex() ){
            		String value = getValueAt(rowIndex, vColIndex).toString();
            		if(vColIndex == COLUMN_ROLE_INDEX && needRoleColumn){
            		    jc.setToolTipText(UIUtilities.getText(model.getResourceProvider(), "ROLETYPE." + value.toUpperCase()));
            		}else{
            			jc.setToolTipText(value);   
            		}
            	}
            } else {  
                jc.setToolTipText(null);
            }  
        }
        return c;  
    } 

	/**
	 * Filters the sort keys before they reach TableRowSorter. Unless sortDimensionValues is set,
	 * only keys for the metric column, the role column (when present) and the last column are
	 * kept. Clicking a dimension header therefore leaves the existing sort on the allowed columns
	 * in place.
	 */
	public static class MyRowSorter extends TableRowSorter<TableModel> {
	
		private boolean hasRoleColumn = true;
		private boolean sortDimensionValues = false;
		private TableModel model;
		
		public MyRowSorter(TableModel model, boolean hasRoleColumn, boolean sortDimensionValues) {
			super(model);
			this.model = model;
			this.hasRoleColumn = hasRoleColumn;
			this.sortDimensionValues = sortDimensionValues;
		}

		public void setSortKeys(List<? extends SortKey> sortKeys) {
	        List<SortKey> newKeys = null;
	        // A null list is passed on as null, which clears sorting in TableRowSorter.
	        if (sortKeys != null) {
	            newKeys = new ArrayList<SortKey>(sortKeys.size());
	            for (SortKey key : sortKeys) {
		            if (sortDimensionValues) {
		            	newKeys.add(key);	            	
		            	continue;
		            }
		            if (key.getColumn() == MetricFieldTable.COLUMN_METRIC_INDEX 
		            		|| (hasRoleColumn && key.getColumn() == MetricFieldTable.COLUMN_ROLE_INDEX) 
		            		|| key.getColumn() == model.getColumnCount() - 1) {
		            	newKeys.add(key);
		            }
	            }
	        }
	        super.setSortKeys(newKeys);
	    }
	}
	
	/**
	 * This is an inner class so it can reach the table's model for resource texts. It returns its
	 * panel instead of itself, so the label that super configures is not what gets painted.
	 */
	public class MyButtonRenderer extends DefaultTableCellRenderer {
		private JPanel panel;
		private JButton button;
		private JTextField textField;
			
	    public MyButtonRenderer(){
	    	initPanel();
	    	initControls();
	    	panel.add(textField);
	    	panel.add(button);
	    	
			button.setFocusCycleRoot(true);
			textField.setFocusCycleRoot(true);
		}
		
		private void initControls(){
			button = new JButton("...");
			button.setToolTipText(UIUtilities.getText(model.getResourceProvider(), DIMENSION_BUTTON_TOOLTIP));
			textField = new JTextField(" ");
			textField.setEditable(false);
		}
		
		private void initPanel(){
			panel = new JPanel();
			panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
			panel.setBorder(BorderFactory.createEmptyBorder());
		}
		
	    @Override
	    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		    super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		    if (value != null) {
	   			DimensionValue dv = (DimensionValue) value;
	   			if (dv != null) {
	   				if (DimensionValueType.ALL.equals(dv.getType())) {
	   					textField.setText(UIUtilities.getText(model.getResourceProvider(), ALL_VALUES));
	   				} else if (DimensionValueType.FILTER.equals(dv.getType())) {
	   					textField.setText(dv.getFilterText());
	   				} else if (DimensionValueType.SELECT.equals(dv.getType())) {
	   					List<String> values = dv.getValueList();
	   					if (values.size() > 0) {
	   						String firstValue = values.get(0);
	   						// For example, a first value of 16 characters shows its first 10
	   						// characters followed by "...", with the full value as tooltip. A
	   						// second value in the list adds "..." to both the label and the
	   						// tooltip.
	   						boolean truncate = (firstValue.length() >= 10);
	   						boolean ellipsis = values.size() > 1;
	   						String truncatedFirstValue = truncate ? firstValue.substring(0, 10) : firstValue;
	   						String label = (truncate || ellipsis) ? truncatedFirstValue + "..." : truncatedFirstValue;
	   						String tooltip = ellipsis ? firstValue + "..." : firstValue;
	   						
	   						if (truncate || ellipsis) {
	   							textField.setToolTipText(tooltip);
	   						} else {
	   							textField.setToolTipText(null);
	   						}
	   						// Values in exclude mode are prefixed with "* ", so the cell can be
	   						// told apart from an include-mode selection with the same values.
	   						if (dv.isIncludeModeType()) {
	   							textField.setText(label);
	   						}
	   						else {
	   							textField.setText("* " + label);
	   						}
	   					}
	   					else {
	   						textField.setText("");
	   					}
	   				}
	   			}
		    }
		    if (isSelected) {
		    	textField.setForeground(table.getSelectionForeground());
		    	textField.setBackground(table.getSelectionBackground());
		    } else {
		    	textField.setForeground(table.getForeground());
		    	textField.setBackground(table.getBackground());
		    }
		    // The focused cell gets the look-and-feel focus border; other cells get the renderer's
		    // no-focus border.
		    textField.setBorder(hasFocus ? 
		    	UIManager.getBorder("Table.focusSelectedCellHighlightBorder") : 
		    	noFocusBorder
		    	);
		    return panel;
		}
	}
	
	/**
	 * The editor component for one dimension column. It shows the same text as the renderer, or
	 * the raw first value when the text field is editable.
	 */
	public class MyButtonEditor extends JComponent implements TableCellEditor,Serializable{
		
        private JButton button;
		private JTextField textField;
        protected EventListenerList mListenerList = new EventListenerList();
        private boolean isWithoutRoleColumn = false;  //feature field set without role column.
        private boolean editable = true;
        private boolean mButtonDisabled;
        
        /**
         * The column being edited
         */
        protected int mColumn = -1;
        /**
         * The row being edited
         */
        protected long mCurrentRow = -1;
        
        /**
         * The event is created on first use and then reused for every notification from this
         * editor. Its source is the editor.
         */
        protected transient ChangeEvent mChangeEvent = null;
        
        
        public MyButtonEditor(JTextField textField,boolean isWithoutRoleColumn, boolean editable, boolean buttonDisabled) {
            // FlowLayout with zero gaps puts the text field and button side by side, and setBounds
            // sizes them to fill the cell.
            setLayout(new FlowLayout(FlowLayout.LEADING, 0, 0));
            this.isWithoutRoleColumn = isWithoutRoleColumn;
            this.editable = editable;
            this.mButtonDisabled = buttonDisabled;
            
            initControls();
            
        	add(this.textField);
            add(button);
            
            // The key listener sits on the editor component itself and lets the space key click
            // the button.
            addKeyListener(new ButtonEditKeyAdapter());
            
        }
        
        private void initControls() {
            textField = new JTextField(" ");
            // A non-editable text field is also made unfocusable, so focus goes past it.
            textField.setEditable(editable);				
            textField.setFocusable(editable);				
            
            button = new JButton("...");
            if (mButtonDisabled) {
            	button.setEnabled(false);
            } else {
            	button.setEnabled(true);
            }
            button.setToolTipText(UIUtilities.getText(model.getResourceProvider(), DIMENSION_BUTTON_TOOLTIP));
			button.setFocusPainted(false);
            // Clicking the button cancels editing, so no text is written back to the model, and
            // then notifies the listener with a null payload. The listener is called without a
            // null check, so this path needs a table built with a listener.
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    shouldSelectCell(e);
                    fireEditingCanceled();
                    listener.valueChanged(ValueChanged.FieldSetEvent.SpecifyDimensionValue, null);
                }
            });
			// A JTextField fires its action on Enter. Enter therefore takes the same path as the
			// button, and typed text is dropped because editing is canceled.
			textField.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    shouldSelectCell(e);
                    fireEditingCanceled();
                    listener.valueChanged(ValueChanged.FieldSetEvent.SpecifyDimensionValue, null);
                }
            });
            
		}
		
        @Override
        public void doLayout() {
			super.doLayout();
		}
		
		/**
         * Notify interested listeners that editing has stopped
         */
        protected void fireEditingStopped() {
            // EventListenerList stores listeners as class and listener pairs. Stepping back by 2
            // from the end visits each CellEditorListener, starting with the one added last.
            Object[] listeners = mListenerList.getListenerList();
            for ( int i = listeners.length - 2 ; i >= 0 ; i -= 2 ) {
                if ( listeners[i] == CellEditorListener.class ) {
                    if ( mChangeEvent == null )
                        mChangeEvent = new ChangeEvent(this);
                    ( (CellEditorListener)listeners[i+1] ).editingStopped(mChangeEvent);
                }
            }
        }

        /**
         * Notify interested listeners that editing has been canceled
         */
        protected void fireEditingCanceled() {
            Object[] listeners = mListenerList.getListenerList();
            for ( int i = listeners.length - 2 ; i >= 0 ; i -= 2 ) {
                if ( listeners[i] == CellEditorListener.class ) {
                    if ( mChangeEvent == null )
                        mChangeEvent = new ChangeEvent(this);
                    ( (CellEditorListener)listeners[i+1] ).editingCanceled(mChangeEvent);
                }
            }
        }
		
		/**
         * Return the value contained in the editor
         *
         * @return the value contained in the editor
         * @see CellEditor#getCellEditorValue
         */
        @Override
    	public Object getCellEditorValue() {
            // The value returned is the text field's String, not a DimensionValue, and JTable
            // passes it to setValueAt when editing stops.
            return textField.getText();
        }
		
	    @Override
	    public void setBounds(int x, int y, int width, int height) {
			super.setBounds(x, y, width, height);
			// The button is kept nearly square. For example, a 150 by 24 cell gives a 23 px button
			// and a 127 px text field, and FlowLayout uses these preferred sizes.
			int buttonWidth = getPrefferedButtonWidth(width, height);
			if ( textField != null)
				textField.setPreferredSize(new Dimension(width - buttonWidth, height));
			button.setPreferredSize(new Dimension(buttonWidth, height));
		}
		
		
		protected int getPrefferedButtonWidth(int width, int height) {
	        return height - 1;
		}
		
        @Override
        public void setFont(Font font) {
			super.setFont(font);
			textField.setFont(font);
			button.setFont(font);
		}
        
        private void fireButtonPressed() {
            // doClick runs the button's action listener, so a key press follows the same path as a
            // mouse click.
            this.button.doClick();
        }
        
	    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
	        // 'value' is value contained in the cell located at (row, column)
	    	if (value != null) {
	   			DimensionValue dv = (DimensionValue) value;
	   			if (dv != null) {
	   				// This uses the same ALL, FILTER and SELECT cases as MyButtonRenderer. Only an
	   				// editable SELECT field shows the untruncated first value.
	   				if (DimensionValueType.ALL.equals(dv.getType())) {
	   					textField.setText(UIUtilities.getText(model.getResourceProvider(), ALL_VALUES));
	   				} else if (DimensionValueType.FILTER.equals(dv.getType())) {
	   					textField.setText(dv.getFilterText());
	   				} else if (DimensionValueType.SELECT.equals(dv.getType())){
	   					if (dv.getValueList().size()>0) {
	   						String firstValue = dv.getValueList().get(0);
	   						if (textField.isEditable()) {
	   							textField.setText(firstValue);
	   						} else {
	   							boolean truncate = (firstValue.length() >= 10);
	   							boolean ellipsis = dv.getValueList().size() > 1;
	   							String truncatedFirstValue = truncate ? firstValue.substring(0, 10) : firstValue;
	   							String label = (truncate || ellipsis) ? truncatedFirstValue + "..." : truncatedFirstValue;
	   							String tooltip = ellipsis ? firstValue + "..." : firstValue;
	   							
	   							if (truncate || ellipsis) {
	   								textField.setToolTipText(tooltip);
	   							} else {
	   								textField.setToolTipText(null);
	   							}
	   							if (dv.isIncludeModeType()) {
	   								textField.setText(label);
	   							}
	   							else {
	   								textField.setText("* " + label);
	   							}
	   						}
	   					}
	   					else {
	   						textField.setText("");
	   					}
	   				}
	   			}
		    }
	        return this;
	    }
		
		/**
	     * Ask the editor if it can start editing using anEvent.
	     *
	     * @param anEvent the event that may start editing
	     * @return true
	     */
        @Override
        public boolean isCellEditable(EventObject anEvent) {
	        // JTable checks the model's isCellEditable before asking the editor, so the model
	        // still decides which cells open. Any event, including a single click, is accepted
	        // here.
	        return true;
	    }

	    /**
	     * Is cell selection ok? Yes.
	     *
	     * @param anEvent the event that started editing
	     * @return true
	     */
        @Override
        public boolean shouldSelectCell(EventObject anEvent) {
	        return true;
	    }
		
	    /**
		 * Tell the editor to stop editing and accept any partially edited
		 * value as the value of the editor.
		 *
		 * @return true always
		 */
        @Override
        public boolean stopCellEditing() {
	        // Stopping always succeeds, after which JTable reads the text through
	        // getCellEditorValue.
	        fireEditingStopped();
	        return true;
	    }
		
	    /**
		 * Tell the editor to cancel editing and not accept any partially edited
		 * value.
		 */
        @Override
        public void cancelCellEditing() {
	        fireEditingCanceled();
	    }
		
        @Override
        public void addCellEditorListener(CellEditorListener editorListener) {
            mListenerList.add(CellEditorListener.class, editorListener);
		}
        @Override
        public void removeCellEditorListener(CellEditorListener editorListener) {
            mListenerList.remove(CellEditorListener.class, editorListener);
		}
		
		
		class ButtonEditKeyAdapter extends KeyAdapter {

			@Override
			public void keyPressed(KeyEvent keyEvent) {
				// Only the space key acts; Enter and every other key are ignored here.
				switch (keyEvent.getKeyCode()) {
					case KeyEvent.VK_SPACE:
						fireButtonPressed();
						break;
					case KeyEvent.VK_ENTER:
						break;
					default:
						break;
				}
			}

		}
	}
	
}
