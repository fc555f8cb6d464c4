/*
 * Menu item holding an icon resource id and a name. It is built with the empty constructor and
 * filled through setters.
 */
package com.my.banana.bl.bizinterface.model;

/**
 * 菜单栏的数据结构
 */
public class MenuData {
    /** 图标的id */
    private int menuImgId;
    /** 菜单的名称 */
    private String menuName;

    public MenuData() {
    }

    /**
     * Returns 0 until setMenuImgId has been called.
     */
    public int getMenuImgId() {
        return menuImgId;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuImgId(int menuImgId) {
        this.menuImgId = menuImgId;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }
}
