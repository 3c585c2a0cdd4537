package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary form of an Effect: int direction, treeType, group1, code, boolean active, int group2,
 * key, nodeId, float amount, startAmount, rate, long time, UTF comment.
 */
public class EffectIO {

    public static Effect read(DataInputStream in) throws IOException {
        Effect e = new Effect();
        e.setDirection(in.readInt());
        e.setTreeType(in.readInt());
        e.setGroup1(in.readInt());
        e.setCode(in.readInt());
        e.setActive(in.readBoolean());
        e.setGroup2(in.readInt());
        e.setKey(in.readInt());
        e.setNodeId(in.readInt());
        e.setAmount(in.readFloat());
        e.setStartAmount(in.readFloat());
        e.setRate(in.readFloat());
        e.setTime(in.readLong());
        e.setComment(in.readUTF());
        return e;
    }

    public static void write(Effect e, DataOutputStream out) throws IOException {
        out.writeInt(e.getDirection());
        out.writeInt(e.getTreeType());
        out.writeInt(e.getGroup1());
        out.writeInt(e.getCode());
        out.writeBoolean(e.isActive());
        out.writeInt(e.getGroup2());
        out.writeInt(e.getKey());
        out.writeInt(e.getNodeId());
        out.writeFloat(e.getAmount());
        out.writeFloat(e.getStartAmount());
        out.writeFloat(e.getRate());
        out.writeLong(e.getTime());
        out.writeUTF(e.getComment() != null ? e.getComment() : "");
    }

    /**
     * Deep copy through the binary form; null stays null.
     */
    public static Effect copy(Effect e) throws IOException {
        if (e == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        write(e, out);
        out.flush();
        return read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }
}
