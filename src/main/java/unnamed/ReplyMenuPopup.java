/*
 * Builds, once when the class loads, a static list of three ReplyMenu entries for the actions
 * "up", "reply" and "delete", each paired with a display name.
 */
package unnamed;

import android.widget.PopupWindow;

import com.dalritro.ierp.bean.ReplyMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复的弹出窗口
 */
public class ReplyMenuPopup extends PopupWindow{
	

	
	public ReplyMenuPopup(){
		
	}
	
	/**
	 * Static, so every ReplyMenuPopup shares one list, in insertion order.
	 */
	private static List<ReplyMenu> menus = new ArrayList<ReplyMenu>();
	static {
		ReplyMenu upMenu = new ReplyMenu();
		upMenu.setMenuAction("up");
		upMenu.setMenuName("点赞");
		
		ReplyMenu replyMenu = new ReplyMenu();
		replyMenu.setMenuAction("reply");
		replyMenu.setMenuName("回复");
		
		ReplyMenu deleteMenu = new ReplyMenu();
		deleteMenu.setMenuAction("delete");
		deleteMenu.setMenuName("删除该评论");
		
		menus.add(upMenu);
		menus.add(replyMenu);
		menus.add(deleteMenu);
	}
	

}
