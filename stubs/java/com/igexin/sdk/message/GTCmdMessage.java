// Stand-in for Getui's GTCmdMessage (com.igexin.sdk): the Getui SDK is not served by any registry
// reachable here and needs Getui's push service. The app takes it only as a parameter type.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
