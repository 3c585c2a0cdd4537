/*
 * A small stand-in for the book server's three endpoints (/mobile2/gbgetter, /mobile2/getbalance,
 * /mobile2/operationsaver), for running and testing the MIDlet. It is not the real server: it
 * serves the books of a data file (see books.txt), keeps the accepted operations in memory only,
 * and binds 127.0.0.1 only. The MIDlet reaches it through -Dde.server=http://127.0.0.1:PORT.
 *
 * Start (after the project classes are compiled to target/classes):
 *   java -cp target/classes:<bcprov-jdk15to18 jar> stubs/StandInServer.java 18080 stubs/books.txt
 *
 * Tests use it in-process: new StandInServer(0, data), port(), stop(), markPaid(id),
 * acceptedCount(id), touch(id). Only markPaid lets operationsaver answer 200; without it every
 * operationsaver call gets 402, and no flag, environment variable or file changes that.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import unnamed.Codec;
import unnamed.DataRecord;
import unnamed.EffectIO;
import unnamed.ItemRef;
import unnamed.MenuSource;
import unnamed.ModifierSet;
import unnamed.NodeInfo;
import unnamed.RatioTable;
import unnamed.RawItem;
import unnamed.Serializer;

public final class StandInServer {

    /** One book of the data file, plus what the server has accepted for it. */
    private static final class Book {
        final String id;
        final String password;
        long lastUpdate;
        /** Currency id -> {rate, name}, in file order. */
        final Map<Integer, Object[]> currencies = new LinkedHashMap<>();
        /** Account id -> its row; detail rows are added to the row's details. */
        final Map<Integer, RawItem> accounts = new LinkedHashMap<>();
        final List<DataRecord> balances = new ArrayList<>();
        final Map<Integer, Vector<NodeInfo>> children = new HashMap<>();
        final NodeInfo expense = node(1, 3, "Расходы");
        final NodeInfo income = node(2, 2, "Доходы");
        final NodeInfo other = node(3, 0, "");
        final List<byte[]> accepted = new ArrayList<>();
        boolean paid;
        /** Changed on the server since the last gbgetter download: getbalance answers 205. */
        boolean changed;

        Book(String id, String password, long lastUpdate) {
            this.id = id;
            this.password = password;
            this.lastUpdate = lastUpdate;
        }

        NodeInfo node(int nodeId, int code, String label) {
            Vector<NodeInfo> kids = new Vector<>();
            children.put(nodeId, kids);
            return new NodeInfo(nodeId, code, label, kids);
        }

        ItemRef currency(String id) {
            return new ItemRef(Integer.parseInt(id), (String) currencies.get(Integer.valueOf(id))[1]);
        }

        RatioTable curve() {
            RatioTable curve = new RatioTable();
            currencies.forEach((cid, c) -> curve.putValue(cid, (Float) c[0]));
            return curve;
        }

        /** Copies, so that a check run by ModifierSet leaves the base balances as they are. */
        Vector<DataRecord> records() {
            Vector<DataRecord> copy = new Vector<>();
            for (DataRecord r : balances) {
                copy.addElement(record(r.getIndex(), r.getLabel(), r.getWeight(), r.getDescription()));
            }
            return copy;
        }

        /** Serializer's MenuSource followed by RecordReader's block, encrypted: the gbgetter body. */
        byte[] payload() throws IOException {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            Serializer.write(new MenuSource(expense, income, other, new Vector<>(accounts.values())), out);
            out.writeInt(balances.size());
            for (DataRecord r : balances) {
                out.writeInt(r.getIndex());
                out.writeUTF(r.getLabel());
                out.writeFloat(r.getWeight());
                out.writeUTF(r.getDescription());
            }
            out.flush();
            return Codec.crypt(bytes.toByteArray(), password);
        }
    }

    /** A reply: code, optional last_update header, body. */
    private record Reply(int code, Long lastUpdate, byte[] body) {
        Reply(int code) {
            this(code, null, new byte[0]);
        }
    }

    private final Map<String, Book> books;
    private final HttpServer server;

    /**
     * Reads the data file and starts serving.
     * @param port the port on 127.0.0.1, 0 for a free one
     * @param data the data file
     */
    public StandInServer(int port, Path data) throws IOException {
        books = load(data);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        for (String name : new String[] {"gbgetter", "getbalance", "operationsaver"}) {
            server.createContext("/mobile2/" + name, exchange -> serve(name, exchange));
        }
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Lets operationsaver accept this book's operations (only tests call it). */
    public synchronized void markPaid(String bookId) {
        book(bookId).paid = true;
    }

    /** @return how many operations the server has accepted for the book */
    public synchronized int acceptedCount(String bookId) {
        return book(bookId).accepted.size();
    }

    /** Marks the book changed on the server: getbalance answers 205 until the next gbgetter. */
    public synchronized void touch(String bookId) {
        Book book = book(bookId);
        book.changed = true;
        book.lastUpdate = Math.max(book.lastUpdate + 1, System.currentTimeMillis());
    }

    private Book book(String bookId) {
        Book book = books.get(bookId);
        if (book == null) {
            throw new IllegalArgumentException("no book " + bookId);
        }
        return book;
    }

    private void serve(String name, HttpExchange exchange) throws IOException {
        Reply reply;
        String id = null;
        try {
            Map<String, String> form = new HashMap<>();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.US_ASCII);
            for (String pair : body.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
            id = form.get("id_gb");
            synchronized (this) {
                Book book = id == null ? null : books.get(id);
                if (book == null || !Codec.md5(book.password).equals(form.get("pass_md5"))) {
                    reply = new Reply(403);
                } else if (name.equals("gbgetter")) {
                    book.changed = false;
                    reply = new Reply(200, book.lastUpdate, book.payload());
                } else if (name.equals("getbalance")) {
                    reply = book.changed ? new Reply(205) : new Reply(200, null, balance(book));
                } else if (!book.paid) {
                    reply = new Reply(402);
                } else {
                    reply = save(book, form.get("operations"));
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(500);
        }
        System.out.println(name + " id_gb=" + id + " -> " + reply.code());
        if (reply.lastUpdate() != null) {
            exchange.getResponseHeaders().set("last_update", Long.toString(reply.lastUpdate()));
        }
        byte[] body = reply.body();
        // A fixed length, never chunked: the MIDlet reads a body only when Content-Length > 0.
        exchange.sendResponseHeaders(reply.code(), body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    /** getbalance body: int L, B, long lastUpdate, int c, c x (int id, float rate), int N, N blocks. */
    private static byte[] balance(Book book) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        byte[] payload = book.payload();
        out.writeInt(payload.length);
        out.write(payload);
        out.writeLong(book.lastUpdate);
        out.writeInt(book.currencies.size());
        for (Map.Entry<Integer, Object[]> c : book.currencies.entrySet()) {
            out.writeInt(c.getKey());
            out.writeFloat((Float) c.getValue()[0]);
        }
        out.writeInt(book.accepted.size());
        for (byte[] block : book.accepted) {
            out.writeInt(block.length);
            out.write(block);
        }
        out.flush();
        return bytes.toByteArray();
    }

    /**
     * operationsaver: every block must decrypt to an EffectIO record that ModifierSet can apply to
     * this book's accounts and currencies; otherwise nothing is kept and the answer is 400.
     */
    private static Reply save(Book book, String operations) {
        List<byte[]> blocks = new ArrayList<>();
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(HexFormat.of().parseHex(operations)));
            int n = in.readInt();
            ModifierSet check = new ModifierSet(book.records(), book.curve());
            for (int i = 0; i < n; i++) {
                byte[] block = new byte[in.readInt()];
                in.readFully(block);
                DataInputStream record = new DataInputStream(new ByteArrayInputStream(Codec.crypt(block, book.password)));
                check.apply(EffectIO.read(record));
                blocks.add(block);
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("operationsaver rejected: " + e);
            return new Reply(400);
        }
        book.accepted.addAll(blocks);
        return new Reply(200);
    }

    private static DataRecord record(int index, String label, float weight, String description) {
        DataRecord r = new DataRecord();
        r.setIndex(index);
        r.setLabel(label);
        r.setWeight(weight);
        r.setDescription(description);
        return r;
    }

    /** Reads the data file; the format is described at the top of books.txt. */
    @SuppressWarnings("unchecked")
    private static Map<String, Book> load(Path data) throws IOException {
        Map<String, Book> books = new LinkedHashMap<>();
        Book book = null;
        int lineNo = 0;
        for (String raw : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            lineNo++;
            int hash = raw.indexOf('#');
            String line = (hash < 0 ? raw : raw.substring(0, hash)).strip();
            if (line.isEmpty()) {
                continue;
            }
            String kind = line.split("\\s+", 2)[0];
            try {
                // Fields are split by blanks; the last one (a name) may contain blanks.
                int count = kind.equals("account") ? 6 : 4;
                String[] f = line.split("\\s+", count);
                if (f.length != count) {
                    throw new IllegalArgumentException(count + " fields expected");
                }
                if (kind.equals("book")) {
                    book = new Book(f[1], f[2], Long.parseLong(f[3]));
                    books.put(book.id, book);
                    continue;
                }
                if (book == null) {
                    throw new IllegalArgumentException("no book line yet");
                }
                switch (kind) {
                    case "currency" -> {
                        book.currencies.put(Integer.valueOf(f[1]), new Object[] {Float.valueOf(f[2]), f[3]});
                    }
                    case "account" -> {
                        int aid = Integer.parseInt(f[1]);
                        Vector<ItemRef> priors = new Vector<>();
                        for (String c : f[3].split(",")) {
                            priors.addElement(book.currency(c));
                        }
                        ItemRef main = priors.firstElement();
                        book.accounts.put(aid, new RawItem(new ItemRef(aid, f[5]), Integer.parseInt(f[2]), f[5],
                                main, null, priors, new Vector<>()));
                        book.balances.add(record(aid, f[5], Float.parseFloat(f[4]), main.getName()));
                    }
                    case "detail" -> {
                        RawItem parent = book.accounts.get(Integer.valueOf(f[1]));
                        RawItem target = book.accounts.get(Integer.valueOf(f[2]));
                        parent.getDetails().addElement(new RawItem(parent.getRef(), parent.getGroup(), f[3],
                                parent.getSubGroup(), target == null ? null : target.getRef(),
                                parent.getPriors(), new Vector<>()));
                    }
                    case "expense", "income", "expense-transfer", "income-transfer" -> {
                        int parentId = Integer.parseInt(f[2]);
                        NodeInfo root = kind.startsWith("expense") ? book.expense : book.income;
                        int nodeId = Integer.parseInt(f[1]);
                        book.children.get(parentId == 0 ? root.getId() : parentId)
                                .addElement(book.node(nodeId, kind.endsWith("-transfer") ? 1 : 0, f[3]));
                    }
                    default -> throw new IllegalArgumentException("unknown line kind " + kind);
                }
            } catch (RuntimeException e) {
                throw new IOException(data + ":" + lineNo + ": " + e.getMessage() + ": " + raw, e);
            }
        }
        return books;
    }

    /** Arguments: port dataFile. */
    public static void main(String[] args) throws IOException {
        if (args.length != 2) {
            System.err.println("usage: java -cp target/classes:<bcprov jar> stubs/StandInServer.java PORT DATAFILE");
            System.exit(2);
        }
        StandInServer server = new StandInServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("stand-in server on http://127.0.0.1:" + server.port() + "/mobile2/ with " + server.books.keySet());
    }
}
