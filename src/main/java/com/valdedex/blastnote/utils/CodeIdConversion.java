package com.valdedex.blastnote.utils;

public class CodeIdConversion {
	/**
	 * Sums the char codes of id: "ab" gives 97+98 = 195, and an empty string gives 0.
	 */
	public static int convertToInteger(String id){
		 int unique =0;
			for(int i=0;i<id.length();i++){
				char Ch=id.charAt(i);
				unique+=Ch;
			}
			return unique;
	}
}
