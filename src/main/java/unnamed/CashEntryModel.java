package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The cash machine operation: an expense from a bank/card account (group 1) and an income into
 * a cash account (group 2), with the same amount, date and comment.
 */
public class CashEntryModel implements Persistable {
    private boolean active;
    private final EntryModel card = new EntryModel();
    private final EntryModel cash = new EntryModel();

    /**
     * Starts on the first card and the first cash row; active only if both groups have rows.
     */
    public void initFrom(MenuModel model) {
        MenuItem[] cards = model.getCards();
        MenuItem[] cashes = model.getCashes();
        // If either group is empty, active stays false and both entries are left untouched.
        if (cards.length > 0 && cashes.length > 0) {
            active = true;
            start(card, model, cards[0], 3);
            start(cash, model, cashes[0], 2);
            // The cash entry must be started before this, because the card side takes the cash
            // currency when its row lists it.
            follow(card, cards[0], cash.data.getCurrencyId());
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * @return a copy of the card (expense) entry.
     */
    public EntryModel getCardEntry() {
        return (EntryModel) card.copy();
    }

    /**
     * @return a copy of the cash (income) entry.
     */
    public EntryModel getCashEntry() {
        return (EntryModel) cash.copy();
    }

    public void fillView(MenuModel model, OperationTreeScreen cardTree, OperationTreeScreen cashTree, TextField sum, WrappedText currency, TextField comment, DateField date) {
        // The cash account must be in the menu: an index of -1 fails when the currency label is
        // looked up.
        int cashIndex = model.indexOfCash(cash.data.getAccountId());
        fill(cardTree, model.getCards(), model.indexOfCard(card.data.getAccountId()));
        fill(cashTree, model.getCashes(), cashIndex);
        currency.setText(label(model.getCashes()[cashIndex], cash.data.getCurrencyId()));
        // The amount shows as a whole number: 12.7 shows as "12".
        sum.setText(Integer.toString((int) cash.data.getAmount()));
        comment.setText(cash.data.getComment());
        date.setDate(new Date(cash.data.getTime()));
    }

    /**
     * The card account changed; it keeps the cash currency if it lists it.
     */
    public boolean setAccount(MenuModel model, Object cardTag) {
        MenuItem item = (MenuItem) cardTag;
        // Read before point, which resets the currency, so a currency change is still reported.
        int cardCurrency = card.data.getCurrencyId();
        boolean changed = point(card, item);
        // point set the card's own currency; this switches back to the cash currency when the new
        // row lists it.
        follow(card, item, cash.data.getCurrencyId());
        return changed || cardCurrency != card.data.getCurrencyId();
    }

    /**
     * The cash account changed: shows its currency, and the card side follows it if it can.
     */
    public boolean setCurrency(MenuModel model, Object cashTag, WrappedText currency) {
        MenuItem item = (MenuItem) cashTag;
        boolean changed = point(cash, item);
        currency.setText(label(item, cash.data.getCurrencyId()));
        int cardCurrency = card.data.getCurrencyId();
        // The current card account must be in the menu to look up its row.
        follow(card, model.getCards()[model.indexOfCard(card.data.getAccountId())], cash.data.getCurrencyId());
        return changed || cardCurrency != card.data.getCurrencyId();
    }

    public boolean setAmount(float amount) {
        // Non-short-circuit | so both entries are updated even when the first reports a change.
        return card.setAmount(amount) | cash.setAmount(amount);
    }

    public boolean setDateValue(Date date) {
        return card.setDateValue(date) | cash.setDateValue(date);
    }

    public boolean setComment(String comment) {
        return card.setComment(comment) | cash.setComment(comment);
    }

    /**
     * Reads boolean active, the card entry, the cash entry.
     */
    public void readFields(DataInputStream in) throws IOException {
        active = in.readBoolean();
        card.readFields(in);
        cash.readFields(in);
    }

    public void writeFields(DataOutputStream out) throws IOException {
        out.writeBoolean(active);
        card.writeFields(out);
        cash.writeFields(out);
    }

    /**
     * Makes the entry an active ordinary operation of the type (3 expense, 2 income) on the row,
     * in the transfer category (code 1) or else the tree's root, dated now.
     */
    static void start(EntryModel entry, MenuModel model, MenuItem item, int type) {
        TreeNode tree = type == 3 ? model.getExpenseTree() : model.getIncomeTree();
        // findIndex returns -1 when code 1 is absent; the tree's root id is used then.
        int nodeId = tree.findIndex(1);
        Effect data = new Effect();
        data.setKind(1);
        data.setType(type);
        data.setNodeId(nodeId > -1 ? nodeId : tree.getNodeInfo().getId());
        data.setRate(1.0F);
        data.setTime(new Date().getTime());
        entry.data = data;
        entry.active = true;
        point(entry, item);
    }

    /**
     * Points the entry at the row (its alias if it has one), in the row's own currency.
     * @return true if the account changed.
     */
    static boolean point(EntryModel entry, MenuItem item) {
        Effect data = entry.data;
        int account = item.getRef().getId();
        ItemRef alias = item.getRaw().getAlias();
        int code = alias != null ? alias.getId() : account;
        // Compared before the setters below overwrite the old values.
        boolean changed = account != data.getAccountId() || code != data.getTargetId();
        data.setAccountId(account);
        data.setTargetId(code);
        data.setAlias(alias != null);
        data.setAccountCurrencyId(item.getRaw().getSubGroup().getId());
        // The entry starts in the account's own currency; follow may change it afterwards.
        data.setCurrencyId(data.getAccountCurrencyId());
        return changed;
    }

    /**
     * Uses the currency for the entry if the row lists it, else the row's own currency.
     */
    static void follow(EntryModel entry, MenuItem item, int currency) {
        entry.data.setCurrencyId(item.containsKey(currency) ? currency : entry.data.getAccountCurrencyId());
    }

    /**
     * Fills the tree with the rows and selects the one at the index (none if -1).
     */
    static void fill(OperationTreeScreen tree, MenuItem[] rows, int selected) {
        tree.reset();
        for (int i = 0; i < rows.length; i++) {
            tree.insertNode(rows[i].getName().length(), rows[i], rows[i].getRaw().getTitle());
        }
        // -1 leaves nothing selected.
        if (selected > -1) {
            tree.selectNode(rows[selected]);
        }
        tree.onShow();
    }

    /**
     * @return the name of the row's currency.
     */
    static String label(MenuItem item, int currency) {
        int index = item.indexOfKey(currency);
        // Falls back to the row's subgroup name when the row does not list the currency.
        return index > -1 ? item.getKeys()[index].getLabel() : item.getRaw().getSubGroup().getName();
    }
}
