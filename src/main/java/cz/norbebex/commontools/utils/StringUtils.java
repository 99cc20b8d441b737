package cz.norbebex.commontools.utils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StringUtils implements Serializable{

	private static final Logger	LOG	= Logger.getLogger(StringUtils.class.getName());
	public static final String LINE_SEPARATOR_UNIX = "\n"; // /n
	public static final String LINE_SEPARATOR_WINDOWS = "\r\n"; // /r/n
	public static final String LINE_SEPARATOR_MAC = "\r"; // /r
	//The same as System.getProperty("line.separator");
	public final static String LINE_SEPARATOR_PLATFORM_INDEPENDENT = System.getProperty("line.separator");

	private StringUtils() {
	}
	
	/** Slouzi k overeni, zda pole obsahuje zadanou hodnotu
	 * 
	 * @param <T>
	 * @param array
	 * @param v
	 * @return 
	 */
	public static <T> boolean contains(T[] array, final T v) {
        for (final T e : array)
            if (e == v || v != null && v.equals(e))
                return true;

        return false;
    }
	
	
    /** Slouzi k overeni, zda je string ve formatu numeric value tedy datovem typu Int
     * 
     * @param value
     * @return 
     */
    public static boolean canBeStringInteger(String value){
        try{
            // Any value parseInt rejects, including null and values beyond int range, yields
            // false.
            Integer.parseInt(value);
            return true;
            
        }catch (NumberFormatException e){
            return false;
        }
    }
    
    
    	/**
	 *
	 * @param cislo
	 * @param pocetMist
	 * @param znak
	 * @return
	 */
	public static String doplnZnakyPredCislo(Integer cislo, int pocetMist, char znak) {
		// Numbers longer than pocetMist are returned unshortened; a null cislo throws
		// NullPointerException.
		final StringBuilder sbExit = new StringBuilder(cislo.toString());
		while (sbExit.length()<pocetMist)
                {
			sbExit.insert(0, znak);
		}
		return sbExit.toString();
	}
        
        
        	/**
	 * Funkce vrati list z ktereho odstrani vsechny hodnoty typu null
	 *
	 * @param list
	 * @return
	 */
	public static List removeNullFromList(List list) {
		// After a removal the next element shifts into index i, so i is decremented to examine
		// that position again.
		for (int i = 0; i < list.size(); i++)
                {
                    if (list.get(i) == null){
                        list.remove(i);
                        i--;
                    }
		}
		return list;
	}	
        

	
	/** Funkce slouzi k rozdeleni stringu podle požadovaného znaku - separator
	 * 
	 * @param value
	 * @param separator
	 * @param emptyAsNull
	 * @param trimElements
	 * @return 
	 */
	public static List<String> split(final String value, final char separator, final boolean emptyAsNull, final boolean trimElements){
		List<String> exit = new ArrayList<>(0);
		String next = "";
		for (int i=0; i< value.length(); i++){
			if (value.charAt(i) == separator){
				if (trimElements){
					exit.add(next.trim());
				}
				else{
					exit.add(next);
				}
                next="";
			}
			else{
                next = next+value.charAt(i);
			}
			// The last element is added when the final character is reached, so "a,b" gives [a,
			// b], "a," gives [a, ""] and an empty input gives an empty list.
			if (value.length() == i+1){
				if (trimElements){
					exit.add(next.trim());
				}
				else{
					exit.add(next);
				}
			}
		}
		if (emptyAsNull){
			for (int i=0; i< exit.size(); i++){
				// Applied after trimming, so with both flags a blank element also becomes null.
				if (exit.get(i).length() == 0){
					exit.set(i, null);
				}
			}
		}
		
		
		return exit;
	}
	
	/** Funkce odstrani znaky podporujici radkovani stridce \n a \r, neni dokumentovano, zda podporuje znaky spolecne \n\r.
	 *
	 * @param value
	 * @return
	 */
	public static String removeEnter(String value) {
		if (value == null || value.length() == 0){
			return value;
		}
		StringBuilder sb = new StringBuilder(0);
		for (char znak : value.toCharArray()) {
			if ((znak == '\n') || (znak == '\r')) {
				continue;
			}
			sb.append(znak);
		}
		return sb.toString();
	}
        

	
    
 

    /** Slouzi k zarovnani textu na definovanou delku
     * 
     * @param text
     * @param newEncodedLength
     * @param encoding
     * @return
     * @throws UnsupportedEncodingException 
     */
    public static String trimTextToLength(final String text, final int newEncodedLength, String encoding) throws UnsupportedEncodingException {
        if (encoding == null){
            encoding = "UTF8";
        }
        byte[] textBytes = text.getBytes(encoding);
        if (textBytes.length > newEncodedLength){
            // A zero or negative limit returns the text unchanged rather than an empty string.
            if (newEncodedLength<1){
                return text;
            }
            byte[] textBytesNew = new byte[newEncodedLength];
            for (int i=0;i<newEncodedLength;i++){
                textBytesNew[i] = textBytes[i];
            }
            String exit = new String(textBytesNew, encoding);
            // posledni znak muze byt rozdeleny vicebytovy znak, proto se odstrani
            return (exit.substring(0, exit.length()-1));
        }
        else{
            return text;
        }
    }
    
    /** Funkce slouzi k vypoctu skuteceneho poctu bytu, ktere reprezentuji textovy retezec v pozadovane kodovani.
     * 
     * @param text
     * @param encoding
     * @return 
     */
    public static int getTextLength(final String text, String encoding) {
        if (encoding == null){
            
            encoding = "UTF8";
        }
        
        byte[] textBytes;
        try {
            textBytes = text.getBytes(encoding);
        } catch (UnsupportedEncodingException ex) {
            LOG.log(Level.SEVERE, null, ex);
            // Minus one is returned only when the encoding name is not supported.
            return -1;
        }
        return textBytes.length;
    }
    
    
        public static String getFormatedNumber(final String prefix, final int numberLenght, final int cislo, final String postfix) {
        
        String formatedNumber = String.valueOf(cislo);
        while (formatedNumber.length() < numberLenght) {
            formatedNumber = "0" + formatedNumber;
        }
        return prefix + formatedNumber + postfix;
    }
    
    	/** Funkce odstrani ve vstupnim string vsechny znaky ze vstupu 'toTrim' -
	 * tedy ze zacatku i konce. Pokud je vstup toTrim null/empty tak orizne mezery.
	 *
	 * @param data Data from which are trimed chars
	 * @param toTrim
	 * @return
	 */
	public static String trimString(String data, String toTrim) {
		boolean isNotClened = true;
		if (toTrim == null || toTrim.length() == 0) {
			toTrim = " ";
		}
		while (isNotClened) {
			isNotClened = false;
			// Each pass strips matching characters from both ends and repeats until a pass changes
			// nothing, e.g. trimString("xxaxx", "x") gives "a".
			for (int i = 0; i < toTrim.length(); i++) {
                            if (data.startsWith(String.valueOf(toTrim.charAt(i)))) {
                                data = data.substring(1, data.length());
                                isNotClened = true;
                            }
                            if (data.endsWith(String.valueOf(toTrim.charAt(i)))) {
                                data = data.substring(0, data.length() - 1);
                                isNotClened = true;
                            }
			}
		}
		return data;
	}
	
	
	public static String removeDiacritics(String s) {
            // NFD splits accented letters into a base letter plus combining marks, which the
            // pattern then removes, e.g. "č" becomes "c".
            return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
       
        }

	
}
