/*
 * Wraps a time series tree in a managed UI element that the surrounding framework uses to move
 * entries out of the tree and back into it. The constructor builds a labelled scroll pane around
 * the tree and fills the tree from a JSON literal. getTransferData turns the selected leaf into a
 * list of names and, when committing, removes that leaf. transferData grows the tree from "->"
 * separated path strings through addPathToNode. Every node insert and removal done here goes
 * through the DefaultTreeModel, so the view is notified.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.ibm.json.java.JSON;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.ui.swing.ManagedPanelContext;
import com.obvezo.framework.ui.swing.SwingResourceProvider;
import com.obvezo.framework.ui.swing.spi.ManagedUIElement;
import com.obvezo.timeseries.util.Copyright;
import com.obvezo.ui.swing.control.DefaultControlPanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@Copyright("\r\n\r\nLicensed Materials - Property of Example Corp.\r\n\r\nExample Products: <Analytic Components>\r\n\r\n\u00a9 Copyright Example Corp. 1994, 2014\r\n\r\nUS Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP\r\nSchedule Contract with Example Corp.\r\n\r\n")
public class ManagedTimeSeriesTree implements ManagedUIElement {
	private static final String RETRIEVED_TIME_SERIES_TREE = "retrieved_time_series_tree";
    private static final String TIME_SERIES_LABEL = "time_series";
    private SwingResourceProvider provider;
    private ManagedPanelContext context;
    private DefaultControlPanel layoutPanel;
    private JLabel label;
    private TimeSeriesTree tree;
    private JScrollPane pane;

    /**
     * The resource provider must be taken before initComponents, which reads labels from it, and
     * the components must exist before addCompoenets lays them out.
     */
    public ManagedTimeSeriesTree(ManagedPanelContext managedPanelContext) {
        provider = managedPanelContext.getExtensionObjectUI().getSwingResourceProvider();
        context = managedPanelContext;
        initComponents();
        addCompoenets();
    }

    @Override
    public boolean canTransfer(List<Object> data) {
        // Accepts any non-empty list; element types are checked only later, by the cast in
        // transferData.
        return data != null && data.size() > 0;
    }

    @Override
    public JComponent getComponent() {
        // Returns the bare tree, while getLayoutComponent returns the panel that holds the label
        // and the scroll pane.
        return tree;
    }

    @Override
    public List<Object> getTransferData(String operationId, boolean commit) {
    	// The list always starts with operationId, and a non-leaf selection returns it alone. For
    	// leaf m2 under db1 under da1 the result is [operationId, "m2", "db1", "da1"], ordered
    	// from the leaf upward with the hidden root left out.
    	List<Object> data = new ArrayList<Object>();
    	data.add(operationId);
    	TreePath path = tree.getSelectionModel().getSelectionPath();
    	Object rootNode = tree.getModel().getRoot();
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
    	DefaultMutableTreeNode leaf = node;
    	if(!node.isLeaf()){
    		return data;
    	}
    	
    	data.add(node.getUserObject());
    	// Climbs parent links until it reaches the root, so only visible ancestors are added.
    	while((node = (DefaultMutableTreeNode) node.getParent()) != rootNode) {
    		data.add(node.getUserObject());
    	}
    	
    	if (commit) {
    		// remove the leaf and every ancestor left empty by the removal, stopping at the root
    		node = leaf;
    		// Pruning example: if db1 holds only m2, removing m2 leaves db1 a leaf, so db1 is
    		// removed next and da1 is checked. If db1 still has other children, the loop stops
    		// after the first removal.
    		while (node != null && node != rootNode) {
    			// The parent is read before removal because removeNodeFromParent detaches the node
    			// and clears its parent link.
    			DefaultMutableTreeNode nodeParent = (DefaultMutableTreeNode) node.getParent();
    			((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
    			if(!nodeParent.isLeaf()){
    				break;
    			}
    			node = nodeParent;
    		}
    	}
        return data;
    }

    @Override
    public boolean hasSelection() {
        return tree.getSelectionCount() > 0;
    }

    @Override
    public boolean isCopy() {
        // Reports a move, which matches the removal getTransferData does when commit is true.
        return false;
    }

    @Override
    public void transferData(List<Object> data) {
    	// Every element must be a String holding one "->" separated path, which is merged into the
    	// tree starting at the root.
    	for (int i = 0; i < data.size(); i++) {
    		String path = (String) data.get(i);
    		addPathToNode(path, (DefaultMutableTreeNode) tree.getModel().getRoot());
    	}
    }
    
    /**
     * Merges one path below node, reusing any child whose user object equals the next segment and
     * creating the rest. For "da1->db1->m6" on the shown data, da1 and db1 are reused and only m6
     * is added; adding a full path that already exists changes nothing. New nodes are inserted at
     * index 0, so they appear above their siblings. A null or empty path ends the recursion, so a
     * trailing "->" adds nothing further.
     */
    private void addPathToNode(String path, DefaultMutableTreeNode node) {
    	if(path == null || path.length() <= 0){
    		return;
    	}
    	
    	
    	int pos = path.indexOf("->");
    	if(pos > -1){
    		String nodeObject = path.substring(0, pos);
        	String pathRest = path.substring(pos + 2);
        	DefaultMutableTreeNode existsChildNode = null;
        	// Matches by equals on the user object, so only the first child with that name is
        	// followed.
        	for (Enumeration<DefaultMutableTreeNode> emu = (Enumeration) node.children(); emu.hasMoreElements();) {
        		DefaultMutableTreeNode childNode = emu.nextElement();
         		if(nodeObject.equals(childNode.getUserObject())){
         			existsChildNode = childNode;
         			break;
         		}
        		
        	}
        	if(existsChildNode == null){
        		
        		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(nodeObject);
        		((DefaultTreeModel) tree.getModel()).insertNodeInto(newNode, node, 0);
            	addPathToNode(pathRest, newNode);
        	}else{
        		addPathToNode(pathRest, existsChildNode);
        	}
    	}else{
        	// Last segment: it is added as a leaf only if no child with the same name exists.
        	boolean containChild = false;
        	for (Enumeration<DefaultMutableTreeNode> emu = (Enumeration) node.children(); emu.hasMoreElements();) {
        		DefaultMutableTreeNode childNode = emu.nextElement();
         		if(path.equals(childNode.getUserObject())){
         			containChild = true;
         			break;
         		}
        		
        	}
        	if(!containChild){
        		
        		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode(path);
        		((DefaultTreeModel) tree.getModel()).insertNodeInto(newNode, node, 0);
        	}
    		
        	return;
    	}
	}

	@Override
    public List<JComponent> getFocusComponents() {
        // Copied into a new ArrayList so the caller gets a mutable list.
        return new ArrayList<JComponent>(Collections.singletonList(tree));
    }

    @Override
    public JComponent getLayoutComponent() {
        return layoutPanel;
    }

    private void initComponents() {
        layoutPanel = new DefaultControlPanel("");
        label = new JLabel(provider.getLabel(TIME_SERIES_LABEL));
        tree = new TimeSeriesTree(provider);
        // Single selection keeps getTransferData working on one path. Hiding the root makes its
        // children appear as the top level.
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setRootVisible(false);
        label.setLabelFor(tree);
        pane = new JScrollPane(tree);
        pane.setMinimumSize(new Dimension(100, 150));
        //testing tree data
        String content = "{'text':'root','child':[{'text':'da1','child':[{'text':'db1','child':[{'text':'m1','child':[]},{'text':'m2','child':[]},{'text':'m3','child':[]},{'text':'m4','child':[]},{'text':'m5','child':[]}]},{'text':'db2','child':[{'text':'m1','child':[]},{'text':'m2','child':[]},{'text':'m3','child':[]},{'text':'m4','child':[]},{'text':'m5','child':[]}]},{'text':'db3','child':[{'text':'m1','child':[]},{'text':'m2','child':[]},{'text':'m3','child':[]},{'text':'m4','child':[]},{'text':'m5','child':[]}]}]}]}";
        // The JSON is applied only when it parses to a non-empty object. A parse failure is caught
        // and ignored, so setContent is never called.
        if(content != null) {
        	try {
				JSONObject retrieveTimeSeriesTree = (JSONObject) JSON.parse(content);
				if (retrieveTimeSeriesTree != null && retrieveTimeSeriesTree.size() > 0){
					tree.setContent(retrieveTimeSeriesTree);
				}
			} catch (Exception e) {
				
			}
        }
    }

    private void addCompoenets() {
        // The label gets no vertical weight, while the scroll pane takes weight 1.0 both ways and
        // fills its cell, so it absorbs any extra space.
        layoutPanel.addComponent(label, 0, 0, 1, 1, 1.0D, 0.0D, GridBagConstraints.HORIZONTAL, GridBagConstraints.LINE_START, new Insets(0, 0, 0, 0));
        layoutPanel.addComponent(pane, 1, 0, 1, 1, 1.0D, 1.0D, GridBagConstraints.BOTH, GridBagConstraints.LINE_START, new Insets(0, 0, 0, 0));
    }

}
