/*
 * Holds one side-menu entry: its display title, a drawable resource id for the icon and a fragment
 * string, each set by a plain setter and null until set.
 */
package unnamed;

/**
 * 文件描述：左边滑动出来的菜单项的信息
 */

public class MenuItem {
    private String title;
    private String fragment;
    private Integer iconRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getIconRes() {
        return iconRes;
    }

    public void setIconRes(Integer iconRes) {
        this.iconRes = iconRes;
    }

    public String getFragment() {
        return fragment;
    }

    public void setFragment(String fragment) {
        this.fragment = fragment;
    }
}
