/*
 * Stored showcase row with two ints and five strings. The six-argument constructor leaves items
 * null, and the no-argument constructor leaves every string null.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class VitrinTable
{
	@Id
	public long id;

	public int vitrin_type=0;
	public int vitrin_id=0;
	public String title;
	public String type;
	public String url;
	public String linkto;
	public String items;
	
	public VitrinTable(int vitrin_type, int vitrin_id, String title, String type, String url, String linkto) {
		this.vitrin_type = vitrin_type;
		this.vitrin_id = vitrin_id;
		this.title = title;
		this.type = type;
		this.url = url;
		this.linkto = linkto;
	}
	
	public VitrinTable() {
	}
}
