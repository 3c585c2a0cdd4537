/*
 * Converts an Effect to and from a fixed binary record with the standard data streams, and makes
 * copies through that record. read must take the fields in exactly the order write puts them out,
 * so any field added to one must be added at the same place in the other. copy chains the two
 * through an in-memory buffer.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Binary form of an Effect: int kind, type, accountId, targetId, boolean alias, int
 * accountCurrencyId, currencyId, nodeId, float amount, rawAmount, rate, long time, UTF comment.
 */
public class EffectIO {

    /**
     * A stream that ends before the comment makes readInt or readUTF throw EOFException, so a
     * partial record never yields an Effect.
     */
    public static Effect read(DataInputStream in) throws IOException {
        Effect e = new Effect();
        e.setKind(in.readInt());
        e.setType(in.readInt());
        e.setAccountId(in.readInt());
        e.setTargetId(in.readInt());
        e.setAlias(in.readBoolean());
        e.setAccountCurrencyId(in.readInt());
        e.setCurrencyId(in.readInt());
        e.setNodeId(in.readInt());
        e.setAmount(in.readFloat());
        e.setRawAmount(in.readFloat());
        e.setRate(in.readFloat());
        e.setTime(in.readLong());
        e.setComment(in.readUTF());
        return e;
    }

    public static void write(Effect e, DataOutputStream out) throws IOException {
        out.writeInt(e.getKind());
        out.writeInt(e.getType());
        out.writeInt(e.getAccountId());
        out.writeInt(e.getTargetId());
        out.writeBoolean(e.isAlias());
        out.writeInt(e.getAccountCurrencyId());
        out.writeInt(e.getCurrencyId());
        out.writeInt(e.getNodeId());
        out.writeFloat(e.getAmount());
        out.writeFloat(e.getRawAmount());
        out.writeFloat(e.getRate());
        out.writeLong(e.getTime());
        // writeUTF cannot take null, so a null comment is written as an empty string and comes
        // back from read or copy as "".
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
        // The result is a separate Effect with equal fields, so later edits to it leave the source
        // untouched.
        return read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }
}
