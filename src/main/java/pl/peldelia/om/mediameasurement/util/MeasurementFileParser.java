/*
 * Decodes a binary measurement file stored in little-endian layout. parseHeader reads a name, a
 * header length and a run of 17-byte module records. parseBody then reads rows of a 4-byte seconds
 * timestamp followed by one value per module and turns them into Measurement objects. Calls must
 * come in order: parseHeader, then getModulesList or updateModulesList to set the module list,
 * then parseBody, which resumes at the offset parseHeader left in lastIndex. The public header and
 * body strings collect readable dumps of what was parsed.
 */
package pl.peldelia.om.mediameasurement.util;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

import pl.peldelia.om.mediameasurement.db.model.Measurement;
import pl.peldelia.om.mediameasurement.db.model.Module;

public class MeasurementFileParser {
    private static Logger log = Logger.getLogger(MeasurementFileParser.class);
    public String header = "";
    public String body = "";

	private List<HeaderModule> modules;
	private List<Module> modulesList;

	private final byte[] bytes;
	/**
	 * Offset where parsing stopped: the end of the header after parseHeader, where parseBody
	 * resumes, and the offset reached after the last row once parseBody is done.
	 */
	private int lastIndex;


	public MeasurementFileParser(byte[] bytes) {
		super();
		this.bytes = bytes;
		log.info("Raw measurement file: " + Arrays.toString(bytes));
	}

	public void parseHeader(){
		modules = new ArrayList<MeasurementFileParser.HeaderModule>();

		String name = new String(Arrays.copyOfRange(bytes, 0, 4));
		name += (char)bytes[4];
		name += (char)bytes[5];
		// Bytes 6-7 hold the header length as an unsigned little-endian 16-bit number counted from
		// the file start, since module records begin at offset 8.
		int header_size = getIntFrom2InvertedBytes(Arrays.copyOfRange(bytes, 6, 8));
		if (header_size > bytes.length) {
			throw new IllegalStateException("Invalid header length: " + header_size + ", file length: " + bytes.length);
		}
		header += "NAME: " + name + " HEADER_LEN: " + header_size + "\n";
		log.debug("NAME: " + name + " HEADER_LEN: " + header_size);
		
		int currentIndex = 8;

		// Each record takes 17 bytes: id (2, little-endian), type (1), size (1), a 4-byte
		// little-endian float load, an 8-char serial and index (1); type, size and index are read
		// as signed bytes.
		while (currentIndex<header_size){
			if (currentIndex + 17 > bytes.length) {
				throw new IllegalStateException("Truncated module header at index: " + currentIndex + ", file length: " + bytes.length);
			}
			int id = getIntFrom2InvertedBytes(Arrays.copyOfRange(bytes, currentIndex,currentIndex+2));
			currentIndex+=2;
			int type = bytes[currentIndex];
			currentIndex++;
			int size = bytes[currentIndex];
			if (size < 0) {
				throw new IllegalStateException("Invalid module size: " + size + " for module id: " + id);
			}
			currentIndex++;
			float obciazenie = getFloatFrom4InvertedBytes(Arrays.copyOfRange(bytes,currentIndex,currentIndex+4));
			currentIndex+=4;
			String serial = "";
			for (int i = currentIndex; i<currentIndex+8;i++){
				serial += (char)bytes[i];
			};
			currentIndex+=8;
			int index = bytes[currentIndex];
            currentIndex++;

			header += "id:"+id+" type: "+type+" size: "+size+" obciazenie: "+obciazenie+" serial: "+serial+" index: "+index+"\n";
			log.debug("id:"+id+" type: "+type+" size: "+size+" obciazenie: "+obciazenie+" serial: "+serial+" index: "+index);

            modules.add(new HeaderModule(id,  type,  size,  obciazenie,  serial,  index));
		}

		lastIndex = currentIndex;
	}
	
	/**
	 * On the first call makes one Module per header record from its serial, index and type, then
	 * caches the list until updateModulesList replaces it.
	 */
	public List<Module> getModulesList(){
		if(modulesList!=null)
			return modulesList;
		modulesList = new ArrayList<Module>();
		
		for (HeaderModule m:modules){
			// The file holds power values: measurement type 1 (power, see MigrationHandler).
			modulesList.add(new Module(m.serial,m.index,m.type,1));
		}
		
		return modulesList;
	}
	
	/**
	 * Entry i of the new list must stand for the header record with id i, because parseBody looks
	 * modules up by that position.
	 */
	public void updateModulesList(List<Module> modules){
		this.modulesList = modules;
	}

	public List<Measurement> parseBody()
	{
		List<Measurement> result = new ArrayList<Measurement>();
		if(modulesList.size()==0){
			return result;
		}
		int currentIndex = lastIndex;
        String rawBodyHex = bytesToHex(Arrays.copyOfRange(bytes, currentIndex, bytes.length));
        log.info("Raw body: " + rawBodyHex);
		body = "";
		boolean wrongDate = false;

        // Smallest possible row: a 4-byte timestamp plus one byte per module; a shorter remainder
        // is only logged with its bytes in hex, and reading goes on.
        int lastBytesLength = modules.size() + 4;
		while (currentIndex < bytes.length) {
            if(lastBytesLength + currentIndex > bytes.length){
                log.error("Nieprawidłowa długość pliku. Oczekiwano przynajmniej: " + (lastBytesLength + currentIndex) + " otrzymano: " + bytes.length + " bajtow.");
                String remainingHex = bytesToHex(Arrays.copyOfRange(bytes, currentIndex, bytes.length));
                log.error("Ostatnie bajty: " + remainingHex);
            }
			int timestamp = getIntFrom4InvertedBytes(Arrays.copyOfRange(
					bytes, currentIndex, currentIndex + 4));
			currentIndex += 4;

			// TODO zmienic na long
			// The seconds are local wall-clock time, taken with the zone and DST offset of that row.
			long fin_timestamp = LocalDateTime.ofEpochSecond(timestamp, 0, ZoneOffset.UTC).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			
			// Every row must fall on a quarter-hour, a multiple of 900000 ms; a miss is logged and
			// the exception is thrown only after all rows are read, so the whole body still gets
			// logged.
			if(fin_timestamp%(15*60*1000) != 0)
			{
				log.error("Invalid timestamp: " + fin_timestamp + " formatted: " + new SimpleDateFormat("HH:mm:ss.SSS dd-MM-yyyy").format(new Date(fin_timestamp)));
				wrongDate = true;
			}
			
			String row = " ";
			for (int i = 0; i < modules.size(); i++) {
				HeaderModule m = modules.get(i);
				// The record id is used as a position in modulesList, so ids must run from 0 to
				// the list size minus one.
				if (m.id < 0 || m.id >= modulesList.size()) {
					throw new IllegalStateException("Invalid module id: " + m.id + ", modules count: " + modulesList.size());
				}
				float value = 0;
				int binvalue = 0;

				// Scaling depends on width: one byte is unsigned and gives raw / 200 * load / 4,
				// so 100 with load 2.0 gives 0.25; two bytes little-endian give raw * load, so
				// 0x10 0x02 is 528 times load; other widths are read as a little-endian integer
				// and used unscaled.
				if (m.size == 1) {
					binvalue = bytes[currentIndex] & 0xFF;
					value = (float) binvalue / 200.0f * m.load / 4.0f;
				} else if (m.size == 2) {
					binvalue = getIntFrom2InvertedBytes(Arrays.copyOfRange(
							bytes, currentIndex, currentIndex + m.size));
					value = (float) binvalue * m.load;
				} else {
					binvalue = getIntFrom2InvertedBytes(Arrays.copyOfRange(
							bytes, currentIndex, currentIndex + m.size));
					value = (float) binvalue;
				}
				row += " id: " + m.id + " value: " + value;

				currentIndex += m.size;
				result.add(new Measurement(fin_timestamp,value,modulesList.get(m.id).getId()));
				
			}
			
			body += new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(fin_timestamp)) +row+"\n";
			log.debug(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS").format(new Date(fin_timestamp))+row);
		}
		lastIndex = currentIndex;
		if(wrongDate)
			throw new IllegalStateException("Invalid timestamp while parsing");
		return result;

	}

	/**
	 * Each inverted reader below uses this to turn little-endian input into the big-endian order
	 * that ByteBuffer reads by default.
	 */
	private void reverse(byte[] array) {
		if (array == null) {
			return;
		}
		int i = 0;
		int j = array.length - 1;
		byte tmp;
		while (j > i) {
			tmp = array[j];
			array[j] = array[i];
			array[i] = tmp;
			j--;
			i++;
		}

	}

	/**
	 * Places up to four bytes at the front of a zeroed 4-byte buffer and reverses it, so b0 b1
	 * becomes 0 0 b1 b0 and reads as the unsigned value b1*256+b0.
	 */
	private int getIntFrom2InvertedBytes(byte barray[]) {
		ByteBuffer b = ByteBuffer.allocate(4);
		b.put(barray);
		b.position(0);
		byte orderedArray[] = b.array();
		reverse(orderedArray);

		b = ByteBuffer.wrap(orderedArray);
		return b.getInt();
	}

	/**
	 * The buffer wraps the caller's array, so that array is reversed in place before a signed
	 * 32-bit read; callers here pass fresh copies.
	 */
	private int getIntFrom4InvertedBytes(byte barray[]) {
		ByteBuffer b = ByteBuffer.wrap(barray);
		byte orderedArray[] = b.array();
		reverse(orderedArray);

		b = ByteBuffer.wrap(orderedArray);
		return b.getInt();
	}

	public long getLongFrom4InvertedBytes(byte barray[]) {
		ByteBuffer b = ByteBuffer.allocate(8);
		b.put(barray);
		byte orderedArray[] = b.array();
		reverse(orderedArray);

		b = ByteBuffer.wrap(orderedArray);
		return b.getLong();
	}

	public float getFloat(byte barray[]) {
		ByteBuffer b = ByteBuffer.wrap(barray);
		return b.getFloat();
	}

	private float getFloatFrom4InvertedBytes(byte barray[]) {
		ByteBuffer b = ByteBuffer.wrap(barray);
		byte orderedArray[] = b.array();
		reverse(orderedArray);
		b = ByteBuffer.wrap(orderedArray);
		return b.getFloat();
	}

    final private static char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Two uppercase hex digits per byte, high nibble first, so byte -1 becomes "FF" and 10 becomes
     * "0A".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0; j < bytes.length; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    static class HeaderModule {
        final int id;
        final int type;
        final int size;
        final float load;
        final String serial;
        final int index;

        HeaderModule(int id, int type, int size, float load, String serial,int index){
            this.id = id;
            this.type=type;
            this.size=size;
            this.load=load;
            this.serial=serial;
            this.index=index;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) return true;
            if (obj instanceof HeaderModule) {
                if(((HeaderModule) obj).id==this.id){
                    return true;
                }
            }
            return false;
        }
    }

}
