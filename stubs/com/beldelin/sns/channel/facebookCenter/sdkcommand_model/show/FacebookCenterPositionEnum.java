// Stand-in for the publisher's social SDK (stubs/).
package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.show;

public enum FacebookCenterPositionEnum {
	LEFT_CENTER
}
