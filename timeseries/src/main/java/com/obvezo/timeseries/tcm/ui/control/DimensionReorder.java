/*
 * Provides up and down buttons that move the selected entries of a linked field chooser one place
 * within its name list. setTargetFieldControl must supply the chooser before a button is pressed
 * or valueChanged runs. A move rebuilds the name list, writes it back to the chooser and reselects
 * the moved entries at their new indices. valueChanged keeps a button disabled whenever it would
 * push a selected entry past either end of the list.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.TargetFieldChooserControl;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

@Copyright("\r\n\r\nLicensed Materials - Property of IBM\r\n\r\nIBM SPSS Products: <Analytic Components>\r\n\r\n\u00a9 Copyright IBM Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with IBM Corp.\r\n\r\n")
@SuppressWarnings("javadoc")
public class DimensionReorder extends JPanel implements PropertyControl,
		ActionListener, ListSelectionListener {
	
	
	
	JButton buttonUp;
	JButton buttonDown;
	SwingResourceProvider provider;
	private TargetFieldChooserControl targetField;

	public void initControl(String propertyName, Properties properties, PropertyControlContext propertyControlContext){
		this.setLayout(new GridBagLayout());
		
		this.provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
		this.buttonUp = UIUtilities.createIconButton(this.provider, "Field_up");
		this.buttonDown = UIUtilities.createIconButton(provider, "Field_down");
		
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		// The up button sits 48 pixels below the top edge, and the down button is placed 5 pixels
		// under it.
		c.insets = new Insets(48, 0, 0, 0);
		c.anchor = GridBagConstraints.NORTHWEST;
		
		add(buttonUp, c);
		
		c.gridy = 1;
		c.insets = new Insets(5, 0, 0, 0);
		add(buttonDown, c);
		buttonUp.addActionListener(this);
		buttonDown.addActionListener(this);
		// Both buttons stay disabled until a selection has been evaluated.
		buttonUp.setEnabled(false);
		buttonDown.setEnabled(false);
	}

	@Override
	public JComponent getUIComponent() {
		return this;
	}

	@Override
	public Object getControlValue() {
		return null;
	}

	@Override
	public void setControlValue(Object value) {

	}

	@Override
	public void setControlEnabled(boolean value) {
		buttonDown.setEnabled(value);
		buttonUp.setEnabled(value);
		// When the control is re-enabled, the button state is recomputed from the current
		// selection so that an entry at either end does not get a live button. The null check
		// covers the case where no chooser has been linked yet.
		if (value && targetField != null)
			valueChanged(null);
	}

	@Override
	public boolean isControlEnabled() {
		return false;
	}

	@Override
	public void dataModelUpdated(DataModel dataModel) {

	}

	@Override
	public void disposeControl() {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// JList returns selected indices in ascending order. Up walks them from low to high: with
		// [a,b,c,d] and {1,2} selected, b goes to 0, then c goes to 1, giving [b,c,a,d] with {0,1}
		// selected. Down walks from high to low, giving [a,d,b,c] with {2,3} selected. If no entry
		// is selected, nothing moves.
		int[] indexs = targetField.getFieldList().getSelectedIndices();
		int[] selectIndexs = new int[indexs.length];
		List<String> names = targetField.getFieldNames();
		
		// The index arithmetic depends on valueChanged having disabled the button whose move would
		// reach index -1 or size.
		if(e.getSource() == buttonUp)
		{
			for(int i = 0; i < indexs.length; i++)
			{
				int selectIndex = indexs[i];
				String name=names.get(indexs[i]);
				names.remove(indexs[i]);
				names.add(indexs[i]-1,name);
				selectIndex--;
				selectIndexs[i] = selectIndex;
			}
		}else if(e.getSource() == buttonDown)
		{
			for(int i = indexs.length -1; i >= 0; i--)
			{
				int selectIndex = indexs[i];
				String name=names.get(indexs[i]);
				names.remove(indexs[i]);
				names.add(indexs[i]+1,name);
				selectIndex++;
				selectIndexs[i] = selectIndex;
			}
		}
		// The reordered list is written back first, because setting the value may reset the
		// selection; the selection is restored afterwards.
		this.targetField.setControlValue(names);
		this.targetField.getFieldList().setSelectedIndices(selectIndexs);
	}

	public void setTargetFieldControl(TargetFieldChooserControl targetField) {
		this.targetField = targetField;
	}

	/**
	 * The event is never read, so setControlEnabled can call this with null. Both buttons start
	 * enabled. A selection at index 0 disables up, and a selection at the last index disables down
	 * and moves focus to up. An empty list disables both buttons.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		buttonDown.setEnabled(true);
		buttonUp.setEnabled(true);
		for(int i : this.targetField.getFieldList().getSelectedIndices()){
			if(i == 0)
				buttonUp.setEnabled(false);
			if(i == this.targetField.getFieldNames().size() - 1){
				buttonDown.setEnabled(false);
				buttonUp.requestFocusInWindow();
			}
		}
		if(this.targetField.getFieldNames().isEmpty()){
			buttonDown.setEnabled(false);
			buttonUp.setEnabled(false);
		}
	}

}
