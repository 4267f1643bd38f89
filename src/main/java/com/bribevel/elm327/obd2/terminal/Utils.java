/*
 * Builds two fixed catalogs of OBD-II/ELM327 terminal commands as lists of OBDPid objects, each
 * made from a command string, a description and a third text field. initOBDList covers diagnostic
 * service and PID requests, and its third field holds a decoding formula written in terms of
 * response bytes A, B, C, D. initATCmdList covers adapter AT commands, and its third field holds a
 * category label such as CAN, ISO or General. The two methods share no state and need no call
 * order.
 */
package com.bribevel.elm327.obd2.terminal;

import java.util.ArrayList;

/**
 * Stateless holder of two static factories; nothing here reads or keeps the lists after returning
 * them.
 */
public class Utils {
	/**
	 * Each call allocates a new list, so a caller may change the result without affecting later
	 * calls. A list's position follows the order of the add calls below, so inserting a line
	 * shifts the index of every later entry.
	 */
	public static ArrayList<OBDPid> initOBDList() {
		ArrayList<OBDPid> list = new ArrayList<OBDPid>();
		// Codes of two hex characters are bare service requests with no PID, so these first four
		// entries carry a whole mode rather than a single parameter.
		list.add(new OBDPid("03", "Show stored diagnostic trouble codes","DTCs"));
		list.add(new OBDPid("04", "Clear stored trouble codes and stored values",""));
		list.add(new OBDPid("07", "Show pending trouble codes",""));
		list.add(new OBDPid("0A", "Permenant diagnostic trouble codes",""));
		// Four-character codes starting with 09 pair service 09 with a PID, so 0902 asks for the
		// VIN.
		list.add(new OBDPid("0902","VIN - Vehicle identification number",""));
		list.add(new OBDPid("0904","Calibration ID",""));
		list.add(new OBDPid("090A","ECU name",""));
		// The four response bytes A to D give 32 flag bits, from A7 down to D0, and each flag
		// marks one supported PID from 01 to 20 hex. For example, a set A7 means PID 01 is
		// available. The entries for 0120, 0140 and 0160 repeat this for the next ranges.
		list.add(new OBDPid("0100", "PIDs Supported [1..20]","Bit encoded A7...D0"));
		list.add(new OBDPid("0101", "Monitor status since DTCs cleared","Bit encoded"));
		list.add(new OBDPid("0103", "Fuel system status","Bit encoded"));
		// Formula strings are plain text; nothing in this class evaluates them. Read with OBD-II
		// scaling, A = 255 gives 255 / 2.55 = 100 percent, and A = 0 gives 0.
		list.add(new OBDPid("0104", "Calculated engine load","A/2.55"));
		// A byte offset by 40 covers -40 to 215 degrees. For example, A = 0x7B (123) gives 83 ºC.
		list.add(new OBDPid("0105", "Engine coolant temperature (ºC)","A-40"));
		// A = 128 gives 128 / 1.28 - 100 = 0 percent trim, so values below 128 mean negative trim.
		list.add(new OBDPid("0106", "Short term fuel trim - bank 1 (%)","A/1.28 - 100"));
		list.add(new OBDPid("0107", "Long term fuel trim - bank 1 (%)","A/1.28 - 100"));
		list.add(new OBDPid("0108", "Short term fuel trim - bank 2 (%)","A/1.28 - 100"));
		list.add(new OBDPid("0109", "Long term fuel trim - bank 2 (%)","A/1.28 - 100"));
		list.add(new OBDPid("010A", "Fuel pressure - KPa","3*A"));
		list.add(new OBDPid("010B", "Intake manifold absolute pressure - KPa","A"));
		// A and B form one 16-bit value in quarter-rpm steps. For example, A = 0x1A and B = 0xF8
		// give 256*26 + 248 = 6904, and 6904 / 4 = 1726 rpm.
		list.add(new OBDPid("010C", "Engine RPM - rpm","(256*A+B)/4"));
		list.add(new OBDPid("010D", "Vehicle speed - Km/h","A"));
		list.add(new OBDPid("010E", "Timing advanced (º before TDC)","A/2 - 64"));
		list.add(new OBDPid("010F", "Intake air temperature - ºC","A - 40"));
		list.add(new OBDPid("0110", "MAF air flow rate - grams/s","(256*A + B)/100"));
		list.add(new OBDPid("0111", "Throttle position - %","A/2.55"));
		list.add(new OBDPid("0112", "Commanded second air status","Bit encoded"));
		// One byte carries two 4-bit groups, with the low nibble for bank 1 sensors and the high
		// nibble for bank 2 sensors.
		list.add(new OBDPid("0113", "Oxygen sensors present (in 2 banks)",
				"[A0..A3], [A4..A7]"));
		list.add(new OBDPid("0114", "Oxygen sensor 1,A: voltage, B: STFT",
				"A/200, B/1.28 - 100"));
		list.add(new OBDPid("0115", "Oxygen sensor 2,A: voltage, B: STFT",
				"A/200, B/1.28 - 100"));
		list.add(new OBDPid("0116", "Oxygen sensor 3,A: voltage, B: STFT",
				"A/200, B/1.28 - 100"));
		list.add(new OBDPid("0117", "Oxygen sensor 4,A: voltage, B: STFT",
				"A/200, B/1.28 - 100"));
		list.add(new OBDPid("0118", "Oxygen sensor 5,A: voltage, B: STFT",
				"A/200, B/1.28 - 100"));
		list.add(new OBDPid("0119", "Oxygen sensor 6,A: voltage, B: STFT",
				"A/200, B/1.28 - 100"));
		list.add(new OBDPid("011A", "Oxygen sensor 7,A: voltage, B: STFT",
				"A/200, B/1.28 - 100"));
		list.add(new OBDPid("011B", "Oxygen sensor 8,A: voltage, B: STFT",
				"A/200, B/1.28 - 100"));
		list.add(new OBDPid("011C", "OBD standard this vehicle conforms to",
				"Bit encoded"));
		list.add(new OBDPid("011F", "Run time since engine start - Seconds",
				"256*A + B"));
		list.add(new OBDPid("0120", "PIDs supported [21..40]", "Bit encoded"));
		list.add(new OBDPid("0121", "Distance traveled with MIL on - Km",
				"256*A + B"));
		list.add(new OBDPid("0122", "Fuel rail pressure - KPa",
				"0.079*(256*A + B)"));
		list.add(new OBDPid("0123", "Fuel rail gauge pressure - KPa",
				"10*(256*A + B)"));
		// Two 16-bit values share one response: A and B scale to a ratio from 0 to 2, and C and D
		// scale to a voltage from 0 to 8. For example, A = 0x80 and B = 0x00 give 2*32768/65536 =
		// 1.0.
		list.add(new OBDPid(
				"0124",
				"Oxygen sensor 1, AB: FA equivalent ratio, CD: voltage",
				"2*(256*A + B)/65536, 8*(256*C + D)/65536"));
		list.add(new OBDPid(
				"0125",
				"Oxygen sensor 2, AB: FA equivalent ratio, CD: voltage",
				"2*(256*A + B)/65536, 8*(256*C + D)/65536"));
		list.add(new OBDPid(
				"0126",
				"Oxygen sensor 3, AB: FA equivalent ratio, CD: voltage",
				"2*(256*A + B)/65536, 8*(256*C + D)/65536"));
		list.add(new OBDPid(
				"0127",
				"Oxygen sensor 4, AB: FA equivalent ratio, CD: voltage",
				"2*(256*A + B)/65536, 8*(256*C + D)/65536"));
		list.add(new OBDPid(
				"0128",
				"Oxygen sensor 5, AB: FA equivalent ratio, CD: voltage",
				"2*(256*A + B)/65536, 8*(256*C + D)/65536"));
		list.add(new OBDPid(
				"0129",
				"Oxygen sensor 6, AB: FA equivalent ratio, CD: voltage",
				"2*(256*A + B)/65536, 8*(256*C + D)/65536"));
		list.add(new OBDPid(
				"012A",
				"Oxygen sensor 7, AB: FA equivalent ratio, CD: voltage",
				"2*(256*A + B)/65536, 8*(256*C + D)/65536"));
		list.add(new OBDPid(
				"012B",
				"Oxygen sensor 8, AB: FA equivalent ratio, CD: voltage",
				"2*(256*A + B)/65536, 8*(256*C + D)/65536"));
		list.add(new OBDPid("012C", "Commanded EGR - %", "A/2.55"));
		list.add(new OBDPid("012D", "EGR error - %", "A/1.28 - 100"));
		list.add(new OBDPid("012E", "Commanded evaporative purge - %",
				"A/2.55"));
		list.add(new OBDPid("012F", "Fuel tank level input - %", "A/2.55"));
		list.add(new OBDPid("0130", "Warm-ups since codes cleared - count", "A"));
		list.add(new OBDPid("0131", "Distance travel since codes cleared - Km",
				"256*A + B"));
		// Unlike most entries, this text gives an encoding rather than a formula. Read as signed
		// 16-bit, A = 0xFF and B = 0xF6 give -10.
		list.add(new OBDPid("0132", "Evap system vapor pressure - Pa",
				"AB is two's complement signed"));
		list.add(new OBDPid("0133", "Absolute barometric pressure - KPa", "A"));
		// Here C and D are centred by subtracting 128, so 256*C + D = 32768 reads as 0 current.
		list.add(new OBDPid("0134",
				"O sensor 1, AB: FA equivalence ratio, CD: current ",
				"2*(256*A+B)/65536, (256*C+D)/256 - 128"));
		list.add(new OBDPid("0135",
				"O sensor 2, AB: FA equivalence ratio, CD: current ",
				"2*(256*A+B)/65536, (256*C+D)/256 - 128"));
		list.add(new OBDPid("0136",
				"O sensor 3, AB: FA equivalence ratio, CD: current ",
				"2*(256*A+B)/65536, (256*C+D)/256 - 128"));
		list.add(new OBDPid("0137",
				"O sensor 4, AB: FA equivalence ratio, CD: current ",
				"2*(256*A+B)/65536, (256*C+D)/256 - 128"));
		list.add(new OBDPid("0138",
				"O sensor 5, AB: FA equivalence ratio, CD: current ",
				"2*(256*A+B)/65536, (256*C+D)/256 - 128"));
		list.add(new OBDPid("0139",
				"O sensor 6, AB: FA equivalence ratio, CD: current ",
				"2*(256*A+B)/65536, (256*C+D)/256 - 128"));
		list.add(new OBDPid("013A",
				"O sensor 7, AB: FA equivalence ratio, CD: current ",
				"2*(256*A+B)/65536, (256*C+D)/256 - 128"));
		list.add(new OBDPid("013B",
				"O sensor 8, AB: FA equivalence ratio, CD: current ",
				"2*(256*A+B)/65536, (256*C+D)/256 - 128"));
		// The raw 16-bit value is in tenths of a degree, offset by 40. For example, 256*A + B =
		// 4400 gives 440 - 40 = 400 ºC.
		list.add(new OBDPid("013C", "Catalyst temperature bank 1, sensor 1 (ºC)",
				"(256*A+B)/10 - 40"));
		list.add(new OBDPid("013D", "Catalyst temperature bank 2, sensor 1 (ºC)",
				"(256*A+B)/10 - 40"));
		list.add(new OBDPid("013E", "Catalyst temperature bank 1, sensor 2 (ºC)",
				"(256*A+B)/10 - 40"));
		list.add(new OBDPid("013F", "Catalyst temperature bank 2, sensor 2 (ºC)",
				"(256*A+B)/10 - 40"));
		list.add(new OBDPid("0140", "PIDs supported [41..60]", "Bit encoded"));
		list.add(new OBDPid("0142", "Control module voltage - v", "(256*A+B)/1000"));
		list.add(new OBDPid("0143", "Absolute load value - %", "(256*A+B)/2.55"));
		list.add(new OBDPid("0144", "FA commanded equivalence ratio - ratio",
				"2*(256*A+B)/65536"));
		list.add(new OBDPid("0145", "Relative throttle position - %", "A/2.55"));
		list.add(new OBDPid("0146", "Ambient air temperature - ºC", "A - 40"));
		list.add(new OBDPid("0147", "Absolute throttle position B", "A/2.55"));
		list.add(new OBDPid("0148", "Absolute throttle position C", "A/2.55"));
		list.add(new OBDPid("0149", "Absolute throttle position D", "A/2.55"));
		list.add(new OBDPid("014A", "Absolute throttle position E", "A/2.55"));
		list.add(new OBDPid("014B", "Absolute throttle position F", "A/2.55"));
		list.add(new OBDPid("014C", "Commanded throttle actuator", "A/2.55"));
		list.add(new OBDPid("014D", "Time run with MIL on - minutes", "256*A + B"));
		list.add(new OBDPid("014E", "Time since trouble codes cleared - minutes",
				"256*A + B"));
		// One entry packs four unrelated maxima into bytes A to D, and only D is scaled (by 10).
		list.add(new OBDPid("014F",
				"Max FA ratio, O sensor volt, O current, Manifold abs pressure",
				"A, B, C, 10*D"));
		list.add(new OBDPid("0150", "Max air flow rate - g/s", "10*A"));
		list.add(new OBDPid("0151", "Fuel type", ""));
		list.add(new OBDPid("0152", "Ethanol fuel - %", "A/2.55"));
		list.add(new OBDPid("0153", "Abs evap system vapor pressure - KPa",
				"(256*A+B)/200"));
		list.add(new OBDPid("0154", "Evap system vapor pressure - Pa",
				"(256*A + b) - 32767"));
		list.add(new OBDPid("0155", "Short term 2nd O sensor trim A: bank 1, B: bank 3",
				"A/1.28 - 100, B/1.28 - 100"));
		list.add(new OBDPid("0156", "Long term 2nd O sensor trim A: bank 1, B: bank 3",
				"A/1.28 - 100, B/1.28 - 100"));
		list.add(new OBDPid("0157", "Short term 2nd O sensor trim A: bank 2, B: bank 4",
				"A/1.28 - 100, B/1.28 - 100"));
		list.add(new OBDPid("0158", "Long term 2nd O sensor trim A: bank 2, B: bank 4",
				"A/1.28 - 100, B/1.28 - 100"));
		list.add(new OBDPid("0159", "Fuel rail abs pressure - KPa", "10*(256*A+B)"));
		list.add(new OBDPid("015A", "Relative accelarator pedal position - %", "A/2.55"));
		list.add(new OBDPid("015C", "Engine oil temperature - ºC", "A - 40"));
		list.add(new OBDPid("015D", "Fuel injection timing - º",
				"(256*A+b)/128 - 210"));
		list.add(new OBDPid("015E", "Engine fuel rate - L/h", "(256*a+B)/20"));
		list.add(new OBDPid("0160", "PIDs supported [61..80]", "Bit encoded"));
		list.add(new OBDPid("0161", "Driver's demand engine - percent torque - %",
				"A - 125"));
		list.add(new OBDPid("0162", "Actual engine - percent torque - %", "A - 125"));
		list.add(new OBDPid("0163", "Engine reference torque - Nm", "256*A + B"));
		// Service 02 requests freeze-frame data, so its code pairs mode 02 with PID 02, in the
		// same way that service 01 codes pair with their PIDs above.
		list.add(new OBDPid("0202", "DTC that cause freeze frame data", ""));
		// The caller receives the only reference to this list.
		return list;
	}

	/**
	 * Follows the same pattern as initOBDList, but the third argument is a grouping label rather
	 * than a formula, and the code strings are full AT command lines.
	 */
	public static ArrayList<OBDPid> initATCmdList() {
		ArrayList<OBDPid> list = new ArrayList<OBDPid>();
		// Most codes put a space after AT, but some do not, such as AT@1 here and ATR0/ATR1 below.
		// The strings are stored exactly as written, so any code that compares them must accept
		// both forms.
		list.add(new OBDPid("AT@1", "Display the device description","General"));
		list.add(new OBDPid("AT @2", "Display the device identifier","General"));
		// The angle-bracket text names the carriage-return key rather than literal characters to
		// send.
		list.add(new OBDPid("AT <CR>", "Repeat the last command","General"));
		list.add(new OBDPid("AT AL", "Allow long (>7 byte) messages","OBD"));
		list.add(new OBDPid("AT AR", "Automatic receive","OBD"));
		list.add(new OBDPid("AT AT0", "Adaptive timing OFF","OBD"));
		list.add(new OBDPid("AT AT1", "Adaptive timing Auto1","OBD"));
		list.add(new OBDPid("AT AT2", "Adaptive timing Autto2","OBD"));
		list.add(new OBDPid("AT BD", "Perform a buffer dump","OBD"));
		// Lowercase placeholders such as hh, hhh, h, xx and dddd stay as literal text inside the
		// code string; nothing in this class substitutes real values for them.
		list.add(new OBDPid("AT BRD hh", "Try baud rate divisor ff","General"));

		list.add(new OBDPid("AT BRT hh", "Set baud rate handshake timeout","General"));

		list.add(new OBDPid("AT CAF0", "CAN automatic formatting off","CAN"));
		list.add(new OBDPid("AT CAF1", "CAN automatic formatting on","CAN"));
		list.add(new OBDPid("AT CEA", "Turn off CAN extended addressing","CAN"));
		list.add(new OBDPid("AT CEA hh", "Use CAN extended address hh","CAN"));
		// The same command appears twice with different argument widths: three hex digits for
		// 11-bit CAN IDs and four hex byte pairs for 29-bit IDs. Both forms are kept as separate
		// entries. AT CM and AT CRA below follow the same pattern.
		list.add(new OBDPid("AT CF hh hh hh hh", "Set the ID filter to hh hh hh hh","CAN"));
		list.add(new OBDPid("AT CF hhh", "Set the ID filter to hhh","CAN"));
		list.add(new OBDPid("AT CFC0", "CAN flow control off","CAN"));
		list.add(new OBDPid("AT CFC1", "CAN flow control on","CAN"));
		list.add(new OBDPid("AT CM hh hh hh hh", "Set the ID mask to hhhhhhhh","CAN"));
		list.add(new OBDPid("AT CM hhh", "Set the ID mask to hhh","CAN"));
		list.add(new OBDPid("AT CP hh", "Set CAN priority (only CAN 29 bit)","CAN"));
		list.add(new OBDPid("AT CRA hhh", "Set CAN receive address to hhh","CAN"));
		list.add(new OBDPid("AT CRA hhhhhhhh", "Set CAN receive address to hhhhhhhh","CAN"));
		list.add(new OBDPid("AT CS", "Show the CAN status","CAN"));
		// The two literals are joined at compile time into one constant description, so the result
		// is the same as a single string.
		list.add(new OBDPid("AT CV dddd", "Calibrate the "	+ "voltage to dd.dd volts","Volts"));
		list.add(new OBDPid("AT D", "Set all to default","General"));
		list.add(new OBDPid("AT D0", "Display of the DLC off","CAN"));
		list.add(new OBDPid("AT D1", "Display of the DLC on","CAN"));
		list.add(new OBDPid("AT DM1", "(J1939) Monitor for DM1 messages","OBD"));
		list.add(new OBDPid("AT DP", "Describe the current protocol","OBD"));
		list.add(new OBDPid("AT DPN", "Describe the protocol by number","OBD"));
		list.add(new OBDPid("AT E0", "Echo off","General"));
		list.add(new OBDPid("AT E1", "Echo on","General"));
		list.add(new OBDPid("AT FC SD [1-5bytes]", "Flow control set data to [...]","CAN"));
		list
				.add(new OBDPid("AT FC SH hh hh hh hh",
						"Flow control set the header to hhhhhhhh","CAN"));
		list.add(new OBDPid("AT FC SM h", "Flow control set the mode to h","CAN"));
		list.add(new OBDPid("AT FE", "Forget event","OBD"));
		list.add(new OBDPid("AT H0", "Headers off","OBD"));
		list.add(new OBDPid("AT H1", "Headers on","OBD"));
		list.add(new OBDPid("AT I", "Print the ID","General"));
		// The argument is a short code for the baud rate rather than the rate itself. For example,
		// 10 stands for 10400 and 96 for 9600.
		list.add(new OBDPid("AT IB 10", "Set the ISO baud rate to 10400","ISO"));
		list.add(new OBDPid("AT IB 48", "Set the ISO baud rate to 4800","ISO"));
		list.add(new OBDPid("AT IB 96", "Set the ISO baud rate to 9600","ISO"));
		list.add(new OBDPid("AT IFR H", "IFR value from header","j1850"));
		list.add(new OBDPid("AT IFR S", "IFR value from source","j1850"));
		list.add(new OBDPid("AT IFR0", "IFRs off","j1850"));
		list.add(new OBDPid("AT IFR1", "IFRs auto","j1850"));
		list.add(new OBDPid("AT IFR2", "IFRs on","j1850"));
		list.add(new OBDPid("AT IIA hh", "Set the ISO (slow) init address to hh","ISO"));
		list.add(new OBDPid("AT JE", "Use J1939 ELM data format","J1939"));
		list.add(new OBDPid("AT JS", "Use J1939 SAE data format","J1939"));
		list.add(new OBDPid("AT KW", "Display the key words","ISO"));
		list.add(new OBDPid("AT KW0", "Key words checking off","ISO"));
		list.add(new OBDPid("AT KW1", "Key words checking on","ISO"));
		list.add(new OBDPid("AT L0", "Linefeeds off","General"));
		list.add(new OBDPid("AT L1", "Linefeeds on","General"));
		list.add(new OBDPid("AT M0", "Memory off","General"));
		list.add(new OBDPid("AT M1", "Memory on","General"));
		list.add(new OBDPid("AT MA", "Monitor all","OBD"));
		list.add(new OBDPid("AT MP hhhh", "(J1939) Monitor for PGN hhhh","J1939"));
		list.add(new OBDPid("AT MP hhhhhh", "(J1939) Monitor for PGN hhhhhh","J1939"));
		list.add(new OBDPid("AT MR hh", "Monitor for receiver = hh","OBD"));
		list.add(new OBDPid("AT MT hh", "Monitor for trasmitter = hh","OBD"));
		list.add(new OBDPid("AT NL", "Normal length (7 byte) messages","OBD"));
		list.add(new OBDPid("AT PC", "Protocol close","OBD"));
		// FF is written out as a concrete argument, which makes this all-parameters form a
		// separate entry from the xx placeholder forms below.
		list.add(new OBDPid("AT PP FF OFF", "All Prog parameters off","PPs"));
		list.add(new OBDPid("AT PP FF ON", "All Prog parameters on","PPs"));
		list.add(new OBDPid("AT PP xx OFF", "Disable Prog parameter xx","PPs"));
		list.add(new OBDPid("AT PP xx ON", "Enable Prog parameter xx","PPs"));
		list.add(new OBDPid("AT PP xx SV yy", "For PP xx, set value to yy","PPs"));
		list.add(new OBDPid("AT PPS", "Print a PP sumary","PPs"));
		// These two codes have no space after AT, unlike the neighbouring entries, so any code
		// that searches or sorts the list by string will treat them differently.
		list.add(new OBDPid("ATR0", "Responses off","OBD"));
		list.add(new OBDPid("ATR1", "Responses on","OBD"));
		list.add(new OBDPid("AT RA hh", "Set th receive address to hh","OBD"));
		list.add(new OBDPid("AT RTR", "Send an RTR message","CAN"));
		list.add(new OBDPid("AT RV", "Read voltage","General"));
		list.add(new OBDPid("AT S0", "Printing of Space off","OBD"));
		list.add(new OBDPid("AT S1", "Printing of Space on","OBD"));
		list.add(new OBDPid("AT SH xx yy zz", "Set header to xx yy zz","OBD"));
		list.add(new OBDPid("AT SH xyz", "Set header to xyz","OBD"));
		list.add(new OBDPid("AT SP00", "Set protocol to auto and save it","OBD"));
		list.add(new OBDPid("AT SP Ah", "Set protocol to auto,h and save it","OBD"));
		list.add(new OBDPid("AT SP h", "Set protocol to h and save it","OBD"));
		list.add(new OBDPid("AT SR hh", "Set the receive address to hh","OBD"));
		// The argument is a hex multiplier of 4 ms. For example, hh = 32 hex (50) gives a 200 ms
		// timeout.
		list.add(new OBDPid("AT ST hh", "Set timeout to hh*4 msec","OBD"));

		// The interval is the hex argument times 20 ms. For example, hh = 0A (10) gives 200 ms.
		list.add(new OBDPid("AT SW hh", "Set wakeup interval to hh*20 msec","OBD"));
		list.add(new OBDPid("AT TP Ah", "Try protocol h with auto search","OBD"));
		list.add(new OBDPid("AT TP h", "Try protocol h","OBD"));
		list.add(new OBDPid("AT V0", "Use of variable DLC off","CAN"));
		list.add(new OBDPid("AT V1", "Use of variable DLC on","CAN"));
		// A bracketed range gives the allowed count of data bytes rather than a value to type.
		list.add(new OBDPid("AT WM [1..6 bytes]", "Set the wakeup message","ISO"));
		list.add(new OBDPid("AT WS", "Warm start","General"));
		// The last entry is a full adapter reset, and the list is returned right after it, in the
		// order the entries were added.
		list.add(new OBDPid("AT Z", "Reset all","General"));
		return list;
	}
}
