/*
 * Combo box over a ScoringNodeComboBoxModel that marks invalid entries in red and shows the
 * model's null-entry text when nothing is selected. The renderer asks the model whether each value
 * is valid and which label to show, and it recolours both the cell and the box. Selection calls
 * pass through checkValidSelection. The disableSelection flag suppresses them while a new model is
 * installed, after which the model's own selection is applied again. Every list data change
 * re-applies the current selection.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.timeseries.tcm.ui.model.ScoringNodeComboBoxModel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;

public class ScoringNodeComboBox extends JComboBox {
    
    /**
     * Applied only when the box is not editable; an editable box keeps the look-and-feel
     * foreground.
     */
    static private Color INVALID_COLOUR = Color.red;
    
    /**
     * Set only inside setModel, so that selection calls made during the model swap are ignored.
     */
    private boolean disableSelection = false;
    
    static public class PropertyComboListCellRenderer extends DefaultListCellRenderer {
        ScoringNodeComboBox comboBox;
        public PropertyComboListCellRenderer(ScoringNodeComboBox propertyComboBox) {
            comboBox = propertyComboBox;
        }
        @Override
        public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (comboBox != null) {
                ScoringNodeComboBoxModel model = (ScoringNodeComboBoxModel) comboBox.getModel();
                // Both the box and the cell are recoloured, so the box's foreground follows the
                // last value rendered.
                if (!model.isValidValue(value) && !comboBox.isEditable()) {                    
                    comboBox.setForeground(INVALID_COLOUR);
                    setForeground(INVALID_COLOUR);
                } else {
                    comboBox.setForeground(UIManager.getColor("ComboBox.foreground"));
                    setForeground(UIManager.getColor("ComboBox.foreground"));
                }
                // The label text comes from the model rather than from value.toString(), and the
                // accessible name copies that text.
                setText(model.getElementLabel(value));
               
            }
            getAccessibleContext().setAccessibleName(super.getText());      
              return this;
         }
    }
    
    public ScoringNodeComboBox(ScoringNodeComboBoxModel aModel){
        super(aModel); 
            setRenderer(new PropertyComboListCellRenderer(this));
    }
    
    protected JTextField getTextComponent() {
        return (JTextField)this.getEditor().getEditorComponent();
    }
    
    protected void checkValidSelection(Object selectedObject) {
        ScoringNodeComboBoxModel model = (ScoringNodeComboBoxModel)this.getModel();
        
        // Only the editor text shows the model's null value; the selection itself stays null.
        if(selectedObject == null && model.hasNullValue()){
            this.getTextComponent().setText(model.getNullValue().toString());
        }
    }
    
    @Override
    public synchronized void setModel(ComboBoxModel model) {
        try {
            disableSelection = true;
            // The cast makes any other model type fail with a ClassCastException, and finally
            // still clears the flag.
            super.setModel((ScoringNodeComboBoxModel)model);
        } finally {
            disableSelection = false;
        }
        // Re-selecting after the flag is cleared runs checkValidSelection for the model's current
        // item.
        if ( model != null ) {
            if ( model.getSelectedItem() != null ) {
                this.setSelectedItem(model.getSelectedItem());
            }
        } else {
            this.setSelectedItem(null);
        }
    }

    @Override
    public void setSelectedItem(Object anObject) {
        if ( !disableSelection ) {
            super.setSelectedItem(anObject);
            checkValidSelection(anObject);
        }
    }

    @Override
    public void setSelectedIndex(int index) {
        if ( !disableSelection ) {
            super.setSelectedIndex(index);
            checkValidSelection(this.getItemAt(index));
        }
    }
    
    @Override
    public void contentsChanged(ListDataEvent e) {
        // Setting the current item again runs the validity check after each change; intervalAdded
        // and intervalRemoved route here too.
        this.setSelectedItem(this.getSelectedItem());
    }

    @Override
    public void intervalAdded(ListDataEvent e) {
        contentsChanged(e);
    }

    @Override
    public void intervalRemoved(ListDataEvent e) {
        contentsChanged(e);
    }
}
