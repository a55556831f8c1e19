package zentetro.norvitix.calmeto.main.account.bookmark;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder in the bookmark folder tree: its id, name, parent id, depth and child folders. A node
 * made with no arguments is the top folder, id "0", which top-level folders name as parent.
 */
public class TreeNode {
    /**
     * "0" marks the top folder; other nodes get their own id.
     */
    protected String id = "0";
    protected String name;
    /**
     * Null on a node made without arguments; the top folder has no parent.
     */
    protected String parentId;
    /**
     * 0 unless set, so the top folder is level 0.
     */
    protected int level;
    /**
     * getChildren hands out this list itself, so changes to it change the node.
     */
    protected List<TreeNode> children = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }
}
