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
		// Type 8 always subtracts its raw value and is ignored for target ids below 0.
		if (modifier.getDirection() == 8){
			if (modifier.getCode() > -1){
				DataRecord record = (DataRecord)byId.get(new Integer(modifier.getCode()));
				record.setWeight(record.getWeight() - modifier.getStartAmount());
			}
		} else {
			DataRecord record = (DataRecord)byId.get(new Integer(modifier.getCode()));
			// Absolute type-1 modifiers act on the source record instead of the target.
			if ((modifier.getDirection() == 1) && !modifier.isActive())
				record = (DataRecord)byId.get(new Integer(modifier.getGroup1()));
			float value = modifier.getStartAmount();
			// Type 1 ignores getValue: scale alone at equal levels, otherwise scale times the
			// curve ratio between the two levels.
			if (modifier.getDirection() == 1){
				if (modifier.getGroup2() != modifier.getKey())
					value = modifier.getAmount() * curve.ratio(modifier.getKey(), modifier.getGroup2());
				else
					value = modifier.getAmount();
			}
			// Operation 3 subtracts; every other operation adds.
			if (modifier.getTreeType() == 3){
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
