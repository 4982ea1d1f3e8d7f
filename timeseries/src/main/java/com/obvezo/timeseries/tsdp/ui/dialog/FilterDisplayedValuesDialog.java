/*
 * Modal dialog that lets the user pick or type a filter string and choose case matching. On OK it
 * splits the caller's value list into the caller's included and excluded vectors through
 * TSDPUtilities.getFilterResult. The caller passes in the lists and the recent-filter history,
 * which the dialog changes in place. After the modal call returns, the caller reads isOKClicked,
 * getFilter, isMatchCase and getLast10Filters. Help sends a request through the UI session's
 * callback.
 */
package com.obvezo.timeseries.tsdp.ui.dialog;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

@Copyright("\r\n" +
		"\r\n" +
		"Licensed Materials - Property of Example Corp\r\n" +
		"\r\n" +
		"Example Corp SPSS Products: <Analytic Components>\r\n" +
		"\r\n" +
		"© Copyright Example Corp. 1994, 2014\r\n" +
		"\r\n" +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
		"Schedule Contract with Example Corp.\r\n" +
		"\r\n")
@SuppressWarnings("serial") 
public class FilterDisplayedValuesDialog extends JDialog {
	private AbstractButton okBtn;
	private AbstractButton cancelBtn;
	private AbstractButton helpBtn;
	/**
	 * Recent filters, newest first. The constructor replaces this initial vector with the
	 * caller's, and doOK keeps it to at most ten entries.
	 */
	private Vector<String> last10Filters = new Vector<String>();
	private JLabel filterLabel;
	private JComboBox filterComboBox;
	private JCheckBox matchCaseCheckBox;
	private SwingResourceProvider provider = null;
	private DefaultControlPanel mainPanel = new DefaultControlPanel("");
	private Vector<String> includedList;
	private Vector<String> excludedList;
	private Vector<String> allList;
	private String filter;
	private boolean isFilterMatchCase = false;
	private boolean isOKClicked = false;

	private static final String FILTERDISPLAYEDDIALOG_TILTE = "filterDisplayedValuesDialog.title";
	private static final String FILTERDISPLAYEDDIALOG_FILTERLABEL = "filterDisplayedValuesDialog.filterLabel";
	private static final String FILTERDISPLAYEDDIALOG_MATCHCASE = "filterDisplayedValuesDialog.matchcase";
	private static final String FILTERDISPLAYEDDIALOG_OK = "filterDisplayedValuesDialog.ok_btn";
	private static final String FILTERDISPLAYEDDIALOG_CANCEL = "filterDisplayedValuesDialog.cancel_btn";
	private static final String FILTERDISPLAYEDDIALOG_HELP = "filterDisplayedValuesDialog.help_btn";
	private static final String ICON = "Dialog_Icon";

	/**
	 * Build order matters: initControls must create the controls before addComponents lays them
	 * out, and pack must run before setLocationCenter because centering uses the packed size.
	 */
	public FilterDisplayedValuesDialog(SwingResourceProvider resourceProvider, Vector<String> inputValueList, 
			Vector<String> includedList, Vector<String> excludedList, Vector<String> last10Filters, boolean isFilterMatchCase) {
		this.provider = resourceProvider;
		allList = inputValueList;
		this.includedList = includedList;
		this.excludedList = excludedList;
		this.last10Filters = last10Filters;
		this.isFilterMatchCase = isFilterMatchCase;
		setTitle(this.provider.getString(FILTERDISPLAYEDDIALOG_TILTE));
		setIconImage(null);
		setModal(true);
		initControls();
		addComponents();
		getContentPane().add(mainPanel);
		setResizable(false);
		pack();
		setLocationCenter();
	}

	/**
	 * Centers the dialog on the default screen; for example, a 1920x1080 screen and a 400x200
	 * dialog give location (760, 440).
	 */
	private void setLocationCenter() {
		Integer w = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getWidth();
		Integer h = (int) Toolkit.getDefaultToolkit().getScreenSize()
				.getHeight();
		this.setLocation((w - this.getSize().width) / 2,
				(h - this.getSize().height) / 2);
	}

	protected void initControls() {
		filterLabel = UIUtilities.createLabel(provider, FILTERDISPLAYEDDIALOG_FILTERLABEL);
		// The combo box is seeded from the recent-filter history, so earlier filters can be picked
		// again.
		filterComboBox = UIUtilities.createComBox(provider,
				FILTERDISPLAYEDDIALOG_FILTERLABEL, this.last10Filters);
		filterLabel.setLabelFor(filterComboBox);
		matchCaseCheckBox = UIUtilities.createCheckBox(provider,
				FILTERDISPLAYEDDIALOG_MATCHCASE);
		matchCaseCheckBox.setSelected(this.isFilterMatchCase);
		okBtn = UIUtilities.createButton(provider, FILTERDISPLAYEDDIALOG_OK);
		cancelBtn = UIUtilities.createButton(provider,
				FILTERDISPLAYEDDIALOG_CANCEL);
		helpBtn = UIUtilities
				.createButton(provider, FILTERDISPLAYEDDIALOG_HELP);
		okBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doOK();
			}
		});
		cancelBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doCancel();
			}
		});
		helpBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doHelp();
			}
		});
	}

	protected void addComponents() {
		int row = 0;
		JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		optionsPanel.add(okBtn);
    optionsPanel.add(cancelBtn);
    optionsPanel.add(helpBtn);
		
		// add components
    mainPanel.addComponent(filterLabel, row++, 0, 1, 1, 1, 0, 17, GridBagConstraints.WEST, new Insets(5, 10, 0, 10));
		mainPanel.addComponent(filterComboBox, row++, 0, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 10, 0, 10));
    mainPanel.addComponent(matchCaseCheckBox, row++, 0, 1, 1, 1, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 10, 0, 0));
    
    mainPanel.addComponent(optionsPanel, row++, 0, 1, 1, 1, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 0, 0, 0));
    // An empty panel with vertical weight 1 takes up spare height so the rows above stay at the
    // top.
    mainPanel.addComponent(new JPanel(), row++, 0, 1, 1, 1, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
	}

	/**
	 * Also stores the trimmed selection in the filter field. Returns an empty string when nothing
	 * is selected or the text is blank.
	 */
	public String getFilter() {
		String selectedFilter;
    if(filterComboBox.getSelectedItem() != null) {
      selectedFilter = filterComboBox.getSelectedItem().toString().trim();
      filter = selectedFilter;
      if (selectedFilter.trim().length() > 0) {
        return selectedFilter.trim();
      }       
    }
		return "";
	}
	
	public Vector<String> getLast10Filters(){
		return last10Filters;
	}

	public boolean isMatchCase() {
		return matchCaseCheckBox.isSelected();
	}

	/**
	 * Acts only when the combo box has a selection. A blank filter clears both result lists
	 * instead of filtering.
	 */
	protected void doOK() {
		isOKClicked = true;
    if(filterComboBox.getSelectedItem() != null) {
  		String selectedFilter = filterComboBox.getSelectedItem().toString().trim();
  		filter = selectedFilter;
  		if (selectedFilter.trim().length() > 0) {
  			TSDPUtilities.getFilterResult(allList, filter, matchCaseCheckBox.isSelected(), this.includedList, this.excludedList);
  		} else {
  			includedList.clear();
  			excludedList.clear();
  		}
      // Keeps the history at ten entries: a new filter goes to the front, and when ten are stored
      // the entry at index 9 is dropped first. A filter already in the list leaves the order
      // unchanged. A blank filter is recorded as an empty string.
      if(last10Filters.size() < 10){
  			if(!last10Filters.contains(filter))
  				last10Filters.add(0,filter);
  		}else if(!last10Filters.contains(filter)){
  			last10Filters.remove(9);
  			last10Filters.add(0,filter);
  		}
      this.setVisible(false);
    }
		this.setVisible(false);
	}

	/**
	 * Leaves the lists and history untouched and marks the dialog as not confirmed, so the caller
	 * can ignore the results.
	 */
	protected void doCancel() {
		this.setVisible(false);
		isOKClicked = false;
	}
	
	public boolean isOKClicked(){
		return isOKClicked;
	}
	
	protected void doHelp() {
		UISession session = this.provider.getUISession();
		Application app = session.getApplication();
		// Default help id. When the application's internal name is "statistics", the shorter id
		// without the bracketed prefix is used instead.
		String helpLink = "[com.ibm.spss.modeler.help/components/tcm]idh_tcm_select_dimension_values";
		if(app != null){
			String appName = app.getInternalName();
			if(appName != null && appName.equals("statistics")){
				helpLink = "idh_tcm_select_dimension_values";
			}
		}
		session.handleCallback(new TSDPUtilities.HelpRequest(helpLink), null);
	}

}
