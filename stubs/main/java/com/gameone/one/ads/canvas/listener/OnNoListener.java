// Stand-in for the ad library's OnNoListener, which is not part of this project: the exit
// dialog's caller implements it.
package com.gameone.one.ads.canvas.listener;

public interface OnNoListener
{
	void onCancelEvent();
}
