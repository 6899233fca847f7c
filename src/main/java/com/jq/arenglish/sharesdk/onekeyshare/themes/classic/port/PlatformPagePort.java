/*
 * Portrait version of the classic share grid page. onCreate requests portrait orientation before
 * the base setup runs, and newAdapter supplies PlatformPageAdapterPort to lay out the share items.
 */
package com.jq.arenglish.sharesdk.onekeyshare.themes.classic.port;

import com.jq.arenglish.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.jq.arenglish.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.jq.arenglish.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * 经典主题的九宫格菜单界面(竖屏)
 */
public class PlatformPagePort extends PlatformPage {

  public PlatformPagePort(OnekeyShareThemeImpl impl) {
    super(impl);
  }

  @Override
  public void onCreate() {
    requestPortraitOrientation();
    super.onCreate();
  }

  @Override
  protected PlatformPageAdapter newAdapter(ArrayList<Object> shares) {
    return new PlatformPageAdapterPort(this, shares);
  }

}
