/*
 * Provides a property control that hosts an EstimationPeriodTable in a scroll pane and passes
 * values between the table and the property framework. initControl must run before any other
 * method, because it stores the property name and context, picks read-only or extend mode from the
 * property name, and builds the model and table. The date-time format is fetched from the backend
 * through a session callback, both at start-up and whenever the data model changes.
 * setControlValue loads the table, notifies the context and queues a refresh. Table model events
 * also notify the context, and getControlValue first copies the table's estimation-time syntax
 * into the EstimationTimeTable control.
 */
package com.obvezo.timeseries.tsdp.ui.panel;

import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.core.extension.feature.FeatureImpl;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.extension.ExtensionObject;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.PropertyControl;
import com.obvezo.timeseries.tsdp.ui.control.EstimationPeriodTable;
import com.obvezo.timeseries.tsdp.ui.model.EstimationPeriodModel;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.common.control.ControlManager;
import com.obvezo.ui.swing.common.SwingFeatureUI;
import com.obvezo.ui.swing.common.field.SelectionProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * UI for estimation period.
 * 
 */
@Copyright(
        "\r\n" +
        "\r\n" +
        "Licensed Materials - Property of Example Corp\r\n" +
        "\r\n" +
        "Example Corp Products: <Analytic Components>\r\n" +
        "\r\n" +
        "© Copyright Example Corp. 1994, 2014\r\n" +
        "\r\n" +
        "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\n" +
        "Schedule Contract with Example Corp.\r\n" +
        "\r\n" 
    )
public class EstimationPeriodPanel extends JPanel implements PropertyControl, ActionListener,SelectionProvider,
        ListSelectionListener, TableModelListener{

    private static final long serialVersionUID = 1L;
    /** service ui resource provider */
    private SwingResourceProvider provider;
    /** The data on which the feature is based.*/
    private DataModel dataModel;
    /** extension object of the feature */
    private ExtensionObject extensionObject;
    /** control manager from feature ui */
    private ControlManager controlManager;
    /**
     * Becomes true only when the property is SAEstimationPeriod.
     */
    boolean tableReadOnly = false;
    /**
     * Becomes true only when the property is SATPAnalysisEditing, so at most one of the two flags
     * is set.
     */
    boolean talbeExtend = false;
    private EstimationPeriodTable table;

    /**
     * extension property attribute for stream.datetimeformat
     */
    private static final String ATTRIBUTE_STREAM_DATETIME_FORMAT = "stream.datetimeformat";
    /**
     * estimation period control property attribute id
     */
    private static final String ESTIMATION_TIME = "EstimationTimeTable";

    /**
     * timeseries property name
     */
    private String propertyName;
    /**
     * timeseries property control context
     */
    private PropertyControlContext propertyControlContext;

    /**
     * Relies on initControl having created the table.
     */
    @Override
    public void dataModelUpdated(final DataModel model) {
        // Get data model.
        dataModel = model;
        table.setDataModel(model);
        // The format is fetched again because it is looked up through the extension object's
        // session and may change with the new data.
        table.setDataTimeFormat(getDataTimeFormat(extensionObject));
    }

    @Override
    public void disposeControl() {

    }

    @Override
    public Object getControlValue() {
        // update property control value from table model with estimation period syntax
        controlManager.setControlValue(ESTIMATION_TIME, table.getEstimationTimeSyntax());
        // The value handed back to the framework comes from the table, not from the control
        // manager.
        return table.getControlValue();
    }

    @Override
    public JComponent getUIComponent() {
        return this;
    }

    @Override
    public void initControl(final String propertyName, final Properties properties, final PropertyControlContext propertyControlContext) {
        this.propertyName = propertyName;
        this.propertyControlContext = propertyControlContext;
        this.setLayout(new GridBagLayout());
        // propertyName must be non-null; any name other than these two leaves both mode flags
        // false.
        if (propertyName.equals("SAEstimationPeriod")) {
            tableReadOnly = true;
        }
        else if (propertyName.equals("SATPAnalysisEditing")) {
            talbeExtend = true;
        }
        provider = propertyControlContext.getExtensionObjectUI().getSwingResourceProvider();
        // Get extension object.
        extensionObject = propertyControlContext.getExtensionObjectUI().getExtensionObject();
        // The context must also be a SwingFeatureUI, or this cast throws ClassCastException.
        SwingFeatureUI featureUI = (SwingFeatureUI) propertyControlContext;
        controlManager = featureUI.getControlManager();
        // Get data model.
        dataModel = ((FeatureImpl) extensionObject).getDataModel();
        String datetimeFormat = getDataTimeFormat(extensionObject);
        // The mode flags are passed to both the model and the table, so they must be set before
        // this point.
        EstimationPeriodModel model = new EstimationPeriodModel(provider, dataModel,tableReadOnly,talbeExtend);
        table = new EstimationPeriodTable(provider, model,talbeExtend,extensionObject);
        table.setDataTimeFormat(datetimeFormat);
        // Registering here sends every later model change through tableChanged to the property
        // context.
        table.getModel().addTableModelListener(this);
        JScrollPane jsp = new JScrollPane(table);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Five pixels of top margin; the table stretches horizontally and is anchored to the
        // top-left.
        c.insets = new Insets(5, 0, 0, 0);
        add(jsp, c);
    }

    /**
     * Get time format from backend.
     * 
     * @param extensionObject
     *            the extension object whose session handles the callback
     * @return the date time format, or an empty string if the callback is not handled
     */
    private String getDataTimeFormat(ExtensionObject extensionObject) {
        // Get data time format from backend.
        GetAttributeCallbackRequest request = new GetAttributeCallbackRequest(ATTRIBUTE_STREAM_DATETIME_FORMAT,
                extensionObject);
        GetAttributeCallbackResponse response = new GetAttributeCallbackResponse();
        // handleCallback fills the response and reports whether the request was handled.
        if (((FeatureImpl) extensionObject).getSession().handleCallback(request, response)) {
            // The attribute is cast to String, so the backend must return a String for this
            // attribute.
            return (String) response.getAtrribute();
        }
        // An empty format is returned when no handler answers, for example when the session
        // ignores the request.
        return "";
    }

    @Override
    public boolean isControlEnabled() {
        return table.isControlEnabled();
    }

    @Override
    public void setControlEnabled(final boolean enable) {
        table.setControlEnabled(enable);
    }

    @Override
    public void setControlValue(final Object object) {
        table.setControlValue(object);
        // Listeners are notified at once, while the repaint of the table is deferred.
        this.noticeControlValueChanged();
        // invokeLater queues the refresh on the event dispatch thread, so it runs after the events
        // already pending.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                table.refresh();
            }
        });

    }

    @Override
    public boolean isValueSelected(final Object arg0) {
        // Always false: this control reports no selectable values.
        return false;
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

    }

    /**
     * Sets the data time field.
     *
     * @param dateTimeField
     *            the new observations
     */
    public void setObservations(final String dateTimeField) {
        // An empty string is passed as the format.
        table.setObservations(dateTimeField, "");
    }

    /**
     * Sets the observations.
     *
     * @param dateTimeField
     *            the date time field
     * @param dateTimeFormat
     *            the time format
     */
    public void setObservations(final String dateTimeField, final String dateTimeFormat) {
        table.setObservations(dateTimeField, dateTimeFormat);
    }

    /**
     * Sets the observations.
     *
     * @param periodField
     *            the period field
     * @param periodIncrement
     *            the period increment
     * @param periodStart
     *            the period start
     * @param cyclicPeriods
     *            the cyclic static period fields
     */
    public void setObservations(final String periodField, final Integer periodIncrement, final Integer periodStart,
            final List<DefaultStructure> cyclicPeriods) {
        // Period-based variant: the table receives the field, the increment, the start and the
        // cyclic period structures as given.
        table.setObservations(periodField, periodIncrement, periodStart, cyclicPeriods);
    }

    @Override
    public void valueChanged(final ListSelectionEvent e) {
    }
    @Override
    public void tableChanged(final TableModelEvent arg0) {
        // Every model event counts, whatever its type or range.
        noticeControlValueChanged();
    }
    private void noticeControlValueChanged() {
        // Uses the property name stored by initControl, so it fails if initControl has not run.
        propertyControlContext.notifyControlValueChanged(propertyName);
    }
}
