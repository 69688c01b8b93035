/*
 * Reads NVMe add-on card information over IPMI by sending one OEM request (the pair 0xC0, 0x70),
 * whose second data byte selects get (0) or set (1). getAll first probes card 0. For each card
 * index whose metadata reports a card, it decodes that metadata into an NVMEAOCInfo and fetches
 * one raw VPD block per SSD slot, which VPD.fromRaw decodes at fixed offsets. The three wrappers
 * share one rule: a null response or a nonzero completion code becomes an IPMIException. main
 * opens a session, prints each card found, and closes the session.
 */
package com.velvera.ipmi;

import java.util.ArrayList;

public class IPMINVMECommand extends IPMICommand {
    /**
     * These bounds drive getAll: 3 card indexes and 5 slots per card, so a fully populated system
     * costs 3 metadata requests plus 15 VPD requests after the probe.
     */
    int aocSize = 3;
    int slotSize = 5;
    public IPMINVMECommand(IPMIInterface ipmiInterface) {
        super(ipmiInterface);
    }


    /**
     * Builds the 5-byte request with sub-operation byte 0 (get) and returns the response from send
     * unchanged; callers, not this method, check for null and completion code.
     */
    public IPMIMessage getPCIeSSDParameterCommand(byte param,byte slot,byte option) {
        IPMIMessage req = new IPMIMessage();
        byte data[] = new byte[5];
        data[0] = 0x6c;
        data[1] = 0x0;
        data[2] = param;
        data[3] = slot;
        data[4] = option;

        req.setCommandAndData((byte) 0xC0, (byte) 0x70, data);
        return ipmiInterface.send(req);
    }


    /**
     * Same layout as the get request except data[1] is 1, which selects the set operation.
     */
    public IPMIMessage setPCIeSSDParameterCommand(byte param,byte slot,byte option) {
        IPMIMessage req = new IPMIMessage();
        byte data[] = new byte[5];
        data[0] = 0x6c;
        data[1] = 0x1;
        data[2] = param;
        data[3] = slot;
        data[4] = option;

        req.setCommandAndData((byte) 0xC0, (byte) 0x70, data);
        return ipmiInterface.send(req);
    }

    /**
     * The card index goes in the param position with slot and option both 0, so this reads
     * card-level metadata rather than a per-slot record.
     */
    public byte[] getNVMEAOCMetaData(byte slot) throws IPMIException {
        IPMIMessage res = getPCIeSSDParameterCommand(slot,(byte) 0, (byte) 0);
        if (res != null) {
            if (res.completionCode == 0) {
                return res.data;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(res.completionCode));
            }
        } else {
            throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
        }
    }

    /**
     * Option 1 asks for the per-slot record; here param carries the card index and slot the SSD
     * slot, as getAll passes them.
     */
    public byte[] getNVMERaw(byte param,byte slot) throws IPMIException {
        IPMIMessage res = getPCIeSSDParameterCommand(param,slot, (byte) 1);
        if (res != null) {
            if (res.completionCode == 0) {
                return res.data;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(res.completionCode));
            }
        } else {
            throw new IPMIException("Call getPCIeSSDParameterCommand failed (NVME)");
        }
    }


    /**
     * The status byte travels in the option position; the returned bytes are the response payload
     * after a zero completion code.
     */
    public byte[] setLocate(byte param,byte slot, byte status) throws IPMIException {
        IPMIMessage res = setPCIeSSDParameterCommand(param,slot, status);
        if (res != null) {
            if (res.completionCode == 0) {
                return res.data;
            } else {
                throw new IPMIException(GlobalDefine.getCompletionCodeString(res.completionCode));
            }
        } else {
            throw new IPMIException("Call setPCIeSSDParameterCommand failed (NVME)");
        }
    }



    /**
     * Card-level view built by getAll: fromRaw fills the header fields, then addVPD is called once
     * per slot.
     */
    public class NVMEAOCInfo{
        public byte i2c;
        public byte isCardPresented;
        public byte isLocated;
        public byte slotPresentBitmap;
        public byte[] firmwareInfo = new byte[10];
        public ArrayList<VPD> vpds = new ArrayList<VPD>();
        /**
         * Byte is signed, so raw values 0x80 to 0xFF read as negative and count as not present;
         * getAll itself tests raw[1] == 1 instead.
         */
        public boolean isCardPresented() {
            if(isCardPresented>0){
                return true;
            }else {
                return false;
            }
        }

        public byte aoc;

        /**
         * raw must hold at least 4 bytes, and everything after byte 3 is copied into the 10-byte
         * firmwareInfo, so raw can be at most 14 bytes long.
         */
        public void fromRaw(byte aoc,byte[] raw){
            this.aoc = aoc;
            i2c = raw[0];
            isCardPresented = raw[1];
            isLocated = raw[2];
            slotPresentBitmap = raw[3];
            System.arraycopy(raw, 4,firmwareInfo , 0,raw.length-4);
        }
        public void addVPD(byte slot,byte[] raw){
            VPD vpd = new VPD();
            vpd.fromRaw(slot,raw);
            vpds.add(vpd);
        }
        /**
         * Only slots whose present bit is set are listed, and each one repeats its own table
         * header.
         */
        public String toString() {
            String result = "";
            result += "[AOC Number:" + aoc + "] ";
            result += "[Firmware Info:" + new String(firmwareInfo) + "]";
            for (int i = 0; i < vpds.size(); i++) {
                if (vpds.get(i).isPresented()) {
                    result += "\n";
                    result += vpds.get(i).toFormatedHeader();
                    result += vpds.get(i).toFormatedString();
                }
            }
            return result;
        }
    }
    public class VPD{
        byte pageReg;
        byte ssdSlotLocated;
        byte ssdSlotPresent;
        byte[] adcValue = new byte[2];
        byte[] classCode = new byte[3];
        byte[] id = new byte[2];
        byte[] serialNumber = new byte[20];
        byte[] modelNumber = new byte[40];
        byte pciePort0MaxLinkSpeed;
        byte pciePort0MaxLinkWidth;
        byte pciePort1MaxLinkSpeed;
        byte pciePort1MaxLinkWidth;
        byte v12IniPower;
        byte v12MaxPower;

        byte slot;

        /**
         * Tests bit slot of the present bitmap, e.g. 0x05 gives true for slot 2 (0x05 & 0x04 = 4)
         * and false for slot 1; for slot 7 the byte cast makes the mask -128, the AND is negative,
         * and the result is false.
         */
        public boolean isPresented(){
            if((ssdSlotPresent&(byte)(1<<slot))>=1){
                return true;
            }else {
                return false;
            }
        }
        public boolean isLocated(){
            if((ssdSlotLocated&(byte)(1<<slot))>=1){
                return true;
            }else {
                return false;
            }
        }
        byte[] capListPointer = new byte[2];
        byte ssdTemp;
        /**
         * Keeps only the highest set bit from bit 6 down (bit 7 gives a negative byte mask and
         * never passes > 0), so 0x06 reduces to 0x4 and maps to 8.0 GT/s.
         */
        public String indexLinkSpeed(byte idx){
            byte val=0;
            for(int i=7;i>=0;i--) {
                if ((idx & (byte) (1 << i))>0) {
                    val = (byte)(1 << i);
                    break;
                }
            }
            if(val == 0x1){
                return "2.5 GT/s";
            }else if(val == 0x2){
                return "5.0 GT/s";
            }else if(val == 0x4){
                return "8.0 GT/s";
            }else {
                return "Unknown";
            }
        }
        /**
         * Needs an exact single value: 0x3 or 0x10 yields Unknown.
         */
        public String indexLinkWidth(byte idx){
            if(idx == 0x1){
                return "x1";
            }else if(idx == 0x2){
                return "x2";
            }else if(idx == 0x4){
                return "x4";
            }else if(idx == 0x8){
                return "x8";
            }else{
                return "Unknown";
            }
        }
        /**
         * Fixed layout: pageReg 0, located 1, present 2, adc 3 to 4, class code 5 to 7, id 8 to 9,
         * serial 10 to 29, model 30 to 69, link speed and width for both ports 70 to 73, init
         * power 74, max power 77, cap pointer 80 to 81.
         */
        public void fromRaw(byte slot,byte[] raw){
            int idx = 0;
            this.slot = slot;
            pageReg = raw[idx];
            idx++;
            ssdSlotLocated = raw[idx];
            idx++;
            ssdSlotPresent  = raw[idx];
            idx++;

            System.arraycopy(raw, idx,adcValue , 0,adcValue.length);
            idx+=adcValue.length;

            System.arraycopy(raw, idx,classCode , 0,classCode.length);
            idx+=classCode.length;

            System.arraycopy(raw, idx,id , 0,id.length);
            idx+=id.length;

            System.arraycopy(raw, idx,serialNumber , 0,serialNumber.length);
            idx+=serialNumber.length;

            System.arraycopy(raw, idx,modelNumber , 0,modelNumber.length);
            idx+=modelNumber.length;
            pciePort0MaxLinkSpeed = raw[idx];
            idx++;
            pciePort0MaxLinkWidth = raw[idx];
            idx++;
            pciePort1MaxLinkSpeed = raw[idx];
            idx++;
            pciePort1MaxLinkWidth = raw[idx];
            idx++;
            v12IniPower = raw[idx];
            // Advancing by 3 skips the two bytes that follow each power byte.
            idx+=3;
            v12MaxPower  = raw[idx];
            idx+=3;

            System.arraycopy(raw, idx,capListPointer , 0,capListPointer.length);
            idx+=capListPointer.length;
            // Read from an absolute offset, 7 * 15 + 2 = 107, not from idx (which ends at 82), so
            // raw must be at least 108 bytes.
            ssdTemp = raw[7 * 15 + 2];
        }

        public String toFormatedHeader() {
            String formatTemplate = " %-30s | %25s \n";
            StringBuffer header = new StringBuffer();
            header.append(String.format(formatTemplate, "Item", "Value"));
            header.append(String.format(formatTemplate, "----", "-----"));
            return header.toString();
        }

        public String toFormatedString() {
            String f = " %-30s | %25s \n";
            StringBuffer fStr = new StringBuffer();
            fStr.append(String.format(f, "Slot",  slot));
            fStr.append(String.format(f, "Located",  isLocated()?"Yes":"No"));
            // ssdTemp is a signed byte, so values above 127 print as negative.
            fStr.append(String.format(f, "Temperature", ssdTemp+" C" ));
            fStr.append(String.format(f, "Class Code", ByteUtility.bytesToHex(classCode).trim()));
            fStr.append(String.format(f, "ID", ByteUtility.bytesToHex(id).trim()));
            // trim strips the space or NUL padding of the fixed-width fields, since String.trim
            // removes every char up to U+0020.
            fStr.append(String.format(f, "Serial Number", new String(serialNumber).trim()));
            fStr.append(String.format(f, "Model Number", new String(modelNumber).trim()));
            fStr.append(String.format(f, "Port0 Max Link Speed", indexLinkSpeed(pciePort0MaxLinkSpeed)));
            fStr.append(String.format(f, "Port0 Max Link Width", indexLinkWidth(pciePort0MaxLinkWidth)));
            fStr.append(String.format(f, "Port1 Max Link Speed", indexLinkSpeed(pciePort1MaxLinkSpeed)));
            fStr.append(String.format(f, "Port1 Max Link Width", indexLinkWidth(pciePort1MaxLinkWidth)));
            fStr.append(String.format(f, "Init power requirement",  v12IniPower+" Watts"));
            fStr.append(String.format(f, "Max  power requirement", v12MaxPower +" Watts"));
            return fStr.toString();
        }

    }

    /**
     * A failed probe of card 0 returns null rather than throwing. Errors on later requests
     * propagate, and card 0 is queried again inside the loop.
     */
    public ArrayList<NVMEAOCInfo> getAll() throws IPMIException {
        ArrayList<NVMEAOCInfo> nvmeAOCInfos = new ArrayList<>();
        try{
            getNVMEAOCMetaData((byte)0);
        }catch (Exception e){
            return null;
        }
        for(int i=0;i <aocSize;i++) {
            byte[] raw = getNVMEAOCMetaData((byte) i);
            if(checkIfCardPresentedFromRawData(raw)) {
                NVMEAOCInfo nvmeAOCInfo = new NVMEAOCInfo();
                nvmeAOCInfo.fromRaw((byte)i,raw);

                // Every slot is fetched and stored even when empty; presence is only checked when
                // printing.
                for (int j = 0; j < slotSize; j++) { //slot
                    byte[] nvmeRaw = getNVMERaw((byte)i,(byte)j);
                    nvmeAOCInfo.addVPD((byte)j,nvmeRaw);
                }
                nvmeAOCInfos.add(nvmeAOCInfo);
            }
        }
        return nvmeAOCInfos;
    }

    /**
     * Presence here means exactly 1 in byte 1, the same byte NVMEAOCInfo stores as
     * isCardPresented.
     */
    private boolean checkIfCardPresentedFromRawData(byte[] raw){
        if(raw[1] == 1){
            return true;
        }else{
            return false;
        }
    }

    public static void main(String[] args){
        IPMIInterfaceConfig config = IPMIInterfaceConfig.defaultConfig();

        // The command starts with a null interface and is handed to the session factory; if the
        // factory returns null, nothing is sent.
        IPMINVMECommand ipmiNVMECommand = new IPMINVMECommand(null);

        ISessionController sessionController = SessionControllerFactory.createSessionController(config, ipmiNVMECommand);
        if(sessionController == null)
            return;
        // Any exception from getAll is printed here, so closeSession below still runs afterwards.
        try {

            ArrayList<NVMEAOCInfo> nvmeAOCInfos =  ipmiNVMECommand.getAll();
            if(nvmeAOCInfos == null) {
                System.out.println("Cannot read the NVMe AOC metadata");
            } else {
                for(int i=0;i <nvmeAOCInfos.size();i++) {
                    System.out.println(nvmeAOCInfos.get(i).toString());
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        sessionController.closeSession();
    }
}
