package unnamed;

import java.util.Vector;

/**
 * Узел дерева.
 * Дополнительно к <code>Node</code> хранит данные узла 
 * и реализует поиск.
 */
public class TreeNode extends OptionNode {
  
  /**
   * Данные узла.
   */
  private final NodeInfo nodeInfo;

  /**
   * Конструктор нового узла дерева.
   * @param parent узел-родитель.
   * @param expanded признак развернутости.
   * @param selected признак выбора.
   * @param label название.
   * @param size количество дочерних элементов.
   * @param nodeInfo данные узла.
   */
  public TreeNode(OptionNode parent, boolean expanded, boolean selected, String label, int size, NodeInfo nodeInfo) {
    super(parent, expanded, selected, label, size);
    this.nodeInfo = nodeInfo;
    // The flags from the constructor are overridden, so a new node always starts collapsed and not
    // selected.
    setExpanded(false);
    setSelected(false);
  }
  
  /**
   * Возвращает данные узла.
   * @return данные узла.
   */
  public NodeInfo getNodeInfo() {
    return nodeInfo;
  }
  
  /**
   * Выбирает в ветке узел с заданным идентификатором, 
   * сбрасывая отметки с пройденных узлов.
   * @param nodeId идентификатор узла.
   * @return <code>true</code>, если узел найден.
   */
  public boolean selectById(int nodeId) {
    boolean found = false;
    // Every node passed on the way is collapsed and deselected, so only the found node stays
    // selected in the branch.
    if (nodeInfo.getId() != nodeId) {
      setExpanded(false);
      setSelected(false);
      Vector children = getChildren();
      // The search is depth-first, in child order, and stops at the first match.
      for (int i = 0; i < children.size(); i++) {
        found = ((TreeNode)children.elementAt(i)).
        selectById(nodeId);
        if (found) {
          return found;
        }
      }
    } else {
      found = true;
      setSelected(true);
      // The found node's expanded flag is left as it is.
      if (isExpanded()) {
        setExpanded(true);
      }
    }
    return found;
  }


  
  /**
   * Ищет в текущей ветке узел с заданным кодом.
   * В случае неудачи возвращает <code>-1</code>.
   * @param code код узла.
   * @return идентификатор узла.
   */
  public int findIndex(int code) {
    int nodeId = -1;
    // Returns the id, not a position, of the first node whose code matches in depth-first order,
    // or -1.
    if (getNodeInfo().getCode() != code) {
      Vector children = getChildren();
      for (int i = 0; i < children.size(); i++) {
        int childId = ((TreeNode)children.elementAt(i)).
        findIndex(code);
        if (childId > -1) {
        return childId;
        }
      }
    } else {
      nodeId = getNodeInfo().getId();
    }
    return nodeId;
  }
  
  /**
   * Ищет узел с заданным идентификатором.
   * @param id идентификатор узла.
   * @return найденный узел либо <code>null</code>.
   */
  public TreeNode findNode(int id) {
    TreeNode node = null;
    // Returns the first node with a matching id in depth-first order; this node itself is checked
    // first.
    if (getNodeInfo().getId() != id) {
      Vector children = getChildren();
      for (int i = 0; i < children.size(); i++) {
        node = ((TreeNode)children.elementAt(i)).
        findNode(id);
        if (node != null) {
          return node;
        }
      }
    } else {
      node = this;
    }
    return node;
  }
  
}
