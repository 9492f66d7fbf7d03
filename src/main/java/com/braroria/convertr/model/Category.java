/*
 * Builds a named category of units, reading each unit's names, symbol and conversion numbers from
 * a bundled XML resource or, for the category named "Currency", from the downloaded currency file
 * when one exists. The constructor loads at once. allUnits keeps every parsed unit, and
 * enabledUnits keeps only those the preferences enable, sorted by singular name when the sort
 * preference matches the second entry of unitSortingArray. reloadData refreshes the enabled list
 * after preference changes. As a SAX handler it also gathers rates from Cube elements between
 * startDocument and endDocument, then writes them into the units' multiplicative values, matched
 * by symbol.
 */
package com.braroria.convertr.model;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.braroria.convertr.R;
import com.braroria.convertr.controller.DownloadController;
import com.braroria.convertr.controller.PreferencesController;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Category extends DefaultHandler {
	
	private String name;
	/**
	 * allUnits holds every parsed unit in file order; enabledUnits is the subset whose singular
	 * name the preferences enable, possibly sorted.
	 */
	private Unit[] allUnits, enabledUnits;
	
	private Context ctx;
	/**
	 * Name of the bundled XML resource, looked up by identifier when the currency file is not
	 * used.
	 */
	private String fileName;
	/**
	 * Currency code to factor, filled only while this object is used as a SAX handler and seeded
	 * with EUR at 1.
	 */
	private Map<String, BigDecimal> rates;
	
	public Category(
			Context ctx, String name, String fileName) {
		
		// Categories are shared statically, so they keep the application Context, not an Activity.
		this.ctx = ctx.getApplicationContext();
		this.fileName = fileName;
		this.name = name;
		// Loading runs last in the constructor because loadUnits reads both name and fileName.
		loadUnits();
	}
	
	
	public Unit[] getAllUnits() {
		return allUnits;
	}
	
	/**
	 * Counts enabled units, while getTotal counts every parsed one.
	 */
	public int getAvailable() {
		return enabledUnits.length;
	}
	
	public Unit[] getEnabledUnits() {
		return enabledUnits;
	}
	
	public String getName() {
		return name;
	}
	
	public int getTotal() {
		return allUnits.length;
	}
	
	public void setAllUnits(Unit[] allUnits) {
		this.allUnits = allUnits;
	}
	
	public void setEnabledUnits(Unit[] enabledUnits) {
		this.enabledUnits = enabledUnits;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Returns a string array with all of the enabled unit names.
	 * 
	 * @return A string array with all of the enabled unit names.
	 */
	public String[] getAvailableUnits() {
		
		List<String> unitNames = new ArrayList<String>(enabledUnits.length);
		
		for (int i = 0; i < enabledUnits.length; i++) {
			
			unitNames.add(enabledUnits[i].getSingularName());
		}
		
		// Names keep enabled-list order unless the sort preference equals the second entry of
		// unitSortingArray; then they are sorted in natural String order, which is case-sensitive.
		if (PreferencesController.getInstance(ctx).getUnitSortStyle().equals(ctx.getResources().getStringArray(R.array.unitSortingArray)[1])) {
			
			Collections.sort(unitNames);
		}
		
		return unitNames.toArray(new String[unitNames.size()]);
	}
	
	/**
	 * Gets a unit for a specified name.
	 * 
	 * @param name The name to get the unit for.
	 * @return The unit for the specified name.
	 */
	public Unit getUnitForName(String name) {
		
		// Searches only enabled units and compares singular names exactly, so a disabled unit or a
		// plural name gives null; the first match wins.
		for (int i = 0; i < enabledUnits.length; i++) {
			
			if (enabledUnits[i].getSingularName().equals(name)) {
				
				return enabledUnits[i];
			}
		}
		
		return null;
	}
	
	/**
	 * Loads the units from the bundled XML resource, or from the downloaded
	 * currency file for the currency category.
	 */
	private void loadUnits() {
		
		XmlPullParser unitXml;
		// The downloaded file's reader, closed once the units are read.
		FileReader currencyReader = null;
		
		List<Unit> units = new ArrayList<Unit>();
		List<Unit> enabledUnits = new ArrayList<Unit>();
		
		// The file is used only for the category named exactly "Currency" and only when the
		// download controller reports a file; otherwise even currency comes from the bundled
		// resource.
		if (name.equals("Currency") && DownloadController.getInstance(ctx).getCurrencyXml() != null) {
			
			try {
				
				XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
				
				unitXml = xmlPullParserFactory.newPullParser();
				
				currencyReader = new FileReader(DownloadController.getInstance(ctx).getCurrencyXml());
				
				unitXml.setInput(currencyReader);
			}
			catch (XmlPullParserException e) {
				
				// If the parser or file cannot be set up, the method returns before assigning the
				// arrays, so they keep their earlier values.
				return;
			}
			catch (FileNotFoundException e) {
				
				return;
			}
		}
		else {
			
			// The resource is found by name at run time among the app package's xml resources.
			unitXml = ctx.getResources().getXml(ctx.getResources().getIdentifier(fileName, "xml", "com.braroria.convertr"));
		}
		
		try {
			
			String nodeVal;
			
			Unit currentUnit = null;
			
			// The data is nested arrays: the first array start opens the list, each array inside
			// it is one unit, and value tags inside that carry the unit's fields in a fixed order.
			boolean isInFirstArrayTag = false,
					isInSecondArrayTag = false,
					isInStringTag = false,
					isInIntegerTag = false,
					isInRealTag = false;
			
			// Counts the values read for the current unit: 0 plural name, 1 singular name, 2
			// preaddition, 3 multiplicative, 4 postaddition, 5 symbol; later values are ignored.
			int property = 0;
			
			// Steps once past the starting event before the loop reads the current event type.
			unitXml.next();
			
			int eventType = unitXml.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				
				switch (eventType) {
					
					case XmlPullParser.START_TAG:
						
						nodeVal = unitXml.getName();
						
						if (nodeVal.equalsIgnoreCase("array")) {
							
							// Only two levels are tracked: any array start inside the outer one
							// begins a new unit and resets the field counter.
							if (isInFirstArrayTag) {
								
								isInSecondArrayTag = true;
								
								currentUnit = new Unit();
								
								property = 0;
							}
							else {
								
								isInFirstArrayTag = true;
							}
						}
						else if (nodeVal.equalsIgnoreCase("string")) {

							isInStringTag = true;
						}
						else if (nodeVal.equalsIgnoreCase("integer")) {

							isInIntegerTag = true;
						}
						else if (nodeVal.equalsIgnoreCase("real")) {

							isInRealTag = true;
						}
						
						break;
					
					case XmlPullParser.END_TAG:
						
						nodeVal = unitXml.getName();
						
						if (nodeVal.equalsIgnoreCase("array")) {
							
							if (isInSecondArrayTag) {
								
								isInSecondArrayTag = false;
								
								units.add(currentUnit);
								
								// A unit joins the enabled list only when its array closes, once
								// its singular name is known, and only if the preferences enable
								// that name.
								if (PreferencesController.getInstance(ctx).isItemEnabled(currentUnit.getSingularName())) {
									
									enabledUnits.add(currentUnit);
								}
							}
							else {
								
								isInFirstArrayTag = false;
							}
						}
						else if (nodeVal.equalsIgnoreCase("string")) {

							isInStringTag = false;
						}
						else if (nodeVal.equalsIgnoreCase("integer")) {

							isInIntegerTag = false;
						}
						else if (nodeVal.equalsIgnoreCase("real")) {

							isInRealTag = false;
						}

						break;
						
					case XmlPullParser.TEXT:
						
						// Text counts only inside a unit array and inside a string, integer or
						// real tag, so whitespace between tags does not move the counter.
						if (isInSecondArrayTag && (isInStringTag || isInIntegerTag || isInRealTag)) {
							
							switch (property) {
								
								case 0:
									currentUnit.setPluralName(unitXml.getText());
									break;
									
								case 1:
									currentUnit.setSingularName(unitXml.getText());
									break;
									
								case 2:
									// Numbers are parsed and set to 50 decimal places, rounding
									// half up; "0.3048" becomes 0.3048 padded with zeros to 50
									// places.
									currentUnit.setPreaddition(new BigDecimal(unitXml.getText()).setScale(50, RoundingMode.HALF_UP));
									break;
									
								case 3:
									currentUnit.setMultiplicative(new BigDecimal(unitXml.getText()).setScale(50, RoundingMode.HALF_UP));
									break;
									
								case 4:
									currentUnit.setPostaddition(new BigDecimal(unitXml.getText()).setScale(50, RoundingMode.HALF_UP));
									break;
									
								case 5:
									currentUnit.setSymbol(unitXml.getText());
									break;
								
								default:
									break;
							}
							
							property++;
						}
						
						break;
				}
				
				eventType = unitXml.next();
			}
		}
		
		catch (XmlPullParserException e) {
			
			// A malformed document or a read error discards everything parsed so far, leaving the
			// category with no units.
			units.clear();
			enabledUnits.clear();
		}
		
		catch (IOException e) {
			
			units.clear();
			enabledUnits.clear();
		}
		
		// Releases the downloaded file, or the bundled XML resource.
		try {
			
			// With no reader open the parser came from getXml, so it is closed as an
			// XmlResourceParser.
			if (currencyReader != null) {
				
				currencyReader.close();
			}
			else {
				
				((XmlResourceParser) unitXml).close();
			}
		}
		catch (IOException e) {
		}
		
		this.allUnits = units.toArray(new Unit[units.size()]);
		
		// Enabled units are ordered by singular name through Unit.compareTo under the same
		// preference check as getAvailableUnits; allUnits stays in file order.
		if (PreferencesController.getInstance(ctx).getUnitSortStyle().equals(ctx.getResources().getStringArray(R.array.unitSortingArray)[1])) {
			
			Collections.sort(enabledUnits);
		}
		
		this.enabledUnits = enabledUnits.toArray(new Unit[enabledUnits.size()]);
	}

	
	/**
	 * Rebuilds the list of enabled units; the currency category is loaded again.
	 */
	public void reloadData() {
		
		// Other categories are filtered again from the units already in memory, while the currency
		// category is parsed from its source again.
		if (!name.equals("Currency")) {
			
			List<Unit> units = new ArrayList<Unit>();
			
			for (int i = 0; i < allUnits.length; i++) {
				
				if (PreferencesController.getInstance(ctx).isItemEnabled(allUnits[i].getSingularName())) {
					
					units.add(allUnits[i]);
				}
			}
			
			if (PreferencesController.getInstance(ctx).getUnitSortStyle().equals(ctx.getResources().getStringArray(R.array.unitSortingArray)[1])) {
				
				Collections.sort(units);
			}
			
			this.enabledUnits = units.toArray(new Unit[units.size()]);
		}
		else {
			
			loadUnits();
		}
	}

	
	@Override
	public void endDocument() throws SAXException {
		
		// Once the whole rate document is read, each unit's multiplicative value is replaced by
		// the rate stored under its symbol.
		for (int i = 0; i < allUnits.length; i++) {
			
			allUnits[i].setMultiplicative(rates.get(allUnits[i].getSymbol()));
		}
	}


	@Override
	public void startDocument() {
		
		// A fresh map for each document, so rates from an earlier parse do not carry over.
		rates = new HashMap<String, BigDecimal>();
		
		rates.put("EUR", new BigDecimal(1).setScale(50, RoundingMode.HALF_UP));
	}


	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		
		// Only Cube elements carrying both currency and rate attributes add a rate; the rest are
		// skipped.
		if (localName.equals("Cube")) {
			
			String currency = attributes.getValue("currency");
			String rate = attributes.getValue("rate");
			
			if (currency != null && rate != null) {
				
				// get the rate
				BigDecimal rateDec = new BigDecimal(rate).setScale(50, RoundingMode.HALF_UP);
				
				// flip 1/r
				rateDec = new BigDecimal(1).setScale(50, RoundingMode.HALF_UP).divide(rateDec, 50, RoundingMode.HALF_UP);
				
				// The stored value is the inverse at scale 50: a listed rate of 1.25 is stored as
				// 0.8.
				rates.put(currency, rateDec);
			}
		}
	}
}
