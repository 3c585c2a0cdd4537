package unnamed;

/**
 * One operation on an account: what EntryModel edits, the server applies and ModifierSet replays.
 */
public class Effect {
    /** 1 ordinary (amount converted by the curve), 8 raw server debit, other raw +/- rawAmount. */
    private int kind;
    /** 3 expense (subtracts, expense tree), 2 income (income tree). */
    private int type;
    /** The account id. */
    private int accountId;
    /** The account posted to: the alias id, otherwise accountId. */
    private int targetId;
    /** True exactly when targetId is an alias. */
    private boolean alias;
    /** The account's own currency. */
    private int accountCurrencyId;
    /** The currency of the amount. */
    private int currencyId;
    /** The category node id. */
    private int nodeId;
    /** The entered sum. */
    private float amount;
    /** The raw amount of non-ordinary operations. */
    private float rawAmount;
    /** received/given for an exchange, otherwise 1. */
    private float rate;
    /** The date in ms. */
    private long time;
    /**
     * Starts empty rather than null. A null set later is written as an empty string by
     * EffectIO.write, so it reads back empty.
     */
    private String comment = "";

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getTargetId() {
        return targetId;
    }

    /**
     * Keep this in step with setAlias: it holds the alias id exactly when alias is true, and
     * otherwise equals accountId.
     */
    public void setTargetId(int targetId) {
        this.targetId = targetId;
    }

    public boolean isAlias() {
        return alias;
    }

    public void setAlias(boolean alias) {
        this.alias = alias;
    }

    public int getAccountCurrencyId() {
        return accountCurrencyId;
    }

    public void setAccountCurrencyId(int accountCurrencyId) {
        this.accountCurrencyId = accountCurrencyId;
    }

    public int getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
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

    public float getRawAmount() {
        return rawAmount;
    }

    /**
     * Used in place of amount when kind is not 1.
     */
    public void setRawAmount(float rawAmount) {
        this.rawAmount = rawAmount;
    }

    public float getRate() {
        return rate;
    }

    /**
     * ExchangeRules keeps the same value on both entries of an exchange, for example 2.5 for 250
     * received per 100 given.
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    public long getTime() {
        return time;
    }

    /**
     * Milliseconds, in the form java.util.Date takes.
     */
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
