// Stand-in for the publisher's social SDK (stubs/).
package com.beldelin.sns.channel.facebookCenter.sdkcommand_model.updateRoleInfo;

public class FacebookCenterUpdateRoleInfoRespondBean {
}
