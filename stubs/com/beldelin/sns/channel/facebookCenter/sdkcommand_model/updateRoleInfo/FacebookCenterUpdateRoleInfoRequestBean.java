// Stand-in for the publisher's social SDK (stubs/): carries the role info to update.
package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo;

import com.beldelin.sns.core.channel.BeldelinSNSRoleInfoEnum;

import java.util.Map;

public class FacebookCenterUpdateRoleInfoRequestBean {
	private final Map<BeldelinSNSRoleInfoEnum, String> roleInfos;

	public FacebookCenterUpdateRoleInfoRequestBean(Map<BeldelinSNSRoleInfoEnum, String> roleInfos) {
		this.roleInfos = roleInfos;
	}

	@Override
	public String toString() {
		return "updateRoleInfo " + roleInfos;
	}
}
