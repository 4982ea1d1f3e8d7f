/*
 * Tree that mirrors a nested JSON object: each object's text value becomes a node, and its child
 * array, when present, becomes that node's children, built depth first by parseJSONArray. The tree
 * starts with no model and gets a fresh DefaultTreeModel on each non-empty setContent; a null or
 * empty object leaves the current tree as it is.
 */
package com.obvezo.timeseries.tcm.ui.control;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.obvezo.framework.ui.swing.SwingResourceProvider;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

public class TimeSeriesTree extends JTree {

    public TimeSeriesTree(SwingResourceProvider provider) {
        setModel(null);
        setCellRenderer(new TimeSeriesTreeCellRenderer(provider));
    }

    @SuppressWarnings("unchecked")
    public void setContent(JSONObject datas) {
        if (datas == null || datas.size() <= 0) {
            return;
        }
        // For example, {"text":"A","child":[{"text":"B"}]} gives root A with one leaf B.
        DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(datas.get("text"));
        if (datas.containsKey("child")) {
            parseJSONArray(rootNode, (JSONArray)datas.get("child"));
        }
        setModel(new DefaultTreeModel(rootNode));
    }

    @SuppressWarnings("unchecked")
    private void parseJSONArray(DefaultMutableTreeNode parentNode, JSONArray jsonArray) {
        if (jsonArray.size() > 0) {
            for (int i = 0; i < jsonArray.size(); i++) {
                DefaultMutableTreeNode node = new DefaultMutableTreeNode(((JSONObject)jsonArray.get(i)).get("text"));
                parentNode.add(node);
                if (((JSONObject)jsonArray.get(i)).containsKey("child")) {
                    parseJSONArray(node, (JSONArray)((JSONObject)jsonArray.get(i)).get("child"));
                }
            }
        }
    }
}
