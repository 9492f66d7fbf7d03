/*
 * Holds one unit's plural and singular names, its symbol and three BigDecimal conversion values,
 * which Category fills from the unit's XML values in order. Units order by singular name.
 */
package com.braroria.convertr.model;

import java.math.BigDecimal;

public class Unit implements Comparable<Unit> {
	
	/**
	 * Filled from the third, fourth and fifth values of a unit's entry; for currency the
	 * multiplicative value can be replaced by a downloaded rate.
	 */
	private BigDecimal multiplicative, preaddition, postaddition;
	private String pluralName, singularName, symbol;

	public BigDecimal getMultiplicative() {
		return multiplicative;
	}

	public String getPluralName() {
		return pluralName;
	}

	public BigDecimal getPostaddition() {
		return postaddition;
	}

	public BigDecimal getPreaddition() {
		return preaddition;
	}

	public String getSingularName() {
		return singularName;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setMultiplicative(BigDecimal multiplicative) {
		this.multiplicative = multiplicative;
	}

	public void setPluralName(String pluralName) {
		this.pluralName = pluralName;
	}

	public void setPostaddition(BigDecimal postaddition) {
		this.postaddition = postaddition;
	}

	public void setPreaddition(BigDecimal preaddition) {
		this.preaddition = preaddition;
	}

	public void setSingularName(String singularName) {
		this.singularName = singularName;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}
	
	@Override
	public int compareTo(Unit another) {
		
	    // Case-sensitive String comparison of singular names, used when Category sorts enabled
	    // units.
	    return getSingularName().compareTo(another.getSingularName());
	}
}
