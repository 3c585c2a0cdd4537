/*
 * Builds menu data from a MenuSource: a flat array of MenuItems, its group-1 (cards) and group-2
 * (cashes) subsets, and three TreeNode hierarchies from the source's roots A, B and C. The byId
 * table makes every reference to the same id resolve to one shared ItemKey. Building runs from the
 * source-taking constructor or from readFields; the no-argument constructor leaves the arrays
 * empty and the trees null until readFields is called. Only the source is written out, because
 * everything else is rebuilt from it on load. The index lookups are linear scans that return -1
 * when nothing matches.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class MenuModel implements Persistable {
	private MenuSource data;
	private MenuItem[] items = new MenuItem[0];
	private MenuItem[] cards = new MenuItem[0];
	private MenuItem[] cashes = new MenuItem[0];
	private TreeNode expenseTree, incomeTree, thirdTree;
	private final Hashtable byId = new Hashtable();
	/**
	 * This is a fixed table: indexOfCode maps 3 to 0, 2 to 1, and any other code to -1.
	 */
	private final int[] codes = new int[] {3, 2};
	
	public MenuModel(){
	}
	
	public MenuModel(MenuSource data){
		this.data = data;
		buildTrees();
	}
	
	private void buildTrees(){
		// buildItems appends to the current arrays and to byId, so they must be emptied before a
		// rebuild, as readFields does.
		buildItems();

		// The second TreeNode argument is true when the root has no children.
		boolean isExpA = (data.getRootA().getChildren().size() > 0);
		expenseTree = new TreeNode(null, 
				!isExpA,
				true, 
				data.getRootA().getLabel(), 
				0, 
				data.getRootA());
		addChildren(expenseTree);
		
		boolean isExpB = (data.getRootB().getChildren().size() > 0);
		incomeTree = new TreeNode(null, 
				!isExpB,
				true, 
				data.getRootB().getLabel(), 
				0, 
				data.getRootB());
		addChildren(incomeTree);
		
		boolean isExpC = (data.getRootC().getChildren().size() > 0);
		thirdTree = new TreeNode(null, 
				!isExpC,
				true, 
				data.getRootC().getLabel(), 
				0, 
				data.getRootC());
		addChildren(thirdTree);
	}
	
	/**
	 * Walks the tree depth-first, giving each child its parent's level plus one (the roots are
	 * level 0), so the recursion depth equals the tree depth.
	 */
	private void addChildren(TreeNode node){
		int size = node.getNodeInfo().getChildren().size();
		for (int i = 0; i < size; i++){
			NodeInfo info = (NodeInfo)node.getNodeInfo().getChildren().elementAt(i);
			// Despite its name, isFinal is true when the node has children, so the flag passed to
			// TreeNode is true only for leaves, as it is for the roots.
			boolean isFinal = (info.getChildren().size() > 0);
			TreeNode child = new TreeNode(node, 
							!isFinal,
							false, 
							info.getLabel(), 
							node.getLevel() + 1, 
							info);
			node.addChild(child);			
			
			// recursive add node children
			addChildren(child);
		}
	}
	
	// build MenuItem nodeList
	private void buildItems(){
		Vector vector = data.getRawItems();
		int size = vector.size();
		for (int i=0; i<size; i++){
			RawItem rawItem = (RawItem)vector.elementAt(i);
			ItemRef iref = rawItem.getRef();
			ItemKey key;
			// Look up or create: the first reference seen for an id supplies the key's name, and
			// later references with the same id reuse that key whatever name they carry.
			if (byId.containsKey(new Integer(iref.getId()))) {
			    key = (ItemKey)byId.get(new Integer(iref.getId()));
			} else {
				key = new ItemKey(iref.getName(), iref.getId());
			    byId.put(new Integer(key.getId()), key);
			}
			Vector prior = rawItem.getPriors();
			int psize = prior.size();
			// Prior references resolve through the same byId table, so a prior and a main item
			// with the same id share one key.
			ItemKey[] priors = new ItemKey[psize];
			for (int p = 0; p < psize; p++){
				ItemRef pr_iref = (ItemRef)prior.elementAt(p);
				ItemKey pr_key;
				if (byId.containsKey(new Integer(pr_iref.getId()))) {
				    pr_key = (ItemKey)byId.get(new Integer(pr_iref.getId()));
				} else {
					pr_key = new ItemKey(pr_iref.getName(), pr_iref.getId());
				    byId.put(new Integer(pr_key.getId()), pr_key);
				}
				priors[p] = pr_key;
			}
			MenuItem modelItem = new MenuItem(rawItem, key, priors, null);

			// Each concat copies the whole array, so n appends cost on the order of n squared
			// element copies.
			items = concat(items, new MenuItem[]{modelItem});

			if (rawItem.getGroup() == 1)
				cards = concat(cards, new MenuItem[]{modelItem});
			else if (rawItem.getGroup() == 2)
				cashes = concat(cashes, new MenuItem[]{modelItem});
			// generate sub menu nodeList
			Vector details = rawItem.getDetails();
			for (int d = 0, s = details.size(); d < s; d++){
				RawItem rawListItem = (RawItem)details.elementAt(d);
				// Detail rows reuse the parent's key and priors and pass " " as the last argument.
				// They follow their parent directly in items, and the parent's group, not their
				// own, decides whether they go into cards or cashes.
				MenuItem listItem = new MenuItem(rawListItem, key, priors, " ");
				items = concat(items, new MenuItem[]{listItem});
				if (rawItem.getGroup() == 1)
					cards = concat(cards, new MenuItem[]{listItem});
				else if (rawItem.getGroup() == 2)
					cashes = concat(cashes, new MenuItem[]{listItem});
			}
		}
	}

	/**
	 * Returns the first position whose ref id matches; ids repeated across rows resolve to the
	 * earliest one.
	 */
	public int indexOf(int itemId){
		int index = -1;
		for (int i=0, len = items.length; i<len; i++){
			if (items[i].getRef().getId() == itemId){
				index = i;
				break;
			}
		}
		return index;
	}	

	public int indexOfCard(int itemId){
		int index = -1;
		for (int i=0, len = cards.length; i<len; i++){
			if (cards[i].getRef().getId() == itemId){
				index = i;
				break;
			}
		}
		return index;
	}
	
	public int indexOfCash(int itemId){
		int index = -1;
		for (int i=0, len = cashes.length; i<len; i++){
			if (cashes[i].getRef().getId() == itemId){
				index = i;
				break;
			}
		}
		return index;
	}
	
	public int indexOfCode(int itemCode){
		int index = -1;
		for (int i=0, len = codes.length; i<len; i++){
			if (codes[i] == itemCode){
				index = i;
				break;
			}
		}
		return index;
	}
	
	/**
	 * A null argument counts as empty; for example, lengths 3 and 1 give a new array of 4 with the
	 * second array's elements at 3.
	 */
	private MenuItem[] concat(MenuItem[] one, MenuItem[] two){
		int oneLen = (one != null ? one.length : 0);
		int twoLen = (two != null ? two.length : 0);
		MenuItem[] three = new MenuItem[oneLen + twoLen];
		for (int j=0; j<oneLen; j++){
			three[j] = one[j];
		}
		for (int k=0; k<twoLen; k++){
			three[oneLen + k] = two[k]; 
		}
		return three; 
	}
	
	/**
	 * Replaces the source and rebuilds; items, groups and byId are cleared first, so loading
	 * twice does not append to the old lists.
	 */
	public void readFields(DataInputStream dis) throws IOException {
		data = Serializer.read(dis);
		items = new MenuItem[0];
		cards = new MenuItem[0];
		cashes = new MenuItem[0];
		byId.clear();
		buildTrees();
	}

	public void writeFields(DataOutputStream dos) throws IOException {
		// Only the source is stored; the trees and arrays are derived data that readFields
		// rebuilds.
		Serializer.write(data, dos);
	}

	public MenuItem[] getItems() {
		return items;
	}

	public MenuItem[] getCards() {
		return cards;
	}

	public MenuItem[] getCashes() {
		return cashes;
	}

	public int[] getCodes() {
		return codes;
	}

	public TreeNode getExpenseTree() {
		return expenseTree;
	}

	public TreeNode getIncomeTree() {
		return incomeTree;
	}
	
}
