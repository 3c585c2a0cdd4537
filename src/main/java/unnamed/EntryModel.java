/*
 * Holds one editable operation record (an Effect) and keeps it in step with the widgets of an
 * entry form. initFrom seeds a default record from the first item of a MenuModel, and fillView
 * pushes the record into choice groups, tree and list screens, and text and date fields. The set*
 * methods push user edits back into the record, and most of them return whether it actually
 * changed. The active flag is false until initFrom finds an item or readFields reads true.
 * writeFields and readFields store the flag, and then the record only when the flag is true.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;

public class EntryModel implements Persistable {

    /**
     * The record being edited; null until initFrom finds an item or readFields reads an active
     * record, and most methods below dereference it.
     */
    Effect data;
    /**
     * True once data holds a record; it is also the first value written and read by the
     * serialization methods.
     */
    boolean active = false;
    public String label = "";
    public String comment = ""; 

    public EntryModel() {
    }

    /**
     * Acts only when the model has at least one item; with none, data stays null and active stays
     * false. Every default comes from item 0: account and target take its ref id, and account
     * currency and currency take its raw sub-group id. Amount is zero, rate is 1, time is now, and
     * type is 3, which applyType and setType pair with the expense tree; the category is that
     * tree's root id.
     */
    public void initFrom(MenuModel model) {
        if (model.getItems().length > 0) {
            active = true;
            data = new Effect();
            data.setAccountId(model.getItems()[0].getRef().getId());
            data.setAccountCurrencyId(model.getItems()[0].getRaw().getSubGroup().getId());
            data.setRawAmount(0.0F);
            data.setNodeId(model.getExpenseTree().getNodeInfo().getId());
            data.setType(3);
            data.setRate(1.0F);
            data.setAlias(false);
            data.setComment("");
            data.setCurrencyId(model.getItems()[0].getRaw().getSubGroup().getId());
            data.setTime(new Date().getTime());
            data.setAmount(0.0F);
            data.setKind(1);
            data.setTargetId(model.getItems()[0].getRef().getId());
        }
    }

    public void setDate(Date date) {
        data.setTime(date.getTime());
    }

    /**
     * Fills every widget from the current record, so data must be non-null. The account and
     * currency selections are found by id lookups, so model.indexOf and indexOfKey must return
     * valid positions or the array access fails.
     */
    public void fillView(MenuModel model, ChoiceGroup typeList, OperationTreeScreen treeList, ChoiceGroup currencyList, NodeListScreen categoryList, TextField value, DateField date, TextField comment) {
        typeList.clear();
        typeList.append("расход", null, AppController.ROW_STYLE);
        typeList.append("доход", null, AppController.ROW_STYLE);
        // The two appended rows must line up with the positions model.indexOfCode returns for each
        // type code.
        typeList.setSelectedIndex(model.indexOfCode(data.getType()), true);

        treeList.reset();
        int size = model.getItems().length;
        for (int i = 0; i < size; i++) {
            MenuItem item = model.getItems()[i];
            treeList.insertNode(item.getName().length(), item, item.getRaw().getTitle());
        }
        MenuItem selectedItem = model.getItems()[model.indexOf(data.getAccountId())];
        treeList.selectNode(selectedItem);
        treeList.onShow();

        currencyList.clear();
        // Currency choices come from the selected account's keys, so the list order matches
        // indexOfKey on that same item below.
        ItemKey[] keys = selectedItem.getKeys();
        for (int i = 0; i < keys.length; i++) {
            ItemKey key = keys[i];
            currencyList.append(key.getLabel(), null, AppController.ROW_STYLE);
        }
        currencyList.setSelectedIndex(selectedItem.indexOfKey(data.getCurrencyId()), true);

        applyType(model, categoryList);

        // The amount is shown truncated toward zero: 12.75 becomes "12" and -3.9 becomes "-3".
        value.setText(Integer.toString((int) data.getAmount()));
        comment.setText(data.getComment());

        date.setDate(new Date(data.getTime()));
    }

    /**
     * Type 2 roots the list at the income tree and type 3 at the expense tree, in each case
     * selecting the stored node id first. Any other type leaves the list's root unchanged.
     */
    private void applyType(MenuModel model, NodeListScreen list) {
        switch (data.getType()) {
            case 2:
                TreeNode incomeTree = model.getIncomeTree();
                incomeTree.selectById(data.getNodeId());
                list.setRoot(incomeTree);
                break;
            case 3:
                TreeNode expenseTree = model.getExpenseTree();
                expenseTree.selectById(data.getNodeId());
                list.setRoot(expenseTree);
                break;
        }
    }

    /**
     * value must be a MenuItem. Picking the same account, compared by ref id, changes nothing and
     * returns false. A different account rewrites account, account currency and target, and
     * rebuilds the currency list from the new item's keys.
     */
    public boolean setAccount(MenuModel model, Object value, ChoiceGroup currencyList) {
        boolean modified = false;
        MenuItem currentItem = model.getItems()[model.indexOf(data.getAccountId())];
        MenuItem item = (MenuItem) value;
        if (item.getRef().getId() != currentItem.getRef().getId()) {
            data.setAccountId(item.getRef().getId());
            data.setAccountCurrencyId(item.getRaw().getSubGroup().getId());
            // An item with an alias sends the operation to the alias's id and marks the record as
            // aliased; otherwise the target is the account itself.
            if (item.getRaw().getAlias() != null) {
                data.setTargetId(item.getRaw().getAlias().getId());
                data.setAlias(true);
            } else {
                data.setTargetId(item.getRef().getId());
                data.setAlias(false);
            }
            currencyList.clear();
            int size = item.getKeys().length;
            for (int i = 0; i < size; i++) {
                currencyList.append(item.getKeys()[i].getLabel(), null, AppController.ROW_STYLE);
            }
            // Keeps the chosen currency only if the new account has it. Otherwise it falls back to
            // the account's own currency, so the indexOfKey lookup below finds a key.
            if (!item.containsKey(data.getCurrencyId())) {
                data.setCurrencyId(data.getAccountCurrencyId());
            }
            currencyList.setSelectedIndex(item.indexOfKey(data.getCurrencyId()), true);
            modified = true;
        }
        return modified;
    }

    public String getAccountName(MenuModel model) {
        MenuItem item = model.getItems()[model.indexOf(data.getAccountId())];
        return item.toString();
    }

    /**
     * Returns an empty string for any type other than 2 or 3. For those two types, findNode must
     * locate the stored node id in the matching tree.
     */
    public String getCategoryName(MenuModel model) {
        String name = "";
        switch (data.getType()) {
            case 2:
                name = model.getIncomeTree().findNode(data.getNodeId()).getNodeInfo().getLabel();
                break;
            case 3:
                name = model.getExpenseTree().findNode(data.getNodeId()).getNodeInfo().getLabel();
                break;
        }
        return name;
    }

    /**
     * index is a position in model.getCodes(). A changed type resets and expands the matching tree
     * and moves the category to that tree's root, so no node id from the other tree is left
     * behind. It then re-roots the list; an unchanged code returns false.
     */
    public boolean setType(MenuModel model, int index, NodeListScreen list) {
        boolean modified = false;
        if (data.getType() != model.getCodes()[index]) {
            data.setType(model.getCodes()[index]);
            switch (data.getType()) {
                case 2: {
                    model.getIncomeTree().reset();
                    model.getIncomeTree().setExpanded(true);
                    data.setNodeId(model.getIncomeTree().getNodeInfo().getId());
                    break;
                }
                case 3:
                    model.getExpenseTree().reset();
                    model.getExpenseTree().setExpanded(true);
                    data.setNodeId(model.getExpenseTree().getNodeInfo().getId());
                    break;
            }
            applyType(model, list);
            modified = true;
        }
        return modified;
    }

    public void setCategory(TreeNode treeNode) {
        data.setNodeId(treeNode.getNodeInfo().getId());
    }

    /**
     * index points into the keys of the MenuItem passed as value, which should be the account the
     * currency list was built from.
     */
    public boolean setCurrency(int index, Object value) {
        boolean modified = false;
        MenuItem item = (MenuItem) value;
        if (item.getKeys()[index].getId() != data.getCurrencyId()) {
            data.setCurrencyId(item.getKeys()[index].getId());
            modified = true;
        }
        return modified;
    }

    public String getCurrencyName(MenuModel model) {
        MenuItem item = model.getItems()[model.indexOf(data.getAccountId())];
        return item.getKeys()[item.indexOfKey(data.getCurrencyId())].getLabel();
    }

    public float getAmount() {
        return data.getAmount();
    }

    /**
     * Exact float comparison: any difference, however small, counts as a change.
     */
    public boolean setAmount(float amount) {
        boolean modified = false;
        if (amount != data.getAmount()) {
            data.setAmount(amount);
            modified = true;
        }
        return modified;
    }

    /**
     * Compares whole milliseconds, so the same day with a different time of day still counts as a
     * change.
     */
    public boolean setDateValue(Date date) {
        boolean modified = false;
        if (date.getTime() != data.getTime()) {
            data.setTime(date.getTime());
            modified = true;
        }
        return modified;
    }

    /**
     * comment must be non-null; equality is by content, not by reference.
     */
    public boolean setComment(String comment) {
        boolean modified = false;
        if (!comment.equals(data.getComment())) {
            data.setComment(comment);
            modified = true;
        }
        return modified;
    }

    /**
     * Must read in the order writeFields writes: the flag, then the record only when the flag is
     * true.
     */
    public void readFields(DataInputStream in) throws IOException {
        active = in.readBoolean();
        if (active) {
            data = EffectIO.read(in);
        }
    }

    public void writeFields(DataOutputStream out) throws IOException {
        out.writeBoolean(active);
        if (active) {
            EffectIO.write(data, out);
        }
    }

    /**
     * The new model's record comes from EffectIO.copy. If that throws, the stack trace is printed
     * and the returned model is inactive with a null record.
     */
    public Object copy() {
        EntryModel object = new EntryModel();
        try {
            object.data = EffectIO.copy(data);
            object.active = active;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return object;
    }

    /**
     * Copies by writing the source into an in-memory buffer with writeFields and reading it back
     * with readFields. An IOException is printed and leaves this model as far as the read had got.
     */
    public void copyFrom(EntryModel source) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            source.writeFields(dos);
            baos.flush();
            readFields(new DataInputStream(new ByteArrayInputStream(baos.toByteArray())));
            dos.close();
            baos.close();
        } catch (IOException exc) {
            exc.printStackTrace();
        }
    }

    public boolean isActive() {
        return active;
    }

    public Effect getData() {
        return data;
    }

    /**
     * Equal when both models have records that match in account, category node, currency, time and
     * amount; type, comment, rate and target are not compared. A model with a null record equals
     * nothing, not even itself.
     */
    public boolean equals(Object other) {
        boolean eq = false;
        if (other instanceof EntryModel) {
            Effect eff = ((EntryModel) other).getData();
            if (eff != null && data != null
                    && eff.getAccountId() == data.getAccountId()
                    && eff.getNodeId() == data.getNodeId()
                    && eff.getCurrencyId() == data.getCurrencyId()
                    && eff.getTime() == data.getTime()
                    && eff.getAmount() == data.getAmount()) {
                eq = true;
            }
        }
        return eq;
    }
}
