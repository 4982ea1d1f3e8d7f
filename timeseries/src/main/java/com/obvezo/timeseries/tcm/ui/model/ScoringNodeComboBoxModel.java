package com.obvezo.timeseries.tcm.ui.model;

import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.ListModel;

/**
 * Combo box model backed by a map of scoring node values to labels,
 * allowing access by either label or value.
 */
public class ScoringNodeComboBoxModel extends AbstractListModel implements ListModel, ComboBoxModel
{
	/**
	 * Keys are scoring node values and map values are their labels. The list shows the keys and
	 * getElementLabel resolves the labels.
	 */
	private Map<String, String> scoringNodeMap = new HashMap<String, String>();
	private String scoringNode = null;
	private String scoringNodeLabel = null;
	private String nullValue = "NONE";

	/**
	 * Creates a new empty model.
	 */
	public ScoringNodeComboBoxModel()
	{
		super();
	}

	/**
	 * Sets the potential scoring nodes.
	 * @param nodeMap
	 */
	public void setScoringNodeMap(Map<String, String> nodeMap)
	{
		// A null map is ignored and the previous map is kept. The given map is held by reference,
		// so later changes to it show through. No event is fired here; refreshListData notifies
		// listeners.
		if(nodeMap != null)
			this.scoringNodeMap = nodeMap;
	}

	/**
	 * Gets the potential scoring nodes.
	 * @return potential scoring nodes
	 */
	public Map<String, String> getScoringNodeMap()
	{
		return this.scoringNodeMap;
	}

	/**
	 * 
	 * @see javax.swing.ListModel#getSize()
	 */
	public int getSize()
	{
		return this.scoringNodeMap.size();
	}

	/**
	 * 
	 * @see javax.swing.ListModel#getElementAt(int)
	 */
	public Object getElementAt(int index)
	{
		// The index follows the HashMap key iteration order, not insertion order. The array is
		// rebuilt on every call, so each lookup costs O(n). An index past the end gives null.
		String[] keySet = this.scoringNodeMap.keySet().toArray(new String[0]);
		if(keySet.length > index)
			return keySet[index];
		return null;
	}

	/**
	 * Sets the scoring node.
	 * 
	 * @see javax.swing.ComboBoxModel#setSelectedItem(Object)
	 * 
	 * @param object
	 *            - the selected scoring node value
	 */
	public void setSelectedItem(Object object)
	{
		setSelectedItem(object, null);
	}

	/**
	 * Sets the scoring node.
	 * 
	 * @param object
	 *            - the selected scoring node value
	 */
	public void setSelectedItem(Object object, String label)
	{
		// The null value and "" both mean no selection, but only when hasNullValue() is true. In
		// this class it returns false, so nothing is converted.
		if(isNullValue(object))
			object = null;

		// fire an event if the node really changes
		if((scoringNode != null && !scoringNode.equals(object)) || (scoringNode == null && object != null))
		{
			this.scoringNode = (String) object;
			// The old label is dropped so it cannot stay with a different node. The lines below
			// refill it.
			this.scoringNodeLabel = null;
			fireContentsChanged(this, -1, -1);
		}

		// This runs even when the node is unchanged, so a caller can give a label to a node that
		// is not in the map. A label from the map always wins over the caller's label.
		if(scoringNodeMap.get(scoringNode) != null)
			scoringNodeLabel = scoringNodeMap.get(scoringNode);
		else if(label != null)
			scoringNodeLabel = label;
	}

	/**
	 * Returns whether the specified object is equal to the scoring node.
	 * 
	 * @param object
	 *            - an input object
	 * @return true iff the specified object is equal to the scoring node.
	 */
	public boolean isScoringNode(Object object)
	{
		if(object == null || scoringNode == null || !object.equals(scoringNode))
			return false;
		return true;
	}

	/**
	 * Returns whether the specified object is the null value.
	 * 
	 * @param object
	 *            - an input object
	 * @return true iff the specified object is equal to the null value
	 */
	public boolean isNullValue(Object object)
	{
		if(hasNullValue())
		{
			return object != null && (object.equals(nullValue) || object.equals(""));
		}
		return false;
	}

	/**
	 * Gets the scoring node.
	 * 
	 * @return the selected scoring node value
	 */
	public Object getSelectedItem()
	{
		return isNullValue(this.scoringNode) ? null : this.scoringNode;
	}


	/**
	 * Determines whether the specified value exists in the keys of
	 * scoringNodeMap.
	 * 
	 * @param value
	 *            - a specified value
	 * @return true iff the specified value exists
	 */
	public boolean isValidValue(Object value)
	{
		return scoringNodeMap.containsKey(value);
	}

	/**
	 * Refreshes the model using the last map of scoring nodes that was set
	 * with <code>setScoringNodeMap(Map)</code>. If the scoring node has
	 * not been set, it is set to the first node in the map, if any.
	 * 
	 * @return always true
	 */
	protected boolean refreshModel()
	{
		// getSelectedItem already hides the null value, so null here means nothing is selected.
		Object selectedItem = this.getSelectedItem();		

		if(this.hasNullValue())
		{
			// If the model has a null value, always reset the scoring node to
			// avoid having to track when to add/remove the null value.
			selectedItem = this.nullValue;
		}
		else if(selectedItem == null && this.scoringNodeMap.size() > 0)
		{
			// If the model does not have a null value, but there are associated
			// values, then use the first as the scoring node.
			selectedItem = this.scoringNodeMap.keySet().iterator().next();
		}

		// This fires an event only if the node changes. refreshListData fires a second event in
		// every case.
		setSelectedItem(selectedItem);
		return true;
	}

	/**
	 * This is the standard way to reload the contents of the model. The first
	 * step is to refresh the model by updating the scoring node, then
	 * notify all listeners that the list has changed.
	 *  
	 */
	public void refreshListData()
	{
		if(refreshModel())
		{
			this.fireContentsChanged(this, -1, -1);
		}
	}

	/**
	 * Returns whether the model has a null value. If so, the null value is
	 * always visible in the list.
	 * 
	 * @return true iff the model has a null value
	 */
	public boolean hasNullValue(){return false;}

	/**
	 * Gets the null value. Only returns a valid value if the model has a null
	 * value.
	 * 
	 * @see hasNullValue()
	 * 
	 * @return the null value
	 */
	public Object getNullValue(){return null;}

	/**
	 * Sets the null value.
	 * 
	 * @see hasNullValue()
	 * 
	 * @param value
	 *            - the null value
	 */
	public void setNullValue(Object value){}

	/**
	 * Returns the label for the value.  
	 * @param value a given value.
	 * @return the label for the value.
	 */
	public String getElementLabel(Object value){
			String label =scoringNodeMap.get(value);
			// When the map has no label, fall back to the label stored with the current selection.
			// This covers a selected node that is absent from the map.
			if(label == null && isScoringNode(value))
			{
				label = scoringNodeLabel;
			}
			return label;
	}
}
