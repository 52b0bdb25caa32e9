/*
 * Static helpers for zlib compression of byte arrays and files, extraction of zip archives into a
 * directory, and character transforms of ids. Byte-array methods deflate or inflate in fixed
 * 50-byte chunks into a ByteArrayOutputStream, while file methods wrap file streams in Deflater or
 * Inflater streams and end the codec in finally blocks. The id methods combine a cycling xor key,
 * a running xor between neighbouring chars, an extra xor at every n-th char and Base64 with '/'
 * written as '-', with header chars and n carried at the front of the string. getAssetSumms
 * derives two digit sums from an encoded string, and main extracts the archive named by its first
 * argument into the directory named by its second.
 */
package com.brirelin.common.utils;

import org.apache.commons.codec.binary.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;


public class ZipUtil {

	/**
	 * Output chunk size for zipByteArray and unzipByteArray; each loop pass allocates a fresh
	 * array of this size.
	 */
	public static final int ZIP_BUFFER_SIZE = 50;

    /**
     * Read chunk size in inflaterInputStmToFileOutputStm; a shorter read is treated as the last
     * one unless the stream still reports data.
     */
    private static final int STREAM_BUFFER_SIZE = 1024;

	private ZipUtil() { }

	/**
	 * A null salt returns the input unchanged and a null id returns null; an id failing the header
	 * check is also returned as given. Otherwise the text after the four header chars is
	 * Base64-decoded, then the control-digit step, the chained xor and the salt xor are undone in
	 * that order.
	 */
	public static String decryptIdFromBase64(String salt, String encryptedId){
		if (salt == null) return encryptedId;
		if (encryptedId == null) return null;
		char control;
		boolean isCorrect = true;
		// expected header: 'A', a letter, 'e', a control digit
		if (encryptedId.length() < 5){
			isCorrect = false;
			// 48 is the char '0'; it only fills control, since isCorrect is already false and the
			// method returns before using it.
			control = 48;
		}else{
			isCorrect = encryptedId.charAt(0) == 65;
			isCorrect &= Character.isLetter(encryptedId.charAt(1));
			isCorrect &= encryptedId.charAt(2) == 101;
			control = encryptedId.charAt(3);
			isCorrect &= Character.isDigit(control);
		}

		if (!isCorrect){
			return encryptedId;
		}
		
		// Base64 text stores '/' as '-', so it is turned back before decoding; the first four
		// chars are the header checked above.
		final String assetId = encryptedId.substring(4).replace('-', '/');
		char[] saltArray = {};
		byte[] decodedByteArr = Base64.decodeBase64(assetId);
		char[] decodedArr = xorArray(saltArray, new String(decodedByteArr).toCharArray() );

		// A control of '0' gives 0, which skips the next step and avoids a modulo by zero.
		int controlNb = Character.getNumericValue(control);
		
		// undo the xor of every controlNb-th char with its predecessor
		if (controlNb != 0){
			// With controlNb 3 only indexes 3, 6, 9 and so on change; for a control of 2 or more
			// their predecessors are not multiples, so each xor uses an unchanged neighbour and
			// applying it again restores the char.
			for (int i = 1; i < decodedArr.length; i++) {
			    if (i%controlNb==0 ){
					decodedArr[i] ^= decodedArr[i-1];
				} 
			}				
		}
		
		// undo the chained xor
		for (int i = decodedArr.length-1; i > 0; i--) {
		    // Going from the end matters: each char is xored with a predecessor still holding its
		    // chained value, so for chained values a and a^b the second becomes b again.
		    decodedArr[i] ^= decodedArr[i - 1];
		}		
		
		// undo the xor with the salt
		char[] decodedIdCharArr = xorArray(salt, decodedArr);
		return new String(decodedIdCharArr);
	}
	
	/**
	 * Returns true for every extension, null included.
	 */
	public static boolean canZip(String extension){
		if (extension == null) return true;
		else{
			return true;
		}
	}

    // Returns the digit sum of a weighted byte sum and the digit sum of that result;
    // the first one is adjusted when both are close together.
	public static int[] getAssetSumms(String encryptedId, String charEnc) throws UnsupportedEncodingException {
        // Bytes come from charEnc; for "AB" in UTF-8 they are 65 and 66, giving 65/3 = 21 plus
        // 66*2 = 132, so temp = 153.
        byte[] decoded = encryptedId.getBytes(charEnc);

        int temp = 0;
        for (int i = 0; i < decoded.length; i++){
            final byte character = decoded[i];
            if (i % 2 == 0) temp += (character / 3);
            else temp += (character * 2);
        }

        int checkSum = 0;
        // Digit sum of temp: 153 gives 3+5+1 = 9; a weighted sum of 0 skips the loop and yields 0.
        while (temp != 0 ) {
            checkSum += temp % 10;
            temp /= 10;
        }

        int checkSumAlt = 0;
        // Sums the decimal digits of checkSum a second time; for 9 this stays 9.
        char[] temp2 = ("" + checkSum).toCharArray();
        for (char c1 : temp2) {
            final int nb = Character.getNumericValue(c1);
            checkSumAlt = checkSumAlt + nb;
        }

        temp = checkSum;

        // With 9 and 9 the difference 0 is below 6, so checkSum becomes (int)((8 + (int)(0.84*9 +
        // 9)) * 1.21) = (int)((8 + 16) * 1.21) = 29, and {29, 9} is returned.
        if (checkSum - checkSumAlt < 6){
            checkSum =  (int)(((checkSumAlt - 1) + (int)(0.84F * temp + temp)) * 1.21F);
        }

        return new int[] { checkSum, checkSumAlt };
	}

	public static byte[] zipByteArray (byte[] bytesToZip) throws IOException {
		// Level 8 with nowrap false writes zlib format with header and checksum, matching the
		// Inflater created with nowrap false in unzipByteArray.
		Deflater deflater = new Deflater(8, false);
		deflater.setInput(bytesToZip);
		// finish marks the whole input as final, so deflate keeps producing output until finished
		// turns true.
		deflater.finish();
		byte[] temp;
		int resultlength = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while (!deflater.finished()) {
				temp = new byte[ZIP_BUFFER_SIZE];
				resultlength = deflater.deflate(temp);
				// A full chunk is written whole; a partial one, including a zero-length pass,
				// writes only the bytes produced.
				if (resultlength == ZIP_BUFFER_SIZE) {
					bos.write(temp); // the whole thing
				} else {
					bos.write(temp, 0, resultlength); // takes wanted portion only
				}
			}
			deflater.end();
			return bos.toByteArray();
		} finally {
			bos.close();
		}
	}
	
	public static byte[] unzipByteArray(byte[] bytesToUnzip) throws IOException {
		Inflater inflater = new Inflater(false);
		inflater.setInput(bytesToUnzip);
		byte[] temp;
		int resultlength = 0;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			while (!inflater.finished()) {
				temp = new byte[ZIP_BUFFER_SIZE];
				resultlength = inflater.inflate(temp);
				// Zero output while the inflater wants more input or a preset dictionary means the
				// data ended early; without this check the loop would spin forever.
				if (resultlength == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new IOException("Attempting to unzip file that is not complete.");
				}
				if (resultlength == ZIP_BUFFER_SIZE) {
					bos.write(temp); // the whole thing
				} else {
					bos.write(temp, 0, resultlength); // takes wanted portion only
				}
			}
			return bos.toByteArray();
		} catch (DataFormatException e) {
			throw new IOException("Attempting to unzip file that is not zipped.");
		} finally {
			bos.close();
			inflater.end();
		}
	}
	
	public static void unzipFileToFile(File fileToUnzipPath, File unzippedFilePath) throws IOException{
		Inflater decompresser = new Inflater(false);
		// The input file is opened before the output one and closed again if creating the output
		// fails.
		FileInputStream zippedfis = new FileInputStream(fileToUnzipPath);
		FileOutputStream fos;
		try{
			fos = new FileOutputStream(unzippedFilePath);
		}catch(IOException e){
			zippedfis.close();
			throw e;
		}
		InflaterInputStream fis = new InflaterInputStream(zippedfis, decompresser);
		try{
			inflaterInputStmToFileOutputStm(fis, fos);
		}finally{
			// Streams are closed even when inflation fails; decompresser is ended separately
			// because an InflaterInputStream given its own Inflater does not end it on close.
			fos.flush();
			fos.close();
			fis.close();
			zippedfis.close();
			decompresser.end();
		}
	}
	
	/**
	 * Copies until read returns -1; on a ZipInputStream that is the end of the current entry, so
	 * each call writes one entry.
	 */
	private static void simpleInputStreamToOutputStream(InputStream is,OutputStream os) throws IOException {
		int n;
		byte[] buffer = new byte[4096];
		while ((n = is.read(buffer)) > -1) {
			os.write(buffer, 0, n);
		}
	}
	
	private static void inflaterInputStmToFileOutputStm(InflaterInputStream is,FileOutputStream os) throws IOException {
		int n;
		byte[] buffer;
		boolean streamWasTotallySuccesfull = true; 
		while (streamWasTotallySuccesfull) {
			buffer = new byte[STREAM_BUFFER_SIZE];
			// InflaterInputStream.available returns 1 until the end of the compressed data is
			// reached and 0 after, so a short read in mid-stream still resumes the loop while -1
			// ends it.
			n = is.read(buffer);
			// write what was read unless the end of the stream was reached
			if (n!= -1){
				// A short read copies the n bytes into an exact-size array so write outputs only
				// them, and tentatively ends the loop.
				if (n < STREAM_BUFFER_SIZE){
					byte[] trimmed = new byte[n];
					for (int i = 0; i < trimmed.length; i++) {
						trimmed[i] = buffer[i];
					}
					buffer = trimmed;
					streamWasTotallySuccesfull = false;
				}
				os.write(buffer);
				// keep reading while the inflater still reports data
				if (is.available() == 1) streamWasTotallySuccesfull = true;
			}else{
				streamWasTotallySuccesfull = false;
			}
		}
	}
	
	public static void zipFileToFile(File fileToZipPath, File zippedFilePath) throws IOException{
		// Same level 8 zlib settings as zipByteArray, so unzipFileToFile can read the result.
		Deflater compressor = new Deflater(8, false); 
		FileInputStream fis = new FileInputStream(fileToZipPath);
		FileOutputStream fos;
		try{
			fos = new FileOutputStream(zippedFilePath);
		}catch(IOException e){
			fis.close();
			throw e;
		}
		DeflaterOutputStream zippedfos = new DeflaterOutputStream(fos, compressor);
		try{
			simpleInputStreamToOutputStream(fis, zippedfos);
			// finish writes the remaining compressed data and the trailer; closing zippedfos also
			// closes fos, and compressor is ended in finally because DeflaterOutputStream does not
			// end a Deflater it was given.
			zippedfos.finish();
			zippedfos.flush();
			zippedfos.close();
		}finally{
			fos.close();
			fis.close();
			compressor.end();
		}
	}
	
	public static void unZipZipFileToLocation(File zipFilePath, File targetDirectory) throws IOException, Exception {
	    // Checked before the archive is opened, so a bad target reads nothing.
	    if (!targetDirectory.isDirectory()){
	        throw new Exception("Target is not a directory.");
	    }
	    // Canonical paths resolve '..' and links, so the prefix test below compares real
	    // locations.
	    final String targetCanonicalPath = targetDirectory.getCanonicalPath();
	    FileInputStream fis = new FileInputStream(zipFilePath);
	    try {
	        ZipInputStream zis = new ZipInputStream(fis);
	        try {
	            ZipEntry ze;
	            while ((ze = zis.getNextEntry()) != null) {
	                final String filePathFromZip = ze.getName();
	                final File destinationFilePath = new File(targetDirectory, filePathFromZip);
	                // reject entries that would end up outside the target directory
	                final String destinationCanonicalPath = destinationFilePath.getCanonicalPath();
	                // The separator is appended so a sibling such as target-dir2 does not count as
	                // inside target-dir; an entry like ../x resolves outside and aborts
	                // extraction, with earlier entries already written.
	                if (!destinationCanonicalPath.equals(targetCanonicalPath)
	                        && !destinationCanonicalPath.startsWith(targetCanonicalPath + File.separator)) {
	                    throw new IOException("Zip entry is outside of the target directory: " + filePathFromZip);
	                }
	                // A directory entry that already exists falls through both branches and is
	                // skipped.
	                if (ze.isDirectory() && !destinationFilePath.exists()) {
	                    destinationFilePath.mkdirs();
	                    continue;
	                }
	                if (!ze.isDirectory()) {
	                    // An existing file is deleted and rewritten; parent directories are
	                    // created because a file entry may come before, or without, its directory
	                    // entry.
	                    if (destinationFilePath.exists()){
	                        destinationFilePath.delete();
	                    }
	                    final File fmd = destinationFilePath.getParentFile();
	                    if (!fmd.exists()){
	                        fmd.mkdirs();
	                    }
	                    FileOutputStream outputStream = new FileOutputStream(destinationFilePath);
	                    try{
	                        simpleInputStreamToOutputStream(zis, outputStream);
	                    }finally{
	                        outputStream.close();
	                    }
	                }
	            }
	        } finally {
	            zis.close();
	        }
	    } finally {
	        fis.close();
	    }
	}
	
	/**
	 * Each clear-text char is xored with the key char at the same index modulo the key length, so
	 * with a 3-char key index 4 uses key char 1; the result becomes bytes in the platform default
	 * charset before Base64 encoding.
	 */
	public static String xorStringIntoBase64(String decodedUriId, String clearTextString){
		char[] keychars = decodedUriId.toCharArray();
		int kl = keychars.length;
		int l = clearTextString.length();
 		StringBuilder xortext= new StringBuilder();
 		int count=0;
		while(count<l) {
 			xortext.append((char)(clearTextString.charAt(count) ^ keychars[count%kl]));
 			count++;
 		}
		byte[] bytes = xortext.toString().getBytes();
		return Base64.encodeBase64String(bytes);
	}
	
	/**
	 * Changes inputTxtToXor in place and returns that same array; key chars repeat by index modulo
	 * the key length.
	 */
	public static char[] xorArray(char[] keyInput,char[] inputTxtToXor) {
		int kl = keyInput.length;
		int l = inputTxtToXor.length;
 		int count=0;
		while(count<l) {
 			inputTxtToXor[count] ^= keyInput[count%kl];
 			count++;
 		}
		
		return inputTxtToXor;
	}
	
	/**
	 * Same as the char-array overload, with the key taken from the string's chars.
	 */
	public static char[] xorArray(String key,char[] inputTxtToXor) {
		char[] keychars = key.toCharArray();
		int kl = keychars.length;
		int l = inputTxtToXor.length;
 		int count=0;
		while(count<l) {
 			inputTxtToXor[count] ^= keychars[count%kl];
 			count++;
 		}
		
		return inputTxtToXor;
	}

    /**
     * A null key returns assetCrcId unchanged and a null id returns null; any exception, such as a
     * key shorter than 11 chars when index 10 is read, also returns assetCrcId unchanged.
     */
    public static String encryptIdIntoBase64(String decodedUriId, String assetCrcId){
        if (decodedUriId == null) return assetCrcId;
        else if (assetCrcId == null) return null;
        try {
            String base64s = null;
            int chunckLength = 0;
            char[] decodedUriKeyCharArr = decodedUriId.toCharArray();

            StringBuilder assetIdCharBuilder = new StringBuilder();
            List<Integer> dotList = new ArrayList<Integer>();
            char tempStringAsChar;
            for (int i = 0; i < assetCrcId.length(); i++) {
                tempStringAsChar = assetCrcId.charAt(i);
                // 46 is '.'; dot positions are only counted to pick the chunk size below.
                if (tempStringAsChar == 46) dotList.add(i);
                assetIdCharBuilder.append((char)(tempStringAsChar ^ decodedUriKeyCharArr[i%decodedUriKeyCharArr.length]));
            }

            // chain every char with its predecessor
            int counter = 1;
            // Runs forward, so each char is xored with its already-chained predecessor and ends up
            // as the xor of all chars up to it.
            while (counter <assetIdCharBuilder.length()){
                assetIdCharBuilder.setCharAt(counter, (char)(assetIdCharBuilder.charAt(counter) ^ assetIdCharBuilder.charAt(counter-1)));
                counter++;
            }

            // Header chars: the key's first char and its eleventh char in upper case.
            String temp = "" + decodedUriKeyCharArr[0] + Character.toUpperCase(decodedUriKeyCharArr[10]);

            if (!dotList.isEmpty()){
                // xor every chunkSize-th char again with its predecessor
                int chunkSize = Math.min(3, Math.max(2, dotList.size()));
                counter = 1;
                while (counter <assetIdCharBuilder.length()){
                    // Multiples of chunkSize are never adjacent, so each changed char uses a
                    // predecessor this loop has not touched.
                    if (counter%chunkSize ==0){
                        assetIdCharBuilder.setCharAt(counter, (char)(assetIdCharBuilder.charAt(counter) ^ assetIdCharBuilder.charAt(counter-1)));
                    }
                    counter++;
                }
                chunckLength = chunkSize;
            }

            // The header is the two key chars plus one digit, and it also serves as the xor key
            // for the Base64 body.
            base64s = temp + "" + chunckLength;
            // Every '/' from Base64 becomes '-', so the returned id holds no '/'.
            base64s += xorStringIntoBase64(base64s, assetIdCharBuilder.toString()).replace('/', '-');

            return base64s;
        } catch (Exception ex) {
            return assetCrcId;
        }
    }

    /**
     * Takes the archive path as first argument and the target directory as second; a missing
     * argument or any failure is printed as a stack trace.
     */
    public static void main(String[] args) {
        try {

            final File source = new File(args[0]);
            final File dir = new File(args[1]);

            System.out.println("Unzipping file");

            unZipZipFileToLocation(source, dir);

            System.out.println("Done");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
