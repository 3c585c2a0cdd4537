/*
 * Reads a RatioTable as an int count followed by that many int key and float value pairs; a count
 * of zero or less gives an empty table.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class CurveReader {
	public static RatioTable readCurve(DataInputStream dos) throws IOException{
		RatioTable curve = new RatioTable();		
		int count = dos.readInt();
		for (int i = 0; i < count; i++){
			curve.putValue(dos.readInt(), dos.readFloat());
		}
		return curve;
	}
}
