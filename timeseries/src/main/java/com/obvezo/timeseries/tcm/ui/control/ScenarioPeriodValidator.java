/*
 * Checks a scenario period entered in a subdialog before the subdialog may close, reading the
 * period mode and its values from the shared control manager. In interval mode it compares three
 * integer positions. In start/end mode it loads three observation values into an Observations
 * object and compares them either as date-time strings or as lists of period parts. Each check
 * writes a resource key into errorCode, and later comparisons run only while errorCode is still
 * empty. A non-empty key is turned into text, shown as an error, and blocks the close by returning
 * false.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.obvezo.timeseries.tsdp.ui.model.EstimationPeriodModel;
import com.obvezo.timeseries.tsdp.ui.model.Observations;
import com.obvezo.timeseries.tsdp.ui.model.ObservationsValue;
import com.obvezo.timeseries.tsdp.ui.model.PeriodValue;
import com.obvezo.ui.swing.common.SubdialogNotifier;

public class ScenarioPeriodValidator extends DefaultPropertyControl implements
        SubdialogNotifier {

    private static final String ERROR_TITLE_LABEL = "error.title.LABEL";
    private static final String SCENARIO_PERIOD_AFTER_START = "scenario_period_after_start";
    private static final String SCENARIO_PERIOD_END_NOT_AFTER_START = "scenario_period_end_not_after_start";
    private static final String SCENARIO_PERIOD_NOT_DEFINED = "scenario_period_not_defined";
    private static final String SCENARIO_PERIODICTIONS_INVALID = "scenario_periodictions_invalid";
    private static final String SCENARIO_PERIOD_THROUGH_INCOMPLETE = "through_time_incomplete";
    /**
     * The three values are start, end and predict-through, read by index 0, 1 and 2 below; the
     * date-time check loops only over the first two.
     */
    private static final int SCENARIO_PERIOD_VALUES_COUNT = 3;

    /**
     * The validator holds no value of its own and only reads other controls through the control
     * manager, so these methods do nothing.
     */
    public Object getControlValue() {
        return null;
    }

    public void setControlValue(Object value) {
    }

    public void disposeControl() {
    }

    public void subDialogLoading() {

    }

    public void subDialogClosing(boolean continuePressed) {

    }

    /**
     * Returns true when the period passes, and also when the mode is neither TIMEINTERVALS nor
     * STARTEND, since errorCode then stays empty.
     */
    public boolean subDialogValidate() {

        String errorCode = "";
        if ("TIMEINTERVALS".equals(getControlManager().getControlValue("SATimePeriodEditing").toString())) {
            Integer satpStart = (Integer) getControlManager().getControlValue("SATPStartEditing");
            Integer satpEnd = (Integer) getControlManager().getControlValue("SATPEndEditing");
            Integer satpPredict = (Integer) getControlManager().getControlValue("SATPPredictEditing");
            // All three positions must be set. Once one is missing, errorCode is no longer empty,
            // so the comparisons below are skipped and no null is unboxed.
            if (satpStart == null || satpEnd == null || satpPredict == null) {
                errorCode = SCENARIO_PERIOD_NOT_DEFINED;
            } else {
                // Equal neighbours pass these tests. For example, start 3, end 5 and predict 4
                // fails the second test with SCENARIO_PERIOD_AFTER_START, while 3, 5, 5 passes.
                if (satpEnd.intValue() < satpStart.intValue()) {
                    errorCode = SCENARIO_PERIOD_END_NOT_AFTER_START;
                } else if (satpPredict.intValue() < satpEnd.intValue()) {
                    errorCode = SCENARIO_PERIOD_AFTER_START;
                }
            }

            if (errorCode.isEmpty()) {
                // Only a period collapsed to a single point fails here: start, end and predict all
                // 7 gives the invalid key, but 5, 5, 6 passes.
                if (satpEnd.intValue() == satpStart.intValue() && satpPredict.intValue() == satpEnd.intValue()) {
                    errorCode = SCENARIO_PERIODICTIONS_INVALID;
                }
            }
        } else if ("STARTEND".equals(getControlManager().getControlValue("SATimePeriodEditing").toString())) {
            Object satpAnalysis = getControlManager().getControlValue("SATPAnalysisEditing");
            // The Observations object is sized for three values and filled from the analysis
            // control's raw value. Its type decides whether the values are compared as date-time
            // strings or as lists of period parts.
            Observations observation = new Observations(SCENARIO_PERIOD_VALUES_COUNT);
            EstimationPeriodModel.setObservations(observation, satpAnalysis);
            String type = observation.getType();
            if (type.equals(Observations.OBSERVATIONS_TYPE.DATETIME.toString())) {
                // Only start and end must differ from the default string; the through value may
                // stay at the default.
                for (int i = 0; i < SCENARIO_PERIOD_VALUES_COUNT - 1; i++) {
                    ObservationsValue value = observation.getValues().get(i);
                    if (value.getDateTimeValue().getValue().equals(Observations.DEFAULT_VALUE_STRING)) {
                        errorCode = SCENARIO_PERIOD_NOT_DEFINED;
                        break;
                    }
                }
                ObservationsValue startValue = observation.getValues().get(0);
                ObservationsValue endValue = observation.getValues().get(1);
                ObservationsValue predictThroughValue = observation.getValues().get(2);
                // When start and end are the same instant, a through value is required and must
                // differ from end; otherwise the invalid key is set.
                if (errorCode.isEmpty() && startValue.getDateTimeValue().getValue().equals(endValue.getDateTimeValue().getValue())) {
                    if (predictThroughValue.getDateTimeValue().getValue().equals(Observations.DEFAULT_VALUE_STRING)) {
                        errorCode = "scenario_periodictions_invalid";
                    } else {
                        if (endValue.getDateTimeValue().getValue().equals(predictThroughValue.getDateTimeValue().getValue())) {
                            errorCode = "scenario_periodictions_invalid";
                        }
                    }
                }
            } else {
                // Becomes false only when every part of the through value is still the default,
                // which treats the optional through value as left out.
                boolean periodThroughValueSpecified = true;

                for (int i = 0; i < SCENARIO_PERIOD_VALUES_COUNT; i++) {
                    ObservationsValue value = observation.getValues().get(i);
                    boolean allValueNull = true;
                    for (PeriodValue periodValue : value.getPeriodValues()) {
                        // A default part in start or end ends the scan of that value and, through
                        // the check below, ends the outer loop too. In the through value the scan
                        // goes on, so allValueNull can tell a blank value from a partial one.
                        if (periodValue.getValue() == Observations.DEFAULT_VALUE.intValue()) {
                            errorCode = SCENARIO_PERIOD_NOT_DEFINED;
                            if (i == 2) {
                                continue;
                            } else {
                                break;
                            }
                        } else {
                            allValueNull = false;
                        }
                    }
                    if (!errorCode.isEmpty()) {
                        // For the through value, a value that is wholly default clears the error
                        // and counts as absent. A mix, such as one set part and one default part,
                        // becomes SCENARIO_PERIOD_THROUGH_INCOMPLETE.
                        if (i == 2) {
                            if (allValueNull) {
                                errorCode = "";
                                periodThroughValueSpecified = false;
                            } else {
                                // a partly specified through value is an error
                                errorCode = SCENARIO_PERIOD_THROUGH_INCOMPLETE;
                            }
                        } else {
                            break;
                        }
                    }
                }

                ObservationsValue startValue = observation.getValues().get(0);
                ObservationsValue endValue = observation.getValues().get(1);
                ObservationsValue predictThroughValue = observation.getValues().get(2);
                boolean startEqualsEnd = true;
                // Start and end are compared part by part, using the start value's part count.
                // This comparison runs even when an error is set, but its result is used only when
                // errorCode is empty.
                int length = startValue.getPeriodValues().size();
                for (int i = 0; i < length; i++) {
                    if (startValue.getPeriodValues().get(i).getValue() != endValue.getPeriodValues().get(i).getValue()) {
                        startEqualsEnd = false;
                        break;
                    }
                }

                // Mirrors the date-time rule: equal start and end need a through value that is
                // present and differs from end in at least one part.
                if (errorCode.isEmpty() && startEqualsEnd) {
                    if (!periodThroughValueSpecified) {
                        errorCode = "scenario_periodictions_invalid";

                    } else {
                        boolean endEqualsPredictThrough = true;
                        for (int i = 0; i < length; i++) {
                            if (predictThroughValue.getPeriodValues().get(i).getValue() != endValue.getPeriodValues().get(i).getValue()) {
                                endEqualsPredictThrough = false;
                                break;
                            }
                        }
                        if (endEqualsPredictThrough) {
                            errorCode = "scenario_periodictions_invalid";
                        }
                    }
                }
            }
        }



        // errorCode is a resource key, so the message shown is its localized text from the swing
        // resource provider.
        if (!errorCode.equals("")) {
            showErrorMessage(getSwingResourceProvider().getString(errorCode));
            return false;
        }
        return true;
    }

}
