/*
 * Stored support message holding a string, empty by default, and an int sender value, zero by
 * default.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class SupportTable
{
	@Id
	public long id;
	
	public String content="";
	public int sender=0;
	
	public SupportTable(String content, int sender) {
		this.content = content;
		this.sender = sender;
	}
	
	public SupportTable() {
	}
}
