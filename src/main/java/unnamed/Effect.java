package unnamed;

/**
 * One operation on an account: what EntryModel edits, the server applies and ModifierSet replays.
 */
public class Effect {
    /** 1 ordinary (amount converted by the curve), 8 raw server debit, other raw +/- startAmount. */
    private int direction;
    /** 3 expense (subtracts, tree A), 2 income (tree B). */
    private int treeType;
    /** The account id. */
    private int group1;
    /** The account posted to: the alias id, otherwise group1. */
    private int code;
    /** True exactly when code is an alias. */
    private boolean active;
    /** The account's own currency. */
    private int group2;
    /** The currency of the amount. */
    private int key;
    /** The category node id. */
    private int nodeId;
    /** The entered sum. */
    private float amount;
    /** The raw amount of non-ordinary operations. */
    private float startAmount;
    /** received/given for an exchange, otherwise 1. */
    private float rate;
    /** The date in ms. */
    private long time;
    private String comment = "";

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getTreeType() {
        return treeType;
    }

    public void setTreeType(int treeType) {
        this.treeType = treeType;
    }

    public int getGroup1() {
        return group1;
    }

    public void setGroup1(int group1) {
        this.group1 = group1;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getGroup2() {
        return group2;
    }

    public void setGroup2(int group2) {
        this.group2 = group2;
    }

    public int getKey() {
        return key;
    }

    public void setKey(int key) {
        this.key = key;
    }

    public int getNodeId() {
        return nodeId;
    }

    public void setNodeId(int nodeId) {
        this.nodeId = nodeId;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }

    public float getStartAmount() {
        return startAmount;
    }

    public void setStartAmount(float startAmount) {
        this.startAmount = startAmount;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
