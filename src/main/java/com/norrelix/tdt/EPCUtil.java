/*
 * Static helpers for parsing numbers from text, converting 7-bit strings to and from percent
 * escapes, computing a mod-10 check digit and rendering bytes as hex. The tag classes call the
 * escape and check-digit helpers when they build barcodes. Parse and escape failures are thrown as
 * EPCTagEngineException.
 */
package com.norrelix.tdt;

public class EPCUtil {
	/**
	 * Maps a decimal digit character to its value 0-9; any other character throws.
	 */
	private static int digitvalue(char ch) throws Exception
	{
		int cd;
		if(ch >= '0' && ch <= '9')
			cd = ch - '0';
		else			
			throw new EPCTagEngineException("Invalid Digit",5);
		return cd;
	}

	/**
	 * Like digitvalue, but also accepts a-f and A-F as the values 10-15.
	 */
	private static int xdigitvalue(char ch) throws Exception
	{
		int cd;
		if(ch >= '0' && ch <= '9')
			cd = ch - '0';
		else if(ch >= 'a' && ch <= 'f')
			cd = ch + 10 - 'a';
		else if(ch >= 'A' && ch <= 'F')
			cd = ch + 10 - 'A';
		else
			throw new EPCTagEngineException("Invalid Digit",5);
		return cd;
	}
	
	
	/**
	 * Parses a decimal string, or a hex string when it starts with lowercase "0x": "0x1F" gives 31
	 * and "42" gives 42. An empty string yields 0. "0X1F" and a bare "0x" both take the decimal
	 * branch and throw at the 'X' or 'x'.
	 */
	public static long strtou64(String str) throws Exception {
		long val = 0;
		
		if(str.length() > 2 && str.charAt(0) == '0' && str.charAt(1) == 'x') {
			for(int i = 2;i < str.length();i++) {
				long cd = xdigitvalue(str.charAt(i));
				val = (val << 4) | cd;
			}				
		}
		else {
			for(int i = 0;i < str.length();i++) {
				long cd = digitvalue(str.charAt(i));
				val = val*10 + cd;
			}							
		}
		return val;
	}


	/**
	 * Same parse as the String overload, applied to a StringBuilder.
	 */
	public static long strtou64(StringBuilder str) throws Exception {
		long val = 0;
		
		if(str.length() > 2 && str.charAt(0) == '0' && str.charAt(1) == 'x') {
			for(int i = 2;i < str.length();i++) {
				long cd = xdigitvalue(str.charAt(i));
				val = (val << 4) | cd;
			}				
		}
		else {
			for(int i = 0;i < str.length();i++) {
				long cd = digitvalue(str.charAt(i));
				val = val*10 + cd;
			}							
		}
		return val;
	}

	/**
	 * Parses unprefixed hex digits, shifting the running value left four bits per digit: "2F"
	 * gives 47.
	 */
	public static int hexstrtol(StringBuilder str) throws Exception {
		int val = 0;
		for(int i = 0;i < str.length();i++) {
			int cd = xdigitvalue(str.charAt(i));
			val = (val << 4) | cd;
		}				
		
		return val;
	}

	
	
	/**
	 * Decodes %XX escapes, so "a%2F" becomes "a/". Every raw character must lie in '!'..'z' and
	 * must not be '#' or '$'. The character produced by decoding is not checked again.
	 */
	public static StringBuilder unescapeString7Bit(StringBuilder src) throws Exception {
		StringBuilder s = new StringBuilder();
		StringBuilder tmp = new StringBuilder();
		
		// tmp holds exactly the two hex digits of one escape.
		tmp.setLength(2);
		s.ensureCapacity(src.length());
		
		
		for(Integer i = 0;i < src.length();i++) {
			Character ch = src.charAt(i);
			if(ch < '!' || ch > 'z' || ch == '#' || ch == '$')
				throw new EPCTagEngineException("Invalid characters in string",5);
			
			if(ch == '%') {		
				// A '%' needs two more characters after it, so a trailing "%4" throws.
				if(i+2 >= src.length()) {
					throw new EPCTagEngineException("Invalid characters in string",5);
				}
												
				tmp.setCharAt(0, src.charAt(++i));
				tmp.setCharAt(1, src.charAt(++i));
				ch = (char) hexstrtol(tmp);
			}
			s.append(ch);
		}
		
		return s;
	}

	
	/**
	 * Inverse of unescapeString7Bit. It applies the same character check, then writes % & / < > ?
	 * and " as '%' plus two uppercase hex digits, so "/" becomes "%2F".
	 */
	public static StringBuilder escapeString7Bit(StringBuilder val) throws Exception {
		char ch;
		StringBuilder s = new StringBuilder();
		
		// Each input character expands to at most three output characters.
		s.ensureCapacity(val.length()*3); 
		
		for(Integer i = 0;i < val.length();i++) {
			ch = val.charAt(i);
			if(ch < '!' || ch > 'z' || ch == '#' || ch == '$')
				throw new EPCTagEngineException("Invalid characters in string",5);
						
			if(ch == '%' || ch == '&' || ch == '/' || ch == '<' || ch == '>' || ch == '?' || ch == '"') {
				StringBuilder ss = new StringBuilder();

				ss.append('%');
				ss.append(String.format("%02X",(int)ch));
				s.append(ss);
			}
			else {
				s.append(ch);
			}
		}
		
		return s;
	}

	
	// GS1 mod-10 check digit: weights alternate 3 and 1 starting from the rightmost digit
	public static Character calculateGTINChecksum(StringBuilder s) {
		int sum = 0, flg=3;
		int len = s.length();

		for(int i=len-1; i >= 0; i--) {
		  sum += (s.charAt(i) - '0') * flg;
		  // flg toggles between 3 and 1, because 4-3=1 and 4-1=3.
		  flg = 4-flg;
		}

		// For "123": 3*3 + 2*1 + 1*3 = 14, and (1000-14) % 10 = 6. The 1000 offset keeps the
		// dividend non-negative while the sum is at most 1000. An empty string gives '0'.
		// Characters are not checked to be digits.
		int cs = (1000-sum) % 10;
		return (char)('0' + cs);
	}
	
	/**
	 * Writes each byte as two uppercase hex digits; Formatter treats a negative byte as unsigned,
	 * so {0x30, -1} gives "30FF".
	 */
	public static String buildDataString(byte[] data) {
		StringBuilder s = new StringBuilder();
		int i;
		
		s.ensureCapacity(data.length*2);
		for(i = 0;i < data.length;i++)
			s.append(String.format("%02X", data[i]));
		return s.toString();
		
	}
}
