package com.velvera.ipmi.group;

/**
 * A job run against one host; option is its optional argument.
 */
public abstract class Command {
	public Object option;

	public abstract Result execute(Host host);
}
