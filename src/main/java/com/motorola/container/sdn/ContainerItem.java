/*
 * One entry of the carrier XML, or the tree's root. It keeps the entry's texts, the title of its
 * parent, the Intent that ContainerManager built for its type and the Context to start it from, and
 * its children in order.
 */
package com.motorola.container.sdn;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ContainerItem {

    private String title;
    private String description;
    private String iconPath;
    /**
     * Title of the parent entry, as the XML's root tag gives it; null for the tree's root.
     */
    private String parent;
    private String layout;
    private Intent intent;
    private Context context;
    private String itemType;

    private List<ContainerItem> childs = new ArrayList<ContainerItem>();

    public ContainerItem(String title, String description, String iconPath, String parent,
            String layout, Intent intent, Context context, String itemType) {
        this.title = title;
        this.description = description;
        this.iconPath = iconPath;
        this.parent = parent;
        this.layout = layout;
        this.intent = intent;
        this.context = context;
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getIconPath() {
        return iconPath;
    }

    public String getParent() {
        return parent;
    }

    public String getLayout() {
        return layout;
    }

    public String getItemType() {
        return itemType;
    }

    public void addChild(ContainerItem item) {
        childs.add(item);
    }

    public void addChildAt(int position, ContainerItem item) {
        childs.add(position, item);
    }

    public void removeAllChilds() {
        childs.clear();
    }

    public ContainerItem getChild(int i) {
        return childs.get(i);
    }

    public int getChildCount() {
        return childs.size();
    }

    public boolean isListChildEmpty() {
        return childs.isEmpty();
    }

    public Iterator<ContainerItem> getChilds() {
        return childs.iterator();
    }

    /**
     * The package the launch intent names; a lateApp's intent names one only when the app is
     * installed, so null otherwise.
     */
    public String getPackageName() {
        return intent == null ? null : intent.getPackage();
    }

    /**
     * Starts the entry's intent; a failure is left to the caller.
     */
    public void itemAction() {
        context.startActivity(intent);
    }
}
