package cz.norbebex.commontools.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.logging.Logger;

public class FileUtils implements Serializable{

	private static final Logger	LOG	= Logger.getLogger(FileUtils.class.getName());
	
	private FileUtils() {
	}
	
	
		
	/**
	 * Converze souboru do pole Byte[]. Pozor na velkou datovou velikost souboru a nedostatek pameti.
	 * @param soubor
	 * @throws FileNotFoundException
	 * @throws IOException 
	 */
	public static byte[] readFiletoByteArray(final File soubor) throws IOException
	{
		try (InputStream is = new FileInputStream(soubor)) {
			//maximalni velikost pole byte je omezena na Integer.MAX_VALUE, zkontrolujeme, zda ji velikost souboru neprekracuje
			long length = soubor.length();
			// Arrays are indexed by int, so a file over 2147483647 bytes cannot be held in one array.
			if (length>Integer.MAX_VALUE) throw new IOException("File is too large for ByteArray conversion.");
			byte[] bytes = new byte[(int)length];
		 
			int offset = 0;
			int numRead = 0;
			// The loop stops at the expected size or at end of stream; read may return fewer bytes
			// than asked, so the offset advances by what actually arrived.
			while (offset < bytes.length && (numRead=is.read(bytes, offset, bytes.length-offset)) >= 0) {
			    offset += numRead;
			}
		 
			// A file that shrank while being read leaves the array short, which is reported instead of
			// returning trailing zero bytes.
			if (offset < bytes.length) {
			    throw new IOException("Could not completely read file "+soubor.getName());
			}
		 
			return bytes;
		}
	}
}
