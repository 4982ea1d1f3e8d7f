/*
 * Builds a non-modal Find dialog that searches a caller-supplied list of strings and reports each
 * search back through a FindDimensionValueChanged listener. The constructor stores the caller's
 * vectors, builds the controls and lays them out, then centers and packs the window. Find Next
 * runs the search through TSDPUtilities, puts the hits in a fresh selectedValueList, moves the
 * filter to the front of the recent-filter list, hides the dialog and then notifies the listener.
 * Two inner panels hold the match-type and direction radio buttons. The options button shows or
 * hides them, and the isFirstClicked flag decides which.
 */
package com.obvezo.timeseries.tsdp.ui.dialog;

import com.obvezo.framework.common.application.Application;
import com.obvezo.framework.ui.common.UISession;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.timeseries.tsdp.ui.model.FindDimensionValueChanged;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.timeseries.util.TSDPUtilities;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp\r\n\r\nExample Products: <Analytic Components>\r\n\r\n© Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class FindDimensionValueDialog extends JDialog {

	/**
	 * The vectors are stored by reference, so changes made to last10Filters here are seen by the
	 * caller's own vector. selectedList, however, is replaced on every non-empty search, so
	 * callers must read results through getSelectedValueList rather than keep the vector they
	 * passed in.
	 */
	public FindDimensionValueDialog(Dialog parent,
			SwingResourceProvider resourceProvider,
			Vector<String> inputValueList, Vector<String> last10Filters,
			Vector<String> selectedList, boolean isFilterMatchCase,int searchStartPosition,FindDimensionValueChanged lisenter) {
		// The dialog is created non-modal, so it returns control at once; results come back
		// through the listener rather than after a blocking setVisible.
		super(parent, false);
		this.lisenter=lisenter;
		provider = resourceProvider;
		allValueList = inputValueList;
		this.last10Filters = last10Filters;
		this.selectedValueList = selectedList;
		this.isFilterMatchCase = isFilterMatchCase;
		this.searchStartPosition=searchStartPosition;
		this.setTitle(provider.getString(FINDDIALOG_TITLE));
		this.setIconImage(UIUtilities.createImage(provider, ICON));
		// Controls must exist before addComponents places them. Centering runs after initControls
		// because it uses the size that initControls sets; pack then runs last.
		initControls();
		addComponents();
		getContentPane().add(mainPanel);
		setLocationCenter();
		this.pack();
	}

	/**
	 * Centers the current window size on the primary screen; for example, a 1920x1080 screen and a
	 * 320x200 dialog give a location of (800, 440).
	 */
	private void setLocationCenter() {
		int w = (int) Toolkit.getDefaultToolkit().getScreenSize().getWidth();
		int h = (int) Toolkit.getDefaultToolkit().getScreenSize().getHeight();
		setLocation((w - this.getSize().width) / 2,
				(h - this.getSize().height) / 2);
	}

	/**
	 * Creates the widgets, wires their listeners and sets the starting size from isFirstClicked.
	 * At construction that flag is still false, so the option panels start hidden and the window
	 * is 320x200.
	 */
	private void initControls() {
		isFindClicked = false;
		this.findLabel = UIUtilities.createLabel(provider, FINDDIALOG_FIND_LABEL);
		// The combo box is filled from the recent-filter list, so earlier search strings can be
		// picked again.
		this.findComboBox = UIUtilities.createComBox(provider, FINDDIALOG_FIND_LABEL,
				last10Filters);
		findLabel.setLabelFor(this.findComboBox);
		
		this.matchCaseCheckBox = UIUtilities.createCheckBox(provider, FINDDIALOG_MATCHCASE);
		matchCaseCheckBox.setSelected(isFilterMatchCase);
		
		this.hideOptionButton = UIUtilities.createButton(provider,
				FINDDIALOG_SHOWOPTION);
		this.findNextBtn = UIUtilities.createButton(provider, FINDDIALOG_FINDNEXT);
		this.closeBtn = UIUtilities.createButton(provider, FINDDIALOG_CLOSE);
		this.helpBtn = UIUtilities.createButton(provider, FINDDIALOG_HELP);
		
		hideOptionButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refreshHideButtonTooltip(provider);
			}
		});
		// doFindNext runs first so that the listener, which receives this dialog, can read the new
		// selectedValueList and the updated last10Filters. The listener is called even when the
		// filter was empty and nothing was searched.
		findNextBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doFindNext();
				lisenter.valueChanged(getFindDialog());
			}
		});
		closeBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doClose();
			}
		});
		helpBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doHelp();
			}
		});
		
		// The panels are built with an empty id. They must exist before the visibility branch
		// below, which shows or hides them.
		matchGroupPanel = new MatchGroupPanel("", provider);
		directionGroupPanel = new DirectionGroupPanel("", provider);
		hideOptionButton.setText(isFirstClicked ? provider
				.getLabel(FINDDIALOG_HIDEOPTION) : provider
				.getLabel(FINDDIALOG_SHOWOPTION));

		if (isFirstClicked) {
			directionGroupPanel.setVisible(true);
			matchGroupPanel.setVisible(true);
			this.setSize(480, 370);
			this.setMinimumSize(new java.awt.Dimension(480, 370));
		} else {
			directionGroupPanel.setVisible(false);
			matchGroupPanel.setVisible(false);
			this.setMinimumSize(new java.awt.Dimension(320, 200));
			this.setSize(320, 200);
		}
	}
	private FindDimensionValueDialog getFindDialog(){
		return this;
	}
	/**
	 * Flips isFirstClicked and then applies the new value. After the flip, false shows both option
	 * panels at 480x370 with that minimum size, and true hides them at 320x200. The minimum size
	 * is lowered before shrinking and raised after growing.
	 */
	private void refreshHideButtonTooltip(SwingResourceProvider provider) {
		isFirstClicked = !isFirstClicked;
		hideOptionButton.setText(isFirstClicked ? provider
				.getLabel(FINDDIALOG_SHOWOPTION) : provider
				.getLabel(FINDDIALOG_HIDEOPTION));
		if (!isFirstClicked) {
			directionGroupPanel.setVisible(true);
			matchGroupPanel.setVisible(true);
			this.setSize(480, 370);
			this.setMinimumSize(new java.awt.Dimension(480, 370));
		} else {
			directionGroupPanel.setVisible(false);
			matchGroupPanel.setVisible(false);
			this.setMinimumSize(new java.awt.Dimension(320, 200));
			this.setSize(320, 200);
		}
	}

	/**
	 * Lays out a single grid column pair. Row 0 holds the label and combo, row 1 the match-case
	 * box, row 2 the options button, row 3 the match and direction panels side by side, and row 4
	 * the buttons. A filler in row 5 with vertical weight 1 takes up any extra height.
	 */
	private void addComponents() {
		int row = 0;
		JPanel optionsPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		optionsPanel.add(findNextBtn);
		optionsPanel.add(closeBtn);
		optionsPanel.add(helpBtn);
		JPanel labelTextPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		labelTextPanel.add(findLabel);
		labelTextPanel.add(findComboBox);
		
		mainPanel.addComponent(labelTextPanel, row++, 0, 2, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(5, 15, 0, 0));
		mainPanel.addComponent(matchCaseCheckBox, row++, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(5, 25, 0, 0));
		mainPanel.addComponent(hideOptionButton, row++, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.WEST, new Insets(5, 15, 0, 0));
		// row is not incremented here, so the direction panel lands in the same row, at column 1.
		// The 0.2 and 0.8 weights split the spare width between the two panels.
		mainPanel.addComponent(matchGroupPanel, row, 0, 1, 1, 0.2, 0, GridBagConstraints.HORIZONTAL, GridBagConstraints.WEST, new Insets(5, 15, 0, 0));
		mainPanel.addComponent(directionGroupPanel, row++, 1, 1, 1, 0.8, 0, GridBagConstraints.BOTH, GridBagConstraints.WEST, new Insets(5, 5, 0, 15));
		mainPanel.addComponent(optionsPanel, row++, 0, 2, 1, 1.0, 0,  GridBagConstraints.HORIZONTAL, GridBagConstraints.CENTER, new Insets(5, 0, 0, 0));
		// add filler
		mainPanel.addComponent(new JPanel(), row++, 0, 1, 1, 1.0, 1, GridBagConstraints.BOTH, GridBagConstraints.CENTER, new Insets(0, 0, 0, 0));
	}
	
	/**
	 * Marks the dialog as having been used for a search, even when the filter turns out to be
	 * blank. A blank filter leaves the results and history untouched.
	 */
	private void doFindNext() {
		isFindClicked = true;
		if (findComboBox.getSelectedItem() != null) {
			String filter = findComboBox.getSelectedItem().toString().trim();

			if (filter.length() > 0) {
				// find next and set selectedValueList
				selectedValueList = new Vector<String>();
                // A start position outside 0..size-1 yields an empty result without calling the
                // search, so an empty value list always gives no hits.
                if(searchStartPosition<0||searchStartPosition>=allValueList.size()){
                	selectedValueList.clear();
                }else{
                	// The case flag, match type and direction are read from the controls at click
                	// time; the helper fills selectedValueList in place.
                	TSDPUtilities.getFindNextResult(allValueList, filter, matchCaseCheckBox
                			.isSelected(), matchGroupPanel
                            .getMatchType(), directionGroupPanel.isUpDirection(),
                            selectedValueList,
                            searchStartPosition);	
                }

				// Keeps the most recent filter at index 0. With [a, b, c] and filter b, b is
				// removed and reinserted, giving [b, a, c]. A new filter is simply prepended while
				// fewer than 10 are stored.
				if (last10Filters.size()<10 || last10Filters.contains(filter)) {
					if (!last10Filters.contains(filter)) {
						last10Filters.add(0, filter);
					}else {
						last10Filters.remove(filter);
						last10Filters.add(0, filter);
					}
				} else {
					// The list holds ten or more entries and the filter is new, so the entry at
					// index 9 is dropped before the new one goes to the front.
					last10Filters.remove(9);
					last10Filters.add(0, filter);
				}
				setVisible(false);
			}
		}
		// Reached on every path, so the dialog hides after Find Next whether or not a search ran.
		setVisible(false);
	}
	
	/**
	 * Clears isFindClicked so the caller can tell that the dialog was dismissed rather than used
	 * to search.
	 */
	private void doClose() {
		isFindClicked = false;
		setVisible(false);
	}

	/**
	 * Also clears isFindClicked. A default help id is used unless the session's application
	 * reports the internal name "statistics", in which case the shorter id is sent. A null
	 * application or name keeps the default. The request goes to the session callback with no
	 * extra argument.
	 */
	private void doHelp() {
		isFindClicked = false;
        UISession session = provider.getUISession();
        Application app = session.getApplication();
        String strHelpLink = "[com.ibm.spss.modeler.help/components/tcm]idh_tcm_build_options_series_to_display";
        if(app != null)
        {
            String strAppName = app.getInternalName();
            if(strAppName != null && strAppName.equals("statistics"))
            {
            	strHelpLink = "idh_tcm_build_options_series_to_display";
            }
        }
		session.handleCallback(new TSDPUtilities.HelpRequest(strHelpLink), null);
	}

	/**
	 * True only if the most recent action was Find Next; Close and Help reset it.
	 */
	public boolean isFindClicked() {
		return isFindClicked;
	}

	public boolean isFirstClicked() {
		return isFirstClicked;
	}
	
	
	public Vector<String> getSelectedValueList() {
		return selectedValueList;
	}
	
	public Vector<String> getLast10Filters() {
		return last10Filters;
	}
	
	/**
	 * Reads the checkbox live and caches the value in the field, so the field is only current
	 * after this call.
	 */
	public boolean getIsFilterMatchCase() {
		isFilterMatchCase = matchCaseCheckBox.isSelected();
		return isFilterMatchCase;
	}

	/**
	 * Sets the flag without flipping it and uses the same show/hide mapping as the toggle. Here
	 * the width is 280 and the minimum size is left unchanged.
	 */
	public void setIsFirstClicked(boolean isFirstClicked) {
		this.isFirstClicked = isFirstClicked;
		hideOptionButton.setText(isFirstClicked ? provider.getLabel(FINDDIALOG_SHOWOPTION) : provider.getLabel(FINDDIALOG_HIDEOPTION));
		if (!isFirstClicked) {
			directionGroupPanel.setVisible(true);
			matchGroupPanel.setVisible(true);
			this.setSize(280, 370);
		} else {
			directionGroupPanel.setVisible(false);
			matchGroupPanel.setVisible(false);
			this.setSize(280, 200);
		}
	}
	
	public void setMatchType(FilterMatchType matchType) {
		matchGroupPanel.setMatchType(matchType);
	}

	public FilterMatchType getMatchType() {
		return matchGroupPanel.getMatchType();
	}
	
	public void setDirectionType(boolean isUp) {
		directionGroupPanel.setDirection(isUp);
	}

	public boolean getDirectionType() {
		// true,up;false,down
		return directionGroupPanel.isUpDirection();
	}

	/**
	 * Holds two radio buttons in one ButtonGroup, so exactly one direction is selected, Up by
	 * default. Three empty filler rows pad the panel below the buttons.
	 */
	private class DirectionGroupPanel extends DefaultControlPanel {
		public DirectionGroupPanel(String id, SwingResourceProvider provider) {
			super(id);
			this.provider = provider;
			initControls();
			addComponents();
		}

		private void initControls() {
			upBtn = (JRadioButton) UIUtilities.createRadioButton(provider, FINDDIALOG_UPBUTTON);
			downBtn = (JRadioButton) UIUtilities.createRadioButton(provider, FINDDIALOG_DOWNBUTTON);

			directionBtnGroup = new ButtonGroup();
			directionBtnGroup.add(upBtn);
			directionBtnGroup.add(downBtn);
			upBtn.setSelected(true);
		}

		private void addComponents() {
			int row = 0;
			addComponent(upBtn, row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
					new Insets(5, 5, 5, 2));
			addComponent(downBtn, row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.NONE, GridBagConstraints.NORTHWEST,
					new Insets(5, 5, 5, 2));
			//add filler
			addComponent(new JPanel(), row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
					new Insets(5, 5, 5, 2));
			addComponent(new JPanel(), row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
					new Insets(5, 5, 5, 2));
			addComponent(new JPanel(), row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.BOTH, GridBagConstraints.NORTHWEST,
					new Insets(5, 5, 5, 2));
			
			TitledBorder titledBorder = BorderFactory
					.createTitledBorder(provider
							.getLabel(FINDDIALOG_DIRECTIONGROUP));
			this.setBorder(titledBorder);
		}
		/**
		 * true means search upward; false means the Down button holds the selection.
		 */
		public boolean isUpDirection() {
			if (upBtn.isSelected()) {
				return true;
			} else {
				return false;
			}
		}
		public void setDirection(boolean isUp) {
			if (isUp) {
				upBtn.setSelected(true);
			} else {
				downBtn.setSelected(true);
			}
		}
		
		private SwingResourceProvider provider;
		private JRadioButton upBtn;
		private JRadioButton downBtn;
		private ButtonGroup directionBtnGroup;
		private static final String FINDDIALOG_UPBUTTON = "findDialog.up_btn";
		private static final String FINDDIALOG_DOWNBUTTON = "findDialog.down_btn";
		private static final String FINDDIALOG_DIRECTIONGROUP = "findDialog.directiongroup";
	}

	/**
	 * Holds four radio buttons in one ButtonGroup for the match types, with Contains selected at
	 * start.
	 */
	private class MatchGroupPanel extends DefaultControlPanel {
		public MatchGroupPanel(String id, SwingResourceProvider provider) {
			super(id);
			this.provider = provider;
			initControls();
			addComponents();
		}
		
		private void initControls() {
			containsBtn = (JRadioButton) UIUtilities.createRadioButton(provider, FINDDIALOG_CONTAINBUTTON);
			entireBtn = (JRadioButton) UIUtilities.createRadioButton(provider, FINDDIALOG_ENTIREBUTTON);
			beginBtn = (JRadioButton) UIUtilities.createRadioButton(provider, FINDDIALOG_BEGINBUTTON);
			endBtn = (JRadioButton) UIUtilities.createRadioButton(provider, FINDDIALOG_ENDBUTTON);

			matchBtnGroup = new ButtonGroup();
			matchBtnGroup.add(containsBtn);
			matchBtnGroup.add(entireBtn);
			matchBtnGroup.add(beginBtn);
			matchBtnGroup.add(endBtn);
			containsBtn.setSelected(true);
		}

		private void addComponents() {
			int row = 0;
			addComponent(containsBtn, row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					new Insets(5, 5, 5, 2));
			addComponent(entireBtn, row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					new Insets(5, 5, 5, 2));
			addComponent(beginBtn, row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					new Insets(5, 5, 5, 2));
			addComponent(endBtn, row++, 0, 1, 1, 1.0, 0,
					GridBagConstraints.NONE, GridBagConstraints.WEST,
					new Insets(5, 5, 5, 2));
			
			TitledBorder titledBorder = BorderFactory
					.createTitledBorder(provider
							.getLabel(FINDDIALOG_MATCHGROUP));
			this.setBorder(titledBorder);
		}
		
		/**
		 * Buttons are checked in a fixed order. CONTAIN is returned if somehow none is selected,
		 * which matches the starting default.
		 */
		public FilterMatchType getMatchType() {
			if (containsBtn.isSelected()) {
				return FilterMatchType.CONTAIN;
			} else if (entireBtn.isSelected()) {
				return FilterMatchType.ENTIRE;
			} else if (beginBtn.isSelected()) {
				return FilterMatchType.BEGINWITH;
			} else if (endBtn.isSelected()) {
				return FilterMatchType.ENDWITH;
			}
			return FilterMatchType.CONTAIN;
		}

		/**
		 * A null matchType throws NullPointerException at the switch. The default branch only
		 * matters if constants are added to the enum.
		 */
		public void setMatchType(FilterMatchType matchType) {
			switch (matchType) {
			case CONTAIN:
				containsBtn.setSelected(true);
				break;
			case ENTIRE:
				entireBtn.setSelected(true);
				break;
			case BEGINWITH:
				beginBtn.setSelected(true);
				break;
			case ENDWITH:
				endBtn.setSelected(true);
				break;
			default:
				containsBtn.setSelected(true);
				break;
			}

		}
		
		private SwingResourceProvider provider;
		private JRadioButton containsBtn;
		private JRadioButton entireBtn;
		private JRadioButton beginBtn;
		private JRadioButton endBtn;
		private ButtonGroup matchBtnGroup;
		private static final String FINDDIALOG_CONTAINBUTTON = "findDialog.contains_btn";
		private static final String FINDDIALOG_ENTIREBUTTON = "findDialog.entire_btn";
		private static final String FINDDIALOG_BEGINBUTTON = "findDialog.begin_btn";
		private static final String FINDDIALOG_ENDBUTTON = "findDialog.end_btn";
		private static final String FINDDIALOG_MATCHGROUP = "findDialog.matchgroup";
	}

	/**
	 * Match types handed to the search helper: substring, whole value, prefix and suffix.
	 */
	public enum FilterMatchType {
		CONTAIN, ENTIRE, BEGINWITH, ENDWITH
	}

	private AbstractButton findNextBtn;
	private AbstractButton closeBtn;
	private AbstractButton helpBtn;
	private Vector<String> last10Filters;
	private JLabel findLabel;
	private JComboBox findComboBox;
	private JCheckBox matchCaseCheckBox;
	/** Shows or hides the match and direction option panels */
	private AbstractButton hideOptionButton;
	private MatchGroupPanel matchGroupPanel;
	private DirectionGroupPanel directionGroupPanel;
	/**
	 * Controls the option panels as described in refreshHideButtonTooltip and setIsFirstClicked;
	 * callers can read it back to restore the same state in a later dialog.
	 */
	private boolean isFirstClicked = false;
	private boolean isFindClicked = false;
	private SwingResourceProvider provider;
	/**
	 * Created at field initialization, so it exists before the constructor's addComponents puts
	 * rows into it.
	 */
	private DefaultControlPanel mainPanel = new DefaultControlPanel("");
	/** all values to search in */
	private Vector<String> allValueList;
	/** values found by the last search */
	private Vector<String> selectedValueList;
	/**
	 * Starting match-case state from the caller; getIsFilterMatchCase overwrites it from the
	 * checkbox.
	 */
	private boolean isFilterMatchCase;
	/** search start position */
    private int searchStartPosition;
    private Dialog parent;
    /**
     * Notified after each Find Next with this dialog as the argument.
     */
    private FindDimensionValueChanged lisenter;
    private static final String FINDDIALOG_FINDNEXT = "findDialog.findNext_btn";
	private static final String FINDDIALOG_CLOSE = "findDialog.close_btn";
	private static final String FINDDIALOG_HELP = "findDialog.help_btn";
	private static final String FINDDIALOG_TITLE = "findDialog.tilte";
	private static final String FINDDIALOG_FIND_LABEL = "findDialog.find_label";
	private static final String FINDDIALOG_MATCHCASE = "findDialog.matchCase";
	private static final String FINDDIALOG_SHOWOPTION = "findDialog.showOption_btn";
	private static final String FINDDIALOG_HIDEOPTION = "findDialog.hideOption_btn";
	private static final String ICON = "Dialog_Icon";

}
