/*
 * Stored notification object holding two strings that default to empty and a read flag that
 * defaults to false; the no-argument constructor keeps those defaults.
 */
package com.garletor.android.Entities;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

@Entity
public class NotificationTable
{
	@Id
	public long id;
	
	public String status="";
	public String text="";
	public boolean is_read = false;
	
	public NotificationTable(String status, String text, boolean is_read) {
		this.status = status;
		this.text = text;
		this.is_read = is_read;
	}
	
	public NotificationTable() {
	}
}
