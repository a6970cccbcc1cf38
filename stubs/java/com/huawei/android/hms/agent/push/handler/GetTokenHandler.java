// Stand-in for the Huawei HMS agent's GetTokenHandler: the HMS agent is not served by any registry
// reachable here and is a client of the HMS service of Huawei phones, which is not rebuilt.
package com.huawei.android.hms.agent.push.handler;

public interface GetTokenHandler {
    void onResult(int rst);
}
