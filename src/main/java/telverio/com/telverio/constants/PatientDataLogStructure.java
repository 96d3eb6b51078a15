package telverio.com.telverio.constants;

/**
 * Bit masks of the 16-bit daily log header: bits 12-13 request status, bit 14 end of logs, bit 15
 * corrupt or invalid. Bits 0-11 are the log index.
 */
public class PatientDataLogStructure {

    public static final int BNSEpgDailyLogStatusLogRequestStatusBit0 = 0x1000;
    public static final int BNSEpgDailyLogStatusLogRequestStatusBit1 = 0x2000;
    public static final int BNSEpgDailyLogStatusEndOfLogs = 0x4000;
    public static final int BNSEpgDailyLogStatusLogDataCorruptOrInvalid = 0x8000;
}
