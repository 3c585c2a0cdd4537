/*
 * Reads an int count, then for each record an int index, a UTF label, a float weight and a UTF
 * description, in that order. A count of zero or less yields an empty Vector, and a stream that
 * ends early throws an IOException.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class RecordReader {

    public static Vector readRecords(DataInputStream in) throws IOException {

        Vector records = new Vector();
        DataRecord r;
        int recordsSize = in.readInt();
        for (int i = 0; i < recordsSize; i++) {
            r = new DataRecord();
            r.setIndex(in.readInt());
            r.setLabel(in.readUTF());
            r.setWeight(in.readFloat());
            r.setDescription(in.readUTF());
            records.addElement(r);
        }
        return records;

    }
}
