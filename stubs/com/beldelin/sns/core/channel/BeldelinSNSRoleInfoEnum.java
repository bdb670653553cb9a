// Stand-in for the publisher's social SDK (stubs/).
package com.beldelin.sns.core.channel;

public enum BeldelinSNSRoleInfoEnum {
	ROLE_ID, ROLE_LEVEL, ROLE_NAME
}
