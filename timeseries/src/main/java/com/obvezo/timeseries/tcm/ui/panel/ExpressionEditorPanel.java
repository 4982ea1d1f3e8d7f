/*
 * Swing property control for building a text expression over a data model's numeric fields, using
 * a keypad of digits and operators, a field list and function lists grouped by category.
 * initControl builds every widget, loads the function table and lays out the grid, so it must run
 * before setInputDataModel, which fills the field list. All buttons route to actionPerformed,
 * which first deletes any selected text and then edits the document at the caret. The text area's
 * content is the control value, and subDialogValidate sends it through a session callback that
 * either returns a converted expression or an error message.
 */
package com.obvezo.timeseries.tcm.ui.panel;

import com.obvezo.core.application.callback.GenerateAslExpressionRequest;
import com.obvezo.core.application.callback.GenerateAslExpressionResponse;
import com.obvezo.core.application.callback.GetAttributeCallbackRequest;
import com.obvezo.core.application.callback.GetAttributeCallbackResponse;
import com.obvezo.framework.common.core.Properties;
import com.obvezo.framework.common.data.DataModel;
import com.obvezo.framework.common.data.Field;
import com.obvezo.framework.ui.swing.PropertyControlContext;
import com.obvezo.timeseries.tcm.ui.control.DefaultPropertyControl;
import com.obvezo.timeseries.util.UIUtilities;
import com.obvezo.ui.swing.common.SubdialogNotifier;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.BadLocationException;

public class ExpressionEditorPanel extends DefaultPropertyControl implements ActionListener,
      SubdialogNotifier
{
   /**
    * Resource keys for labels, resolved through createLabel and getLabel; they are keys, not
    * display text.
    */
   private static final String EXREPSSSION = "expressionEditor.expression"; //$NON-NLS-1$
   private static final String FUNCTION_GROUP = "expressionEditor.functionGroup"; //$NON-NLS-1$
   private static final String FUNCTIONS = "expressionEditor.functions"; //$NON-NLS-1$

   private JLabel expresssionLabel;
   private JTextArea expression;
   private JScrollPane expressionPanel;

   private JLabel fieldsLabel;
   private JList fieldsList;
   private JScrollPane fieldsListPanel;

   private DefaultControlPanel keyPanel;

   /**
    * Holds the localized label of the statistical group; the group list shows this exact String
    * instance, and the selection listener tells groups apart by reference.
    */
   private String statisticalFunctionGroup;

   private JLabel functionGroupLabel;
   private JList functionGroupList;
   private JScrollPane functionGroupPanel;
   
   private JButton addFunctionButton;

   /**
    * Rebuilds the whole field list from the model, keeping only fields whose storage is decimal or
    * integer, in the model's own order. For fields a (decimal), b (text) and c (integer), the list
    * becomes [a, c]. fieldsList is created in initControl, so this must be called afterwards; it
    * returns this so calls can be chained.
    */
   public ExpressionEditorPanel setInputDataModel(DataModel dataModel)
   {
      List<String> numbericFields = new ArrayList();
      for (int i = 0; i < dataModel.getFieldCount(); ++i) {
         String fieldName = dataModel.getFieldName(i);
         Field field = dataModel.getField(fieldName);
         if (field.isStorageDecimal() || field.isStorageInteger())
         {
            numbericFields.add(fieldName);
         }
      }

      fieldsList.setListData(numbericFields.toArray(new String[0]));
      return this;
   }

   /**
    * One entry of the function table: name is what the function list shows, func is the text
    * inserted into the expression, and description is the help text shown when the entry is
    * selected.
    */
   static class FunctionDescriptor
   {
      private String name;
      private String func;
      private String description;

      public FunctionDescriptor(String name, String func, String description)
      {
         this.name = name;
         this.func = func;
         this.description = description;
      }

      public String getName()
      {
         return name;
      }

      public String getFunc()
      {
         return func;
      }

      public String getDescription()
      {
         return description;
      }
   }
   
   /**
    * Asks the UI session for help text through the "application.functionHelp" callback, passing
    * the function name and its parameter count. If no handler accepts the request, the result
    * stays the empty string; otherwise the returned attribute is cast to String.
    */
   private String getHelpText(String functionName, int parameterNumber)
   {
      String helpText = "";
      GetAttributeCallbackRequest request = new GetAttributeCallbackRequest("application.functionHelp", getFeature());
      request.setProperty("functionName", functionName);
      request.setProperty("parameterNumber", parameterNumber);
      GetAttributeCallbackResponse response = new GetAttributeCallbackResponse();
      if (getUi().getUISession().handleCallback(request, response)) {
         helpText = (String) response.getAtrribute();  
      }
      return helpText;
   }

   private void initFunction(String functionName, List<String> functionGroup, int parameterNumber)   
   {
      initFunction(functionName, functionGroup, parameterNumber, false);
   }

   /**
    * Registers one function in both the lookup map and the given group list. An operator inserts
    * its bare name and any other function inserts its name followed by "()": "log" inserts
    * "log()", while "mod" with operator set inserts "mod". Each call makes one help callback. A
    * repeated name replaces the map entry but appears twice in the group list.
    */
   private void initFunction(String functionName, List<String> functionGroup, int parameterNumber, boolean operator)
   {
      functionMap.put(functionName, new FunctionDescriptor(functionName, operator ? functionName : functionName + "()",
            getHelpText(functionName, parameterNumber)));
      functionGroup.add(functionName);
   }

   /**
    * Keyed by the name shown in the lists; both the description listener and the add-function
    * branch look entries up here and expect every listed name to be present.
    */
   private Map<String, FunctionDescriptor> functionMap = new HashMap();
   private List<String> arithmeticFunctionNames = new ArrayList();
   private List<String> statisticFunctionNames = new ArrayList();

   /**
    * Registers eight functions: seven arithmetic, then two statistical. The call order sets the
    * order in which they appear in the lists. The lists only grow, so a second call would
    * duplicate every list entry while the map entries would simply be overwritten. initControl
    * calls this after super.initControl, since the help lookup uses getFeature() and getUi().
    */
   public void initFucntions()
   {
      initFunction("log", arithmeticFunctionNames, 1);
      initFunction("log10", arithmeticFunctionNames, 1);
      initFunction("exp", arithmeticFunctionNames, 1);
      initFunction("sqrt", arithmeticFunctionNames, 1);
      initFunction("abs", arithmeticFunctionNames, 1);
      initFunction("intof", arithmeticFunctionNames, 1);
      initFunction("random0", arithmeticFunctionNames, 1);
      initFunction("mod", arithmeticFunctionNames, 0, true);

      initFunction("min", statisticFunctionNames, 2);
      initFunction("max", statisticFunctionNames, 2);
   }

   /**
    * Builds the widgets, wires their listeners and places them in this control's grid. Some
    * listeners refer to fields that are assigned later in this method; that works because the
    * listeners only run on later user selections.
    */
   public void initControl(String propertyName, Properties properties,
                           PropertyControlContext propertyControlContext)
   {
      super.initControl(propertyName, properties, propertyControlContext);

      initFucntions();

      fieldsLabel = createLabel(FIELD_LIST);
      fieldsList = new JList();
      fieldsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      fieldsLabel.setLabelFor(fieldsList);
      fieldsListPanel = new JScrollPane(fieldsList);
      fieldsListPanel.setPreferredSize(new Dimension(60, 100));

      // The right-arrow button inserts the selected field and starts disabled, because no field is
      // selected yet.
      selectFieldButton = UIUtilities.createIconButton(propertyControlContext.getExtensionObjectUI()
            .getSwingResourceProvider().getSystemResourceProvider(), "ArrowButton.right"); //$NON-NLS-1$
      selectFieldButton.setEnabled(false);
      selectFieldButton.addActionListener(this);

      // Keeps the arrow enabled only while a field is selected, so the insert branch in
      // actionPerformed never reads a null field name from a click.
      fieldsList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            selectFieldButton.setEnabled(fieldsList.getSelectedValue() != null);
         }
      });

      expresssionLabel = createLabel(EXREPSSSION);
      expression = new JTextArea(4, 20);
      expresssionLabel.setLabelFor(expression);
      expressionPanel = new JScrollPane(expression);

      // Must run before the layout below, which adds keyPanel to the grid.
      initKeysPanel();

      functionGroupLabel = createLabel(FUNCTION_GROUP);
      // The three labels are fetched once and kept, so the listener below can match the selected
      // value by reference against the same instances shown in the list.
      allFunctionGroup = getLabel(ALL_FUNCTIONS);
      arithmeticFunctionGroup = getLabel(ARITHMETIC_FUNCTIONS);
      statisticalFunctionGroup = getLabel(STATISTICAL_FUNCTIONS);
      functionGroupList = new JList(new String[] {allFunctionGroup, arithmeticFunctionGroup, statisticalFunctionGroup});
      // Fills the function list for the chosen group. Any value that is neither the arithmetic
      // label nor the statistical label, including the all-functions entry, falls through to the
      // combined list: arithmetic names first, then statistical names. For example, choosing all
      // shows log, log10, exp, sqrt, abs, intof, random0, mod, min, max. No group is selected at
      // start, so the function list begins empty.
      functionGroupList.addListSelectionListener(new ListSelectionListener()
      {         
         public void valueChanged(ListSelectionEvent e)
         {
            Object functionGroup = functionGroupList.getSelectedValue();
            if (functionGroup == arithmeticFunctionGroup) {
               functionsList.setListData(arithmeticFunctionNames.toArray(new String[0]));
            } else if (functionGroup == statisticalFunctionGroup) {
               functionsList.setListData(statisticFunctionNames.toArray(new String[0]));
            } else {
               List<String> allFunctions = new ArrayList();
               allFunctions.addAll(arithmeticFunctionNames);
               allFunctions.addAll(statisticFunctionNames);
               functionsList.setListData(allFunctions.toArray(new String[0]));
            }
         }
      });
      functionGroupPanel = new JScrollPane(functionGroupList);
      functionGroupLabel.setLabelFor(functionGroupList);

      functionsLabel = createLabel(FUNCTIONS);
      functionsList = new JList(new String[0]);
      functionsLabel.setLabelFor(functionsList);
      functionsPanel = new JScrollPane(functionsList);

      // The up-arrow button inserts the selected function into the expression; it stays disabled
      // until a function is chosen.
      addFunctionButton = UIUtilities.createIconButton(propertyControlContext.getExtensionObjectUI()
            .getSwingResourceProvider().getSystemResourceProvider(), "ArrowButton.up"); //$NON-NLS-1$
      addFunctionButton.setEnabled(false);
      addFunctionButton.addActionListener(this);

      // Enables the add button and shows the help text for the selected function. The map lookup
      // assumes the name came from functionMap's own lists. When the selection is cleared, the
      // previous description stays on screen.
      functionsList.addListSelectionListener(new ListSelectionListener()
      {
         public void valueChanged(ListSelectionEvent e)
         {
            String function = (String) functionsList.getSelectedValue();
            addFunctionButton.setEnabled(function != null);
            if (function != null) {
               functionDescription.setText(functionMap.get(function).getDescription());  
            }
         }
      });

      // Read-only and wrapped, so long help text stays inside the panel width. It is created after
      // the listener above but before any selection can fire that listener.
      functionDescription = new JTextArea();
      functionDescription.setEditable(false);
      functionDescription.setLineWrap(true);
      functionDescriptionPanel = new JScrollPane(functionDescription);

      // The second argument is the row counter. row++ places a component on the current row and
      // then advances it, so each post-increment ends a row. Tracing it: the labels sit on row 0;
      // the field list, arrow and expression sit on row 1; the keypad and group label on row 2;
      // the group list on row 3; the description, add button and functions label on row 4; the
      // functions list on row 5.
      int row = 0;
      addComponent(fieldsLabel, row, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NONE,
                   GridBagConstraints.WEST, UIUtilities.defaulInsets);
      addComponent(expresssionLabel, row++, 2, 3, 1, 1.0, 0.0, GridBagConstraints.NONE,
              GridBagConstraints.WEST, UIUtilities.defaulInsets);

      addComponent(fieldsListPanel, row, 0, 1, 3, 1.0, 1.0, GridBagConstraints.BOTH,
                   GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      addComponent(selectFieldButton, row, 1, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
                   GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      addComponent(expressionPanel, row++, 2, 3, 1, 1.0, 1.0, GridBagConstraints.BOTH,
             GridBagConstraints.CENTER, UIUtilities.defaulInsets);

      // The keypad takes a height of 2 starting at row 2, so it sits beside both the group label
      // row and the group list row.
      addComponent(keyPanel, row, 2, 1, 2, 1.0, 1.0, GridBagConstraints.BOTH,
                   GridBagConstraints.CENTER, UIUtilities.defaulInsets);

      addComponent(functionGroupLabel, row++, 4, 1, 1, 1.0, 0.0, GridBagConstraints.BOTH,
              GridBagConstraints.WEST, UIUtilities.defaulInsets);
      addComponent(functionGroupPanel, row++, 4, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
              GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      addComponent(functionDescriptionPanel, row, 1, 2, 2, 1.0, 1.0, GridBagConstraints.BOTH,
            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      addComponent(addFunctionButton, row, 3, 1, 2, 1.0, 1.0, GridBagConstraints.NONE,
            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      addComponent(functionsLabel, row++, 4, 1, 1, 1.0, 1.0, GridBagConstraints.NONE,
            GridBagConstraints.WEST, UIUtilities.defaulInsets);
      addComponent(functionsPanel, row, 4, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
            GridBagConstraints.WEST, UIUtilities.defaulInsets);
   }

   private final static String FIELD_LIST = "expressionEditor.fields"; //$NON-NLS-1$
   private JButton selectFieldButton;

   /**
    * Keypad keys are created with the field, each captioned with exactly the token actionPerformed
    * inserts for it; for example, not-equal is written "/=". Listeners and layout are added in
    * initKeysPanel.
    */
   private AbstractButton plus = new JButton("+"); //$NON-NLS-1$
   private AbstractButton less = new JButton("<"); //$NON-NLS-1$
   private AbstractButton more = new JButton(">"); //$NON-NLS-1$
   private AbstractButton seven = new JButton("7"); //$NON-NLS-1$
   private AbstractButton eight = new JButton("8"); //$NON-NLS-1$
   private AbstractButton nine = new JButton("9"); //$NON-NLS-1$
   private AbstractButton minus = new JButton("-"); //$NON-NLS-1$
   private AbstractButton noMore = new JButton("<="); //$NON-NLS-1$
   private AbstractButton noLess = new JButton(">="); //$NON-NLS-1$
   private AbstractButton four = new JButton("4"); //$NON-NLS-1$
   private AbstractButton five = new JButton("5"); //$NON-NLS-1$
   private AbstractButton six = new JButton("6"); //$NON-NLS-1$
   private AbstractButton multiple = new JButton("*"); //$NON-NLS-1$
   private AbstractButton equal = new JButton("="); //$NON-NLS-1$
   private AbstractButton notEqual = new JButton("/="); //$NON-NLS-1$
   private AbstractButton one = new JButton("1"); //$NON-NLS-1$
   private AbstractButton two = new JButton("2"); //$NON-NLS-1$
   private AbstractButton three = new JButton("3"); //$NON-NLS-1$
   private AbstractButton div = new JButton("/"); //$NON-NLS-1$
   private AbstractButton and = new JButton("and"); //$NON-NLS-1$
   private AbstractButton or = new JButton("or"); //$NON-NLS-1$
   private AbstractButton zero = new JButton("0"); //$NON-NLS-1$
   private AbstractButton point = new JButton("."); //$NON-NLS-1$
   private AbstractButton power = new JButton("**"); //$NON-NLS-1$
   private AbstractButton not = new JButton("not"); //$NON-NLS-1$
   private AbstractButton brackets = new JButton("()"); //$NON-NLS-1$
   /**
    * Created in initKeysPanel from a resource key, unlike the literal-captioned keys, so it stays
    * null until that method runs.
    */
   private AbstractButton delete;

   private static final String DELETE = "expressionEditor.delete"; //$NON-NLS-1$
   private static final String ARITHMETIC_FUNCTIONS = "expressionEditor.arithmeticFunctions"; //$NON-NLS-1$
   private static final String STATISTICAL_FUNCTIONS = "expressionEditor.statisticalFunctions"; //$NON-NLS-1$
   private static final String ALL_FUNCTIONS = "expressionEditor.allFunctions"; //$NON-NLS-1$
   private String arithmeticFunctionGroup;
   private String allFunctionGroup;
   private JLabel functionsLabel;
   private JList functionsList;
   private JScrollPane functionsPanel;
   private JTextArea functionDescription;
   private JScrollPane functionDescriptionPanel;

   /**
    * Registers this panel as the listener of every key and lays the keys out in five rows of up to
    * six columns.
    */
   private void initKeysPanel()
   {
      keyPanel = new DefaultControlPanel(""); //$NON-NLS-1$
      delete = createButton(DELETE);

      plus.addActionListener(this);
      less.addActionListener(this);
      more.addActionListener(this);
      seven.addActionListener(this);
      eight.addActionListener(this);
      nine.addActionListener(this);
      minus.addActionListener(this);
      noMore.addActionListener(this);
      noLess.addActionListener(this);
      four.addActionListener(this);
      five.addActionListener(this);
      six.addActionListener(this);
      multiple.addActionListener(this);
      equal.addActionListener(this);
      notEqual.addActionListener(this);
      one.addActionListener(this);
      two.addActionListener(this);
      three.addActionListener(this);
      div.addActionListener(this);
      and.addActionListener(this);
      or.addActionListener(this);
      zero.addActionListener(this);
      point.addActionListener(this);
      power.addActionListener(this);
      not.addActionListener(this);
      brackets.addActionListener(this);
      delete.addActionListener(this);

      int row = 0;
      keyPanel.addComponent(plus, row, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(less, row, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(more, row, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(seven, row, 3, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(eight, row, 4, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(nine, row++, 5, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);

      keyPanel.addComponent(minus, row, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(noMore, row, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(noLess, row, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(four, row, 3, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(five, row, 4, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(six, row++, 5, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);

      keyPanel.addComponent(multiple, row, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(equal, row, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(notEqual, row, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(one, row, 3, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(two, row, 4, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(three, row++, 5, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);

      keyPanel.addComponent(div, row, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(and, row, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(or, row, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      // Zero gets a span of 2 and a weight of 2.0, filling columns 3 and 4 so that point sits in
      // column 5. Delete below likewise spans columns 3 to 5.
      keyPanel.addComponent(zero, row, 3, 2, 1, 2.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(point, row++, 5, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);

      keyPanel.addComponent(power, row, 0, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(not, row, 1, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(brackets, row, 2, 1, 1, 1.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);
      keyPanel.addComponent(delete, row, 3, 3, 1, 3.0, 1.0, GridBagConstraints.BOTH,
                            GridBagConstraints.CENTER, UIUtilities.defaulInsets);

      // Every key is passed here except zero and delete, the two keys that span several cells.
      UIUtilities.fitAllComponents(plus, less, more, seven, eight, nine, minus,
              noMore, noLess, four, five, six, multiple, equal, notEqual, one, two, three, div, and, or, point, power, not, brackets);
   }

   /**
    * Returns the raw text; checking it is left to subDialogValidate.
    */
   public Object getControlValue()
   {
      return expression.getText();
   }

   /**
    * Expects a String, and any other type throws ClassCastException. Passing null clears the text
    * area, as JTextComponent.setText treats null as empty.
    */
   public void setControlValue(Object value)
   {
      expression.setText((String) value);
   }

   public void disposeControl()
   {
   }

   /**
    * Wraps a field name in single quotes with escapes, so a name containing a quote or a backslash
    * stays one token. For example, O'Hara becomes 'O\'Hara', and a\b becomes 'a\\b'.
    */
   private static String quoteField(String fieldName)
   {
      return addQuotes(fieldName, '\'');
   }

   /**
    * Escapes tab, newline, backslash and the double quote in every case, and also escapes the
    * chosen quote character. The buffer starts at the minimum size, length plus two for the
    * quotes, and grows as escapes are added.
    */
   private static String addQuotes(String value, char quote)
   {
      final int nChars = value.length();
      final StringBuffer buff = new StringBuffer(nChars + 2);
      /*
       * Initialize the buffer with the opening quote.
       */
      buff.append(quote);

      for (int i = 0; i < nChars; i++)
      {
         final char c = value.charAt(i);

         switch (c)
         {
            case '\t':
               buff.append("\\t"); //$NON-NLS-1$
               break;
            case '\n':
               buff.append("\\n"); //$NON-NLS-1$
               break;
            case '\\':
               buff.append("\\\\"); //$NON-NLS-1$
               break;
            case '"':
               buff.append("\\\""); //$NON-NLS-1$
               break;
            default:
               // Only reached for characters not matched above, so a double-quote delimiter is
               // escaped once, by its case, and never twice.
               if (c == quote)
               {
                  buff.append('\\');
               }
               buff.append(c);
               break;
         }
      }

      /*
       * Append the closing quote.
       */
      buff.append(quote);

      return (buff.toString());
   }

   /**
    * Dispatches on the clicked component's identity. Any selection is removed first, so every
    * insert replaces the selected text just as typing would.
    */
   public void actionPerformed(ActionEvent e)
   {
      Object button = e.getSource();
      // The selection is saved before it is removed, because the delete branch below must know
      // whether this click already removed text.
      String selectedText = expression.getSelectedText();
      if (selectedText != null) {
         int start = expression.getSelectionStart();
         int end = expression.getSelectionEnd();
         try {
            expression.getDocument().remove(start, end - start);
         } catch (BadLocationException e2) {
            e2.printStackTrace();
         }
      }

      // The caret is read after the removal, so the insert lands where the selection began.
      int position = expression.getCaretPosition();
      try
      {
         if (button == selectFieldButton)
         {
            String fieldName = (String) fieldsList.getSelectedValue();
            // The arrow is enabled only while a field is selected, so fieldName is set here
            // whenever the button was clicked.
            expression.getDocument().insertString(position, quoteField(fieldName), null);
         }
         else if (button == plus)
         {
            expression.getDocument().insertString(position, "+", null);
         }
         else if (button == less)
         {
            expression.getDocument().insertString(position, "<", null);
         }
         else if (button == more)
         {
            expression.getDocument().insertString(position, ">", null);
         }
         else if (button == seven)
         {
            expression.getDocument().insertString(position, "7", null);
         }
         else if (button == eight)
         {
            expression.getDocument().insertString(position, "8", null);
         }
         else if (button == nine)
         {
            expression.getDocument().insertString(position, "9", null);
         }
         else if (button == minus)
         {
            expression.getDocument().insertString(position, "-", null);
         }
         else if (button == noMore)
         {
            expression.getDocument().insertString(position, "<=", null);
         }
         else if (button == noLess)
         {
            expression.getDocument().insertString(position, ">=", null);
         }
         else if (button == four)
         {
            expression.getDocument().insertString(position, "4", null);
         }
         else if (button == five)
         {
            expression.getDocument().insertString(position, "5", null);
         }
         else if (button == six)
         {
            expression.getDocument().insertString(position, "6", null);
         }
         else if (button == multiple)
         {
            expression.getDocument().insertString(position, "*", null);
         }
         else if (button == equal)
         {
            expression.getDocument().insertString(position, "=", null);
         }
         else if (button == notEqual)
         {
            expression.getDocument().insertString(position, "/=", null);
         }
         else if (button == one)
         {
            expression.getDocument().insertString(position, "1", null);
         }
         else if (button == two)
         {
            expression.getDocument().insertString(position, "2", null);
         }
         else if (button == three)
         {
            expression.getDocument().insertString(position, "3", null);
         }
         else if (button == div)
         {
            expression.getDocument().insertString(position, "/", null);
         }
         else if (button == and)
         {
            expression.getDocument().insertString(position, "and", null);
         }
         else if (button == or)
         {
            expression.getDocument().insertString(position, "or", null);
         }
         else if (button == zero)
         {
            expression.getDocument().insertString(position, "0", null);
         }
         else if (button == point)
         {
            expression.getDocument().insertString(position, ".", null);
         }
         else if (button == power)
         {
            expression.getDocument().insertString(position, "**", null);
         }
         else if (button == not)
         {
            expression.getDocument().insertString(position, "not", null);
         }
         else if (button == brackets)
         {
            expression.getDocument().insertString(position, "()", null);
         }
         else if (button == delete && selectedText == null)
         {
            expression.getDocument().remove(position, 1);
         }
         else if (button == addFunctionButton) {
            // Inserts the descriptor's func text, for example "log()" or the bare "mod", for the
            // function selected in the list.
            expression.getDocument().insertString(position, functionMap.get(functionsList.getSelectedValue()).getFunc(), null);
         }
     }
      catch (BadLocationException ex) {};

   }

   /**
    * The sub-dialog loading and closing hooks need no action in this control.
    */
   public void subDialogLoading()
   {
   }

   public void subDialogClosing(boolean continuePressed)
   {
   }

   /**
    * Sends the expression text to the feature session for conversion. The callback's boolean
    * result is ignored, and the decision rests only on the response. A null converted expression
    * shows the response's error message and returns false to hold the dialog. Otherwise it returns
    * true, and the converted text is not kept here.
    */
   public boolean subDialogValidate()
   {
      String text = expression.getText();
      GenerateAslExpressionRequest request = new GenerateAslExpressionRequest(text, getFeature());
      GenerateAslExpressionResponse response = new GenerateAslExpressionResponse();
      getFeature().getSession().handleCallback(request, response);
      String aslExpression = response.getAslExpression();
      if (aslExpression == null) {
         showErrorMessage(response.getErrorMessage());
         return false;
      }
      return true;
   }
}
