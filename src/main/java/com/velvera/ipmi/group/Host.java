package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.SDRInfo;

import java.util.ArrayList;

/**
 * A BMC to connect to, with its SDR repository info and records once read.
 */
public class Host {
	public IPMIInterfaceConfig config;
	public SDRInfo sdrInfo;
	public ArrayList sdrRecords;

	public Host(IPMIInterfaceConfig config) {
		this.config = config;
	}

	public String getIp() {
		return config.getIp();
	}
}
