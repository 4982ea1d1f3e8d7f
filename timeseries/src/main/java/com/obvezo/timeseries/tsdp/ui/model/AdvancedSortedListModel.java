package com.obvezo.timeseries.tsdp.ui.model;

import com.obvezo.timeseries.util.Copyright;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * The values of a dimension value list, shown in a sort order. The model starts with a copy of the elements of
 * another list model (as text) and from then on holds its own values: the value dialogs load them with
 * setValues, move them between lists with addElements and removeElements, and re-sort a list by wrapping its
 * model in a new one. It does not follow later changes of the model it was made from; the dialogs clear the
 * vector under that model right after making the copy. Values are sorted case-insensitively in their natural
 * text order ({@link String#compareToIgnoreCase}), values that differ only in case in {@link String#compareTo}
 * order; UNORDERED shows them in the order they were loaded and added.
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public class AdvancedSortedListModel extends AbstractListModel<String> {
	private static final long serialVersionUID = 1L;

	public enum SortOrder {
		ASCENDING,
		DESCENDING,
		UNORDERED
	}

	/**
	 * Sorts case-insensitively first, then breaks ties with compareTo, so values that differ only
	 * in case keep a fixed order. For example, "b", "a", "A" sort to "A", "a", "b".
	 */
	private static final Comparator<String> TEXT_ORDER = String.CASE_INSENSITIVE_ORDER
			.thenComparing(Comparator.<String>naturalOrder());

	/** The values in the order they were loaded and added. */
	private final List<String> values = new ArrayList<String>();
	/** The values as shown. */
	private final List<String> shownValues = new ArrayList<String>();
	private SortOrder sortOrder;
	private int maxValueSize = Integer.MAX_VALUE;

	public AdvancedSortedListModel(ListModel<?> model) {
		this(model, SortOrder.ASCENDING);
	}

	public AdvancedSortedListModel(ListModel<?> model, SortOrder sortOrder) {
		this.sortOrder = sortOrder;
		for (int i = 0; i < model.getSize(); i++) {
			// Elements are stored as their String.valueOf text, so a null element becomes "null".
			values.add(String.valueOf(model.getElementAt(i)));
		}
		update();
	}

	public int getSize() {
		return shownValues.size();
	}

	public String getElementAt(int index) {
		return shownValues.get(index);
	}

	public void setSortOrder(SortOrder sortOrder) {
		this.sortOrder = sortOrder;
		update();
	}

	/**
	 * Sets how many values the list holds at most; values added past that are left out.
	 */
	public void setMaxValueSize(int maxValueSize) {
		this.maxValueSize = maxValueSize;
		// Values over the new limit are dropped from the end of the load order, not from the end
		// of the shown order.
		while (values.size() > maxValueSize) {
			values.remove(values.size() - 1);
		}
		update();
	}

	/**
	 * Replaces the values by a copy of the given ones.
	 */
	public void setValues(List<String> newValues) {
		values.clear();
		addElements(newValues);
	}

	/**
	 * @return a copy of the values in the order shown
	 */
	public List<String> getValues() {
		return new ArrayList<String>(shownValues);
	}

	public void addElements(List<String> elements) {
		for (String element : elements) {
			// Elements past the limit are skipped silently, and listeners are still notified.
			if (values.size() < maxValueSize) {
				values.add(element);
			}
		}
		update();
	}

	public void removeElements(List<String> elements) {
		// removeAll drops every stored copy equal to an element, so all duplicates of a value go.
		values.removeAll(elements);
		update();
	}

	/**
	 * @return the index at which the value is shown, or -1 where the list does not hold it
	 */
	public int findElementIndex(String element) {
		// Matches with equals, so the lookup is case-sensitive.
		return shownValues.indexOf(element);
	}

	/**
	 * Rebuilds the shown list from the stored values on every change. The change is reported as a
	 * removed or added tail plus a changed common prefix, because sorting can move any row. For
	 * example, going from 5 to 3 rows fires removed 3..4 and changed 0..2.
	 */
	private void update() {
		int oldSize = shownValues.size();
		shownValues.clear();
		shownValues.addAll(values);
		if (sortOrder == SortOrder.ASCENDING) {
			shownValues.sort(TEXT_ORDER);
		} else if (sortOrder == SortOrder.DESCENDING) {
			// The reversed comparator also reverses the case tie-break, so "A" follows "a".
			shownValues.sort(TEXT_ORDER.reversed());
		}
		int newSize = shownValues.size();
		if (newSize < oldSize) {
			fireIntervalRemoved(this, newSize, oldSize - 1);
		} else if (newSize > oldSize) {
			fireIntervalAdded(this, oldSize, newSize - 1);
		}
		if (Math.min(oldSize, newSize) > 0) {
			fireContentsChanged(this, 0, Math.min(oldSize, newSize) - 1);
		}
	}
}
