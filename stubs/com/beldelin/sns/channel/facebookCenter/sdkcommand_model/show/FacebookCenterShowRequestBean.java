// Stand-in for the publisher's social SDK (stubs/): asks for the social panel at a position.
package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show;

import android.app.Activity;

public class FacebookCenterShowRequestBean {
	private final FacebookCenterPositionEnum position;

	public FacebookCenterShowRequestBean(Activity activity, FacebookCenterPositionEnum position) {
		this.position = position;
	}

	@Override
	public String toString() {
		return "show " + position;
	}
}
