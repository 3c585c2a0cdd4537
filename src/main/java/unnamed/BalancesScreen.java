/*
 * Shows the balances of the current book, built from one server response. loadBalances sends the
 * book id and password hash through HttpLoader, and the answer comes back in onResponse. A 200
 * body is read in this order: a length-prefixed encrypted book, a skipped long, a curve, an
 * operation count, and that many RC4-encrypted operation blocks. Each operation is applied in turn
 * to a ModifierSet seeded from the book, and every resulting record becomes one text row. Other
 * status codes, failed parsing, the menu command and dismissed alerts all lead to an alert or back
 * to the "navigator" screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import org.bouncycastle.crypto.engines.RC4Engine;
import org.bouncycastle.crypto.params.KeyParameter;

public class BalancesScreen extends ItemForm implements Params, CommandListener, Observer {

    /**
     * Shared screen registry keyed by name; only the "navigator" entry is read here.
     */
    private Hashtable screens;
    private Display display;
    public Command menuCommand;
    private TimedAlert errorAlert;
    private TimedAlert infoAlert;

    public BalancesScreen(Hashtable screens,
                          Display display) {
        super("balances", AppController.FORM_STYLE);
        this.screens = screens;
        this.display = display;
        menuCommand = new Command("Меню", Command.BACK, 1);
        this.addCommand(menuCommand);
        this.setCommandListener(this);
        // Both alerts stay up until dismissed and report to this listener, so their default
        // command is handled in commandAction.
        infoAlert = new TimedAlert("Информация",
                "Необходимо обновит мета данные тетради.",
                null,
                AlertType.INFO,
                AppController.INFO_STYLE);
        infoAlert.setCommandListener(this);
        infoAlert.setTimeout(Alert.FOREVER);
        errorAlert = new TimedAlert("Ошибка",
                "При работе с сервером произошда ошибка. Попробуйте позже.",
                null,
                AlertType.ERROR,
                AppController.ERROR_STYLE);
        errorAlert.setCommandListener(this);
        errorAlert.setTimeout(Alert.FOREVER);
    }

    public void commandAction(Command command, Displayable displayable) {
        // The menu command counts only when it comes from this form, but an alert's default
        // command is accepted from either alert; both cases go back to the navigator.
        if ((this == displayable && menuCommand == command) || command == TimedAlert.defaultCommand) {
            AppController.show(display, (Displayable) screens.get("navigator"));
        }
    }

    public void onNotify(Object eventData) {
    }

    public void onResponse(Request request) {
        int responseCode;
        byte[] responseData;
        Hashtable headers;
        // Copies the response fields while holding the request's lock; everything after the block
        // works only on these local copies.
        synchronized (request) {
            responseCode = request.getResponseCode();
            responseData = request.getResponseData();
            headers = request.getHeaders();
            long last_update = 0;
            if(headers.get("last_update") != null){
                last_update = Long.parseLong((String)headers.get("last_update"));
            }
        }
        switch (responseCode) {
            case 200:
                // Old rows are removed before parsing, so a body that fails to parse leaves the
                // form empty behind the error alert.
                clear();
                try {
                    final DataInputStream in =
                            new DataInputStream(new ByteArrayInputStream(responseData));

                    final byte[] encryptedBook = readBlock(in);
                    // Decrypts with the current book's password; element 1 of the result must be a
                    // Vector, or the cast below throws ClassCastException.
                    final Object[] book = Codec.decrypt(encryptedBook,
                            Context.getInstance().getCurrentBook().getPassword());

                    // The long is read only to move the stream on to the curve data; its value is
                    // not used.
                    in.readLong();
                    ModifierSet balances = new ModifierSet(
                            (Vector) book[1],
                            CurveReader.readCurve(in));

                    final int operationCount = in.readInt();
                    final RC4Engine operationCipher =
                            new RC4Engine();
                    // RC4 is a stream cipher, so init(false, ...) decrypts with the same keystream
                    // that encrypts; the key is the password's UTF-8 bytes.
                    operationCipher.init(false,
                            new KeyParameter(
                                    Context.getInstance().getCurrentBook().getPassword().getBytes("UTF-8")));
                    for (int i = 0; i < operationCount; i++) {
                        byte[] encOperation = readBlock(in);
                        int opLen = encOperation.length;
                        byte[] operation = new byte[opLen];
                        operationCipher.processBytes(
                                encOperation, 0, opLen, operation, 0);
                        // reset restarts the keystream from the key, so each operation block is
                        // decrypted from the stream's start. Without it, the second block would
                        // continue the keystream where the first ended and come out garbled.
                        operationCipher.reset();
                        balances.apply(EffectIO.read(new DataInputStream(new ByteArrayInputStream(operation))));
                    }
                    DataRecord[] balancesArr = balances.getAll();
                    for (int i = 0; i < balancesArr.length; i++) {
                        // Each record becomes one row: label, " = ", weight, a space and
                        // description.
                        this.addTextItem(balancesArr[i].getLabel() + " = " + balancesArr[i].getWeight() + " " + balancesArr[i].getDescription() + "\n", AppController.TEXT_STYLE);
                    }
                    // A failure to store the current screen name is ignored, so the balances are
                    // still shown.
                    try {
                        Context.getInstance().setCurrentScreen("balances");
                    } catch (StorageException e) {
                    }
                    AppController.show(display, this);
                } catch (IOException e) {
                    AppController.show(display, errorAlert);
                }
                break;
            case 205:
                AppController.show(display, infoAlert);
                break;
            case 403:
                AppController.show(display, errorAlert);
                break;
            // Code -1 goes straight back to the navigator with no alert.
            case -1:
                AppController.show(display, (ItemForm) screens.get("navigator"));
                break;
            default:
                AppController.show(display, errorAlert);
        }
    }

    /**
     * Reads a 4-byte big-endian length and then that many bytes. For a ByteArrayInputStream,
     * available() is exactly the bytes left, so a length of 10 with 6 bytes remaining throws
     * before any allocation.
     */
    private static byte[] readBlock(DataInputStream in) throws IOException {
        final int length = in.readInt();
        if (length < 0 || length > in.available()) {
            throw new IOException("Invalid block length: " + length);
        }
        final byte[] block = new byte[length];
        in.readFully(block);
        return block;
    }

    /**
     * With no current book, the title is cleared and no request is sent. Otherwise the reply
     * arrives asynchronously in onResponse.
     */
    public void loadBalances() {
        if(Context.getInstance().getCurrentBook() != null) {
            setTitle(new StringBuffer("балансы для ")
                .append(Context.getInstance().getCurrentBook().getId()).append("").toString());
        }
        else {
            setTitle("");
            return;
        }
        String url = "http://203.0.113.10:8080/mobile2/getbalance";
        String data = Codec.buildQuery(new String[][]{{"id_gb",
                                                  Context.getInstance().getCurrentBook().getId()},
                                                 {"pass_md5",
                                                  Codec.md5(Context.getInstance().getCurrentBook().getPassword())}
        });
        // The last_update header is sent as "0" on every call.
        String[][] headers = {
                {"last_update", Long.toString(0)}
        };
        HttpLoader.getInstance().send(this, url, data, headers, null);
    }
}
