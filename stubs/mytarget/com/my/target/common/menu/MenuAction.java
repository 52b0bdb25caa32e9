// Stand-in for myTarget's MenuAction (an ad-choices menu entry).
package com.my.target.common.menu;

public class MenuAction {
}
