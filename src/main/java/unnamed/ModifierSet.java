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
		if (modifier.getType() == 8){
			if (modifier.getTargetId() > -1){
				DataRecord record = (DataRecord)byId.get(new Integer(modifier.getTargetId()));
				record.setWeight(record.getWeight() - modifier.getValue());
			}
		} else {
			DataRecord record = (DataRecord)byId.get(new Integer(modifier.getTargetId()));
			// Absolute type-1 modifiers act on the source record instead of the target.
			if ((modifier.getType() == 1) && !modifier.isRelative())
				record = (DataRecord)byId.get(new Integer(modifier.getSourceId()));
			float value = modifier.getValue();
			// Type 1 ignores getValue: scale alone at equal levels, otherwise scale times the
			// curve ratio between the two levels.
			if (modifier.getType() == 1){
				if (modifier.getTargetLevel() != modifier.getLevel())
					value = modifier.getScale() * curve.ratio(modifier.getLevel(), modifier.getTargetLevel());
				else
					value = modifier.getScale();
			}
			// Operation 3 subtracts; every other operation adds.
			if (modifier.getOperation() == 3){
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
