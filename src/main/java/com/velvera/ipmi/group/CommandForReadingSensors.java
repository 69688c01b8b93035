/*
 * Opens an IPMI session to a host and fills the host's cached SDR records from the repository if
 * they are not there yet. It then reads each record's sensor and builds a text report in the
 * Result, optionally filtered by a sensor-type byte passed as option. Discrete intrusion,
 * power-supply and text-temperature sensors are decoded from raw state bytes. Every other sensor
 * gets a converted numeric reading printed with its limits. The session is closed on the success
 * path and on the SDR failure paths.
 */
package com.velvera.ipmi.group;

import com.velvera.ipmi.IPMIGlobalCommand;
import com.velvera.ipmi.IPMIInterface;
import com.velvera.ipmi.IPMIInterfaceConfig;
import com.velvera.ipmi.IPMISDRCommand;
import com.velvera.ipmi.IPMIVersion;
import com.velvera.ipmi.ISessionController;
import com.velvera.ipmi.SDRInfo;
import com.velvera.ipmi.SDRRecord;
import com.velvera.ipmi.lang.L;

import java.util.ArrayList;
import java.util.Iterator;

public class CommandForReadingSensors extends Command {

	public static String SENSOR_RESULTS = "SENSOR_RESULTS";
	public Result execute(Host host) {

		// Zero stands for "no filter"; it stays zero when option is absent or is not a Byte.
		byte sensorType = 0; 

		if (option != null && option instanceof Byte){
			sensorType = ((Byte) option).byteValue();
		}

		IPMISDRCommand ipmiSDRCommand = new IPMISDRCommand(null);
		IPMIGlobalCommand ipmiGlobalCommand = new IPMIGlobalCommand(null);
		Result result = new Result(this, host);

		// A null controller means no session could be set up for this config, so the command fails
		// before any connection is made.
		ISessionController sessionController = IPMIVersion.getSessionController(host.config);

		if (sessionController == null){
			result.booleanResult = false;
			result.description = L.t("group.Cannot_connect_to_the_host");
			return result;
		}

		IPMIInterface rmcp = sessionController.startup(host.config);
		if (rmcp == null){
			result.description = L.t("group.Cannot_login_to") + host.getIp();
			return result;
		}

		ipmiSDRCommand.setIPMIInterface(rmcp);
		ipmiGlobalCommand.setIPMIInterface(rmcp);
		// SDR info and records are cached on the host and fetched only until a run gets both;
		// later runs reuse them.
		if (host.sdrInfo == null){

			SDRInfo sdrInfo = ipmiSDRCommand.getSDRRepositoryInfoModal();
			if (sdrInfo == null){
				result.booleanResult = false;
				result.description = L.t("group.Cannot_execute_get_SDR_info_command");

				//close connection

				sessionController.closeSession();
				return result;
			}
			// The record count from the repository info tells getSDRs how many records to fetch.
			ArrayList sdrRecords = ipmiSDRCommand.getSDRs(sdrInfo.getRecordCount());
			if (sdrRecords == null){
				result.booleanResult = false;
				result.description = L.t("group.Cannot_execute_get_SDR_Records_command");

				//close connection
				sessionController.closeSession();
				return result;

			}
			host.sdrInfo = sdrInfo;
			host.sdrRecords = sdrRecords;
		}

		byte value;
		boolean isValueAvailable;

		// The report is appended to whatever description the Result starts with, one line per
		// sensor.
		result.description = result.description + "\n";

		Iterator iter = host.sdrRecords.iterator();
		while(iter.hasNext())
		{
			SDRRecord item = (SDRRecord)iter.next();
			// The filter applies only when a nonzero type was given; otherwise every cached record
			// is reported.
			if (option != null && sensorType!=0){
				if (sensorType == SDRRecord.SENSOR_TYPE_POWER_SUPPLY_AND_INTRUSION){
					//if both PSU and Intrusion are selected
					if (item.getSensorType() != SDRRecord.SENSOR_TYPE_INTRUSION &&
							item.getSensorType() != SDRRecord.SENSOR_TYPE_POWER_SUPPLY){
						continue;
					}
				}else{
					// A temperature filter also keeps text-temperature sensors, so both kinds of
					// temperature appear together.
					if (item.getSensorType() != sensorType &&
							! (sensorType == SDRRecord.SENSOR_TYPE_TEMPERATURE && item.getSensorType() == SDRRecord.SENSOR_TYPE_TEXT_TEMPERATURE)){
						continue;
					}
				}
			}

			// These three types are read as raw state bytes via getFullSensorValue, not converted
			// readings; the trailing continue skips the numeric report line for them.
			if (item.getSensorType() == SDRRecord.SENSOR_TYPE_INTRUSION || item.getSensorType() == SDRRecord.SENSOR_TYPE_POWER_SUPPLY ||
					item.getSensorType() == SDRRecord.SENSOR_TYPE_TEXT_TEMPERATURE){
				byte[] sensorValue = ipmiSDRCommand.getFullSensorValue(item.getSensorNumber());
				if (item.getSensorType() == SDRRecord.SENSOR_TYPE_TEXT_TEMPERATURE){
					byte intValue = 0;
					if (sensorValue != null){
						// When bit 0x20 of byte 1 is set, the stored value is forced to 0x7;
						// otherwise byte 2 is stored. A null response leaves the record unchanged.
						if ((sensorValue[1] & 0x020) > 0){
							intValue = 0x7;
						}else{
							intValue = sensorValue[2];
						}
						item.setCurrentValue(intValue);
					}
				}else if (item.getSensorType() == SDRRecord.SENSOR_TYPE_INTRUSION) {
					if (sensorValue != null) {
						String message;
						// Bit 0 of byte 2 set is reported as an opened chassis, and the raw byte
						// is kept as the current value.
						if ((sensorValue[2] & 0x01) == 0x01) {
							message = "Chassis Opened ! \n";
						} else {
							message = "Chassis OK \n";
						}

						result.description = result.description + message;
						item.setCurrentValue(sensorValue[2]);
						item.setIsValueAvailable(true);
					}else{
						result.description = result.description + "Chassis Intrusion state unknown ! \n";
						item.setCurrentValue((byte)-1);
						item.setIsValueAvailable(false);
					}
				}else if (item.getSensorType() == SDRRecord.SENSOR_TYPE_POWER_SUPPLY){
					if (sensorValue != null){
						String message;
						// The bit layout depends on isOSA. There, bit 1 of byte 2 clear means
						// failure and the raw byte is stored. Otherwise any nonzero byte 2 means
						// failure, and the stored value is always 0x2 whatever the reading.
						if (ipmiGlobalCommand.isOSA()){
							if ((sensorValue[2] & 0x02) == 0x00){
								message = "Power Supply Failed !\n";
							}else{
								message = "Power Supply OK\n";
							}
							result.description = result.description + message;
							item.setCurrentValue(sensorValue[2]);
						}else{
							if (sensorValue[2] == 0){
								message = "Power Supply OK !\n";
							}else{
								message = "Power Supply Failed\n";
							}
							result.description = result.description + message;
							item.setCurrentValue((byte)0x2);
						}

						item.setIsValueAvailable(true);
					}else{
						result.description = result.description + "Power Supply state unknown ! \n";
						item.setCurrentValue((byte)-1);
						item.setIsValueAvailable(false);
					}

				}
				continue;
			}


			String doubleValue = "";
			String hiLimit = "";
			String lowLimit = "";
			isValueAvailable = true;
			// The raw reading is a signed byte; masking with 0xFF turns, for example, (byte)-56
			// into 200 before calSensorReading converts it.
			value = ipmiSDRCommand.getSensorReading(item.getSensorNumber());
			if (value != (byte)0xFF){
				//a reading of 0xFF means the sensor reading is not available currently
				doubleValue = item.doubleToString(item.calSensorReading(value & 0xFF));
			}else{
				doubleValue = "?";
				isValueAvailable = false;
			}
			hiLimit = item.doubleToString(item.getHiLimit());
			lowLimit = item.doubleToString(item.getLowLimit());
			result.description = result.description + item.getSensorName() + " \t" +  "value = " + doubleValue + "(" + item.getUnit() + ") \t Low = " + lowLimit + " \t Hi = " + hiLimit+ "\n";

			// The raw byte is stored even when it is 0xFF; the availability flag tells callers
			// whether it is meaningful.
			item.setCurrentValue(value);
			item.setIsValueAvailable(isValueAvailable);
		}


		// Success means the loop finished; individual sensors may still have had no reading.
		result.booleanResult = true;

		//close connection
		sessionController.closeSession();

		return result;
	}


	public String toString(){
		return "Get Sensors Reading";
	}

	/**
	 * An optional first argument, such as 0x01, filters by sensor type.
	 */
	public static void main(String[] args){
		IPMIInterfaceConfig config = IPMIInterfaceConfig.defaultConfig();

		CommandForReadingSensors command = new CommandForReadingSensors();
		if (args.length > 0){
			// Integer.decode accepts forms such as "0x01" or "1", and byteValue keeps only the low
			// 8 bits (for example, "0x1FF" gives -1). Autoboxing makes option a Byte, which passes
			// the instanceof check in execute.
			command.option = Integer.decode(args[0]).byteValue();
		}
		System.out.println(command.execute(new Host(config)).description);
	}
}
