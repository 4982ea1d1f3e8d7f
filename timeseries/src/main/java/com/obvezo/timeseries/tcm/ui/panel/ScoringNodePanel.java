/*
 * Swing property control that edits one structured value: a list of id/label scoring nodes plus
 * the selected id and its label. setControlValue unpacks that structure into an id-to-label map
 * for the combo-box model, applies the selection, and then shows either a read-only label or the
 * combo box. getControlValue rebuilds the same structure from the model. initControl must run
 * before the other methods, because it creates the labels, model, combo box and resource provider
 * that they use.
 */
package com.obvezo.timeseries.tcm.ui.panel;

import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureListProperty;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.tcm.ui.control.ScoringNodeComboBox;
import com.obvezo.timeseries.tcm.ui.model.ScoringNodeComboBoxModel;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.common.field.SelectionProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ScoringNodePanel extends JPanel implements PropertyControl,ActionListener,SelectionProvider,ListSelectionListener
{
	/**
	 * Shared by all instances; the attribute order set in the static block is the order of the
	 * positional params arrays used in getControlValue.
	 */
	private static DefaultStructureDefinition ScoringNodes = new DefaultStructureDefinition("ScoringNodes");
	private static DefaultStructureDefinition ScoringNode = new DefaultStructureDefinition("ScoringNode");
	
	static
	{
		// id is attribute 0 and label is attribute 1, matching how getControlValue passes each map
		// key and then its value.
		ScoringNode.addAttribute(new StringProperty("id"));
		ScoringNode.addAttribute(new StringProperty("label"));
		
		// nodes, selected and selectedLabel are defined in this order, so they map to params[0],
		// params[1] and params[2] of the outer structure.
		ScoringNodes.addAttribute(new StructureListProperty("nodes",ScoringNode));//name="nodes" val={node,node,node}
		ScoringNodes.addAttribute(new StringProperty("selected"));
		ScoringNodes.addAttribute(new StringProperty("selectedLabel"));
	}
	
	JLabel labelSingle = null;
	JLabel labelMultiple = null;
	
	private JLabel singleNode = null;
	private boolean enabled = true;
	
	private SwingResourceProvider provider = null;
	
	private ScoringNodeComboBox nodeList = null;
	private ScoringNodeComboBoxModel nodeListModel = null;
	
	public void valueChanged(ListSelectionEvent listselectionevent) {
		
	}
	
	public boolean isValueSelected(Object obj) {
		
		return false;
	}
	
	public void actionPerformed(ActionEvent e) {
		e.getSource();
		
		SwingUtilities.getWindowAncestor(this);
		
	}


	/*******************************************************
	 * PropertyControl Interface
	 ********************************************************/
	public void initControl(String propertyName,
			                Properties properties, 
			                PropertyControlContext propertyControlContext) 
	{		
	    this.setLayout(new GridBagLayout());
	    
	    provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
	       
        labelSingle = UIUtilities.createLabel(provider,"ScoringNode");
        labelMultiple = UIUtilities.createLabel(provider,"ScoringNode");
        singleNode = UIUtilities.createLabel(provider,"");
        	     
  		nodeListModel = new ScoringNodeComboBoxModel();
  		nodeList = new ScoringNodeComboBox(nodeListModel);
  		nodeList.setSize(100, 10);
  		
  		// Two-row grid: column 0 holds the captions with weightx 0, and column 1 holds the value
  		// components; weighty 1 splits spare height between the rows.
  		GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0;
        c.weighty = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.NONE;
        c.insets = new Insets(0,0,0,0);
        	
  	    add(labelSingle,c);
  	    
  	    c.gridx = 0;
        c.gridy = 1;
       
  	    add(labelMultiple,c);
  	    // weightx is raised only after both captions are added, so only column 1 (the single-node
  	    // label and the combo box) takes extra width.
  	    c.weightx = 1;
        c.gridx = 1;
        c.gridy = 0;
        add(singleNode, c);

        c.gridx = 1;
        c.gridy = 1;
        add(nodeList, c);
        
		
	}
	
		

	public JComponent getUIComponent() {
		
		return this;
	}
		
	/**
	 * Node order in the result follows the model map's iteration order, not the order passed to
	 * setControlValue.
	 */
	public Object getControlValue() {
		List<DefaultStructure> nodes = new ArrayList<DefaultStructure>();
		Object[] params = null;
		
		Map<String,String> scoringNodeMap = nodeListModel.getScoringNodeMap();
		// A null selection becomes "", which setControlValue treats as "clear selection", so the
		// value round-trips; the cast assumes the model's items are String ids.
		String scoringNode = (nodeListModel.getSelectedItem()==null)?"":(String)nodeListModel.getSelectedItem();
		String scoringNodeLabel = nodeListModel.getElementLabel(scoringNode);

		for(Map.Entry<String,String> entry : scoringNodeMap.entrySet())
		{
			params = new Object[2];
			params[0] = entry.getKey();
			params[1] = entry.getValue();
			DefaultStructure node = new DefaultStructure(ScoringNode, params);
			nodes.add(node);
		}
		
		params = new Object[3];
		params[0] = nodes;
		params[1] = scoringNode;
		params[2] = scoringNodeLabel;
		
		return new DefaultStructure(ScoringNodes,params);
		
	}
	

	/**
	 * Expects a DefaultStructure of the ScoringNodes shape with a non-null nodes list, because the
	 * loop iterates it directly.
	 */
	public void setControlValue(Object controlValue) 
	{	
		DefaultStructure ds = (DefaultStructure)controlValue;
		
		String scoringNode = (String)ds.getAttributeValue("selected");  
		String scoringNodeLabel = (String)ds.getAttributeValue("selectedLabel");  
		
		List<DefaultStructure> nodes = (List<DefaultStructure>)ds.getAttributeValue("nodes");
		// A duplicate id keeps the label of its last occurrence.
		Map<String,String> scoringNodeMap = new HashMap<String,String>();
		for(DefaultStructure node : nodes)
		{
			String id = (String)node.getAttributeValue("id");
			String label = (String)node.getAttributeValue("label");
			scoringNodeMap.put(id, label);
		}
	
		nodeListModel.setScoringNodeMap(scoringNodeMap);
		// A null selected id leaves the model's current selection untouched, while "" clears it.
		if(scoringNode!=null)
		{
			if(scoringNode.isEmpty())
			{
				nodeListModel.setSelectedItem(null);
			}
			else
			{
				nodeListModel.setSelectedItem(scoringNode, scoringNodeLabel);
			}
		}
		
		nodeListModel.refreshListData();
			
		// Examples: no nodes shows the "ScoringNode.NONE" text; one node {a:"A"} with "a" selected
		// shows "A" in the label; that same node with "b" or null selected, or two or more nodes,
		// shows the combo box.
		if ((scoringNodeMap.size() < 1) || ((scoringNodeMap.size() == 1) && (scoringNodeMap.get(scoringNode) != null))) 
  		{
  		    singleNode.setVisible(true);
  		    labelSingle.setVisible(true);
  		    labelMultiple.setVisible(false);
  		    nodeList.setVisible(false);
  			
  			String text = null;
  			
  			if(scoringNodeMap.size() == 1)
  			{
  				text = scoringNodeMap.values().iterator().next();
  			}
  			else
  			{
  				text = provider.getLabel("ScoringNode.NONE");
  			}
  			singleNode.setText(text);
  		}
  		else
  		{
  			singleNode.setVisible(false);
  			labelSingle.setVisible(false);
  			labelMultiple.setVisible(true);
  			nodeList.setVisible(true);  			
  		}
		
	}

	/**
	 * The flag is kept separately, so isControlEnabled reports the last request; the components
	 * exist only after initControl.
	 */
	public void setControlEnabled(boolean enable) 
	{
		enabled = enable;
		singleNode.setEnabled(enabled);
		labelSingle.setEnabled(enabled);
		labelMultiple.setEnabled(enabled);
		nodeList.setEnabled(enabled);
	}

	public boolean isControlEnabled() 
	{
		return enabled;
	}

	public void dataModelUpdated(DataModel dataModel) 
	{
		
	}
	
	public void disposeControl() {
		
	}


}
