package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The currency exchange: an expense from one cash account and an income into another, each in
 * its account's own currency, linked by rate = received / given.
 */
public class ExchangeRules implements Persistable {
    private boolean active;
    private final EntryModel given = new EntryModel();
    private final EntryModel received = new EntryModel();

    /**
     * Gives from the first cash row and receives into the first cash row in another currency
     * (or the first row); active only if there is a cash row.
     */
    public void initFrom(MenuModel model) {
        MenuItem[] cashes = model.getCashes();
        // With no cash rows, active keeps its previous value and both entries are left as they
        // were.
        if (cashes.length > 0) {
            active = true;
            MenuItem other = cashes[0];
            // The loop runs downward and overwrites on every match, so it ends on the lowest-index
            // row whose subgroup id differs from row 0's. For subgroup ids 5,5,7,9 that is row 2.
            // With no such row both sides use row 0.
            for (int i = cashes.length - 1; i > 0; i--) {
                if (cashes[i].getRaw().getSubGroup().getId() != cashes[0].getRaw().getSubGroup().getId()) {
                    other = cashes[i];
                }
            }
            // 3 marks the expense side and 2 the income side, as in Effect.type.
            CashEntryModel.start(given, model, cashes[0], 3);
            CashEntryModel.start(received, model, other, 2);
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * @return a copy of the given (expense) entry.
     */
    public EntryModel getGivenRecord() {
        // A copy, so edits by the caller do not reach the stored entry.
        return (EntryModel) given.copy();
    }

    /**
     * @return a copy of the received (income) entry.
     */
    public EntryModel getReceivedRecord() {
        return (EntryModel) received.copy();
    }

    public void fillFields(MenuModel model, OperationTreeScreen givenCash, OperationTreeScreen receivedCash, TextField givenAmount, TextField receivedAmount, WrappedText receivedCurrency, WrappedText givenCurrency, TextField comment, DateField date) {
        MenuItem[] cashes = model.getCashes();
        // Both indexes go straight into cashes, so each entry's account must still be among the
        // model's cash rows.
        int givenIndex = model.indexOfCash(given.data.getAccountId());
        int receivedIndex = model.indexOfCash(received.data.getAccountId());
        CashEntryModel.fill(givenCash, cashes, givenIndex);
        CashEntryModel.fill(receivedCash, cashes, receivedIndex);
        // Amounts are truncated toward zero, so 12.75 shows as 12.
        givenAmount.setText(Integer.toString((int) given.data.getAmount()));
        receivedAmount.setText(Integer.toString((int) received.data.getAmount()));
        givenCurrency.setText(CashEntryModel.label(cashes[givenIndex], given.data.getCurrencyId()));
        receivedCurrency.setText(CashEntryModel.label(cashes[receivedIndex], received.data.getCurrencyId()));
        // Only the given entry is read. applyDate and applyComment keep both entries equal.
        comment.setText(given.data.getComment());
        date.setDate(new Date(given.data.getTime()));
    }

    /**
     * The given account changed; shows its currency.
     */
    public boolean applyGiven(MenuModel model, Object tag, WrappedText currency) {
        boolean changed = CashEntryModel.point(given, (MenuItem) tag);
        // The label is refreshed even when point reports no change.
        currency.setText(CashEntryModel.label((MenuItem) tag, given.data.getCurrencyId()));
        return changed;
    }

    /**
     * The received account changed; shows its currency.
     */
    public boolean applyReceived(MenuModel model, Object tag, WrappedText currency) {
        boolean changed = CashEntryModel.point(received, (MenuItem) tag);
        currency.setText(CashEntryModel.label((MenuItem) tag, received.data.getCurrencyId()));
        return changed;
    }

    public boolean applyGivenAmount(float amount) {
        boolean changed = given.setAmount(amount);
        updateRate();
        return changed;
    }

    public boolean applyReceivedAmount(float amount) {
        boolean changed = received.setAmount(amount);
        updateRate();
        return changed;
    }

    public boolean applyDate(Date date) {
        // The non-short-circuit | updates the received entry even when the given one already
        // changed.
        return given.setDateValue(date) | received.setDateValue(date);
    }

    public boolean applyComment(String comment) {
        return given.setComment(comment) | received.setComment(comment);
    }

    /**
     * Reads boolean active, the given entry, the received entry.
     */
    public void readFields(DataInputStream in) throws IOException {
        // The order must match writeFields.
        active = in.readBoolean();
        given.readFields(in);
        received.readFields(in);
    }

    public void writeFields(DataOutputStream out) throws IOException {
        out.writeBoolean(active);
        given.writeFields(out);
        received.writeFields(out);
    }

    /**
     * Sets rate = received / given on both entries (1 while nothing is given).
     */
    private void updateRate() {
        // Recomputed after either amount changes, so both entries share one rate. Given 100 and
        // received 250 give 2.5. A zero given amount yields 1 instead of Infinity or NaN.
        float rate = given.data.getAmount() != 0.0F ? received.data.getAmount() / given.data.getAmount() : 1.0F;
        given.data.setRate(rate);
        received.data.setRate(rate);
    }
}
