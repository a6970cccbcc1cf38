// Stand-in for the Huawei HMS agent's ConnectHandler: the HMS agent is not served by any registry
// reachable here and is a client of the HMS service of Huawei phones, which is not rebuilt.
package com.huawei.android.hms.agent.common.handler;

public interface ConnectHandler {
    void onConnect(int rst);
}
