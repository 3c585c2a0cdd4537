package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that stores its fields in a data stream and reads them back in the same order.
 */
public interface Persistable {

    /**
     * Must read exactly the fields writeFields wrote, with the same order and types.
     */
    void readFields(DataInputStream in) throws IOException;

    void writeFields(DataOutputStream out) throws IOException;
}
