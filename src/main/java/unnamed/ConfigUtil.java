/*
 * Translates between slider positions and a 20-byte device configuration array. Static lookup
 * tables map a slider index to a stored value, and the mode code picks which table applies. Static
 * builders write those values, encoded big-endian, at fixed byte offsets. A ConfigUtil instance
 * wraps a received array in configData, and its find and read methods decode the same offsets back
 * into table indexes. A value that is not in the table mostly falls back to index 0, or to the
 * nearest entry for speed.
 */
package unnamed;

import com.telsatix.ble.BLEParameters;
import com.telsatix.ble.log.AndroidLog;
import com.telsatix.ble.util.ByteUtils;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class ConfigUtil {
    /**
     * Shared state for every instance method. Offsets read here match those the builders write: 0
     * mode or table number, 1–2 speed, 3–4 brightness or percentage, 5–7 delay, 9 auto-off, 12
     * vibration, and 13–19 advanced settings.
     */
    public byte[] configData;

    /**
     * Keeps the caller's array reference without copying it, so later writes to that array are
     * seen by the find methods.
     */
    public ConfigUtil(byte[] configData){
        this.configData = configData;
    }
    /**
     * Any true flag becomes 0xFF and false becomes 0x00; nothing in between is produced.
     */
    public static byte encodeBindUpSbs(boolean isTrue){
        byte SbsValue = isTrue? (byte) 0xFF : (byte) 0x00;
        AndroidLog.d("TC-ConfigUtil","BindUp SBS Value "+ ByteUtils.bytesToHex(new byte[]{SbsValue}));
        return SbsValue;
    }
    /**
     * delayMsTable is the fallback table for every mode-based selector below, so a mode missing
     * from their switches gets these ten values.
     */
    public static int[] delayMsTable = new int[]{1000, 1250, 1500, 1750, 2000, 2250, 2500, 2750, 3000, 3250};
    public static int[] indexTable = new int[]{1,2,3,4,5,6,7,8,9,10};

    /**
     * These rate tables are picked by mode in modeTable, modeSpeedTable and speedTableForMode2,
     * and an index into one is only valid for the table the same mode selects.
     */
    public static int[] rateTableLow = new int[]{171,228,285,342,400,457,514,571};
    public static int[] rateTableMid = new int[]{600, 800, 1000, 1200, 1400, 1600, 1800, 2000};
    public static int[] rateTableHigh = new int[]{135,180,225,270,315,360,405,450};
    public static int[] rateTableAlt = new int[]{400, 533, 666, 799, 932, 1066, 1199, 1332};
    public static int[] rateTableAlt2 = new int[]{600, 800, 1000, 1200, 1400, 1600, 1800, 2000};
    /**
     * Pulse and speed tables run in descending order, which nearestIndex depends on when
     * findSpeedIndexWithTable has no exact match.
     */
    public static short[] pulseTableA = new short[]{911, 729, 607, 520, 455, 405, 364, 331, 303, 280};
    public static short[] pulseTableB = new short[]{1056,792, 634, 528, 452, 396, 352, 317};
    public static short[] pulseTableC = new short[]{1135,792, 634, 528, 452, 396, 352, 317};
    public static short[] pulseTableD = new short[]{911, 729, 607, 520, 455, 405, 364, 331, 303, 280};
    /**
     * Its 17 entries back speedBytes, pauseTableLength and findImpactTimeIndex; index 0 holds 0,
     * which speedBytes encodes specially.
     */
    public static short[] pauseTable = new short[]{0,50,100,150,200,250,300,350,400,600,800,1000,1200,1400,1600,1800,2000};
    public static double[] ratioTableA = new double[]{0.0,.25,.5,.75,1.0,1.25,1.50,1.75,2.0,3.0,4.00,5.00,6.00,7.00,8.00,9.00, 10.0};
    public static double[] ratioTableB = new double[]{.3,.4,0.5,0.6,0.7,0.8,0.9,1.0,1.1,1.2,1.3,1.4,1.5,1.6,1.7,1.8,1.9,2.0};

    /**
     * Read by impactBytes when encoding and by findForwardTimeIndex when decoding, so both sides
     * index the same 18 values.
     */
    public static short[] impactTable = new short[]{60,80,100,120,140,160,180,200,220,240,260,280,300,320,340,360,380,400};
    public static double[] ratioTableC = new double[]{0.2,0.3,0.4,0.5,0.6,0.7,0.8,0.9,1.0};

    public static short[] pauseTimeTable = new short[]{40,60,80,100,120,140,160,180,200};
    public static double[] ratioTableD = new double[]{ 0.0,0.25,0.5,0.75,1.0,1.25,1.50,1.75,2.0};

    public static short[] forwardPauseTable = new short[]{0,50,100,150,200,250,300,350,400};

    /**
     * Selected by speedTableForMode for the 16647170 and 16647186 modes.
     */
    public static short[] speedTableAdv = new short[]{1187,949, 791, 678, 593, 527, 474, 431, 395,371};

    public static short[] speedTableA = new short[]{1056,792, 634, 528, 452, 396, 352, 317};
    public static short[] speedTableB = new short[]{1135,851, 681, 567, 486, 425, 378, 340};
    public static short[] percentTable = new short[]{0,5,10,15,20,25,30,35,40,45,50,55,60};
    public static short[] delayTable = new short[]{0,1000,2000,3000,4000,5000,6000,7000,8000,9000,10000,11000,12000};
    public static short[] speedPercentTable = new short[]{0,2,4,6,8,10,12,14,16,18,20};
    /**
     * The top entry, 240000, needs three bytes, which is why ledDelayBytes and findLedDelayIndex
     * work with three bytes.
     */
    public static int[] ledDelayTable = new int[]{0,24000,48000,72000,96000,120000,144000,168000,192000,216000,240000};
    public static short[] tappingTable = new short[]{0,10,20,30,40,50,60,70,80,90,100,-1};
    /**
     * Every entry fits an unsigned byte, so honeyBadgerByte can cast without losing bits, and 255
     * becomes 0xFF.
     */
    public static int[] honeyBadgerTable = new int[]{0,20,40,60,80,100,120,140,160,180,200,255};

    /**
     * Scales a 0–100 percent onto the 0–65535 range with integer division. For 50 that is
     * 3276750/100 = 32767, whose bytes are {0x7F, 0xFF}. For 100 it is 65535, which toByteArray
     * gives as three bytes {0x00, 0xFF, 0xFF} because of the sign byte.
     */
    public static byte[] brightnessBytes(int percent){
        int byteValue = 65535 * percent/100;
        AndroidLog.d("TC-ConfigUtil","Brightness Percentage "+percent);
        AndroidLog.d("TC-ConfigUtil","Brightness SBS Value "+byteValue);
        AndroidLog.d("TC-ConfigUtil","Brightness ByteArray "+ByteUtils.bytesToHex(BigInteger.valueOf(byteValue).toByteArray()));
        // The byte count from toByteArray varies with the value, so the result goes through
        // formatByteArray with 2 as its second argument rather than being returned as is.
        return ByteUtils.formatByteArray(BigInteger.valueOf(byteValue).toByteArray(),2);
    }

    /**
     * The index must lie between 0 and 10, or the table lookup throws. Index 1 gives 24000 =
     * 0x5DC0, which is two bytes {0x5D, 0xC0}. Index 10 gives 240000 = 0x03A980, which is three
     * bytes.
     */
    public static byte[] ledDelayBytes(int LdelayTableIndex){
        int sbd = ledDelayTable[LdelayTableIndex];
        byte[] delaySBD = BigInteger.valueOf(sbd).toByteArray();
        AndroidLog.d("TC-ConfigUtil","LED Delay ByteArray: "+ ByteUtils.bytesToHex(delaySBD) + " For SBS"+sbd);
        // The result is passed to formatByteArray with 3 because toByteArray can return one byte
        // (for 0), two bytes or three bytes here.
        return ByteUtils.formatByteArray(delaySBD,3);
    }
    /**
     * Same encoding as ledDelayBytes but from delayTable. Index 3 gives 3000 = 0x0BB8, which is
     * {0x0B, 0xB8}, and index 0 gives the single byte {0x00} before formatting.
     */
    public static byte[] delaySecondsBytes(int SdelayTableIndex){
        int sbd = delayTable[SdelayTableIndex];
        AndroidLog.d("TC-ConfigUtil","Seconds: "+SdelayTableIndex+", Delay SBS Value "+sbd);
        AndroidLog.d("TC-ConfigUtil","LED Delay ByteArray: "+ ByteUtils.bytesToHex(BigInteger.valueOf(sbd).toByteArray()) + " For SBS"+sbd);
        return ByteUtils.formatByteArray(BigInteger.valueOf(sbd).toByteArray(),3);
    }

    /**
     * Returns the shared static array itself, so any write by a caller changes the table for every
     * user of this class.
     */
    public static short[] getPercentTable() {
        return percentTable;
    }

    /**
     * The parameter is used as a table index, valid from 0 to 11, not as a raw percent. The last
     * entry, 255, becomes byte 0xFF, which reads as -1 when signed.
     */
    public static byte honeyBadgerByte(int percent){
        return (byte)honeyBadgerTable[percent];
    }

    /**
     * Despite its name, this encodes from pauseTable. Index 2 is 100, which becomes {0x00, 0x64}.
     */
    public static byte[] speedBytes(int index){
        AndroidLog.d("TC-ConfigUtil", "SBD DATA -> " + pauseTable[index]);
        AndroidLog.d("TC-ConfigUtil","SPEED  Percentage "+index);
        byte[] sbd =ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(pauseTable[index]).array();
        // Only bytes 0 and 1 of the 20-byte result are set; all other bytes stay zero.
        byte[] ConfigData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        AndroidLog.d("*****NPT***2 ",pauseTable[index]+"  >>> ");
        // A zero entry is sent as 0xFFFF instead of 0x0000. When read back by the signed decoders
        // below, 0xFFFF becomes -1.
        if (pauseTable[index] == 0){
            ConfigData[0] = (byte)(0xFF);
            ConfigData[1] = (byte)(0xFF);
        }else {
            ConfigData[0] = sbd[0];
            ConfigData[1] = sbd[1];
        }

        AndroidLog.d("TC-ConfigUtil","Config Data from control settings: >>> HONEY BADGER 2nd Character" + Arrays.toString(ConfigData));

        return ConfigData;
    }
   public static short[] getTappingTable() {
        return tappingTable;
    }

    /**
     * Returns the highest valid index, not the length. For example, the rateTableMid group gives 8
     * − 1 = 7, and any unlisted mode gives 10 − 1 = 9 from delayMsTable.
     */
    public static int modeTableLength(int mode){
        int table  =  delayMsTable.length;

        switch (mode){
            case 16646913:
            case 16646915:
            case 16646929:
            case 16646931:
            case 16651009:
            case 16651025:
            case 16708353:
                table = rateTableMid.length;
                break;
            case 16646914:
            case 16646916:
            case 16646917:
            case 16646930:
            case 16646932:
            case 16646933:
            case 16646934:
            case 16651013:
            case 16651029:
            case 16708354:
                table = rateTableAlt.length;
                break;
            case 16647169:
            case 16647185:
            case 16647186:
            case 16651266:
            case 16651281:
            case 16708609:
                table = delayMsTable.length;
                break;
            case 16647170:
                table = indexTable.length;
                break;
        }
        // Subtracting one turns the table length into the largest index a slider may reach.
        return table - 1;
    }

    /**
     * Chooses the array by mode. Unlisted modes keep the delayMsTable default, and 16647170 and
     * 16647186 get indexTable.
     */
    public static int[] modeTable(int mode){

        int[] table = delayMsTable;

        switch (mode){
            case 16646913:
            case 16646915:
            case 16646929:
            case 16646931:
            case 16651009:
            case 16651025:
            case 16708353:
                table = rateTableMid;
                break;
            case 16646914:
            case 16646916:
            case 16646917:
            case 16646930:
            case 16646932:
            case 16646933:
            case 16646934:
            case 16651013:
            case 16651029:
            case 16708354:
                table = rateTableAlt;
                break;
            case 16647169:
            case 16647185:
            case 16651266:
            case 16651281:
            case 16708609:
                table = delayMsTable;
                break;
            case 16647170:
            case 16647186:
                table = indexTable;
                break;
        }
        return table;
    }

    /**
     * Like modeTableLength, but the first mode group is measured on rateTableAlt2. Both rate
     * groups have eight entries, so both give 7.
     */
    public static int modeSpeedTableLength(int mode){
        int table  =  delayMsTable.length;

        switch (mode){
            case 16646913:
            case 16646915:
            case 16646929:
            case 16646931:
            case 16651009:
            case 16651025:
            case 16708353:
                table = rateTableAlt2.length;
                break;
            case 16646914:
            case 16646916:
            case 16646917:
            case 16646930:
            case 16646932:
            case 16646933:
            case 16646934:
            case 16651013:
            case 16651029:
            case 16708354:
                table = rateTableAlt.length;
                break;
            case 16647169:
            case 16647185:
            case 16647186:
            case 16651266:
            case 16651281:
            case 16708609:
                table = delayMsTable.length;
                break;
            case 16647170:
                table = indexTable.length;
                break;
        }
        return table - 1;
    }

    /**
     * All seventeen rate-group modes share rateTableAlt2 here, unlike modeTable, which splits them
     * between rateTableMid and rateTableAlt.
     */
    public static int[] modeSpeedTable(int mode){
        // Any mode not listed returns delayMsTable.
        int[] table = delayMsTable;

        switch (mode){
            case 16646913:
            case 16646915:
            case 16646929:
            case 16646931:
            case 16651009:
            case 16651025:
            case 16708353:
            case 16646914:
            case 16646916:
            case 16646917:
            case 16646930:
            case 16646932:
            case 16646933:
            case 16646934:
            case 16651013:
            case 16651029:
            case 16708354:
                table = rateTableAlt2;
                break;
            case 16647169:
            case 16647185:
            case 16651266:
            case 16651281:
            case 16708609:
                table = delayMsTable;
                break;
            case 16647170:
            case 16647186:
                table = indexTable;
                break;
        }
        return table;
    }

    /**
     * The switch reassigns the same default, so every mode gets ratioTableD. The sibling lookups
     * and length methods below follow the same pattern with their own tables.
     */
    public static double[] ratioTable(int mode){

        double[] table =  ratioTableD;

        switch (mode){
                case 16647170:
                table = ratioTableD;
                break;

        }
        return table;
    }

    /**
     * ratioTableD has nine entries, so every mode gets 8.
     */
    public static int ratioTableLength(int mode){

        int table =  ratioTableD.length;

        switch (mode){
                case 16647170:
                table = ratioTableD.length;
                break;

        }
        return table - 1;
    }

    /**
     * pauseTable has 17 entries, so the highest index is 16 for every mode.
     */
    public static int pauseTableLength(int mode){

        int table =  pauseTable.length;

        switch (mode){
                case 16647170:
                table = pauseTable.length;
                break;

        }
        return table - 1;
    }

    /**
     * Returns ratioTableA for every mode. The C and D lookups below likewise return ratioTableB
     * and ratioTableC regardless of mode.
     */
    public static double[] ratioTableBLookup(int mode){

        double[] table =  ratioTableA;

        switch (mode){
                case 16647170:
                table = ratioTableA;
                break;

        }
        return table;
    }

    public static double[] ratioTableCLookup(int mode){

        double[] table =  ratioTableB;

        switch (mode){
                case 16647170:
                table = ratioTableB;
                break;

        }
        return table;
    }

    public static double[] ratioTableDLookup(int mode){

        double[] table =  ratioTableC;

        switch (mode){
                case 16647170:
                table = ratioTableC;
                break;

        }
        return table;
    }

    public static int ratioTableDLength(int mode){

        int table =  ratioTableC.length;

        switch (mode){
                case 16647170:
                table = ratioTableC.length;
                break;

        }
        return table - 1;
    }

    public static int ratioTableCLength(int mode){

        int table =  ratioTableB.length;

        switch (mode){
                case 16647170:
                table = ratioTableB.length;
                break;

        }
        return table - 1;
    }

    public static int ratioTableBAltLength(int mode){

        int table =  ratioTableB.length;

        switch (mode){
                case 16647170:
                table = ratioTableB.length;
                break;

        }
        return table - 1;
    }

    public static double[] ratioTableBAlt(int mode){

        double[] table =  ratioTableB;

        switch (mode){
                case 16647170:
                table = ratioTableB;
                break;

        }
        return table;
    }

    /**
     * Decodes the two speed bytes at index1 (high) and index2 (low) and returns where that value
     * sits in the mode's speed table. The data argument only affects whether adjustSpeed runs. A
     * miss returns 0, which cannot be told apart from a real match at index 0.
     */
    public  int findSpeedIndex(int mode, int data, int index1, int index2){
        short[] table = speedTableForMode(mode);
        // The buffer is little-endian with index2 put first, so configData[index2] is the low
        // byte. Bytes 0x02 and 0x10 at index1 and index2 give 0x0210 = 528. getShort is signed, so
        // 0x8000 and above read as negative values.
        int speedValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(configData[index2]).put(configData[index1]).getShort(0);
        AndroidLog.d("Config**","HB >>>> Table number 1 "+data +" FOR SPEED > " + speedValue);
        // The minimum-speed clamp applies only when data is 0, so stored values below the floor
        // match the clamped table entry instead of missing.
        if (data == 0 ){
            speedValue = adjustSpeed(mode, speedValue);
        }
        AndroidLog.d("Config**","Table number 2 "+data +" FOR SPEED > " + speedValue);

        for (int index = 0; index < table.length ; index ++){
            if (table[index] == speedValue) {
                AndroidLog.d("Config**","Table number FOUND >>>> "+data +" FOR SPEED > " + speedValue);
                return index;
            }
        }
        AndroidLog.d("Config**","Table number 2 NOT FOUND >>>  "+data +" FOR SPEED > " + speedValue);
        return 0;
    }

    /**
     * The default pulseTableD has ten entries, while speedTableA and speedTableB have eight.
     * Callers must check index ranges against the table this returns for the same mode.
     */
    public static short[] speedTableForMode(int mode){
        short[] table = pulseTableD;

        switch (mode){
                case 16646913:
                case 16646915:
                case 16646929:
                case 16646931:
                case 16651009:
                case 16651025:
                case 16708353:
                table = speedTableA;
                break;

                case 16646914:
                case 16646916:
                case 16646917:
                case 16646930:
                case 16646932:
                case 16646933:
                case 16646934:
                case 16651013:
                case 16651029:
                case 16708354:
                table = speedTableB;
                break;

                case 16647169:
                case 16647185:
                case 16651266:
                case 16651281:
                case 16708609:
                table = pulseTableD;
                break;

                case 16647170:
                case 16647186:
                table = speedTableAdv;
                break;

        }
        return table;
    }

    /**
     * The mode argument is not used in the lookup, and data appears only in logging. A value of
     * 40, which is pauseTimeTable[0], and an unmatched value both return 0.
     */
    public int findPauseTimeIndex(int mode, int data, int index1, int index2){
        short[] table = pauseTimeTable;
        int pauseValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(configData[index2]).put(configData[index1]).getShort(0);
        AndroidLog.d("ADV-Config","HB >>>> Table PAUSE TIME >>> "+data +" FOR PAUSE TIME  >>>> " + pauseValue);

        for (int index = 0; index < table.length ; index ++){
            if (table[index] == pauseValue) {
                AndroidLog.d("ADV-Config","Table  PAUSE TIME >>>>>>>> "+data +" FOR PAUSE TIME  > " + pauseValue);
                return index;
            }
        }
        AndroidLog.d("ADV-Config","Table FORWARD PAUSE FOUND >>>  "+data +" FOR PAUSE TIME > " + pauseValue);
        return 0;
    }

    /**
     * Reads byte 12, where buildConfigData and buildRegularConfig store vibrationMode, and maps it
     * back through honeyBadgerTable. A value not in the table yields 0.
     */
    public int findHoneyBadgerIndex(){
        int hbValue = ByteUtils.convertBytesToUint8S(new byte[]{this.configData[12]});
        for (int index = 0; index < honeyBadgerTable.length ; index ++){
            if (honeyBadgerTable[index] == hbValue) return index;
        }
        return 0;
    }

    /**
     * The stored byte is signed, so only 4 through 127 are reset to 0. Raw values 0x80 to 0xFF
     * read as negative and are returned unchanged.
     */
    public int readTableNumber(){
        byte tableNumber = configData[0];
        if (tableNumber > 3){
            AndroidLog.d("TC-ConfigUtil","Invalid Table Number: " + tableNumber);
            tableNumber = 0;
        }
        return tableNumber;
    }

    /**
     * position must be 0 to 8. Position 3 gives 150, which becomes {0x00, 0x96} big-endian.
     */
    public static byte[] forwardPauseBytes(int position){
        AndroidLog.d("TC-ConfigUtil","TIME slider position "+position);
        AndroidLog.d("TC-ConfigUtil","SBD DATA PAUSE TIME >>>> "+forwardPauseTable[position]);
        return ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(forwardPauseTable[position]).array();
    }

    /**
     * Byte 9 is where the builders store autoOffTime, so any nonzero value counts as set.
     */
    public boolean hasAutoOffTime(){
        return configData[9] != 0;
    }

    /**
     * Reverses ledDelayBytes. An unmatched value returns 0, the same index as a zero delay.
     */
    public int findLedDelayIndex(){
        // The three delay bytes are passed in reverse order, 7, 6 then 5, to the converter.
        byte[] delayBytes = new byte[]{this.configData[7],this.configData[6],this.configData[5]};
        int delayValue = ByteUtils.convertBytesToUint8S(delayBytes);
        for (int index = 0; index < ledDelayTable.length ; index ++){
            if (ledDelayTable[index] == delayValue) return index;
        }
        return 0;
    }

    /**
     * speed must have at least 2 bytes, adv2 at least 2 and adv3 at least 3, or indexing throws.
     * Bytes 10, 11 and 13 to 19 stay 0.
     */
    public static  byte[] buildConfigData(int mode, byte[] speed, byte[] adv2, byte[] adv3, byte autoOffTime, byte vibrationMode){
        // Byte 8 is preset to 0xFF in every builder in this class, and none of them overwrite it.
        byte[] ConfigData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // The cast keeps only the low 8 bits of the int mode code, so different mode codes can
        // share the same stored byte.
        ConfigData[0] = (byte) mode;
        ConfigData[1] = speed[0];
        ConfigData[2] = speed[1];

        ConfigData[3] = adv2[0];
        ConfigData[4] = adv2[1];
        ConfigData[5] = adv3[0];
        ConfigData[6] = adv3[1];
        ConfigData[7] = adv3[2];
        ConfigData[9] = autoOffTime;
        ConfigData[12] = vibrationMode;

        AndroidLog.d("TC-ConfigUtil","Config Data from control settings: "  + ByteUtils.bytesToHex(ConfigData));
        return ConfigData;
    }
    /**
     * Chooses rateTableLow or rateTableHigh for the two rate groups. speedTableLength gives the
     * matching highest index, 7 for either group.
     */
    public  static int[] speedTableForMode2(int mode){
        int[] table = delayMsTable;

        switch (mode){
            case 16646913:
            case 16646915:
            case 16646929:
            case 16646931:
            case 16651009:
            case 16651025:
            case 16708353:
            table = rateTableLow;
            break;

            case 16646914:
            case 16646916:
            case 16646917:
            case 16646930:
            case 16646932:
            case 16646933:
            case 16646934:
            case 16651013:
            case 16651029:
            case 16708354:
            table = rateTableHigh;
            break;

            case 16647169:
            case 16647185:
            case 16651266:
            case 16651281:
            case 16708609:
            table = delayMsTable;
            break;

            case 16647170:
            case 16647186:
            table = indexTable;
            break;

        }
        return table;
    }
    /**
     * Returns the highest index. Unlisted modes, and 16647186 here, measure delayMsTable, giving
     * 9.
     */
    public static int speedTableLength(int mode){

        int table = delayMsTable.length;

        switch (mode){
            case 16646913:
            case 16646915:
            case 16646929:
            case 16646931:
            case 16651009:
            case 16651025:
            case 16708353:
                table = rateTableLow.length;
                break;

            case 16646914:
            case 16646916:
            case 16646917:
            case 16646930:
            case 16646932:
            case 16646933:
            case 16646934:
            case 16651013:
            case 16651029:
            case 16708354:
                table = rateTableHigh.length;
                break;

            case 16647169:
            case 16647185:
            case 16647186:
            case 16651266:
            case 16651281:
            case 16708609:
                table = delayMsTable.length;
                break;

            case 16647170:
                table = indexTable.length;
                break;

        }
        return table - 1;
    }

    /**
     * Reads bytes 3 and 4, where brightnessBytes output is stored, with byte 3 high. The scale
     * factor is 10.0, so 32767 gives round(4.99992…) = 5, a tenth-based step rather than a 0–100
     * figure.
     */
    public int readBrightnessPercent(){
        byte[] byteBrightnessArray = new byte[]{this.configData[3], this.configData[4]};
        int byteBrightnessSbs = ByteUtils.convertBytesToUint8S(new byte[]{this.configData[4], this.configData[3]});
        int percent = (int) Math.round(byteBrightnessSbs * 10.0 / 65535.0);
        AndroidLog.d("TC-ConfigUtil","Brightness Array: " + ByteUtils.bytesToHex(byteBrightnessArray) + ", Brightness SBS: " + byteBrightnessSbs + ", Percentage: " + percent);
        return percent;
    }

    /**
     * Needs at least 24 bytes and six exact values from offset 18 onward. A 20-byte array built by
     * this class never passes the length check.
     */
    public boolean isTappingDefault(){
        if(configData.length > 23 && configData[18] == 0x00
                && configData[19] == 0x78 && configData[20] == 0x00
                && configData[21] == 0x32 && configData[22] == 0x00
                && configData[23] == 0x32) {
            return true;
        }else{
            return false;
        }
    }
    /**
     * Always reads offsets 1 and 2, with byte 1 high, instead of caller-given offsets. Unlike
     * findSpeedIndex, it never returns a blind 0 on a miss.
     */
    public int findSpeedIndexWithTable(int mode, int data){
        short[] table =  speedTableForMode(mode);
        int speedValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(configData[2]).put(configData[1]).getShort(0);
        AndroidLog.d("TC-ConfigUtil","Table number 1 "+data +" FOR SPEED > " + speedValue);
        if (data == 0  ){
            speedValue = adjustSpeed(mode, speedValue);
        }
        AndroidLog.d("TC-ConfigUtil","Table number 2 "+data +" FOR SPEED > " + speedValue);

        for (int index = 0; index < table.length ; index ++){
            if (table[index] == speedValue) {
                return index;
            }
        }
        // With speedTableA and a value of 500, the distances are 556, 292, 134, 28 and 48, so
        // index 3 (528) is returned.
        return nearestIndex(speedValue, table);
    }
    /**
     * Raises a value below a mode's floor up to that floor; values at or above it pass unchanged.
     * For a mode that BLEParameters reports as impact PTI but not honey badger, 250 becomes 280.
     * For the five listed modes, 300 becomes 340. The first branch is checked first.
     */
    public final int adjustSpeed(int mode, int speedValue){
        if(speedValue < 280 && BLEParameters.isImpactPTI(mode) && !BLEParameters.isHoneyBadger(mode)){
            speedValue = 280;
        }else if(speedValue < 340 && (mode == 16646916 ||
                    mode == 16646914 ||
                    mode == 16646917  ||
                    mode == 16708354  ||
                    mode == 16651013
            )){
            speedValue = 340;
        }
        return speedValue;
    }
    /**
     * The argument is an index into pauseTimeTable, valid from 0 to 8. Index 4 gives 120, which
     * becomes {0x00, 0x78}. The log line shows ratioTableC at the same index, not the value
     * encoded.
     */
    public static byte[] pauseBytes(int percent){
        AndroidLog.d("ADV-Config"," Slider  value "+percent);
        AndroidLog.d("ADV-Config", "Pause Time -> " + ratioTableC[percent]);
        short sbd = pauseTimeTable[percent];
         ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(sbd);
        byte[] arry = buffer.array();

        return arry;
    }

    /**
     * Same decoding as findPauseTimeIndex but against forwardPauseTable. Both 0 and any unmatched
     * value return index 0.
     */
    public  int findForwardPauseIndex(int mode, int data, int index1, int index2){
        short[] table = forwardPauseTable;
        int speedValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(configData[index2]).put(configData[index1]).getShort(0);
        AndroidLog.d("Config**","HB >>>> Table FORWARD PAUSE TIME >>> "+data +" FOR TIME  >>>> " + speedValue);

        for (int index = 0; index < table.length ; index ++){
            if (table[index] == speedValue) {
                AndroidLog.d("Config**","Table  PAUSE TIME >>>>>>>> "+data +" FOR TIME > " + speedValue);
                return index;
            }
        }
        AndroidLog.d("Config**","Table  PAUSE FOUND >>>  "+data +" FOR TIME > " + speedValue);
        return 0;
    }

    /**
     * Reads the same three bytes as findLedDelayIndex but matches against delayTable. A
     * configuration therefore decodes correctly only with the finder that matches the table used
     * to encode it.
     */
    public int findDelayIndex(){
        byte[] delayBytes = new byte[]{this.configData[7],this.configData[6],this.configData[5]};
        int delayValue = ByteUtils.convertBytesToUint8S(delayBytes);
        for (int index = 0; index < delayTable.length ; index ++){
            if (delayTable[index] == delayValue) return index;
        }
        return 0;
    }
    /**
     * Unlike buildConfigData, this does not write auto-off or vibration bytes. Byte 13 is fixed at
     * 0x12, the same value buildRegularConfig checks to delegate here.
     */
    public static byte[] buildTappingConfig(int mode, byte[] percentage, byte[] speed, byte[] speedValue, byte[] spd){
        byte[] ConfigData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        ConfigData[0] = (byte) mode;

        ConfigData[3] = percentage[0];
        ConfigData[4] = percentage[1];
        ConfigData[5] = speed[0];
        ConfigData[6] = speed[1];
        ConfigData[7] = speed[2];

        ConfigData[13] = (byte) 0x12;
        ConfigData[14] = speedValue[0];
        ConfigData[15] = speedValue[1];
        ConfigData[16] = spd[0];
        ConfigData[17] = spd[1];
        // Bytes 18 and 19 are always written as 0x00, 0x78, whatever the inputs.
        ConfigData[18] = 0x00;
        ConfigData[19] = 0x78;

        AndroidLog.d("TC-ConfigUtil"," >>> TAPPING MODE  >>  " + Arrays.toString(ConfigData));
        return ConfigData;
    }

    /**
     * changedAdvMode picks the layout. 0x12 delegates to the tapping layout. 0x00 or 0x11 fill the
     * regular layout. Any other value returns the 20-byte template with only byte 8 set to 0xFF.
     */
    public  static byte[] buildRegularConfig(int mode, int changedAdvMode, byte[] shift, byte[] advSpd, byte[] percentage, byte[] speed, byte autoOffTime, byte vibrationMode){
        byte[] ConfigData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // For 0x00 as well as 0x11, byte 13 is written as 0x11, so the stored mode byte is always
        // 0x11 after this branch.
        if(changedAdvMode != 0x12){

            if (changedAdvMode == 0x00 || changedAdvMode == 0x11) {
                ConfigData[0] = (byte) mode;
                ConfigData[3] = percentage[0];
                ConfigData[4] = percentage[1];
                ConfigData[5] = speed[0];
                ConfigData[6] = speed[1];
                ConfigData[7] = speed[2];

                ConfigData[9] = autoOffTime;
                ConfigData[12] = vibrationMode;

                ConfigData[13] = (byte) 0x11;
                ConfigData[14] = shift[0];
                ConfigData[15] = shift[1];
                ConfigData[16] = advSpd[0];
                ConfigData[17] = advSpd[1];
            }

        }else {
            // shift and advSpd are passed in the speedValue and spd positions, so they still land
            // in bytes 14–17. autoOffTime and vibrationMode are dropped.
            return buildTappingConfig(mode, percentage, speed, shift, advSpd);
        }
        AndroidLog.d("***1*"," >>  REGULAR MODE  "+ Arrays.toString(ConfigData));
        return ConfigData;
    }

    /**
     * A fixed 20-byte array with 50 at offsets 1 and 3. Every other byte, including byte 8, is
     * zero, unlike the builders.
     */
    public static byte[] defaultConfigData(){
        byte[] arry =  new byte[]{0,50,0,50,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        return arry;
    }

    public static short[] getSpeedPercentTable() {
        return speedPercentTable;
    }

    /**
     * The byte cast keeps the sign, so stored 0x11 and 0x12 return 17 and 18, while 0x80 and above
     * return negative values.
     */
    public int honeyBadgerMode(){
        int hbModeValue = (byte)(configData[13]);
        AndroidLog.d("Config**NNNNN","HONEY BADGER MODE >>> : " + hbModeValue);
        return hbModeValue;
    }

    /**
     * Decodes offsets index1 (high) and index2 (low) against pauseTable. A value written as 0xFFFF
     * by speedBytes reads back as -1 and falls to index 0.
     */
    public int findImpactTimeIndex(int mode, int data, int index1, int index2){
        short[] table = pauseTable;
        int speedValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(configData[index2]).put(configData[index1]).getShort(0);
        AndroidLog.d("Config**","HB >>>> TableFORWARD IMPACT TIME >>> "+data +" FOR TIME  >>>> " + speedValue);

        for (int index = 0; index < table.length ; index ++){
            if (table[index] == speedValue) {
                AndroidLog.d("Config**","Table FORWARD IMPACT TIME >>>>>>>> "+data +" FOR SPEED > " + speedValue);
                return index;
            }
        }
        AndroidLog.d("Config**","Table FORWARD IMPACT FOUND >>>  "+data +" FOR SPEED > " + speedValue);
        return 0;
    }

    /**
     * hbMode is truncated to a byte at offset 13. spd fills offsets 18–19, which the tapping
     * builder fixes to constants. Auto-off and vibration are not written, and delay is not used.
     */
    public static byte[] buildHoneyBadgerConfig(int mode, int hbMode, byte[] shift, byte[] advSpd, byte[] percentage, byte[] speed, byte[] spd, int delay){
        byte[] ConfigData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        ConfigData[0] = (byte) mode;
        ConfigData[3] = percentage[0];
        ConfigData[4] = percentage[1];
        ConfigData[5] = speed[0];
        ConfigData[6] = speed[1];
        ConfigData[7] = speed[2];

        ConfigData[13] = (byte) hbMode;
        ConfigData[14] = shift[0];
        ConfigData[15] = shift[1];
        ConfigData[16] = advSpd[0];
        ConfigData[17] = advSpd[1];
        ConfigData[18] = spd[0];
        ConfigData[19] = spd[1];

        AndroidLog.d("*****NPT*** ",(int)spd[0]+"  >>> "+ (int)spd[1]);

        AndroidLog.d("TC-ConfigUtil","Config Data from control settings: >>> HONEY BADGER  ONE" + Arrays.toString(ConfigData));
        return ConfigData;
    }
    /**
     * Same layout as buildTappingConfig, except that offsets 18–19 come from delayConfig instead
     * of the fixed 0x00, 0x78.
     */
    public static byte[] buildAdvTappingConfig(int mode, byte[] percentage, byte[] speed, byte[] speedValue, byte[] spd, byte[] delayConfig){
        byte[] ConfigData = new byte[]{0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

        ConfigData[0] = (byte) mode;
        ConfigData[3] = percentage[0];
        ConfigData[4] = percentage[1];
        ConfigData[5] = speed[0];
        ConfigData[6] = speed[1];
        ConfigData[7] = speed[2];

        ConfigData[13] = (byte) 0x12;
        ConfigData[14] = speedValue[0];
        ConfigData[15] = speedValue[1];
        ConfigData[16] = spd[0];
        ConfigData[17] = spd[1];
        ConfigData[18] = delayConfig[0];
        ConfigData[19] = delayConfig[1];

        AndroidLog.d("TC-ConfigUtil"," ADV TAPPING MODE  >>  " + Arrays.toString(ConfigData));
        return ConfigData;
    }
    /**
     * Matches the decoded value against impactTable, the same table impactBytes encodes from. A
     * miss returns 0, which is also the index of 60.
     */
    public int findForwardTimeIndex(int mode, int data, int index1, int index2){
        short[] table = impactTable;
        int speedValue = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(configData[index2]).put(configData[index1]).getShort(0);
        AndroidLog.d("Config**","HB >>>> Table >> FORWARD HBImpactTime  >>> "+data +" FOR TIME  >>>> " + speedValue);

        for (int index = 0; index < table.length ; index ++){
            if (table[index] == speedValue) {
                AndroidLog.d("ADV-Config","Table FORWARD  TIME >>>>>>>> "+data +" FOR Time >>> " + speedValue);
                return index;
            }
        }
        AndroidLog.d("ADV-Config","Table FORWARD FOUND >>>  "+data +" FOR SPEED > " + speedValue);
        return 0;
    }


    /**
     * Encodes the speed for a slider index using the mode's own table. Index 0 in the speedTableA
     * group gives 1056 = 0x0420, which becomes {0x04, 0x20}.
     */
    public static byte[] speedBytesForTable(int index, int mode){
        short[] table = speedTableForMode(mode);
        // An index past the end returns two zero bytes instead of throwing. A negative index is
        // not caught and throws.
        if (index >= table.length) return new byte[] {0x00, 0x00};
        AndroidLog.d("TC-ConfigUtil", "SBD DATA -> " + table[index]);
        AndroidLog.d("TC-ConfigUtil","SPEED  Percentage "+index);
        byte[] sbd =ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(table[index]).array();
        return sbd;
    }

    /**
     * The argument is an index from 0 to 17. Index 0 gives 60, which becomes {0x00, 0x3C}.
     */
    public static byte[] impactBytes(int percent){
        AndroidLog.d("ADV-Config"," Slider  value "+percent);
        AndroidLog.d("ADV-Config", "Forward/Reverse IMPACT-> " + impactTable[percent]);
        short sbd = impactTable[percent];
        ByteBuffer buffer = ByteBuffer.allocate(2).order(ByteOrder.BIG_ENDIAN).putShort(sbd);
        byte[] arry = buffer.array();

        return arry;
    }
    /**
     * Both inputs need at least two bytes. Only offsets 0 to 3 are taken from them; the other 16
     * bytes are zero, with no 0xFF at offset 8.
     */
    public static byte[] combineBytes(byte[] baseBytes, byte[] spedBytes){
        byte[] arry =  new byte[]{baseBytes[0],baseBytes[1],spedBytes[0],spedBytes[1],0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
        return arry;
    }
    /**
     * Expects a non-empty table in descending order, as the speed tables are. The early returns
     * rely on table[0] being the largest entry and the last entry the smallest.
     */
    public final int nearestIndex(int target, short[] table){
        // values beyond either end clamp to that end, otherwise the closest entry wins
        if (target >= table[0]) return 0;
        if (target <= table[table.length - 1]) return table.length - 1;
        int diff = Math.abs(table[0] - target);
        int index = 0;
        // The strict less-than keeps the earlier index on a tie. With 528 and 452, a value of 490
        // is 38 from both, so the index of 528 is kept.
        for (int i = 1; i < table.length; i++) {
            int currDiff = Math.abs(table[i] - target);
            if (currDiff < diff){
                diff = currDiff;
                index = i;
            }
        }
        return index;
    }
}
