/*
 * Holds a named group of CustomThemeItem entries as a parent row for the expandable list library;
 * getChildItemList returns the same list object that the getter and setter manage, so changing
 * that list changes the group's children.
 */
package com.vellaria.simplekeyboard.theme;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.vellaria.simplekeyboard.theme.bean.CustomThemeItem;

import java.util.ArrayList;
import java.util.List;

public class GroupThemeItem implements ParentListItem {

    private String groupName;


    /**
     * Starts as an empty list. setCustomThemeItems replaces the reference, so a null passed there
     * reaches getChildItemList unchanged.
     */
    private ArrayList<CustomThemeItem> customThemeItems = new ArrayList<CustomThemeItem>();



    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public ArrayList<CustomThemeItem> getCustomThemeItems() {
        return customThemeItems;
    }

    public void setCustomThemeItems(ArrayList<CustomThemeItem> customThemeItems) {
        this.customThemeItems = customThemeItems;
    }

    @Override
    public List<?> getChildItemList() {
        return customThemeItems;
    }

    @Override
    public boolean isInitiallyExpanded() {
        return false;
    }

    @Override
    public String toString() {
        return "GroupThemeItem{" +
                "groupName='" + groupName + '\'' +
                ", customThemeItems=" + customThemeItems +
                '}';
    }
}
