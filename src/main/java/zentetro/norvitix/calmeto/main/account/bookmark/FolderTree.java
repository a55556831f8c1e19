/*
 * Builds a parent/child tree from a map of nodes and indexes every node by id. The constructor
 * does all the linking in one pass over the input map. Each node is attached to its parent looked
 * up in that map, and to a freshly made root node when its parent id matches the root's id.
 * getTree picks the root to return, and getNodeById looks nodes up in the same index.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class FolderTree {
    /**
     * Index from node id to node, filled by buildTree; it holds the new root node plus every node
     * from the input map.
     */
    private Map<String, TreeNode> tree = new HashMap<>();

    /**
     * Input nodes, keyed so that a node's parent id can be looked up directly.
     */
    private Map<String, ? extends TreeNode> treeMap;

    public FolderTree(Map<String, ? extends TreeNode> treeMap) {
        this.treeMap = treeMap;
        buildTree();
    }

    private void buildTree() {
        Set<? extends Map.Entry<String, ? extends TreeNode>> entries = treeMap.entrySet();
        // A new, empty node acts as a root for nodes whose parent id equals its id.
        TreeNode rootNode = new TreeNode();
        this.tree.put(rootNode.getId(), rootNode);
        for (Map.Entry<String, ? extends TreeNode> entry : entries) {
            TreeNode child = entry.getValue();
            String parentId = child.getParentId();
            // The top-level "News" folder is shown as "Website Collection"
            if ("0".equals(parentId) && "News".equals(child.getName())) {
                child.setName("Website Collection");
            }
            if (rootNode.getId().equals(parentId)) {
                rootNode.addChild(child);
            }
            // Parents are looked up in the input map, so a parent id absent from it leaves the
            // node unattached to any parent.
            TreeNode parent = treeMap.get(parentId);
            if (parent != null) {
                parent.addChild(child);
            }
            // Each node is put into the index even when no parent was found.
            tree.put(child.getId(), child);
        }
    }

    public TreeNode getTree() {
        // Prefers the node with id "0"; only when none exists does it search for a root.
        TreeNode node = tree.get("0");
        if (node != null) return node;
        Set<Map.Entry<String, TreeNode>> entries = tree.entrySet();
        if (entries == null || entries.size() == 0) return null;
        // Without a "0" node, the node with the smallest numeric id is the root
        Map.Entry<String, TreeNode> min = Collections.min(entries, new Comparator<Map.Entry<String, ? extends TreeNode>>()
        {
            public int compare(Map.Entry<String, ? extends TreeNode> entry1, Map.Entry<String, ? extends TreeNode> entry2)
            {
                // Ids are parsed as longs; for ids "5" and "12" the entry with "5" wins, and a
                // non-numeric id makes Long.valueOf throw NumberFormatException.
                return Long.valueOf(entry1.getValue().getId()).compareTo(Long.valueOf(entry2.getValue().getId()));
            }
        });
        return min.getValue();
    }

    public TreeNode getNodeById(String id) {
        return tree.get(id);
    }
}
