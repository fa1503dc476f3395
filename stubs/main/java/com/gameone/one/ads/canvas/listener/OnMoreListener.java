// Stand-in for the ad library's OnMoreListener, which is not part of this project: the exit
// dialog's caller implements it.
package com.gameone.one.ads.canvas.listener;

public interface OnMoreListener
{
	void onMoreClick();
}
