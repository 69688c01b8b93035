/*
 * The outcome of one Command on one Host; description starts empty, not null.
 */
package com.velvera.ipmi.group;

public class Result {
	public Command command;
	public Host host;
	public boolean booleanResult;
	public String description = "";

	public Result(Command command, Host host) {
		this.command = command;
		this.host = host;
	}
}
