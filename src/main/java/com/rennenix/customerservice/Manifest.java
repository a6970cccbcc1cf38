/*
 * String constants naming the custom permissions used by the two push clients, one for each.
 */
package com.rennenix.customerservice;

public final class Manifest {
  public static final class permission {
    public static final String customerservice=
"getui.permission.GetuiService.com.rennenix.customerservice";
    public static final String MIPUSH_RECEIVE="com.rennenix.customerservice.permission.MIPUSH_RECEIVE";
  }
}
