/*
 * Shows an editable table of metric fields, with a column of buttons to add, delete, clone and
 * move rows, as a property control whose value comes from the MetricFieldModel behind the table.
 * initControl picks feature flags from the property name, gathers the resource provider, data
 * model and application kind, then builds the model through getModel, the MetricFieldTable and the
 * buttons. Button clicks and table events change the model and then call
 * noticeControlValueChanged, which can also write a boolean status property. The field list comes
 * from the feature's data model, from dataModelUpdated, or from setDataModel, which wraps a list
 * of Structures in TSDataModel, TSField and CustomDataModelProvider. getModel builds the model
 * once, from the flags as they stand at that moment, so the flags must be set before its first
 * call.
 */
package com.obvezo.timeseries.tcm.ui.panel;

import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.util.FieldListSorter;
import com.obvezo.framework.common.ExtendedValue;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.core.Structure;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.DataModelListener;
import com.obvezo.framework.common.data.DataModelProvider;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.common.data.FieldGroup;
import com.obvezo.framework.common.data.FieldSortDirection;
import com.obvezo.framework.common.data.FieldSortMode;
import com.obvezo.framework.common.data.MeasurementType;
import com.obvezo.framework.common.data.MissingValueDescriptor;
import com.obvezo.framework.common.data.ModelOutputDescriptor;
import com.obvezo.framework.common.data.RoleType;
import com.obvezo.framework.common.data.StorageType;
import com.obvezo.framework.common.data.ValidValueDescriptor;
import com.obvezo.framework.common.data.ValidValueType;
import com.obvezo.framework.ui.swing.ExtensionObjectSwingUI;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tcm.ui.control.DefaultPropertyControl;
import com.obvezo.timeseries.tcm.ui.control.MetricFieldTable;
import com.obvezo.timeseries.tcm.ui.control.MultiFieldSelectionDialog;
import com.obvezo.timeseries.tcm.ui.control.MultiFieldSelectionPanel;
import com.obvezo.timeseries.tcm.ui.model.DimensionValue;
import com.obvezo.timeseries.tcm.ui.model.MetricFieldModel;
import com.obvezo.timeseries.tcm.ui.model.MetricFieldType;
import com.obvezo.timeseries.tcm.ui.model.ValueChanged;
import com.obvezo.timeseries.tsdp.ui.control.SingleFieldSelectionDialog;
import com.obvezo.timeseries.tsdp.ui.control.SingleFieldSelectionPanel;
import com.obvezo.timeseries.tsdp.ui.dialog.SelectDimensionValueDialog;
import com.obvezo.timeseries.tsdp.ui.dialog.SimpleSelectDimensionValueDialog;
import com.obvezo.timeseries.tsdp.ui.model.IRowEditableModel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.common.field.FieldFilterFactory;
import com.obvezo.ui.swing.common.field.DefaultFieldListModel;
import com.obvezo.ui.swing.common.field.DefaultFieldSelectionListModel;
import com.obvezo.ui.swing.common.field.FieldListModel;
import com.obvezo.ui.swing.common.field.FieldSelectionListModel;
import com.obvezo.ui.swing.common.field.SelectionProvider;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")

/**
 * An extended object based panel which implements the table for input metric fields.
 */
public class MetricFieldsPanel extends DefaultPropertyControl implements 
		ActionListener, ListSelectionListener, ValueChanged, SelectionProvider {

	private SwingResourceProvider provider = null;
	private ExtensionObjectSwingUI extensionObjectSwingUI = null;
    /**
     * Built in initControl over the model from getModel; updateButtonsStatus and the enable
     * methods read it, so they must not run before initControl.
     */
    private MetricFieldTable table = null;
    /**
     * Created on first use by getModel; the rest of the class reaches it through getModel or
     * through table.getModel().
     */
    private MetricFieldModel model = null;
    /**
     * Field source for the model and for the existence check in noticeControlValueChanged; taken
     * from the feature in initControl, replaced by dataModelUpdated unless customDataModel is set,
     * and by setDataModel.
     */
    private DataModel dataModel = null;
    /**
     * Control-manager keys that getControlValue fills when the property is "metricFields".
     */
    private static String METRIC_DIM_ALL = "metricDimValueAll";
    private static String METRIC_DIM_VALUES = "metricDimValues";
    private static String METRIC_TARGET_FIELDS = "metricTargetFields";
    private static String METRIC_DIM_FILED_NAMES = "dimFieldNames";
    /**
     * Control-manager keys that getControlValue fills when the property is "seriesToDisplay".
     */
    private static String SERIES_DIM_VALUES = "seriesDimValues";
    private static String SERIES_DISPLAY_VALUES = "seriesDisplayValue";
    
    /**
     * Set only for "root", "roots" and "targets"; getModel passes it to the model when the model
     * is created.
     */
    private String tableColumnMetricKey;
    /**
     * Resource key for the new button's icon; "root", "roots" and "targets" replace it before
     * createControlButtonPanel reads it.
     */
    private String newButtonKey = "fieldChooser";
    private boolean needRoleColumn = true;
    /**
     * Tri-state: null lets initControl derive editability as the opposite of needRoleColumn;
     * "targets" and "roots" force false.
     */
    private Boolean dimensionValueEditable = null;
    private boolean needSeriesCountColumn = true;
    /**
     * When true, dataModelUpdated ignores incoming models, and setDataModel tells the model not to
     * read dimension names from the property.
     */
    private boolean customDataModel = false;
    private boolean useSimpleSelectDimensionDialog = false;
    private boolean addDefaultMetricRecords = true;
    private boolean sortable = false;
    private boolean sortDimensionValues = false;
    private boolean selectMultipleFields = true;
    private boolean includeModeWhenSelectDimension = false;
    /**
     * When null, getModel picks ALL if a role column is shown and SELECT otherwise.
     */
    private DimensionValue.DimensionValueType defaultDimensionValueType = null;
    private boolean showButtonNew = true;
    private boolean showButtonDelete = true;
    private boolean showButtonClone = true;
    private boolean showButtonUp = true;
    private boolean showButtonDown = true;
        
    /**
     * True when the session's application internal name is "statistics"; the field choosers then
     * also accept nominal, ordinal and flag measures.
     */
    private boolean mIsAppStats;
    private boolean mDisableDimButton;
        
    /**
     * One-shot guard so setControlValue resets roles to predefined only the first time it applies.
     */
    private boolean rInitPredefined = false;
    
    JScrollPane jsp;
    JPanel buttonPanel;
	JButton buttonNew;
	JButton buttonClone;
	JButton buttonDelete;
	JButton buttonUp;
	JButton buttonDown;
    
	private FieldListModel selectableListModel = null;
	/**
	 * Created on first call with empty include and exclude lists. The multi-field chooser and
	 * setDataModel share this one instance, so a provider set by either is seen by the other.
	 */
	public FieldListModel getSelectableListModel(){
		if(null==selectableListModel){
			List<String> includes = new ArrayList<String>();
			List<String> excludes = new ArrayList<String>();
			selectableListModel = new DefaultFieldListModel(getControlManager(),
					includes, excludes);
		}
		return selectableListModel;
	}
	private DataModelProvider dataModelProvider = null;
	
	/**
	 * Falls back to the control manager's provider only while none is cached; after setDataModel
	 * has installed a CustomDataModelProvider, that one is returned instead.
	 */
	public DataModelProvider getDataModelProvider() {
		if(null==dataModelProvider){
			dataModelProvider = (DataModelProvider) getControlManager().getDataModelProvider();
		}
		return dataModelProvider;
	}
	
    /**
     * Builds the model only once. Provider, dataModel and mIsAppStats must already hold their
     * values when it first runs, which is why initControl assigns them before creating the table.
     */
    private MetricFieldModel getModel(){
        if(null==model){
        	if(defaultDimensionValueType!=null){
                model = new MetricFieldModel(new MetricFieldType(),provider,dataModel,this, needRoleColumn, needSeriesCountColumn,defaultDimensionValueType, mIsAppStats);
        	}else{
                // Without an explicit default, a "metricFields" control (role column on) starts
                // dimensions at ALL, while "seriesToDisplay" (role column off) starts at SELECT.
                model = new MetricFieldModel(new MetricFieldType(),provider,dataModel,this, needRoleColumn, needSeriesCountColumn,
                        needRoleColumn?DimensionValue.DimensionValueType.ALL:DimensionValue.DimensionValueType.SELECT, mIsAppStats);
 
        	}
            // Column key and property name are applied only when the model is created; changing
            // either later does not reach the model.
            model.setColumnMetricKey(tableColumnMetricKey);
            model.setPropertyName(propertyName);
        }        
        
        return model;
    }
        
	/**
	 * Any change in table selection re-evaluates which buttons are enabled.
	 */
	public void valueChanged(ListSelectionEvent e) {
		updateButtonsStatus();
	}
 
 
	/*
	 * Called when the data model changes. Ignored when a custom data model is used.
	 */
    public void dataModelUpdated(DataModel model) {
    	if(customDataModel){
    		return;
    	}
    	dataModel = model;
    	// A null role_use counts as "not false" and takes the else branch, which adds no default
    	// records.
    	Boolean roleUse = (Boolean)getControlValue("role_use");
    	if(roleUse!=null&&!roleUse){
    		// When role_use is false, default metric records may be added and roles are then reset
    		// to predefined; otherwise the new model is taken as is.
    		getModel().setDataModel(model,addDefaultMetricRecords,true);
    		if(addDefaultMetricRecords){
    			resetRoleAsPredefined();
    		}
    		
    	}else{
    		getModel().setDataModel(model,false,false);
    	}
    	
    }
    
    /**
     * Wraps a raw property value, which must be a List of Structures, as the data model; it sets
     * dataModel even when customDataModel is set. Unlike dataModelUpdated, it does not reset
     * roles. Returns this so calls can be chained.
     */
    public MetricFieldsPanel setDataModel(Object dataModelProperty){
    	dataModel = new TSDataModel(dataModelProperty);
    	
    	Boolean roleUse = (Boolean)getControlValue("role_use");
    	if(roleUse!=null&&!roleUse){
    		getModel().setDataModel(dataModel,addDefaultMetricRecords,true);    		
    	}else{
    		getModel().setDataModel(dataModel,false,false);
    	}
    	// With a custom data model, dimension names come from that model rather than from the
    	// property value.
    	getModel().setReadDimensionNamesFromProperty(!customDataModel);
    	// From now on getDataModelProvider and the selectable list model serve the wrapped list
    	// instead of the control manager's provider.
    	dataModelProvider = new CustomDataModelProvider(dataModel);
    	getSelectableListModel().setDataModelProvider(dataModelProvider);
        return this;
    }
    
    /**
     * Serves one fixed model; adding and removing listeners do nothing, so no listener is ever
     * told of a change.
     */
    public static class CustomDataModelProvider implements DataModelProvider{
    	private DataModel model;
    	public CustomDataModelProvider(DataModel model){
    		this.model = model;
    	}
		public void addDataModelListener(DataModelListener listener) {
		}

		public DataModel getDataModel() {
			return this.model;
		}

		public void removeDataModelListener(DataModelListener listener) {	
		}   	
    }
       
    /**
     * Adapts a list of Structures, each with a "name" attribute, to DataModel. With duplicate
     * names the later entry replaces the earlier one in the map but both stay in the list, so
     * getFieldCount counts two while the iterator and getField see one.
     */
    public static class TSDataModel implements DataModel{
    	List<Structure> fields;
    	HashMap<String, TSField> tSFields = new HashMap<String, TSField>();
    	public TSDataModel(Object dataModelProperty){
    		// Unchecked cast; a value that is not a List fails here with ClassCastException.
    		fields = (List<Structure>)dataModelProperty;
    		for(int i=0;i<fields.size();i++){
    			Structure field = fields.get(i);
    			String name = (String)field.getAttributeValue("name");
    			tSFields.put(name, new TSField(field));
    		}
    	}
    	
    	public boolean containsField(String fieldName) {
    		return tSFields.containsKey(fieldName);
    	}

		/**
		 * Copies the map's values, which come in hash order, and lets FieldListSorter apply the
		 * requested mode and direction.
		 */
		public Iterator<Field> fieldIterator(FieldSortMode sortMode,
				FieldSortDirection direction, boolean showLabels) {
			List<Field> fieldlist = new ArrayList<Field>();
			fieldlist.addAll(tSFields.values());
			return new FieldListSorter().fieldIterator(this, fieldlist, sortMode, direction, showLabels);
		}

		public Field getField(String fieldName) {
			return tSFields.get(fieldName);
		}

		/**
		 * Counts the backing list, not the name map, so duplicates count more than once.
		 */
		public int getFieldCount() {
			return fields.size();
		}

		/**
		 * No field groups and no extended values are supported; these methods answer empty, null
		 * or false.
		 */
		public FieldGroup getFieldGroup(int index) {
			return null;
		}

		public int getFieldGroupCount() {
			return 0;
		}

		public String getFieldName(int index) {
			return (String)fields.get(index).getAttributeValue("name");
		}
		
		public boolean containsExtendedValue(ExtendedValue arg0) {
			return false;
		}

		public Iterator<ExtendedValue> extendedValueTypes() {
			return null;
		}

		public Object getExtendedValue(ExtendedValue arg0) {
			return null;
		}

		public void setExtendedValue(ExtendedValue arg0, Object arg1) {			
		}    	
    }
    
    /**
     * Snapshots a field Structure's attributes once, at construction. The enum getters convert the
     * stored strings on every call with valueOf, so each string must match a constant name
     * exactly; otherwise IllegalArgumentException is thrown, and a null string gives
     * NullPointerException.
     */
    public static class TSField implements Field{

    	Structure structure;
    	String name;
    	String role;
    	String label;
    	String storage;
    	String measure;
    	List<Object> values;
    	public TSField(Structure structure){
    		this.structure = structure;
   			name = (String)structure.getAttributeValue("name");
   			role = (String)structure.getAttributeValue("role");
   			label = (String) structure.getAttributeValue("displayLabel");
   			storage = (String)structure.getAttributeValue("storage");
   			measure = (String)structure.getAttributeValue("measure");
   			// The "values" attribute backs the valid-value descriptor returned below.
   			values = (List<Object>)structure.getAttributeValue("values");
    	}
    	
		public boolean containsExtendedValue(ExtendedValue arg0) {
			return false;
		}

		public Iterator<ExtendedValue> extendedValueTypes() {
			return null;
		}

		public Object getExtendedValue(ExtendedValue arg0) {
			return null;
		}

		public void setExtendedValue(ExtendedValue arg0, Object arg1) {			
			
		}

		public String getFieldLabel() {
			return label;
		}

		public MeasurementType getFieldMeasurement() {
			return MeasurementType.valueOf(measure);
		}

		public String getFieldName() {
			return name;
		}

		public RoleType getFieldRole() {
			return RoleType.valueOf(role);
		}

		public StorageType getFieldStorage() {
			return StorageType.valueOf(storage);
		}

		public MissingValueDescriptor getMissingValueDescriptor() {
			return null;
		}

		public ModelOutputDescriptor getModelOutputDescriptor() {
			return null;
		}

		public int getStringLength() {
			return 0;
		}

		/**
		 * Returns a new descriptor on each call. It answers only the value count and the list;
		 * bounds and flags are null and hasRange is false.
		 */
		public ValidValueDescriptor getValidValueDescriptor() {
			return new ValidValueDescriptor(){

				public Object getFlagFalse() {
					return null;
				}

				public Object getFlagTrue() {
					return null;
				}

				public Object getRangeLowerBound() {
					return null;
				}

				public Object getRangeUpperBound() {
					return null;
				}

				public Object getValidValue(ValidValueType arg0) {
					return null;
				}

				public int getValueCount() {
					return values.size();
				}

				public List<Object> getValues() {
					return values;
				}

				public boolean hasRange() {
					return false;
				}};
		}

		public String getValueLabel(Object arg0) {
			return null;
		}

		public Iterator<Object> getValueLabelKeys() {
			return null;
		}

		public boolean hasMissingValueDescriptor() {
			return false;
		}

		/**
		 * Always true, matching the descriptor above.
		 */
		public boolean hasValidValueDescriptor() {
			return true;
		}

		/**
		 * The measurement checks go through getFieldMeasurement, so the valueOf rule on the
		 * measure string applies here too.
		 */
		public boolean isMeasureContinuous() {
			return getFieldMeasurement().equals(MeasurementType.continuous);
		}

		public boolean isMeasureDiscrete() {
			return getFieldMeasurement().equals(MeasurementType.discrete);
		}

		public boolean isMeasureFlag() {
			return getFieldMeasurement().equals(MeasurementType.flag);
		}

		public boolean isMeasureOrderedSet() {
			return false;
		}

		public boolean isMeasureUnorderedSet() {
			return false;
		}

		public boolean isMissingValue(Object arg0) {
			return false;
		}

		public boolean isModelOutputField() {
			return false;
		}

		/**
		 * Date storage is reported as date-time, and real storage as decimal.
		 */
		public boolean isStorageDateTime() {
			return getFieldStorage().equals(StorageType.date);
		}

		public boolean isStorageDecimal() {
			return getFieldStorage().equals(StorageType.real);
		}

		public boolean isStorageInteger() {
			return getFieldStorage().equals(StorageType.integer);
		}

		public boolean isStorageString() {
			return getFieldStorage().equals(StorageType.string);
		}

		public boolean isValidValue(Object arg0) {
			return false;
		}
    	
    }

    /**
     * Holds no resources that need releasing.
     */
    public void disposeControl() {
    }

    /**
     * Besides returning the model's value, this pushes companion values into the control manager:
     * dimension names, ALL and dimension-value metrics, and targets for "metricFields", or series
     * dimension and display values for "seriesToDisplay". It is called from
     * noticeControlValueChanged, so each notice rewrites these keys.
     */
    public Object getControlValue() {
    	if(propertyName.equals("metricFields")){
    		getControlManager().setControlValue(METRIC_DIM_FILED_NAMES, getModel().getDimensionFieldNames());
    		getControlManager().setControlValue(METRIC_DIM_ALL, getModel().getMetricFieldWithAll());
    		getControlManager().setControlValue(METRIC_DIM_VALUES, getModel().getMetricFieldWithDimValues());
    		getControlManager().setControlValue(METRIC_TARGET_FIELDS, getModel().getTargetFields());	
    	}else if(propertyName.equals("seriesToDisplay")){
    		getControlManager().setControlValue(SERIES_DIM_VALUES, getModel().getSeriesDimValues());
    		getControlManager().setControlValue(SERIES_DISPLAY_VALUES, getModel().getSeriesDisplayValues());
    	}
        // Returned for every property name, including names with no companion values.
        return getModel().getPropertyValue();
    }

    public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext) {
        super.initControl(propertyName, properties, propertyControlContext);
        
        // Each branch sets only the flags it names, and an unrecognized property name keeps the
        // field defaults. For example, "metricFields" leaves includeModeWhenSelectDimension false
        // and dimensionValueEditable null.
        if(propertyName.equals("metricFields")){
	        needRoleColumn = true;
	        needSeriesCountColumn = true;
	        customDataModel = false;
	        addDefaultMetricRecords = true;
	        useSimpleSelectDimensionDialog = false;	        
	        sortable = true;
	        showButtonUp=false;
	        showButtonDown=false;
        }else if(propertyName.equals("seriesToDisplay")){
	        needRoleColumn = false;
	        needSeriesCountColumn = false;
	        customDataModel = false;
	        addDefaultMetricRecords = false;
	        useSimpleSelectDimensionDialog = true;
        }else if(propertyName.equals("targetSeries")){
	        needRoleColumn = false;
	        needSeriesCountColumn = true;
	        customDataModel = true;
	        addDefaultMetricRecords = true;
	        useSimpleSelectDimensionDialog = false;
	        includeModeWhenSelectDimension = true;
        }else if(propertyName.equals("tse_metricFields")){ 
	        needRoleColumn = false;
	        needSeriesCountColumn = true;
	        customDataModel = false;
	        addDefaultMetricRecords = true;
	        useSimpleSelectDimensionDialog = false;	 
	        showButtonUp=false;
	        showButtonDown=false;
        }else if(propertyName.equals("root")){
	        needRoleColumn = false;
	        needSeriesCountColumn = false;
	        customDataModel = true;
	        addDefaultMetricRecords = false;
	        useSimpleSelectDimensionDialog = true;
	        includeModeWhenSelectDimension = true;
	        newButtonKey="select_root_button";
	        metricFieldDialgTitleKey = "select_root_dialog.title";
	        tableColumnMetricKey = "root_metric_column";
	        selectMultipleFields=false;
	        showButtonDelete=false;
	        showButtonClone=false;
	        showButtonUp=false;
	        showButtonDown=false;
        }else if(propertyName.equals("targets")){
	        needRoleColumn = false;
	        dimensionValueEditable = false;
	        needSeriesCountColumn = true;
	        customDataModel = true;
	        addDefaultMetricRecords = false;
	        useSimpleSelectDimensionDialog = false;
	        includeModeWhenSelectDimension = true;
	        defaultDimensionValueType = DimensionValue.DimensionValueType.ALL;
	        sortable=true;
	        sortDimensionValues=true;
	        newButtonKey="add_target_button";
	        metricFieldDialgTitleKey = "add_target_dialog.title";
	        tableColumnMetricKey = "target_metric_column";
	        showButtonUp=false;
	        showButtonDown=false;
	    }else if(propertyName.equals("roots")){
	        needRoleColumn = false;
	        dimensionValueEditable = false;
	        needSeriesCountColumn = true;
	        customDataModel = true;
	        addDefaultMetricRecords = false;
	        useSimpleSelectDimensionDialog = false;
	        includeModeWhenSelectDimension = true;
	        defaultDimensionValueType = DimensionValue.DimensionValueType.ALL;
	        newButtonKey="select_root_button";
	        metricFieldDialgTitleKey = "select_root_dialog.title";
	        tableColumnMetricKey = "root_metric_column";
	        selectMultipleFields=false;
	        showButtonDelete=false;
	        showButtonClone=false;
	        showButtonUp=false;
	        showButtonDown=false;
        }
        // Dimension editing starts enabled; setDimButtonDisable can turn it off later.
        mDisableDimButton = false;
        layoutPanel.setLayout(new GridBagLayout());
        extensionObjectSwingUI = propertyControlContext.getExtensionObjectUI();

    	// Set before the table is built because getModel passes it to the model's constructor;
    	// provider and dataModel below are needed there for the same reason.
    	mIsAppStats = ((FeatureImpl)extensionObjectSwingUI.getExtensionObject()).getSession().getApplication().getInternalName().equals("statistics");
        provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
        dataModel = ((FeatureImpl)(propertyControlContext.getExtensionObjectUI().getExtensionObject())).getDataModel(); 
        // With no explicit setting, dimension values are editable exactly when there is no role
        // column: not editable for "metricFields", editable for "seriesToDisplay".
        if(dimensionValueEditable==null){
        	table = new MetricFieldTable(getModel(),needRoleColumn, needSeriesCountColumn, !needRoleColumn, sortable, sortDimensionValues, this);
        }else{
        	table = new MetricFieldTable(getModel(),needRoleColumn, needSeriesCountColumn, dimensionValueEditable, sortable, sortDimensionValues, this);
        }
        // The panel hears selection changes so button states follow the selection.
        table.getSelectionModel().addListSelectionListener(this);
        jsp = new JScrollPane(table);
        table.setJsp(jsp);
        
        Dimension preferredSize;
        preferredSize = jsp.getPreferredSize();
        // Keeps a minimum height of 60 pixels: a preferred size of 300 by 40 becomes 300 by 60,
        // while the width is left unchanged.
        if(preferredSize.getHeight()<60){
          preferredSize.setSize(preferredSize.getWidth(),60);
          jsp.setPreferredSize(preferredSize);
        }
        
    	// Must follow the table's creation, because the panel's final updateButtonsStatus call
    	// reads the table.
    	createControlButtonPanel();
    	// The scroll pane spans grid columns 0 to 2 and takes all extra space; the button panel
    	// sits in column 3 at its natural size, anchored top-left with a 5-pixel gap.
    	GridBagConstraints c = new GridBagConstraints();
    	c.gridy=0;
    	c.gridx=0;
    	c.gridwidth=3;
    	c.weightx=1;
    	c.weighty=1;
    	c.fill = GridBagConstraints.BOTH; 
    	c.insets = new Insets(5,0,0,0);
    	layoutPanel.add(jsp,c);
    	c.gridx=3;
    	c.weightx=0;
    	c.weighty=0;
    	c.insets = new Insets(5,5,0,0);
    	c.anchor = GridBagConstraints.NORTHWEST;
    	c.fill = GridBagConstraints.NONE;
    	
    	layoutPanel.add(buttonPanel,c);

        // Hidden buttons still get their enabled state updated by updateButtonsStatus.
        buttonNew.setVisible(showButtonNew);
        buttonDelete.setVisible(showButtonDelete);
        buttonClone.setVisible(showButtonClone);
        buttonUp.setVisible(showButtonUp);
        buttonDown.setVisible(showButtonDown);
    }
    
    /**
     * Passes the feature's "periodField" and "tsdp.cyclicPeriods" properties to the model, then
     * writes the model's default value back to the feature as "metricFields".
     */
    private void initMetricFieldsProperty(PropertyControlContext propertyControlContext){
    	
		String periodField = (String) ((FeatureImpl)propertyControlContext.getExtensionObjectUI().getExtensionObject()).getProperty("periodField");
		String cyclicField = (String) ((FeatureImpl)propertyControlContext.getExtensionObjectUI().getExtensionObject()).getProperty("tsdp.cyclicPeriods");
		getModel().setPeriodField(periodField);
		getModel().setCyclicField(cyclicField);
        ((FeatureImpl)propertyControlContext.getExtensionObjectUI().getExtensionObject()).setProperty("metricFields",getModel().getDefaultPropertyValue());
    }
    
    /**
     * Stacks the five buttons in one column by raising gridy for each; only the first button has
     * no top inset. Every button reports to actionPerformed.
     */
    private void createControlButtonPanel(){
    	buttonPanel = new JPanel();
    	buttonPanel.setLayout(new GridBagLayout());
    	GridBagConstraints c = new GridBagConstraints();
    	c.gridx=0;
    	c.gridy=0;
    	c.anchor = GridBagConstraints.NORTHWEST;  
       	buttonNew = UIUtilities.createIconButton(provider, newButtonKey);
        buttonPanel.add(buttonNew,c);
        buttonNew.addActionListener(this);
        
        c.gridy++;
    	c.anchor = GridBagConstraints.WEST;
    	c.insets =  new Insets(5,0,0,0);
        buttonDelete = UIUtilities.createIconButton(provider, "Field_delete");
        buttonDelete.addActionListener(this);
        buttonPanel.add(buttonDelete,c);
       
        c.gridy++;
        buttonClone = UIUtilities.createIconButton(provider, "Field_clone");
        buttonPanel.add(buttonClone,c);
        buttonClone.addActionListener(this);

        c.gridy++;
        buttonUp = UIUtilities.createIconButton(provider, "Field_up");
        buttonUp.addActionListener(this);
        buttonPanel.add(buttonUp,c);
       
        c.gridy++;
        buttonDown = UIUtilities.createIconButton(provider, "Field_down");
        buttonDown.addActionListener(this);
        buttonPanel.add(buttonDown,c);
        
        updateButtonsStatus();
    }
    
    
	/**
	 * Built on the first click and reused afterwards, so the field filter chosen then stays in
	 * place for later dialogs.
	 */
	private MultiFieldSelectionPanel selectorPanel;
	private SingleFieldSelectionPanel singleSelectorPanel;
    /**
     * Resource key for the chooser dialog's title; "root", "roots" and "targets" replace it.
     */
    private String metricFieldDialgTitleKey = "metricFieldDialog.title";
    /**
     * When non-null, noticeControlValueChanged writes a Boolean under this property name.
     */
    private String statusProperty;
    
	/**
	 * Dispatches on the clicked button; each branch changes the table model, and every path ends
	 * by recomputing button states.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();   
        if(source==buttonNew){
        	//show dialog to pick up fields as metric field       
        	Window parent = SwingUtilities.getWindowAncestor(layoutPanel);
        	Boolean roleUse = (Boolean)getControlValue("role_use");
        	if(roleUse==null){
        		//a missing role_use value is treated as false
        		roleUse = false;
        	}
        	String title = provider.getString(metricFieldDialgTitleKey);
        	// Multi-select adds rows through MultiFieldSelectionDialog, while single-select
        	// ("root", "roots") keeps at most one row.
        	if(selectMultipleFields){
	        	// A fresh selection list model is made on every click, so earlier choices are not
	        	// preselected.
	        	FieldSelectionListModel selectionListModel = new DefaultFieldSelectionListModel();
	        	if(selectorPanel==null){
	    			// The measures list goes to the panel, and a second list with the same content
	    			// drives the filter: storage must be real or integer, and measure continuous,
	    			// plus nominal, ordinal or flag for the statistics application.
	    			List<MeasurementType> measures = new ArrayList<MeasurementType>();
	    			measures.add(MeasurementType.continuous);
	    			if(mIsAppStats){
		    			measures.add(MeasurementType.nominal);
		    			measures.add(MeasurementType.ordinal);
		    			measures.add(MeasurementType.flag);
	    			}
	    			
	    			getSelectableListModel().setDataModelProvider(getDataModelProvider());
	    			ArrayList<StorageType> fieldstorages = new ArrayList<StorageType>();
					fieldstorages.add(StorageType.real);
					fieldstorages.add(StorageType.integer);
					ArrayList<MeasurementType> fieldmeasurements = new ArrayList<MeasurementType>(); 
					fieldmeasurements.add(MeasurementType.continuous);
					if(mIsAppStats){			
						fieldmeasurements.add(MeasurementType.nominal);
						fieldmeasurements.add(MeasurementType.ordinal);
						fieldmeasurements.add(MeasurementType.flag);
					}
					getSelectableListModel().setFieldFilter (FieldFilterFactory.createStorageMeasureFilter(fieldstorages, fieldmeasurements)
			        	);   
	    			selectorPanel = new MultiFieldSelectionPanel(getSelectableListModel(), this, provider, measures);
	        	}
	        	
	        	JDialog selectFieldsDialog;
		    	if(parent instanceof Dialog){
		       		// The dialog gets the table model as IRowEditableModel and edits rows itself;
		       		// the role choice is shown only when role_use is true and the panel has a role
		       		// column.
		       		selectFieldsDialog =	new MultiFieldSelectionDialog((Dialog)parent, selectorPanel,selectionListModel,(IRowEditableModel)table.getModel(),roleUse&&needRoleColumn,provider,title);
		    	}else {
		    	 	selectFieldsDialog =	new MultiFieldSelectionDialog((JFrame)parent, selectorPanel,selectionListModel,(IRowEditableModel)table.getModel(),roleUse&&needRoleColumn,provider,title);
		    	}
		
	        	if(selectFieldsDialog!=null){
	        		selectFieldsDialog.setLocationRelativeTo(layoutPanel);
	        		selectFieldsDialog.setVisible(true);
	        		noticeControlValueChanged();
	        	}
        	}else{
	        	FieldSelectionListModel selectionListModel = new DefaultFieldSelectionListModel();
	        	if(singleSelectorPanel==null){
	    			List<MeasurementType> measures = new ArrayList<MeasurementType>();
	    			measures.add(MeasurementType.continuous);
	    			if(mIsAppStats){
		    			measures.add(MeasurementType.nominal);
		    			measures.add(MeasurementType.ordinal);
		    			measures.add(MeasurementType.flag);
	    			}
	    			
	    			List<String> includes = new ArrayList<String>();
	    			List<String> excludes = new ArrayList<String>();
	    			// The single-select path builds its own list model, which is not the cached
	    			// selectableListModel.
	    			FieldListModel selectableListModel = new DefaultFieldListModel(getControlManager(),
	    					includes, excludes);
	    		
	    			selectableListModel.setDataModelProvider(getDataModelProvider());
	    			ArrayList<StorageType> fieldstorages = new ArrayList<StorageType>();
					fieldstorages.add(StorageType.real);
					fieldstorages.add(StorageType.integer);
					ArrayList<MeasurementType> fieldmeasurements = new ArrayList<MeasurementType>(); 
					fieldmeasurements.add(MeasurementType.continuous);
					if(mIsAppStats){			
						fieldmeasurements.add(MeasurementType.nominal);
						fieldmeasurements.add(MeasurementType.ordinal);
						fieldmeasurements.add(MeasurementType.flag);
					}
	        	
					selectableListModel.setFieldFilter (FieldFilterFactory.createStorageMeasureFilter(fieldstorages, fieldmeasurements)
		        	);  
					
					singleSelectorPanel = new SingleFieldSelectionPanel(selectableListModel, this, provider, measures);
					
	        	}
	        	
	        		// A parent window is passed only when it is a Dialog; otherwise null is
	        		// passed.
	        		SingleFieldSelectionDialog	selectFieldsDialog =	new SingleFieldSelectionDialog(parent instanceof Dialog ? (Dialog)parent : null, singleSelectorPanel,selectionListModel,(IRowEditableModel)table.getModel(),roleUse&&needRoleColumn,provider,title);
	    	    
		        	if(selectFieldsDialog!=null){
			    	    selectFieldsDialog.setLocationRelativeTo(layoutPanel);
			    	    selectFieldsDialog.setVisible(true);
			    	    String fieldName = selectFieldsDialog.getStringValue();
			    	    // An empty or null choice changes nothing. Otherwise row 0 is renamed when
			    	    // present, or a row is added: with "sales" in row 0, picking "profit"
			    	    // renames that row.
			    	    if(fieldName!=null&&fieldName.length()>0){
				       		IRowEditableModel model =(IRowEditableModel)table.getModel();
				       		if(model.getRowCount()>0){
				       			model.renameRow(0,fieldName);
				       		}else{
				       			model.addRow(fieldName);
				       		}
			    			noticeControlValueChanged();
			    	    }
		        	}
	    	    
         	}
	        table.updateUI();
        }else if(source==buttonClone){
        	int[] indexs = table.getSelectedRows();
        	// Each selected view row is converted to its model index before cloning, so sorting
        	// does not change which row is copied.
        	for(int index : indexs){
        		((MetricFieldModel)table.getModel()).cloneCurrentRow(table.convertRowIndexToModel(index));
        	}
		    noticeControlValueChanged();
		    table.updateUI();
        }else if(source==buttonDelete){
        	int[] indexs = table.getSelectedRows();
        	for(int i=0;i<indexs.length;i++){
        		indexs[i] = table.convertRowIndexToModel(indexs[i]);
        	}
        	// Rows are deleted from the highest model index down, so each deletion leaves the
        	// smaller indices in place. For model rows 2 and 5, deleting 2 first would move the
        	// old row 6 into index 5.
        	Arrays.sort(indexs);
        	for(int i=indexs.length-1;i>=0;i--){
        		((MetricFieldModel)table.getModel()).deleteSelectedRow(indexs[i]);
        	}
		    noticeControlValueChanged();
		    // The old selection indices no longer match the rows, so the selection is cleared
		    // before focus returns to the table.
		    table.clearSelection();
		    table.updateUI();
		    table.requestFocus();
        }else if(source==buttonUp){
        	int[] indexs = table.getSelectedRows();
        	// Moves each selected row up, from the top down, and reselects it one place higher:
        	// rows 3 and 4 become rows 2 and 3. Row 0 is never moved here because
        	// updateButtonsStatus disables Up when it is selected.
        	table.getSelectionModel().clearSelection();
        	for(int i=0;i<indexs.length;i++){
        		((MetricFieldModel)table.getModel()).upCurrentRow(indexs[i]);
        		table.getSelectionModel().addSelectionInterval(indexs[i]-1,indexs[i]-1);
        	}
        	table.updateUI();
        }else if(source==buttonDown){
        	int[] indexs = table.getSelectedRows();
        	table.getSelectionModel().clearSelection();
        	// Goes from the last selected row upward, so a lower row moves before the one above
        	// it: rows 3 and 4 become rows 4 and 5.
        	for(int i=indexs.length-1;i>=0;i--){
        		((MetricFieldModel)table.getModel()).downCurrentRow(indexs[i]);
        		table.getSelectionModel().addSelectionInterval(indexs[i]+1,indexs[i]+1);
        	}
        	table.updateUI();
        }
        updateButtonsStatus();
	}
	
    /**
     * The table's enabled state governs all buttons. New also needs at least one dimension name.
     * With no selection, every other button is off; with one, Up and Down depend on the row's
     * position; with several, Up is off if row 0 is selected and Down is off if the last row is.
     */
    private void updateButtonsStatus(){
    	// table not enabled, disable all button
    	if(!table.isEnabled()){
           buttonNew.setEnabled(false);
           buttonClone.setEnabled(false);
	       buttonDelete.setEnabled(false);
	       buttonUp.setEnabled(false);	       
	       buttonDown.setEnabled(false);
    	}else{
	        buttonNew.setEnabled(getModel().getMetricFields().getDimensionNames().size()>0);
	        int selectedrows = table.getSelectedRowCount();
	        // nothing is selected, disable clone, delete and up/down
	        if(selectedrows==0){
	        	buttonClone.setEnabled(false);
	   	       buttonDelete.setEnabled(false);
			   buttonUp.setEnabled(false);
			   buttonDown.setEnabled(false);
	        	// only one row is selected, enable clone and delete and enable up/down according to selected index
			}else if(selectedrows==1){
		    	int row = table.getSelectedRow();
		    	int rowCount = table.getRowCount();
				buttonClone.setEnabled(true);
				buttonDelete.setEnabled(true);
				// For a single selection, with 5 rows and row 4 selected, Up is on and Down is off
				// because 4 is not less than 4.
				buttonUp.setEnabled(!(row==0));
				buttonDown.setEnabled(row<rowCount-1);
		    }else if(selectedrows>1){ 
				buttonClone.setEnabled(true);
				buttonDelete.setEnabled(true);
				buttonUp.setEnabled(true);
				buttonDown.setEnabled(true);
		    	// Both buttons start enabled and each edge row switches one of them off.
		    	for(int index:table.getSelectedRows()){
		    		if(index==0)
		    			buttonUp.setEnabled(false);
		    		else if(index==table.getRowCount()-1)
		    			buttonDown.setEnabled(false);
		    	}
		    }	    
    	}
    }    
    
	@Override
	public boolean isControlEnabled() {
		// The control's enabled state is the table's own.
		return table.isEnabled();
	}

	@Override
	public void setControlEnabled(boolean enabled) {
		// Buttons follow the table again, still subject to the selection rules.
		table.setEnabled(enabled);
		updateButtonsStatus();
		
	}

	/**
	 * The model is updated at once, but the table refresh runs later through
	 * SwingUtilities.invokeLater. The change notice is sent immediately, before that refresh.
	 */
	public void setControlValue(Object value) {
        getModel().setPropertyValue(value);
        SwingUtilities.invokeLater(new Runnable(){

			public void run() {
				refreshTable();
			}
        	
        });
        noticeControlValueChanged();
        
    	Boolean roleUse = (Boolean)getControlValue("role_use");
        // Only for "metricFields" with role_use explicitly false, and only the first such time,
        // roles are reset to predefined.
        if(!rInitPredefined){
	        if(roleUse!=null&&!roleUse){
	    		if(propertyName.equals("metricFields")){
	    			resetRoleAsPredefined();
	    			rInitPredefined = true;
	    		}
	    	}
        }
       
    }

    /**
     * Enables/disables the components contained by this property control.
     */
    public void setEnabled(boolean value) {
        // Sets every button directly to the given value, with no selection rules applied;
        // setControlEnabled is the variant that applies them.
        table.setEnabled(value);
        buttonNew.setEnabled(value);
        buttonClone.setEnabled(value);
        buttonDelete.setEnabled(value);
        buttonDown.setEnabled(value);
        buttonUp.setEnabled(value);
    }

    /**
     * Enables or disables editing of the dimension values in the table.
     */
    public void setDimButtonDisable(boolean disable) {
        mDisableDimButton =disable;
        // Stored and passed to the table, which applies it to dimension-value editing.
        table.setDimButtonDisabled(mDisableDimButton);
    }
    
    public MetricFieldsPanel setDimensionFields(List<String> dimFieldList,boolean addMetricField){
    	// New needs at least one dimension name, so button states are refreshed after the update;
    	// the method returns this so calls can be chained.
    	getModel().updateDimensions(dimFieldList,addMetricField);
    	updateButtonsStatus();
    	refreshTable();
    	return this;
    }
    
	// respond to actions from table on values change
	public void valueChanged(FieldSetEvent event, Object value) {
		// For SpecifyDimensionValue, the selected cell's DimensionValue, field, role and metric
		// name are handed to a dialog, and that same DimensionValue object is stored back into the
		// cell afterwards. SpecifyMetricRole sets role_use to true. Every event ends with a change
		// notice.
		int row = 0;
		int column = 0;
		DimensionValue dimValues = null;
		if(event == FieldSetEvent.SpecifyDimensionValue){
			row = table.getSelectedRow();
			column = table.getSelectedColumn();
			// With no cell selected, row and column are -1 and nothing happens beyond the notice;
			// only the row index is converted from view to model.
			if(row>=0&&column>=0){
				row = table.convertRowIndexToModel(row);
				dimValues = ((MetricFieldModel)table.getModel()).getSelectedDimensionValue(row,column);
				Field dimField = ((MetricFieldModel)table.getModel()).getSelectedField(row,column);
				String role = ((MetricFieldModel)table.getModel()).getSelectedRole(row);
				String metricName = ((MetricFieldModel)table.getModel()).getSelectedMetricName(row);
                // "seriesToDisplay" and "root" use the simple dialog; the others pass the
                // custom-model and include-mode flags to the full one.
                if (!useSimpleSelectDimensionDialog){
                    SelectDimensionValueDialog svd = new SelectDimensionValueDialog(getDataModelProvider(),extensionObjectSwingUI,dimField,dimValues,role,metricName,customDataModel,includeModeWhenSelectDimension);
                    svd.setVisible(true);
                }else{
                    SimpleSelectDimensionValueDialog ssvd = new SimpleSelectDimensionValueDialog(getDataModelProvider(),provider,dimField,dimValues,metricName);
                    ssvd.setVisible(true);
                }
                ((MetricFieldModel)table.getModel()).setSelectedDimensionValue(row, column, dimValues);
                ((MetricFieldModel)table.getModel()).fireTableDataChanged();
			}
		}else if(event == FieldSetEvent.SpecifyMetricRole){
			setControlValue("role_use",true);
		}else if(event == FieldSetEvent.SpecifyArbitraryDimensionValue){
		}
		noticeControlValueChanged();
	}
	
	private void refreshTable(){
        // The listener is removed before it is added again, so the panel stays registered exactly
        // once on the table's current selection model.
        getModel().fireTableStructureChanged();
        table.getSelectionModel().removeListSelectionListener(this);
        table.getSelectionModel().addListSelectionListener(this);
	}
	
	public void resetRoleAsPredefined(){
		((MetricFieldModel)table.getModel()).resetRoleAsPredefined();
		table.updateUI();
	}
	
	/**
	 * Clears the model now, defers the table refresh onto the Swing event queue and sends the
	 * change notice at once, the same order as setControlValue.
	 */
	public void emptyTable(){
		getModel().emptyModel();
		
		SwingUtilities.invokeLater(new Runnable(){
			public void run(){
				refreshTable();
			}
		});
		
		noticeControlValueChanged();
	}

	public boolean isValueSelected(Object value) {
		// Reports no value as selected, whatever is passed in.
		return false;
	}
	
	public Set<String> getTargetMetricFieldsName(){
		// Reads the model field directly rather than through getModel.
		return model.getTargetMetricFieldsName();
	}
	
	public MetricFieldsPanel setStatusProperty(String property)
	{
		// Returns this so the call can be chained.
		statusProperty = property;
		
		return this;
	}
	
	/**
	 * The status is true when at least one item names a metric field that exists in dataModel, has
	 * a non-null dimensionValues list, and every entry in that list has a non-empty valueList. An
	 * item whose dimensionValues list is empty therefore counts. Null items are skipped, and a
	 * missing control value or item list yields false.
	 */
	protected void noticeControlValueChanged()
	{
		super.noticeControlValueChanged();
		
		if (statusProperty == null)
			return;

		// Calling getControlValue here also rewrites the control-manager companion keys on each
		// notice.
		Structure controlValue = (Structure)getControlValue();
		
		Boolean haveTimeSeries = false;
		
		if (controlValue != null)									
		{
			List<Structure> items = (List<Structure>)controlValue.getAttributeValue("items");
			
			if(items != null)
			{
				for(Structure item: items)
				{
					if (item == null)
						continue;
					
					String metricField = (String)item.getAttributeValue("metricfieldname");
					List<Structure> dimensionValues = (List<Structure>)item.getAttributeValue("dimensionValues");
					
					if (metricField != null && dataModel.containsField(metricField) && 
							dimensionValues != null)
					{
						Boolean allDimensionSpecified = true;
						
						for(Structure dimensionValue : dimensionValues)
						{
							List<String> valueList = (List<String>)dimensionValue.getAttributeValue("valueList");
							
							if (valueList == null || valueList.size() == 0)
							{
								allDimensionSpecified  = false;
								
								break;
							}
						}
						
						if (allDimensionSpecified)
						{
							haveTimeSeries = true;
							
							break;
						}
					}
				}				
			}
		}
		
		// Written on every notice whenever statusProperty is set, including false results.
		setProperty(statusProperty, haveTimeSeries);
	}
}
