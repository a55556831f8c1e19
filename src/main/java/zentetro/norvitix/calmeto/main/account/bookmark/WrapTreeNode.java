/*
 * Tree node that either takes its id, name and parent id from a Bookmark or copies the fields of
 * another node.
 */
package zentetro.norvitix.calmeto.main.account.bookmark;

import zentetro.norvitix.video.dao.gen.Bookmark;

public class WrapTreeNode extends TreeNode {
    private Bookmark info;

    public WrapTreeNode(Bookmark info) {
        this.info = info;
        buildNode();
    }

    /**
     * Takes the children list returned by getChildren; this constructor makes no copy of its own,
     * and info stays null.
     */
    public WrapTreeNode(TreeNode node) {
        this.id = node.getId();
        this.name = node.getName();
        this.parentId = node.getParentId();
        this.level = node.getLevel();
        this.children = node.getChildren();
    }

    private void buildNode() {
        // Numeric bookmark values become strings so they match the string ids used by FolderTree.
        this.id = String.valueOf(info.getRandomId());
        this.name = info.getTitle();
        this.parentId = String.valueOf(info.getParentId());
    }

    public Bookmark getInfo() {
        return info;
    }
}
