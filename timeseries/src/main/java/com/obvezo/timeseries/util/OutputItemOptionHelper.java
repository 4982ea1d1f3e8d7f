/*
 * Builds Structure values for output item options from fixed structure definitions set up in
 * static blocks. The definitions nest: StringPair is used inside OutputItemOption for replaced
 * strings and custom options, and OutputItemOption is used inside OutputOptions. The public
 * factories fill a DefaultStructure with an Object array whose positions follow the order in which
 * the matching definition added its attributes.
 */
package com.obvezo.timeseries.util;

import com.obvezo.core.property.descriptor.BooleanProperty;
import com.obvezo.core.property.descriptor.DefaultStructure;
import com.obvezo.core.property.descriptor.DefaultStructureDefinition;
import com.obvezo.core.property.descriptor.IntegerProperty;
import com.obvezo.core.property.descriptor.StringListProperty;
import com.obvezo.core.property.descriptor.StringProperty;
import com.obvezo.core.property.descriptor.StructureListProperty;
import com.obvezo.framework.common.core.Structure;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper Class to create Output Item Options
 */
@Copyright("\r\n\r\nLicensed Materials - Property of ExampleCo\r\n\r\nExampleCo SPSS Products: <Analytic Components>\r\n\r\n© Copyright ExampleCo Ltd. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with ExampleCo Ltd.\r\n\r\n")
public class OutputItemOptionHelper {
	private static final String STRING_PAIR_TYPE_ID = "StringPair";
	/**
	 * Its attributes are added by the next static block, which runs before
	 * OUTPUT_ITEM_OPTION_TYPE_DEFINE refers to it, since static initializers run in text order.
	 */
	private static DefaultStructureDefinition STRING_PAIR_TYPE_DEFINE = new DefaultStructureDefinition(STRING_PAIR_TYPE_ID);
	
	private static final String attributeKey = "key";
	private static final String attributeValue = "value";

	static{
		STRING_PAIR_TYPE_DEFINE.addAttribute(new StringProperty(attributeKey));
		STRING_PAIR_TYPE_DEFINE.addAttribute(new StringProperty(attributeValue));
	}
	private static final String OUTPUT_ITEM_OPTION_TYPE_ID = "OutputItemOption";
	private static DefaultStructureDefinition OUTPUT_ITEM_OPTION_TYPE_DEFINE;
	
	private static final String attributeItem = "item";
	private static final String attributeHeight = "height";
	private static final String attributeWidth = "width";
	private static final String attributeActions = "actions";
	private static final String attributeExternalSources = "externalSources";
	private static final String attributeReplaceStrings = "replacedStrings";
	private static final String attributePath = "path";
	private static final String attributeInitialView = "initialView";
	private static final String attributeCustomOptions = "customOptions";
	private static final String attributehideEmptyItem = "hideEmptyItem";
	private static final String attributeTitle = "title";
	
	static{
		// The order of these addAttribute calls fixes the array positions used at the end of the
		// eleven-argument createOutputItemOption: item, height, width, actions, externalSources,
		// replacedStrings, path, initialView, customOptions, hideEmptyItem, title; adding or
		// moving one means editing that array too.
		OUTPUT_ITEM_OPTION_TYPE_DEFINE = new DefaultStructureDefinition(OUTPUT_ITEM_OPTION_TYPE_ID);
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new StringProperty(attributeItem));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new IntegerProperty(attributeHeight, 0));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new IntegerProperty(attributeWidth, 0));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new StringListProperty(attributeActions));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new StringListProperty(attributeExternalSources));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new StructureListProperty(attributeReplaceStrings, STRING_PAIR_TYPE_DEFINE));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new StringProperty(attributePath));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new StringProperty(attributeInitialView));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new StructureListProperty(attributeCustomOptions, STRING_PAIR_TYPE_DEFINE));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new BooleanProperty(attributehideEmptyItem, false));
		OUTPUT_ITEM_OPTION_TYPE_DEFINE.addAttribute(new StringProperty(attributeTitle));
	}

	private static final String attributeItems = "outputItems";
	public static final String attributeId = "id";
	private static DefaultStructureDefinition OUTPUT_ITEMS = new DefaultStructureDefinition("OutputItems");
	
	static{
		OUTPUT_ITEMS.addAttribute(new StringProperty(attributeId));
		OUTPUT_ITEMS.addAttribute(new StringListProperty(attributeItems));
	}
	
	private static final String attributeOptions = "outputItemOptions";
	private static DefaultStructureDefinition OUTPUT_OPTIONS = new DefaultStructureDefinition("OutputOptions");
	static{
		OUTPUT_OPTIONS.addAttribute(new StringProperty(attributeId));
		OUTPUT_OPTIONS.addAttribute(new StructureListProperty(attributeOptions, OUTPUT_ITEM_OPTION_TYPE_DEFINE));
	}
	
	/**
	 * The key goes in the first slot and the value in the second, matching the StringPair
	 * attribute order.
	 */
	private static Structure createStringPair(String oldOne, String newOne) {
		return new DefaultStructure(STRING_PAIR_TYPE_DEFINE, new Object[]{oldOne, newOne});
	}
	
	/**
	 * A null map gives an empty list rather than null; otherwise the list holds one pair per entry
	 * in the map's iteration order, so a HashMap gives no fixed order.
	 */
	private static List<Structure> createStringPairs(Map<String, String> pairs) {
		if (pairs == null) {
			return new ArrayList<Structure>();
		}
		
		List<Structure> stringPairs = new ArrayList<Structure>();
		for (String key : pairs.keySet()) {
			String value = pairs.get(key);
			stringPairs.add(createStringPair(key, value));
		}
		return stringPairs;
	}
	
	/**
	 * The overloads fill unused fields with defaults: 0 for height and width, false for
	 * hideEmptyItem, empty lists for actions, sources and pairs, and null for strings not passed.
	 * Example: createOutputItemOption("chart", "p", "T") yields {chart, 0, 0, [], [], [], p, null,
	 * [], false, T}.
	 */
	public static Structure createOutputItemOption(String item, String path, String title, Map<String, String> customOptions) {
		return createOutputItemOption(item, 0, 0, null, null, null, path, null, customOptions, false, title);
	}
	
	public static Structure createOutputItemOption(String item, String path, String title) {
		return createOutputItemOption(item, 0, 0, null, null, null, path, null, null, false, title);
	}
	
	/**
	 * Only size and title are set; path stays null.
	 */
	public static Structure createOutputItemOption(String item, int height, int width, String title) {
		return createOutputItemOption(item, height, width, null, null, null, null, null, null, false, title);
	}

	public static Structure createOutputItemOption(String item, String path, String initalView, Map<String, String> customOptions, String title) {
		return createOutputItemOption(item, 0, 0, null, null, null, path, initalView, customOptions, false, title);
	}
	
	public static Structure createOutputItemOption(String item, int height, int width,
			List<String> actions, List<String> externalSources, Map<String, String> replaceStrings, String path,
			String initialView, Map<String, String> customOptions, Boolean hasHideItem, String title) {
		// Null lists are replaced by empty ones so list attributes are never null; item, path,
		// initialView and title may still be null.
		if (actions == null) {
			actions = new ArrayList<String>();
		}
		if (externalSources == null) {
			externalSources = new ArrayList<String>();
		}
		
		// Height and width are boxed to Integer by autoboxing in the array.
		return new DefaultStructure(OUTPUT_ITEM_OPTION_TYPE_DEFINE, 
				new Object[]{item, height, width, actions, externalSources,
				createStringPairs(replaceStrings), path, initialView, createStringPairs(customOptions), hasHideItem, title});
	}

	/**
	 * The array order, id then items, follows OUTPUT_ITEMS; items is passed as given, with no null
	 * check.
	 */
	public static Structure createOutputItems(String id, List<String> items) {
		return new DefaultStructure(OUTPUT_ITEMS, new Object[]{id, items});
	}

	/**
	 * options should hold structures built by createOutputItemOption, matching the element type of
	 * the outputItemOptions list.
	 */
	public static Structure createOutputOptions(String id, List<Structure> options) {
		return new DefaultStructure(OUTPUT_OPTIONS, new Object[]{id, options});
	}
}
