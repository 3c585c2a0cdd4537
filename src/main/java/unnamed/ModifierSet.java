package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds DataRecords keyed by index and adjusts their weights from Effect modifiers.
 */
public class ModifierSet {
	private final Hashtable byId = new Hashtable();
	private final RatioTable curve;
	
	public ModifierSet(Vector items, RatioTable curve){
		for (int i = 0; i < items.size(); i++){
			DataRecord item = (DataRecord)items.elementAt(i);
			// A later record with the same index replaces the earlier one.
			byId.put(new Integer(item.getIndex()), item);
 		}
		this.curve = curve;
	}
	
	public void apply(Effect modifier){
		// Kind 8 always subtracts its raw amount and is ignored for target ids below 0.
		if (modifier.getKind() == 8){
			if (modifier.getTargetId() > -1){
				DataRecord record = (DataRecord)byId.get(new Integer(modifier.getTargetId()));
				record.setWeight(record.getWeight() - modifier.getRawAmount());
			}
		} else {
			DataRecord record = (DataRecord)byId.get(new Integer(modifier.getTargetId()));
			// Kind-1 modifiers without an alias act on their own account instead of the target.
			if ((modifier.getKind() == 1) && !modifier.isAlias())
				record = (DataRecord)byId.get(new Integer(modifier.getAccountId()));
			float value = modifier.getRawAmount();
			// Kind 1 takes the amount instead of the raw amount: as it is in the account's own
			// currency, otherwise times the curve ratio between the two currencies.
			if (modifier.getKind() == 1){
				if (modifier.getAccountCurrencyId() != modifier.getCurrencyId())
					value = modifier.getAmount() * curve.ratio(modifier.getCurrencyId(), modifier.getAccountCurrencyId());
				else
					value = modifier.getAmount();
			}
			// Type 3 (expense) subtracts; every other type adds.
			if (modifier.getType() == 3){
				record.setWeight(record.getWeight() - value);
			} else {
				record.setWeight(record.getWeight() + value);
			}
		}
	}
	
	/**
	 * Order follows Hashtable enumeration, not record index.
	 */
	public DataRecord[] getAll(){
		DataRecord[] all = new DataRecord[byId.size()];
		Enumeration enuParam = byId.elements();
		int counter = 0;
		while (enuParam.hasMoreElements()){
			all[counter] = (DataRecord)enuParam.nextElement();
			counter++;
		}
		return all;
	}
}
