/*
 * Landscape version of the classic share grid page. onCreate requests landscape orientation before
 * the base setup runs, and newAdapter supplies PlatformPageAdapterLand to lay out the share items.
 */
package com.jq.arenglish.sharesdk.onekeyshare.themes.classic.land;

import com.jq.arenglish.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import com.jq.arenglish.sharesdk.onekeyshare.themes.classic.PlatformPage;
import com.jq.arenglish.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

import java.util.ArrayList;

/**
 * 经典主题的九宫格菜单界面(横屏)
 */
public class PlatformPageLand extends PlatformPage {

  public PlatformPageLand(OnekeyShareThemeImpl impl) {
    super(impl);
  }

  @Override
  public void onCreate() {
    requestLandscapeOrientation();
    super.onCreate();
  }

  @Override
  protected PlatformPageAdapter newAdapter(ArrayList<Object> shares) {
    return new PlatformPageAdapterLand(this, shares);
  }

}
