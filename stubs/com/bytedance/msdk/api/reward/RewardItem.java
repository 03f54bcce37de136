// Stand-in for the GroMore ad mediation SDK's RewardItem (com.bytedance.msdk.api.reward): the
// reward handed to onRewardVerify. The SDK reads none of its members.
package com.bytedance.msdk.api.reward;

public interface RewardItem {
}
