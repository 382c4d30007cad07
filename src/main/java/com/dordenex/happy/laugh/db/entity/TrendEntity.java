/*
 * Holds one trending topic. Only query can be read back; name, amount and delta can be set but
 * have no getter here, and amount and delta are kept as strings.
 */
package com.dordenex.happy.laugh.db.entity;

import java.io.Serializable;

public class TrendEntity implements Serializable {

	private String name;
	private String query;
	private String amount;
	private String delta;

	public void setName(String name) {
		this.name = name;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setDelta(String delta) {
		this.delta = delta;
	}

}
